/*
 * Small working replacement for the image crop library's crop screen (com.yalantis.ucrop.UCropActivity;
 * the served library cannot run beside AndroidX). It shows the picked image under the toolbar title,
 * dims all but the centre part of the asked aspect ratio (a circle with setCircleDimmedLayer), and on OK
 * writes that part, scaled down to the max result size, as a JPEG of the asked quality to the
 * destination Uri and returns RESULT_OK with that Uri (read by UCrop.getOutput). Cancel, back or an
 * unreadable source return RESULT_CANCELED. Views are built in code.
 */
package com.yalantis.ucrop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends AppCompatActivity {

    private Bitmap bitmap;
    private Rect crop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        try {
            bitmap = decode(intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI), intent.getIntExtra(UCrop.EXTRA_MAX_BITMAP_SIZE, 0));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            finish();
            return;
        }
        crop = centreCrop(bitmap.getWidth(), bitmap.getHeight(),
                intent.getFloatExtra(UCrop.EXTRA_ASPECT_X, 0f), intent.getFloatExtra(UCrop.EXTRA_ASPECT_Y, 0f));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        String title = intent.getStringExtra(UCrop.EXTRA_TOOLBAR_TITLE);
        if (getSupportActionBar() != null) {
            setTitle(title);
        } else {
            Toolbar toolbar = new Toolbar(this);
            toolbar.setTitle(title);
            root.addView(toolbar);
        }
        root.addView(new CropPreview(this, bitmap, crop, intent.getBooleanExtra(UCrop.EXTRA_CIRCLE_DIMMED_LAYER, false)),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> finish());
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> saveCrop());
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(buttons);
        setContentView(root);
    }

    /** Decodes the source, halving it while its longest side is over maxSize (0: no limit). */
    private Bitmap decode(Uri source, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (maxSize > 0 && Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSize) {
            options.inSampleSize *= 2;
        }
        try (InputStream in = getContentResolver().openInputStream(source)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /** The largest centred rectangle of ratio x:y inside width x height (all of it without a ratio). */
    private static Rect centreCrop(int width, int height, float x, float y) {
        if (x <= 0f || y <= 0f) return new Rect(0, 0, width, height);
        int cropWidth = Math.min(width, Math.round(height * x / y));
        int cropHeight = Math.min(height, Math.round(width * y / x));
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new Rect(left, top, left + cropWidth, top + cropHeight);
    }

    private void saveCrop() {
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        int maxWidth = intent.getIntExtra(UCrop.EXTRA_MAX_WIDTH, 0);
        int maxHeight = intent.getIntExtra(UCrop.EXTRA_MAX_HEIGHT, 0);
        float scale = 1f;
        if (maxWidth > 0) scale = Math.min(scale, (float) maxWidth / crop.width());
        if (maxHeight > 0) scale = Math.min(scale, (float) maxHeight / crop.height());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap result = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height(), matrix, true);
        try (OutputStream out = getContentResolver().openOutputStream(output, "wt")) {
            result.compress(Bitmap.CompressFormat.JPEG, intent.getIntExtra(UCrop.EXTRA_COMPRESSION_QUALITY, 90), out);
        } catch (IOException e) {
            e.printStackTrace();
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        finish();
    }

    /** The image fitted into the view, with all but the crop area dimmed. */
    private static class CropPreview extends View {
        private final Bitmap bitmap;
        private final Rect crop;
        private final boolean circle;
        private final Paint dim = new Paint(Paint.ANTI_ALIAS_FLAG);

        CropPreview(Context context, Bitmap bitmap, Rect crop, boolean circle) {
            super(context);
            this.bitmap = bitmap;
            this.crop = crop;
            this.circle = circle;
            dim.setColor(0x99000000);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            float left = (getWidth() - bitmap.getWidth() * scale) / 2f;
            float top = (getHeight() - bitmap.getHeight() * scale) / 2f;
            canvas.drawBitmap(bitmap, null,
                    new RectF(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale), null);
            RectF hole = new RectF(left + crop.left * scale, top + crop.top * scale,
                    left + crop.right * scale, top + crop.bottom * scale);
            Path shade = new Path();
            shade.setFillType(Path.FillType.EVEN_ODD);
            shade.addRect(0f, 0f, getWidth(), getHeight(), Path.Direction.CW);
            if (circle) shade.addOval(hole, Path.Direction.CW);
            else shade.addRect(hole, Path.Direction.CW);
            canvas.drawPath(shade, dim);
        }
    }
}
