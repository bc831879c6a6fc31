package com.obdetro.reswizard.core;

import android.support.annotation.Nullable;

import com.obdetro.reswizard.core.model.Package;

import java.util.Collection;
import java.util.List;

/**
 * Told by PackageUpdateManager about checks and downloads. Calls come from its worker thread and
 * from OkHttp's threads. The optional callbacks do nothing unless overridden.
 */
public abstract class UpdateObserver {

    /**
     * Asked once a package is downloaded and verified. It is installed at once only if every
     * observer agrees; oldPkg is null when no package with this id is installed.
     */
    public abstract boolean shouldUpdate(Package newPkg, @Nullable Package oldPkg);

    public abstract String getName();

    /** The package file has replaced the installed one and its resources are loaded. */
    public abstract void onPackageUpdated(Package newPkg);

    /**
     * A check succeeded: noUpdates are the offered packages that will not be downloaded (or the
     * installed packages when nothing was offered), updates those that will be.
     */
    public void onUpdateInfo(Collection<Package> noUpdates, List<Package> updates, String updateInfoJson) {
    }

    public void onDownloadProgress(Package pkg, long bytesRead, long contentLength) {
    }

    public void onDownloadFailed(Package pkg, String cause) {
    }

    /** The check request failed: an HTTP error code or an I/O error. */
    public void onRequestError(String error) {
    }

    /** Downloaded and verified but not installed; it waits for applyPendingPackage. */
    public void onPackageReady(Package pkg) {
    }
}
