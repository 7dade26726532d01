/*
 * Lazily loads the Helvetica typefaces from the app's font assets and shares them as static
 * instances. Each getter first calls loadTypefaces, which creates all four typefaces at once. If
 * the Application instance does not exist yet, nothing loads and the getters return null.
 */
package com.gardano.matemate.storage;

import android.graphics.Typeface;

import com.gardano.matemate.Application;

public final class FontLoader {

    private static Typeface helvetica;
    private static Typeface helveticaBold;
    private static Typeface helveticaOblique;
    private static Typeface helveticaBoldOblique;

    public static final Typeface getHelvetica() {
        loadTypefaces();
        return helvetica;
    }

    public static final Typeface getHelveticaBold() {
        loadTypefaces();
        return helveticaBold;
    }

    public static final Typeface getHelveticaBoldOblique() {
        loadTypefaces();
        return helveticaBoldOblique;
    }

    private static void loadTypefaces() {
        // Only helvetica is checked, standing in for all four fields, so once the first load has
        // run every later call skips straight to the getter's return.
        if (helvetica == null && Application.getInstance() != null) {
            helvetica = Typeface.createFromAsset(Application.getInstance().getAssets(), "fonts/helvetica.ttf");
            helveticaBold = Typeface.createFromAsset(Application.getInstance().getAssets(), "fonts/helvetica_bold.ttf");
            helveticaOblique = Typeface.createFromAsset(Application.getInstance().getAssets(), "fonts/helvetica_oblique.ttf");
            helveticaBoldOblique = Typeface.createFromAsset(Application.getInstance().getAssets(), "fonts/helvetica_bold_oblique.ttf");
        }

    }



}
