/*
 * Reads Build.VERSION.SDK_INT by reflection, scanning Build's nested classes, and reports whether
 * it is at least 5. A reflection failure, logged through android.util.Log, or not finding the
 * nested class both yield false.
 */
package com.gardano.matemate;

import android.util.Log;

import java.lang.reflect.Field;

public final class VersionCheck {

    public static final boolean supportsSdkInt() {
        try {
            for (Class cls : Class.forName("android.os.Build").getDeclaredClasses()) {

                if (cls.getName().equals("android.os.Build$VERSION")) {
                    Field field = cls.getField("SDK_INT");
                    int value = field.getInt(null);
                    android.util.Log.d("VersionCheck", "Got Version: " + value);

                    return value >= 5;
                }//end if
            }//end for
        } catch (Exception exc) {
            android.util.Log.e("VersionCheck", "Failed version check", exc);
            return false;
        }//end try
        return false;
    }//end supportsSdkInt
}
