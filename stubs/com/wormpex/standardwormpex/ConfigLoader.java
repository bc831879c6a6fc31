// Stand-in for the maker's SDK (not served): fills the static @ConfigKey fields of config classes from the
// app's config, the <meta-data> of the application in the manifest.
package com.wormpex.standardwormpex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.wormpex.standardwormpex.annotation.ConfigKey;

import java.lang.reflect.Field;

public class ConfigLoader {
    public static void load(Context context, Class<?>... configClasses) {
        Bundle metaData;
        try {
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (metaData == null) {
            return;
        }
        for (Class<?> configClass : configClasses) {
            for (Field field : configClass.getDeclaredFields()) {
                ConfigKey configKey = field.getAnnotation(ConfigKey.class);
                if (configKey != null && metaData.containsKey(configKey.key())) {
                    try {
                        field.set(null, String.valueOf(metaData.get(configKey.key())));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }
}
