/*
 * A TextView whose every constructor applies the regular app font. All fonts are loaded through
 * one static cache shared by all instances, so each distinct name is read from assets or from a
 * file once per process. setFontStyle may be called later to switch fonts, and it goes through the
 * same cache.
 */
package com.aldabex.birthdaygreetingcardsmaker.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.aldabex.birthdaygreetingcardsmaker.R;

import java.io.File;
import java.util.HashMap;

/**
 * TextView that shows the app's fonts. It starts with the regular app font; setFontStyle switches
 * to another font by its name in assets/Font or by a font file path (fonts of a downloaded
 * template).
 */
public class CTextView extends AppCompatTextView {

    /**
     * Keyed by the exact string passed in. Failed loads are stored too, as Typeface.DEFAULT, so a
     * missing font is not retried while the process lives.
     */
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    public CTextView(Context context) {
        super(context);
        setFontStyle(context.getString(R.string.font_name_regular));
    }

    public CTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFontStyle(context.getString(R.string.font_name_regular));
    }

    public CTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFontStyle(context.getString(R.string.font_name_regular));
    }

    public void setFontStyle(String fontName) {
        setTypeface(getTypeface(getContext(), fontName));
    }

    /**
     * Loads a font once and keeps it. A name with a path separator is a font file, any other name
     * a file in assets/Font. A font that cannot be read gives the default typeface.
     */
    public static Typeface getTypeface(Context context, String fontName) {
        Typeface typeface = typefaces.get(fontName);
        if (typeface == null) {
            try {
                // On Android File.separator is "/", so "dir/a.ttf" is read as a file while "a.ttf"
                // is read from assets/Font/a.ttf.
                if (fontName.contains(File.separator)) {
                    typeface = Typeface.createFromFile(fontName);
                } else {
                    typeface = Typeface.createFromAsset(context.getAssets(), "Font/" + fontName);
                }
            } catch (RuntimeException e) {
                // Typeface.createFromAsset and createFromFile throw a RuntimeException when the
                // font is missing or cannot be read; the default typeface takes its place.
                typeface = Typeface.DEFAULT;
            }
            typefaces.put(fontName, typeface);
        }
        return typeface;
    }
}
