package hidd.lab.franky.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers for card photos, contact photos and notification icons.
 */

public class BRImageUtils {

    /**
     * Decodes a file, content or android.resource Uri through the ContentResolver. Returns null
     * when the Uri cannot be opened or holds no decodable image.
     */
    public static Bitmap createBitmapFromUri(Context context, Uri uri) {
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Cards store a file path, contacts a Uri string (their photo or the default contact image).
     * A null or empty path, or one that does not decode, gives the resource defaultResId instead.
     */
    public static Bitmap decodeResourceOrFile(Context context, String path, int defaultResId, boolean isContact) {
        Bitmap bitmap = null;
        if (path != null && !path.isEmpty()) {
            bitmap = isContact ? createBitmapFromUri(context, Uri.parse(path)) : BitmapFactory.decodeFile(path);
        }
        if (bitmap == null) bitmap = BitmapFactory.decodeResource(context.getResources(), defaultResId);
        return bitmap;
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Draws the bitmap into a rounded rectangle with the given corner radius in px. A radius of
     * half the side or more gives a circle, e.g. 101 on a 101 x 101 bitmap.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), pixels, pixels, paint);
        return output;
    }

}
