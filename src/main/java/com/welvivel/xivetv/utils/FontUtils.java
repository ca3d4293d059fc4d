/*
 * Picks a system typeface from a font name, matched without regard to case, and sets it on the
 * view.
 */
package com.welvivel.xivetv.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Applies the font a layout names (TypefacedText): "BOLD", "ITALIC", "LIGHT" or "REGULAR".
 */
public class FontUtils {
    public static void setFontFace(Context context, TextView view, String fontName) {
        // Upper-casing with Locale.US keeps matching stable under locales such as Turkish, where
        // "italic" would not become "ITALIC".
        String name = fontName == null ? "REGULAR" : fontName.toUpperCase(java.util.Locale.US);
        switch (name) {
            case "BOLD":
                view.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case "ITALIC":
                view.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
                break;
            case "LIGHT":
                view.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                break;
            // Null, "REGULAR" and any name not listed all get the default typeface.
            default:
                view.setTypeface(Typeface.DEFAULT);
        }
    }
}
