package com.obdetro.reswizard.core;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obdetro.reswizard.core.model.Package;
import com.obdetro.reswizard.core.model.Resource;
import com.wormpex.sdk.utils.JsonUtil;
import com.wormpex.sdk.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The package directory. An installed package is the file named after its id; a package file is
 * a zip whose package.json entry holds its Package and whose other entries are its resources.
 */
public class PackageStore {
    private static final String TAG = "ResPackageStore";
    private static final String PACKAGE_JSON = "package.json";

    final File packageDir;
    private final Md5Store md5Store;

    PackageStore(File packageDir, Md5Store md5Store) {
        this.packageDir = packageDir;
        this.md5Store = md5Store;
    }

    File getPackageFile(String packageId) {
        return new File(packageDir, packageId);
    }

    /**
     * Reads the Package of a package file in dir (the package directory when null). Its md5 is the
     * one recorded for the last verified download of that id, when there is one. Returns null
     * when the file is missing, not a zip, or has no package.json with a package id.
     */
    @Nullable
    Package readPackage(@Nullable File dir, String fileName) {
        File file = new File(dir == null ? packageDir : dir, fileName);
        if (!file.isFile()) {
            return null;
        }
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry(PACKAGE_JSON);
            if (entry == null) {
                LogUtil.e(TAG, "No " + PACKAGE_JSON + " in " + fileName);
                return null;
            }
            Package pkg;
            try (InputStream in = zip.getInputStream(entry)) {
                pkg = JsonUtil.getMapper().readValue(in, Package.class);
            }
            if (pkg == null || TextUtils.isEmpty(pkg.packageId)) {
                LogUtil.e(TAG, "No package id in " + fileName);
                return null;
            }
            pkg.md5 = md5Store.getPrefs().getString(pkg.packageId, pkg.md5);
            return pkg;
        } catch (IOException e) {
            LogUtil.e(TAG, "Cannot read package " + fileName + ": " + e);
            return null;
        }
    }

    /**
     * Puts a Resource for each file entry of the installed package into resources, keyed by
     * "<id>/<entry path>". Entries of a file that can't be read are left out.
     */
    void loadResources(Map<String, Resource> resources, String packageId) {
        try (ZipFile zip = new ZipFile(getPackageFile(packageId))) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory() && !PACKAGE_JSON.equals(entry.getName())) {
                    resources.put(packageId + "/" + entry.getName(), new Resource(packageId, entry.getName()));
                }
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "Cannot load resources of " + packageId + ": " + e);
        }
    }
}
