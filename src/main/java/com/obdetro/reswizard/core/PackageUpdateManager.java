/*
 * Checks a server for newer resource packages, downloads each one either whole or as a binary
 * patch, verifies it, and either swaps it into the live package set or holds it until it is
 * applied later. A check runs on a private handler thread: checkUpdate posts the installed package
 * list, filters the reply, and starts one asynchronous download per package. Each download
 * callback writes a .cache file and builds a verified .tmp file, then asks every UpdateObserver
 * whether to replace the installed file now. The shared counter pendingCount blocks a new check
 * until the started downloads have finished. Packages not applied at once stay in pendingPackages
 * until applyPendingPackage or recoverTmpPackages applies them. init must run before anything
 * else, because it supplies the preferences and the observer list that the rest of the code uses.
 */
package com.obdetro.reswizard.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.obdetro.reswizard.core.model.Package;
import com.obdetro.reswizard.core.model.Resource;
import com.obdetro.reswizard.core.model.UpdateInfo;
import com.wormpex.sdk.monitor.EventReporter;
import com.wormpex.sdk.update.UpdateUtil;
import com.wormpex.sdk.utils.FileHashUtil;
import com.wormpex.sdk.utils.HttpUtil;
import com.wormpex.sdk.utils.JsonUtil;
import com.wormpex.sdk.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

/**
 * Process-wide singleton; the package maps below are read by package-private getters from the same
 * package, so they are wrapped in synchronized maps rather than guarded by one lock.
 */
public class PackageUpdateManager {
    public static final String DEFAULT_OBSERVER_NAME = "DefaultUpdateObserver";

    public static final String TAG = "PkgUpdateManager";
    /**
     * Endpoint that requestUpdateInfo posts to; it is assigned outside this class and must be set
     * before a check runs.
     */
    static String updateUrl;
    /**
     * Number of downloads still running in the current check. checkUpdate proceeds only when this
     * is 0 and claims it by setting 1; it is then reset to the number of packages to fetch, and
     * every download path decrements it once.
     */
    static AtomicInteger pendingCount = new AtomicInteger(1);
    private static volatile PackageUpdateManager instance;
    private static final String PREFS_NAME = "reswizard_update";
    /**
     * Shared with callers through init and mutated by addDefaultObserver and addObserver; every
     * iteration over it locks the list itself.
     */
    private List<UpdateObserver> observers;

    /**
     * Packages whose .tmp file has passed its MD5 check, keyed by package id; filterNeedUpdate
     * uses it to skip re-downloading the same version, and applyPendingPackage uses it to find the
     * expected MD5.
     */
    private Map<String, Package> downloadedPackages = Collections.synchronizedMap(new HashMap<String, Package>());
    private HandlerThread workerThread = new HandlerThread("reswizard");
    private Handler workerHandler;
    /**
     * When true, scheduleUpdate does nothing, so a check runs only if init is given false.
     */
    private boolean lazyUpdate = true;

    /**
     * Downloaded packages that the observers did not let replace the installed file yet;
     * updatedPackages holds those already swapped in. A package id moves between the two maps and
     * is not meant to sit in both.
     */
    private Map<String, Package> pendingPackages = Collections.synchronizedMap(new HashMap<String, Package>());
    private Map<String, Package> updatedPackages = Collections.synchronizedMap(new HashMap<String, Package>());
    /**
     * Last successful server reply; the apply paths remove entries from its package list, and
     * serializeUpdateInfo re-renders it into updateInfoJson.
     */
    private volatile UpdateInfo updateInfo;
    private volatile String updateInfoJson = "";
    private SharedPreferences prefs;

    /**
     * The default observer is added to the caller's own list before it is stored, so an empty list
     * passed in will hold one entry afterwards.
     */
    void init(Context context, List<UpdateObserver> updateObservers, boolean lazyUpdate) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        addDefaultObserver(updateObservers);
        this.observers = updateObservers;
        this.lazyUpdate = lazyUpdate;
    }

    /**
     * Double-checked locking; the volatile field makes sure other threads see a fully constructed
     * instance.
     */
    public static PackageUpdateManager getInstance() {
        if (instance == null) {
            synchronized (PackageUpdateManager.class) {
                if (instance == null) {
                    instance = new PackageUpdateManager();
                }
            }
        }
        return instance;
    }


    /**
     * The worker thread is started here, so every check posted through workerHandler runs one at a
     * time on that thread.
     */
    private PackageUpdateManager() {
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    public void scheduleUpdate() {
        if (!lazyUpdate) {
            workerHandler.post(checkRunnable);
        }
    }

    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            checkUpdate();
        }
    };

    /**
     * Runs on the worker thread and makes a blocking HTTP call, so it must not be called from the
     * main thread.
     */
    private void checkUpdate() {

        // Only one check cycle can run at a time: if downloads from a previous cycle are still
        // counted, this check is dropped rather than queued.
        if (!pendingCount.compareAndSet(0, 1)) {
            return;
        }

        ResManager manager = ResManager.instance;
        UpdateInfo info = requestUpdateInfo(
                manager.packages.values(), 0, manager.pid, manager.vid, manager.gid, manager.cid, manager.uid);

        // Each early exit below sets the counter back to 0, or later checks would be blocked for
        // good.
        if (info == null) {
            pendingCount.set(0);
            return;
        }

        if (info.status != 0) {
            StringBuilder b = new StringBuilder("sendUpdateRequest()").append("Wrong update request. Status: ").append(info.status).append(" msg: ").append(info.msg);
            pendingCount.set(0);
            LogUtil.e("QP>PkgUpdateManager", b.toString());
            LogUtil.record("QPPackage", b.toString());
            return;
        }

        // The reply is stored before the empty-data case is handled, so serializeUpdateInfo
        // reflects even a reply that offers no packages.
        updateInfo = info;
        if (info.data != null) {
            UpdateUtil.appUpdateInfo = info.data.appUpdateInfo;
        }

        try {
            updateInfoJson = JsonUtil.getMapper().writeValueAsString(info);
        } catch (JsonProcessingException e) {
            LogUtil.e(TAG, "Error while parsing update info", e);
        }

        // An empty offer still tells observers about it, passing the installed packages as the
        // ones that need no update.
        if (info.data == null || info.data.packageUpdateInfo == null || info.data.packageUpdateInfo.isEmpty()) {
            synchronized (observers) {
                for (UpdateObserver observer : observers) {
                    observer.onUpdateInfo(manager.packages.values(), new ArrayList<Package>(0), updateInfoJson);
                }
            }
            StringBuilder b = new StringBuilder("sendUpdateRequest()").append("Get update info without data");
            pendingCount.set(0);
            LogUtil.e("QP>PkgUpdateManager", b.toString());
            LogUtil.record("QPPackage", b.toString());
            return;
        }

        // The update candidates are elements of the offered list itself, so removeAll strips
        // exactly those instances and leaves the rest as noUpdates.
        List<Package> updates = filterNeedUpdate(manager.packages, info.data.packageUpdateInfo);
        List<Package> noUpdates = new ArrayList<>();
        noUpdates.addAll(info.data.packageUpdateInfo);
        noUpdates.removeAll(updates);
        synchronized (observers) {
            for (UpdateObserver observer : observers) {
                observer.onUpdateInfo(noUpdates, updates, updateInfoJson);
            }
        }

        // The counter is set to the full count before any download starts; each package then
        // brings it down once, either here or in its download callback.
        pendingCount.set(updates.size());
        for (Package p : updates) {
            // A .tmp file left by an earlier run is reused when its version is at least the
            // offered one. For example, a stored .tmp at version 5 against an offer of 5 skips the
            // download and goes straight to pending.
            Package applyPackage = ResManager.getInstance().packageStore.readPackage(null, p.packageId + ".tmp");
            if (applyPackage == null || p.version > applyPackage.version) {
                LogUtil.e(TAG, "不存在已下载的离线包或该离线包版本小于updateInfo中的版本号，重新下载");
                downloadPackage(p);
            } else {
                LogUtil.e(TAG, "存在已下载的离线包且版本号更大,不下载该离线包");
                pendingPackages.put(applyPackage.packageId, applyPackage);
                downloadedPackages.put(applyPackage.packageId, applyPackage);
                pendingCount.decrementAndGet();
            }
        }
    }


    /**
     * A patch download is applied to the installed file to build the new package; a full download
     * is the new package. Both end as <id>.tmp beside the installed file <id>, using <id>.cache
     * for the bytes received and <id>.cache2 for the patch output.
     */
    private void downloadPackage(final Package pkg) {
        final ResManager manager = ResManager.instance;
        final String projectID = pkg.packageId;
        final boolean usePatch = pkg.patchUrl != null;
        final String requestUrl = pkg.patchUrl == null ? pkg.url : pkg.patchUrl;
        final String basefilePath = ResManager.getInstance().packageStore.packageDir.getPath() + "/" + projectID;
        final String patchfilePath = basefilePath + ".tmp";
        final String cacheFilePath = basefilePath + ".cache";
        final String cacheFilePath2 = cacheFilePath + "2";
        final File basefile = new File(basefilePath);
        final File patchfile = new File(patchfilePath);
        final File cacheFile = new File(cacheFilePath);
        final File cacheFile2 = new File(cacheFilePath2);

        // Resuming is only safe when the partial .cache file came from the same URL, which is
        // remembered per package in prefs; a different URL restarts the download and records the
        // new URL.
        boolean useRange = false;
        if (cacheFile.isFile()) {
            String lastURL = prefs.getString(projectID, null);
            if (requestUrl.equals(lastURL)) {
                useRange = true;
            }
        }
        if (!useRange) {
            prefs.edit().putString(projectID, requestUrl).apply();
        }

        Request.Builder builder = new Request.Builder()
                .url(requestUrl);
        if (useRange) {
            // resume the partial download kept in the cache file
            String range = "bytes=" + cacheFile.length() + "-";
            builder.addHeader("Range", range);
        }
        Request downloadRequest = builder
                .build();

        HttpUtil.getClient().newCall(downloadRequest).enqueue(
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LogUtil.e("QP>PkgUpdateManager", String.format("Request fail. URL=%s projectID=%s e=%s", requestUrl, projectID, e.getMessage()));
                        pendingCount.decrementAndGet();
                        notifyDownloadFailed(pkg, e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Non-success codes return before the try block, so the finally decrement
                        // below does not run and this branch decrements the counter itself.
                        if (!response.isSuccessful()) {
                            LogUtil.e("QP>PkgUpdateManager", String.format("Request fail. URL=%s projectID=%s code=%s", requestUrl, projectID, response.code()));
                            // HTTP 416 means the requested range cannot be served. Removing the
                            // stored URL makes the next attempt skip the Range header, and the
                            // plain response then overwrites the stale cache file.
                            if (response.code() == 416) {
                                prefs.edit().remove(projectID).apply();
                                reportBreakpointOut(cacheFile, response);
                            }
                            response.close();
                            pendingCount.decrementAndGet();
                            notifyDownloadFailed(pkg, "Response wrong code: " + response.code());
                            return;
                        }

                        BufferedSink bufferedSink = null;
                        try {
                            ResponseBody body = new ProgressResponseBody(response.body(), new ProgressResponseBody.ProgressListener() {
                                @Override
                                public void onProgress(long bytesRead, long contentLength) {
                                    synchronized (observers) {
                                        for (UpdateObserver observer : observers) {
                                            observer.onDownloadProgress(pkg, bytesRead, contentLength);
                                        }
                                    }
                                }
                            });
                            // The body is appended only when the server really answered with a
                            // partial range; a 200 reply to a Range request carries the whole
                            // file, so the cache file is rewritten from the start.
                            final boolean shouldAppend = response.code() == 206 && response.header("Content-Range") != null && response.header("Content-Range").startsWith("bytes");
                            FileOutputStream out = new FileOutputStream(cacheFile, shouldAppend);
                            bufferedSink = Okio.buffer(Okio.sink(out));

                            bufferedSink.writeAll(body.source());
                            bufferedSink.flush();
                            bufferedSink.close();

                            // The download is complete, so the remembered URL is cleared and a
                            // later attempt will not try to resume this file.
                            prefs.edit().remove(projectID).apply();

                            if (usePatch) {
                                // The native call reads the installed file and the downloaded
                                // patch (.cache) and writes the result to .cache2; any non-empty
                                // string it returns is an error message.
                                String error = NativeUtils.patchPackage(basefilePath, cacheFilePath2, cacheFilePath);

                                if (!TextUtils.isEmpty(error)) {
                                    String msg2 = String.format("patchPackage() fail. result=%s basefile:%s %s %s patchfile:%s %s %s",
                                            error,
                                            basefile.getName(),
                                            basefile.isFile() ? basefile.length() : 0,
                                            basefile.isFile() ? FileHashUtil.hash(basefile) : "-",
                                            cacheFile.getName(),
                                            cacheFile.isFile() ? cacheFile.length() : 0,
                                            cacheFile.isFile() ? FileHashUtil.hash(cacheFile) : "-"
                                    );
                                    // The log records the size and hash of both inputs, so a
                                    // failed patch can be traced to a corrupt base file or a
                                    // corrupt patch.
                                    LogUtil.record("QPPackage", msg2);

                                    // The patch is deleted so the next attempt downloads it again
                                    // instead of resuming a file that did not apply.
                                    FileUtils.deleteFile(cacheFile, String.format("Delete file %s fail(usePatch)", cacheFile.getName()));
                                    notifyDownloadFailed(pkg, "Patch file fail");
                                    return;
                                }

                                // The MD5 in the package record describes the finished package, so
                                // it is checked against the patched output, not against the
                                // downloaded patch.
                                if (!FileVerifier.verify(cacheFile2, pkg.md5, 2)) {
                                    //check MD5
                                    FileUtils.deleteFile(cacheFile, String.format("Delete file %s fail(usePatch)", cacheFile.getName()));
                                    notifyDownloadFailed(pkg, "Check file incorrect");
                                    return;
                                }
                                if (!cacheFile2.renameTo(patchfile)) {
                                    LogUtil.e("QP>PkgUpdateManager", String.format("Rename fail %s=>%s packageID=%s", cacheFile2.getName(), patchfile.getName(), projectID));
                                    notifyDownloadFailed(pkg, "Rename fail");
                                    return;
                                } else {
                                    int repeatCmtCnt = 0;
                                    boolean commitFlg;
                                    // The MD5 write to md5Store is tried up to three times until
                                    // commit reports success; the outcome is only logged, and the
                                    // package counts as downloaded either way.
                                    do {
                                        commitFlg=ResManager.instance.md5Store.getPrefs().edit().putString(pkg.packageId, pkg.md5).commit();
                                        repeatCmtCnt++;
                                        if(!commitFlg&&repeatCmtCnt<3){//循环3次
                                            continue;
                                        }else break;
                                    } while (true);
                                    // Recording the package here lets filterNeedUpdate skip this
                                    // version on the next check and lets applyPendingPackage find
                                    // its MD5.
                                    downloadedPackages.put(projectID, pkg);
                                    String msg1 = String.format("ReName new package success & save packageId to sp =%s, version=%s, usePatch=%s, useRange=%s, commitFlag=%s, retryCount=%d", pkg.packageId, pkg.version, usePatch, shouldAppend, commitFlg, repeatCmtCnt);
                                    LogUtil.info("QP>PkgUpdateManager", msg1);
                                    LogUtil.record("QPPackage", msg1);
                                }
                            } else {
                                EventReporter.report("localpackage", "localpackage_download_fullurl", "下载了全量离线包");
                                // For a full download, the downloaded file itself must match the
                                // package MD5.
                                if (!FileVerifier.verify(cacheFile, pkg.md5, 3)) {
                                    //check MD5
                                    FileUtils.deleteFile(cacheFile, String.format("Delete file %s fail(not usePatch)", cacheFile.getName()));
                                    notifyDownloadFailed(pkg, "Check file incorrect 2");
                                    return;
                                }
                                if (!cacheFile.renameTo(patchfile)) {
                                    LogUtil.e("QP>PkgUpdateManager", "Rename fail. packageID: " + projectID);
                                    notifyDownloadFailed(pkg, "Rename fail 2");
                                    return;
                                } else {
                                    int repeatCmtCnt = 0;
                                    boolean commitFlg;
                                    do {
                                        commitFlg=ResManager.instance.md5Store.getPrefs().edit().putString(pkg.packageId, pkg.md5).commit();
                                        repeatCmtCnt++;
                                        if(!commitFlg&&repeatCmtCnt<3){//循环3次
                                            continue;
                                        }else break;
                                    } while (true);
                                    downloadedPackages.put(projectID, pkg);
                                    String msg1 = String.format("ReName new package success & save packageId to sp =%s, version=%s, usePatch=%s, useRange=%s, commitFlag=%s, retryCount=%d", pkg.packageId, pkg.version, usePatch, shouldAppend, commitFlg, repeatCmtCnt);
                                    LogUtil.info("QP>PkgUpdateManager", msg1);
                                    LogUtil.record("QPPackage", msg1);
                                }
                            }
                            // The installed package is read before the lock is taken, and
                            // observers compare it with the new one to decide whether replacing it
                            // now is acceptable.
                            Package deprecatedPkg = manager.packages.get(projectID);
                            boolean applyNow = false;
                            // The observer vote and the file swap happen under the ResManager
                            // lock, so resources are not read while the installed file and package
                            // map change.
                            synchronized (ResManager.lock) {
                                boolean allAgree;
                                synchronized (observers) {
                                    allAgree = true;
                                    // Every observer is asked and logged even after one refuses;
                                    // the update goes ahead only when all agree and ResManager
                                    // allows immediate updates.
                                    for (UpdateObserver observer : observers) {
                                        boolean agree = observer.shouldUpdate(pkg, deprecatedPkg);
                                        LogUtil.info("QP>PkgUpdateManager", String.format("UpdateObserver %s agree to update %s ? %s",
                                                observer.getName(), pkg.packageId, agree));
                                        allAgree = allAgree && agree;
                                    }
                                }
                                applyNow = allAgree && manager.updateImmediately;

                                if (applyNow) {
                                    pendingPackages.remove(pkg.packageId);
                                    updatedPackages.put(pkg.packageId, pkg);
                                    // The applied package is dropped from the stored offer, so
                                    // serializeUpdateInfo no longer lists it as available.
                                    Iterator<Package> iterator = updateInfo.data.packageUpdateInfo.iterator();
                                    while (iterator.hasNext()) {
                                        if (iterator.next().packageId.equals(projectID)) {
                                            iterator.remove();
                                            LogUtil.e(TAG, "remove");
                                        }
                                    }
                                    LogUtil.e(TAG, "now updateInfo:" + ResManager.getInstance().getUpdateInfo());
                                    // Renaming .tmp over the installed file is the actual
                                    // replacement; only after it succeeds are the in-memory
                                    // package map and observers updated.
                                    if (patchfile.renameTo(basefile)) {
                                        saveUpdatedPackage(pkg);
                                        synchronized (observers) {
                                            for (UpdateObserver observer : observers) {
                                                observer.onPackageUpdated(pkg);
                                            }
                                        }
                                    } else {
                                        LogUtil.e("QP>PkgUpdateManager", "Cannot replace file " + basefilePath);
                                    }
                                } else {
                                    // When not applied, the package is moved to pending and the
                                    // .tmp file stays on disk for applyPendingPackage or
                                    // recoverTmpPackages.
                                    updatedPackages.remove(pkg.packageId);
                                    pendingPackages.put(pkg.packageId, pkg);
                                    synchronized (observers) {
                                        for (UpdateObserver observer : observers) {
                                            observer.onPackageReady(pkg);
                                        }
                                    }
                                }
                            }
                            String msg = String.format("Update new package=%s, version=%s, usePatch=%s, useRange=%s, replaceASAP=%s",
                                    pkg.packageId, pkg.version, usePatch, shouldAppend, applyNow);
                            LogUtil.info("QP>PkgUpdateManager", msg);
                            LogUtil.record("QPPackage", msg);
                        } finally {
                            if (bufferedSink != null) {
                                try {
                                    bufferedSink.close();
                                } catch (IOException ignore) {
                                }
                            }
                            // The patch output is temporary: it has already been renamed to .tmp
                            // on success, and on failure it must not be mistaken for a finished
                            // package.
                            if (cacheFile2.exists()) {
                                FileUtils.deleteFile(cacheFile2, "Cannot delete cacheFile " + cacheFile2.getName());
                            }
                            pendingCount.decrementAndGet();
                        }
                    }
                }
        );
    }

    private void notifyDownloadFailed(Package pkg, String cause) {
        synchronized (observers) {
            for (UpdateObserver observer : observers) {
                observer.onDownloadFailed(pkg, cause);
            }
        }
    }

    /**
     * The built-in default observer is removed when the first real observer is registered, so its
     * rule applies only while no other observer exists.
     */
    public void addObserver(UpdateObserver observer) {
        synchronized (observers) {
            if (observers.size() == 1 && DEFAULT_OBSERVER_NAME.equals(observers.get(0).getName())) {
                observers.remove(0);
            }
            observers.add(observer);
        }
    }

    /*----------------- private -----------------*/
    public static class BasePackage {
        public final String packageId;
        public final int version;

        public BasePackage(String packageId, int version) {
            this.packageId = packageId;
            this.version = version;
        }
    }

    /**
     * Synchronous: returns the parsed reply, or null when the HTTP call fails or returns a
     * non-success code; in both null cases observers get onRequestError. A reply with a non-zero
     * status is still returned, and the caller handles it.
     */
    @Nullable
    private UpdateInfo requestUpdateInfo(@Nullable Collection<Package> installedPackages, int updateType, String pid, String vid, String gid, String cid, String uid) {
        UpdateInfo result = null;
        String reqJson = buildRequestBody(installedPackages, updateType, pid, vid, gid, cid, uid);
        final RequestBody body = RequestBody.create(MediaType.parse("application/json"), reqJson);
        final Request request = new Request.Builder()
                .url(updateUrl)
                .post(body)
                .build();
        try {

            Response response = HttpUtil.getClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                synchronized (observers) {
                    for (UpdateObserver observer : observers) {
                        observer.onRequestError("Response return wrong code: " + response.code());
                    }
                }
                LogUtil.e("QP>PkgUpdateManager", "Wrong http response code: " + response.code());
            } else {
                result = parseUpdateInfo(response);
            }
        } catch (IOException e) {
            synchronized (observers) {
                for (UpdateObserver observer : observers) {
                    observer.onRequestError(e.getMessage());
                }
            }
            LogUtil.e("QP>PkgUpdateManager", "IOException: " + e.getMessage());
        }
        return result;
    }

    /**
     * Null identifiers are sent as empty strings, and packageList is added only when at least one
     * package is installed. The method returns an empty string if serialization fails.
     */
    private String buildRequestBody(@Nullable Collection<Package> installedPackages, int updateType, String projectId, String version, String gameId, String channelId, String userInfo) {
        Map<String, Object> data = new HashMap<>();
        data.put("type", updateType);
        data.put("pid", projectId == null ? "" : projectId);
        data.put("vid", version == null ? "" : version);
        data.put("gid", gameId == null ? "" : gameId);
        data.put("cid", channelId == null ? "" : channelId);
        data.put("uid", userInfo == null ? "" : userInfo);

        if (installedPackages != null && installedPackages.size() > 0) {
            List<BasePackage> packageList = new ArrayList<BasePackage>();
            for (Package installed : installedPackages) {
                String packageId = installed.packageId;
                int packageVersion = installed.version;
                // A package with an empty id is only logged; it is still added to the list sent to
                // the server.
                if (TextUtils.isEmpty(packageId)) {
                    LogUtil.e("QP>PkgUpdateManager", "Incomplete available package info:" + installed.packageId);
                }

                BasePackage basePackage = new BasePackage(packageId, packageVersion);
                packageList.add(basePackage);
            }
            data.put("packageList", packageList);
        }
        String result = "";
        try {
            result = JsonUtil.getMapper().writeValueAsString(data);
        } catch (JsonProcessingException e) {
            LogUtil.e("QP>PkgUpdateManager", "Format update json error: " + e.getMessage());
        }
        return result;
    }


    /**
     * An offered package is kept only if it passes every test below. For example, installed
     * version 3 against an offer of 3 is dropped, while an offer of 4 is kept unless that version
     * is already downloaded, its type is not allowed for this app version, or its id points
     * outside the package directory.
     */
    private List<Package> filterNeedUpdate(Map<String, Package> deprecatedPkgMap, List<Package> updatePkgs) {
        List<Package> needUpdatePkgs = new ArrayList<>();
        int appVersion = FileUtils.versionLevel(FileUtils.appVersion());
        for (Package pkg : updatePkgs) {
            boolean needUpdate = true;
            Package deprecated = deprecatedPkgMap.get(pkg.packageId);
            if (deprecated != null && deprecated.version >= pkg.version) {
                needUpdate = false;
            }
            if (downloadedPackages.get(pkg.packageId) != null && downloadedPackages.get(pkg.packageId).version == pkg.version) {
                needUpdate = false;
            }
            if (!isUpdateAllowed(pkg.type, appVersion)) {
                needUpdate = false;
            }
            if (!isInPackageDir(pkg.packageId)) {
                LogUtil.e("QP>PkgUpdateManager", "Invalid package id: " + pkg.packageId);
                needUpdate = false;
            }
            // An offered version of 0 or less is not downloaded, and if that package is installed,
            // its file is deleted.
            if (pkg.version <= 0) {
                if (deprecated != null) {
                    File conflictFile = ResManager.instance.packageStore.getPackageFile(deprecated.packageId);
                    if (conflictFile.isFile()) {
                        FileUtils.deleteFile(conflictFile, "Cannot delete deprecated file " + conflictFile.getName());
                    }
                }
                needUpdate = false;
            }
            if (needUpdate) {
                needUpdatePkgs.add(pkg);
            }
        }
        return needUpdatePkgs;
    }

    /**
     * Any read or parse error is logged and reported and leaves the result null; the body is
     * closed in every case.
     */
    private UpdateInfo parseUpdateInfo(Response response) {
        UpdateInfo result = null;
        try {
            String responseJson = response.body().string();
            result = JsonUtil.getMapper().readValue(responseJson,UpdateInfo.class);
        } catch (Exception ex) {
            LogUtil.e("QP>PkgUpdateManager", ex.getMessage());
            EventReporter.reportError("localpackage", "localpackage_checkupdate_resulterror", String.format("parse updateinfo cause error:%s", ex.getMessage()), ex);
        }
        response.body().close();
        if (result == null || result.status != 0) {
            LogUtil.e("QP>PkgUpdateManager", "Get error update response: " + (result == null ? "info is null" : result.msg));
        }
        return result;
    }

    /**
     * The id is joined to the package directory and both paths are made canonical, so ids such as
     * "../x" or "." that resolve outside or onto the directory itself are rejected. The trailing
     * separator keeps a sibling such as "pkgs2" from matching a directory "pkgs".
     */
    private static boolean isInPackageDir(String packageId) {
        if (packageId == null || packageId.isEmpty()) {
            return false;
        }
        File dir = ResManager.getInstance().packageStore.packageDir;
        try {
            String base = dir.getCanonicalPath();
            String target = new File(dir, packageId).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // package type against the minimum client version level that may apply it
    private boolean isUpdateAllowed(int type, int currVersion) {
        switch (type) {
            case 0:
                return true;
            case 1:
                return currVersion >= 2;
            case 2:
                return currVersion >= 3;
        }
        // Any type other than 0, 1 or 2 is allowed only when the version level is exactly 4.
        return currVersion == 4;
    }

    /**
     * Caller must already have the new file in place. Resources loaded from the old version of
     * this package are dropped from the active map, then the package record is replaced and its
     * resources are loaded again, all under the ResManager lock.
     */
    private void saveUpdatedPackage(Package update) {
        ResManager mgr = ResManager.instance;
        synchronized (ResManager.lock) {
            update.isSecurity = 1;
            Map<String, Package> packages = mgr.packages;
            Package deprecated = packages.get(update.packageId);
            if (deprecated != null) {
                Map<String, Resource> activedResources = mgr.activeResources;
                for (Iterator<Map.Entry<String, Resource>> iterator = activedResources.entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry<String, Resource> next = iterator.next();
                    if (next.getValue().hybridID.equals(update.packageId)) {
                        iterator.remove();
                    }
                }
            }
            packages.put(update.packageId, update);
            mgr.packageStore.loadResources(mgr.activeResources, update.packageId);
        }
    }


    private void addDefaultObserver(List<UpdateObserver> observers) {
        if (observers.isEmpty()) {
            // Allows an update only on first install or when the installed package has not been
            // loaded yet, so a package in use is not replaced beneath the running app.
            observers.add(new UpdateObserver() {
                @Override
                public boolean shouldUpdate(Package newPkg, Package oldPkg) {
                    return oldPkg == null || oldPkg.isLoaded == 0; // 首次安装或者未下载前启动加载离线包
                }

                @Override
                public String getName() {
                    return DEFAULT_OBSERVER_NAME;
                }

                @Override
                public void onPackageUpdated(Package newPkg) {

                }
            });
        }
    }


    Package getPendingPackage(String projectId) {
        return pendingPackages.get(projectId);
    }

    Package getUpdatedPackage(String projectId) {
        return updatedPackages.get(projectId);
    }

    Map<String, Package> getPendingPackages() {
        return pendingPackages;
    }

    Map<String, Package> getUpdatedPackages() {
        return updatedPackages;
    }

    /**
     * Rebuilds the JSON from the current reply, which the apply paths may have trimmed; if
     * serialization fails, the last good JSON is returned.
     */
    String serializeUpdateInfo() {
        try {
            updateInfoJson = JsonUtil.getMapper().writeValueAsString(updateInfo);
        } catch (JsonProcessingException e) {
            LogUtil.e(TAG, "Error while parsing update info", e);
        }
        return updateInfoJson;
    }

    /**
     * Swaps a downloaded .tmp file in for the installed one. It requires the .tmp file and an
     * in-memory downloadedPackages entry, and it checks the MD5 again before the rename. It
     * returns true only when the swap succeeded.
     */
    boolean applyPendingPackage(String projectId) {
        if (!isInPackageDir(projectId)) {
            return false;
        }
        final String basefilePath = ResManager.getInstance().packageStore.packageDir.getPath() + "/" + projectId;
        final String patchfilePath = basefilePath + ".tmp";
        final File basefile = new File(basefilePath);
        final File patchfile = new File(patchfilePath);

        boolean applyNow = false;
        // downloadedPackages lives only in memory, so a .tmp file with no entry in this process is
        // left in place and nothing is applied.
        if (patchfile.exists() && downloadedPackages.containsKey(projectId)) {
            if(!FileVerifier.verify(patchfile,downloadedPackages.get(projectId).md5, 1)){
                return false;
            }
            if (patchfile.renameTo(basefile)) {

                saveUpdatedPackage(downloadedPackages.get(projectId));
                synchronized (observers) {
                    for (UpdateObserver observer : observers) {
                        observer.onPackageUpdated(downloadedPackages.get(projectId));
                    }
                }
                pendingPackages.remove(projectId);
                updatedPackages.put(projectId, downloadedPackages.get(projectId));
                applyNow = true;

                Iterator<Package> iterator = updateInfo.data.packageUpdateInfo.iterator();
                while (iterator.hasNext()) {
                  if(iterator.next().packageId.equals(projectId)) iterator.remove();
                }

            } else {
                LogUtil.e("QP>PkgUpdateManager", "Cannot replace file " + basefilePath);

            }
        }
        return applyNow;
    }

    /**
     * Tries to apply each leftover .tmp file by its package id, with the suffix cut off. For
     * example, "abc.tmp" becomes "abc".
     */
    void recoverTmpPackages() {
        File[] files = ResManager.getInstance().packageStore.packageDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".tmp");
            }
        });
        for (File file : files) {
            String name = file.getName();
            applyPendingPackage(name.substring(0, name.length() - 4));
        }
    }

    /**
     * Reports a rejected resume along with the cache length that was requested. The header value
     * is recorded only if it parses as a plain number, otherwise -1 is sent.
     */
    void reportBreakpointOut(File cacheFile, Response response) {
        long newStart = -1;
        if (response.header("Content-Range") != null) {
            try {
                newStart = Long.parseLong(response.header("Content-Range"));
            } catch (NumberFormatException ignore) {
            }
        }
        EventReporter.report("localpackage", "localpackage_download_breakpointout", String.format("Range越界，请求range-start:%s,Content-Range:%s", cacheFile.length(), newStart));
    }
}
