package com.obdetro.reswizard.core;

import android.support.annotation.Nullable;

import com.obdetro.reswizard.core.model.Package;

/**
 * Read access to the installed packages for code outside this package.
 */
public class PackageRegistry {
    private static final PackageRegistry INSTANCE = new PackageRegistry();

    public static PackageRegistry getInstance() {
        return INSTANCE;
    }

    private PackageRegistry() {
    }

    /**
     * The installed package with this id, null when there is none.
     */
    @Nullable
    public Package getPackage(String packageId) {
        return ResManager.getInstance().packages.get(packageId);
    }
}
