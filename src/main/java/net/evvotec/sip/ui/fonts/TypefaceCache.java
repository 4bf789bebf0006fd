/*
 * Lazily creates shared Typeface instances and keeps them in static fields, so each font is loaded
 * once per process and reused by the font widgets. Each getter checks its field, builds the
 * Typeface on the first call from an asset file or a system family name, and returns the stored
 * instance after that. The fields are volatile, so a value written by one thread is seen by
 * others; there is no lock, so concurrent first calls may each build a Typeface and the last write
 * stays.
 */
package net.evvotec.sip.ui.fonts;

import android.content.Context;
import android.graphics.Typeface;

@Deprecated
public class TypefaceCache {
    private static volatile Typeface dinMedium = null;
    private static volatile Typeface robotoBlack = null;
    private static volatile Typeface robotoCondensedBold = null;
    private static volatile Typeface robotoCondensedRegular = null;
    private static volatile Typeface sansSerif = null;
    private static volatile Typeface sansSerifBold = null;
    private static volatile Typeface sansSerifLight = null;
    private static volatile Typeface sansSerifMedium = null;
    private static volatile Typeface sansSerifThin = null;

    /**
     * The Context is only read on the first call, to reach the app's assets; later calls return
     * the cached face.
     */
    public static Typeface getDinMedium(Context context) {
        if (dinMedium == null) {
            dinMedium = Typeface.createFromAsset(context.getAssets(), "fonts/DINOT-Medium.otf");
        }
        return dinMedium;
    }

    /**
     * 1 selects the bold style and any other value the normal one; the two styles are cached in
     * separate fields.
     */
    public static Typeface getSansSerif(int i) {
        if (i != 1) {
            if (sansSerif == null) {
                sansSerif = Typeface.create("sans-serif", 0);
            }
            return sansSerif;
        }
        if (sansSerifBold == null) {
            sansSerifBold = Typeface.create("sans-serif", 1);
        }
        return sansSerifBold;
    }

    public static Typeface getRobotoBlack(Context context) {
        if (robotoBlack == null) {
            robotoBlack = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Black.ttf");
        }
        return robotoBlack;
    }

    public static Typeface getRobotoCondensedBold(Context context) {
        if (robotoCondensedBold == null) {
            robotoCondensedBold = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        }
        return robotoCondensedBold;
    }

    public static Typeface getRobotoCondensedRegular(Context context) {
        if (robotoCondensedRegular == null) {
            robotoCondensedRegular = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        }
        return robotoCondensedRegular;
    }

    /**
     * Resolved by system family name, so no asset is read for this face.
     */
    public static Typeface getSansSerifLight(Context context) {
        if (sansSerifLight == null) {
            sansSerifLight = Typeface.create("sans-serif-light", 0);
        }
        return sansSerifLight;
    }

    public static Typeface getSansSerifMedium(Context context) {
        if (sansSerifMedium == null) {
            sansSerifMedium = Typeface.create("sans-serif-medium", 0);
        }
        return sansSerifMedium;
    }

    public static Typeface getSansSerifThin(Context context) {
        if (sansSerifThin == null) {
            sansSerifThin = Typeface.create("sans-serif-thin", 0);
        }
        return sansSerifThin;
    }
}
