/*
 * EditText that draws a light grey horizontal rule under each line of text, beneath the text
 * itself.
 */
package hidd.lab.franky;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

public class LinedEditText extends AppCompatEditText {
    /**
     * Filled by getLineBounds on every draw.
     */
    private Rect mRect;
    private Paint mPaint;

    public LinedEditText(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);

        mRect = new Rect();
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(ResourcesCompat
                .getColor(getResources(), R.color.colorLightGrey, null));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getLineCount();
        // getLineBounds fills mRect with the first line's bounds and returns its baseline; each
        // later rule adds getLineHeight, so baseline 40 and height 50 give rules at y 41, 91 and
        // 141 for three lines.
        int baseline = getLineBounds(0, mRect);

        // draw one line under each text line
        for (int i = 0; i < count; i++) {
            canvas.drawLine(mRect.left, baseline+1 , mRect.right, baseline+1, mPaint);
            baseline += getLineHeight();
        }

        // The text is drawn after the rules, so it sits on top of them.
        super.onDraw(canvas);
    }
}
