/*
 * TextView that loads a family of typefaces from the app's asset files into static fields and
 * applies the regular one to itself. Every constructor calls loadFonts before setTypeface, so the
 * static fonts are filled in once any instance has been built. Other code, such as the login
 * fragment's button styling, reads these fields directly and gets null if no instance has been
 * created yet.
 */
package com.melvonix.onboard.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class DigiTextView extends TextView {

    public static Typeface DIGI_FONT;
    public static Typeface DIGI_BOLD_FONT;
    public static Typeface DIGI_BOLD_ITALIC_FONT;
    public static Typeface DIGI_ITALIC_FONT;
    public static Typeface ALT_FONT;
    public static Typeface ALT_BOLD_FONT;
    public static Typeface ALT_BOLD_ITALIC_FONT;
    public static Typeface ALT_ITALIC_FONT;

    public DigiTextView(Context context) {
        super(context);
        loadFonts(context);
        setTypeface(DIGI_FONT);
    }

    public DigiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadFonts(context);
        setTypeface(DIGI_FONT);
    }

    public DigiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadFonts(context);
        setTypeface(DIGI_FONT);
    }

    /**
     * The null check on DIGI_FONT guards the whole block, so the assets are read only on the first
     * construction and later instances reuse the same shared Typeface objects.
     */
    private void loadFonts(Context context) {
        if (DIGI_FONT == null) {
            DIGI_FONT = Typeface.createFromAsset(context.getAssets(), "DIGI.ttf");
            DIGI_BOLD_FONT = Typeface.createFromAsset(context.getAssets(), "DIGIBold.ttf");
            DIGI_BOLD_ITALIC_FONT = Typeface.createFromAsset(context.getAssets(), "DIGIBoldItalic.ttf");
            DIGI_ITALIC_FONT = Typeface.createFromAsset(context.getAssets(), "DIGIItalic.ttf");
            ALT_FONT = Typeface.createFromAsset(context.getAssets(), "DIGIAlt.ttf");
            ALT_BOLD_FONT = Typeface.createFromAsset(context.getAssets(), "DIGIAltBold.ttf");
            ALT_BOLD_ITALIC_FONT = Typeface.createFromAsset(context.getAssets(), "DIGIAltBoldItalic.ttf");
            ALT_ITALIC_FONT = Typeface.createFromAsset(context.getAssets(), "DIGIItalic.ttf");
        }
    }
}
