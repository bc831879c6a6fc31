package com.obdetro.reswizard.core;

import android.content.Context;

import com.obdetro.reswizard.core.model.Package;
import com.obdetro.reswizard.core.model.Resource;
import com.wormpex.sdk.utils.LogUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the installed offline packages and their resources, and sets the updater going.
 */
public class ResManager {
    private static final String TAG = "ResManager";
    private static final String PACKAGE_DIR = "reswizard";

    /** Guards changes of packages and activeResources that belong together. */
    static final Object lock = new Object();
    static volatile ResManager instance;

    /** Installed packages by id. */
    final Map<String, Package> packages = new ConcurrentHashMap<>();
    /** Resources of the installed packages, keyed "<id>/<entry path>". */
    final Map<String, Resource> activeResources = new ConcurrentHashMap<>();
    /** Sent with every check; null is sent as "". */
    volatile String pid, vid, gid, cid, uid;
    volatile PackageStore packageStore;
    volatile Md5Store md5Store;
    /** Whether a downloaded package may be installed at once (when all observers agree). */
    volatile boolean updateImmediately;

    public static ResManager getInstance() {
        if (instance == null) {
            synchronized (ResManager.class) {
                if (instance == null) {
                    instance = new ResManager();
                }
            }
        }
        return instance;
    }

    private ResManager() {
    }

    /**
     * Loads the installed packages from <files dir>/reswizard and their resources, then sets the
     * updater going: installs the .tmp packages it downloaded earlier and, unless lazyUpdate, runs
     * a check against updateUrl. observers may be empty (a default one is added to it).
     */
    public void init(Context context, String updateUrl, List<UpdateObserver> observers, boolean lazyUpdate,
                     String pid, String vid, String gid, String cid, String uid, boolean updateImmediately) {
        File dir = new File(context.getFilesDir(), PACKAGE_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            LogUtil.e(TAG, "Cannot create " + dir);
        }
        synchronized (lock) {
            this.pid = pid;
            this.vid = vid;
            this.gid = gid;
            this.cid = cid;
            this.uid = uid;
            this.updateImmediately = updateImmediately;
            md5Store = new Md5Store(context);
            packageStore = new PackageStore(dir, md5Store);
            packages.clear();
            activeResources.clear();
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                Package pkg = packageStore.readPackage(null, files[i].getName());
                // <id>.tmp holds a package too, but only the file named <id> is installed.
                if (pkg != null && files[i].getName().equals(pkg.packageId)) {
                    packages.put(pkg.packageId, pkg);
                    packageStore.loadResources(activeResources, pkg.packageId);
                }
            }
        }
        PackageUpdateManager.updateUrl = updateUrl;
        PackageUpdateManager manager = PackageUpdateManager.getInstance();
        manager.init(context, observers, lazyUpdate);
        manager.recoverTmpPackages();
        // The count starts at 1 so that no check runs before this point.
        PackageUpdateManager.pendingCount.set(0);
        manager.scheduleUpdate();
    }

    /**
     * The last update info as JSON, without the packages installed since.
     */
    public String getUpdateInfo() {
        return PackageUpdateManager.getInstance().serializeUpdateInfo();
    }

    /**
     * Installs the downloaded <id>.tmp; true when it was installed.
     */
    public boolean applyPendingPackage(String packageId) {
        return PackageUpdateManager.getInstance().applyPendingPackage(packageId);
    }
}
