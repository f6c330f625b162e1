package com.drarifen.universal.dev2018.utilities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Survey-side helpers. They share SabianUtilities' activity holder and loading dialog, so a dialog
 * shown through either class can be hidden through the other.
 */
public final class DrarifenUtility {

    private DrarifenUtility() {
    }

    /**
     * Stores the activity on which the argument-less dialogs are shown.
     */
    public static void init(Activity activity) {
        SabianUtilities.setActivity(activity);
    }

    public static boolean isStringEmpty(String value) {
        return SabianUtilities.IsStringEmpty(value);
    }

    public static void showLoadingDialog(String message) {
        SabianUtilities.showLoadingDialog(message);
    }

    public static void hideLoadingDialog() {
        SabianUtilities.hideLoadingDialog();
    }

    /**
     * Decodes the base64 image and crops it to a circle, or returns null when it can't be decoded.
     */
    public static Bitmap getRoundImage(String base64) {
        // Null, empty and blank input give null before any decoding.
        if (isStringEmpty(base64)) return null;
        Bitmap source;
        try {
            source = SabianUtilities.getImageFromBase64(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (source == null) return null;
        // The shader starts at the source's top-left corner, so the circle shows the top-left
        // size×size square. For example, a 300×200 image gives a 200-pixel circle from the left
        // 200 columns.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP only matters beyond the source's edges, and the circle never reaches them.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
