/*
 * Decides once, at construction, whether data collection is enabled by default. A value saved in
 * per-name shared preferences wins; failing that, the app manifest meta-data entry is used;
 * failing that, the answer is true. The result is cached in a field that a() returns under the
 * object's lock.
 */
package com.google.firebase.s;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.firebase.events.Publisher;

public class a {
    private final Context a_2;
    private boolean d;
    private final Publisher c;
    private final SharedPreferences b;

    public a(Context context, String str, Publisher listener) {
        // Device-protected storage is used on API 24 and above
        Context storageContext = Build.VERSION.SDK_INT >= 24 ? context.createDeviceProtectedStorageContext() : context;
        this.a_2 = storageContext;
        // The preferences file name is the fixed prefix plus the given string, opened in private
        // mode (0).
        this.b = storageContext.getSharedPreferences("com.google.firebase.common.prefs:" + str, 0);
        this.c = listener;
        boolean z = true;
        if (this.b.contains("firebase_data_collection_default_enabled")) {
            z = this.b.getBoolean("firebase_data_collection_default_enabled", true);
        } else {
            try {
                PackageManager packageManager = this.a_2.getPackageManager();
                if (packageManager != null) {
                    // Flag 128 is PackageManager.GET_META_DATA, which is needed for metaData to be
                    // filled in.
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(this.a_2.getPackageName(), 128);
                    // Missing info, missing meta-data or a missing key keeps the default of true;
                    // a NameNotFoundException also leaves it true.
                    if (!(applicationInfo == null || applicationInfo.metaData == null || !applicationInfo.metaData.containsKey("firebase_data_collection_default_enabled"))) {
                        z = applicationInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        this.d = z;
    }

    public synchronized boolean a() {
        return this.d;
    }
}
