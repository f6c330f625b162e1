package com.drarifen.universal.dev2018.controls.texts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from the app's assets (for example "fonts/Roboto-Light.ttf") once each and
 * keeps them. A font the assets lack gives the default typeface.
 */
public class TypeFaceFactory {
    private static Context context;
    private static final Map<String, Typeface> cache = new HashMap<>();

    public static void init(Context ctx) {
        // Only the first non-null context is kept, and as its application context, so the cache
        // never holds an activity.
        if (context == null && ctx != null) context = ctx.getApplicationContext();
    }

    public static synchronized Typeface getTypeFace(String assetPath) {
        Typeface typeface = cache.get(assetPath);
        if (typeface != null) return typeface;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
        } catch (RuntimeException e) {
            typeface = Typeface.DEFAULT;
        }
        // Fallbacks are cached too, so a missing font, or a call before init, gives DEFAULT for
        // that path from then on.
        cache.put(assetPath, typeface);
        return typeface;
    }
}
