/*
 * Runs the app's self-update on a background thread: it checks for a newer version, asks the user
 * to confirm, downloads the APK and then hands it to the installer. startUpgrade starts a thread
 * that runs doUpgrade, whose switch starts at the stage held in mStatus and falls through to each
 * later stage. check, confirm and download each set mStatus and put their detector or downloader
 * in a field, so stopUpgrade can cancel the running stage and join the thread. The newest known
 * version is kept in mCachedVersionInfo and saved to a cache file that init reloads, so
 * confirmation state and download progress survive restarts. Results go out as UpdateEvent posts
 * on NotificationCenter and through the optional UpdateConfirmer and IUpdateNotify, which callers
 * set before starting.
 */
package com.ralsadex.base.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.ralsadex.base.update.impl.ApkDownloader;
import com.ralsadex.base.update.impl.UCVersionDetector;
import com.ralsadex.base.utils.ContextUtils;
import com.ralsadex.base.utils.DirType;
import com.ralsadex.base.utils.ExitEvent;
import com.ralsadex.base.utils.ServiceContext;
import com.ralsadex.framework.fs.DirectoryManager;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.NetworkHelper;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.Subscriber;
import com.ralsadex.framework.util.FileUtils;
import com.ralsadex.framework.util.IOUtils;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.update.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 更新管理类，提供异步的更新检查，提示和下载等功能
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";

    /**
     * 上一次检查更新结果的缓存项
     */
    private static final String NEW_VERSION_CACHE = "new_version";

    /** 无动作 */
    private static final int STATUS_NONE = 0;
    /** 检查是否有新版本 */
    private static final int STATUS_CHECKING = 1;
    /** 确认更新 */
    private static final int STATUS_CONFIRMING = 2;
    /** 正在下载 */
    private static final int STATUS_DOWNLOADING = 3;
    /** 下载结束 */
    private static final int STATUS_DOWNLOADED = 4;

    /**
     * 启动更新的动作：自动升级（后台检查更新）
     */
    public static final int ACTION_AUTO = 0;

    /**
     * 启动更新的动作：手动点击检查更新
     */
    public static final int ACTION_MANUAL = 1;

    /**
     * 启动更新的动作：恢复下载
     */
    public static final int ACTION_RESUME = 2;

    /**
     * Written as the first int of the cache file and checked by readStream; a file with any other
     * leading value is rejected and deleted by loadNewVersionInfo.
     */
    private static final int CACHE_FORMAT_VERSION = 2;
    /**
     * 1440 * 60 * 1000 = 86,400,000 ms, i.e. 24 hours between automatic checks;
     * AUTO_CONFIRM_TIMESPAN uses the same span to hold back a re-prompt after the user declined.
     */
    private static final long AUTO_CHECK_TIMESPAN = 1440 * 60 * 1000L;
    private static final long AUTO_CONFIRM_TIMESPAN = 1440 * 60 * 1000L;

    /**
     * Set only while check() is blocked in checkNew, so cancel() can reach the detector from
     * another thread; null at all other times.
     */
    IVersionDetector mDetector;
    /**
     * Set only for the length of the blocking download call; cancel() takes a copy and nulls it so
     * the downloader is cancelled once.
     */
    URLDownloader mDownloader;
    UpdateConfirmer mConfirmer;
    IUpdateNotify mUpdateNotify;
    NewVersionInfo mCachedVersionInfo;
    /**
     * Set by cancel() from the stopping thread and read by each switch stage in doUpgrade;
     * doUpgrade's finally block resets it, so a later run starts uncancelled.
     */
    volatile boolean mCancelled;
    volatile boolean mUpdating;
    /**
     * Ordered AUTO < MANUAL < RESUME; startUpgrade may raise it while a run is in progress, and
     * the worker reads it again after doUpgrade returns.
     */
    volatile int mAction;
    /**
     * Chooses where doUpgrade's switch begins; check, confirm and download advance it as they
     * start, and cancel() uses it to pick which component to stop.
     */
    int mStatus;
    Thread mUpdateThread;
    Context mContext;

    /**
     * Only set when a check finds a new version; init resets it to 0, so the first automatic start
     * after creation always passes the 24-hour gate.
     */
    long mLastCheckUpdateTime;

    public synchronized void setUpdating(boolean updating) {
        this.mUpdating = updating;
    }

    public synchronized boolean isUpdating() {
        return mUpdating;
    }

    /**
     * Holder idiom: the instance, and so the ServiceContext lookup in the constructor, is created
     * on the first getInstance call, so ServiceContext must already hold an application context
     * then.
     */
    private static class SingleHolder {
        private static final UpdateManager sInst = new UpdateManager();
    }

    public static UpdateManager getInstance() {
        return SingleHolder.sInst;
    }

    private UpdateManager() {
        mStatus = STATUS_NONE;
        mLastCheckUpdateTime = 0L;
        mContext = ServiceContext.getInstance().getApplicationContext();
        init();
    }

    /**
     * Restores the last persisted version info; if the file is missing, unreadable or stale,
     * clear() resets the preferences and removes the file so no old state is left.
     */
    void init() {
        mLastCheckUpdateTime = 0L;
        NewVersionInfo newVer = new NewVersionInfo();
        if(loadNewVersionInfo(newVer)) {
            mCachedVersionInfo = newVer;
            return;
        }
        clear();
    }

    /**
     * 设置更新确认接口，用于当有新版本时，提示用户确认
     * @param confirmer
     * 更新确认接口，具体参考{@link UpdateConfirmer}
     */
    public void setUpdateConfirmer(UpdateConfirmer confirmer) {
        this.mConfirmer = confirmer;
    }

    /**
     * 设置更新通知接口
     * @param notifyer
     * 通知接口，在下载期间通知进度或错误
     * <p>{@link IUpdateNotify}
     */
    public void setUpdateNotify(IUpdateNotify notifyer) {
        this.mUpdateNotify = notifyer;
    }

    /**
     * 是否有新版本
     * @return true，当有新版本时
     */
    public boolean hasNewVersion() {
        boolean ret = false;
        // A versionCode of 0 means nothing usable is cached. Example: cached 42 against installed
        // 41 gives true; cached 41 gives false.
        if(mCachedVersionInfo != null && mCachedVersionInfo.versionCode != 0) {
            int newVersion = mCachedVersionInfo.versionCode;
            PackageManager pm = mContext.getPackageManager();

            try {
                PackageInfo info = pm.getPackageInfo(mContext.getPackageName(), 0);
                int currVersion = info.versionCode;

                if (newVersion > currVersion) {
                    ret = true;
                }
            } catch(PackageManager.NameNotFoundException e) {
                // ignore
            }
        }

        return ret;
    }

    /**
     * Early return makes repeated calls harmless until doUpgrade's finally resets mCancelled.
     */
    private void cancel() {
        if(mCancelled)
            return;

        // Fields are copied to locals first because the update thread may null mDownloader or
        // mDetector at the same time; only the component matching the current stage is cancelled.
        int status = mStatus;
        IVersionDetector detector = mDetector;
        UpdateConfirmer confirmer = mConfirmer;
        URLDownloader downloader = mDownloader;

        mDownloader = null;
        mCancelled = true;

        if(status == STATUS_CHECKING && detector != null)
            detector.cancel();

        if(status == STATUS_CONFIRMING && confirmer != null)
            confirmer.cancel();

        if(status == STATUS_DOWNLOADING && downloader != null)
            downloader.cancel();
    }

    /**
     * 清空更新相关数据
     */
    public void clear() {
        // Resets both preference entries even if the cache directory cannot be found below, in
        // which case the cache file is left in place.
        PrefsUtils.savePrefInt(mContext, NEW_VERSION_CACHE, 0);
        PrefsUtils.savePrefBoolean(mContext, "update_confirm_result", false);

        DirectoryManager dm = (DirectoryManager) ServiceContext.getInstance().
                getSystemObject("dir");

        if(dm != null) {
            String path = dm.getDirPath(DirType.cache.value());
            if(TextUtils.isEmpty(path)) {
                NLog.w(TAG, "not found cache directory");
                return;
            }

            // 缓存文件名以包名为前缀
            path += File.separator + mContext.getPackageName() + NEW_VERSION_CACHE;
            File file = new File(path);

            if(file.exists())
                file.delete();
        }
    }

    /**
     * Fills versionInfo from the cache file and returns true only if the file has the expected
     * format version and a non-empty package name and URL, a positive version code, this app's
     * package name and a version code above the installed one. On any failure the file is deleted.
     */
    protected boolean loadNewVersionInfo(NewVersionInfo versionInfo) {
        ServiceContext sc = ServiceContext.getInstance();
        DirectoryManager dm = (DirectoryManager) sc.getSystemObject("dir");
        if(dm == null)
            return false;

        String path = dm.getDirPath(DirType.cache.value());
        if(TextUtils.isEmpty(path)) {
            NLog.w(TAG, "not found cache directory");
            return false;
        }

        Context ctx = sc.getApplicationContext();
        // 缓存文件名以包名为前缀
        path += File.separator + ctx.getPackageName() + NEW_VERSION_CACHE;
        File file = new File(path);
        if(!file.exists()) {
            NLog.w(TAG, "none new version data");
            return false;
        }

        FileInputStream fi = null;
        BufferedInputStream bi = null;
        boolean result = false;

        try {
            fi = new FileInputStream(file);
            bi = new BufferedInputStream(fi, 2048);
            result = readStream(bi, versionInfo);
        } catch (FileNotFoundException e) {
            NLog.printStackTrace(e);
        } catch(IOException e) {
            NLog.printStackTrace(e);
        } finally {
            if (fi != null)
                try {
                    fi.close();
                } catch (IOException ignoreE) {
                }

            if (bi != null)
                try {
                    bi.close();
                } catch (IOException ignoreE) {
                }
        }

        // A wrong format version or a read error deletes the file at once, before any field
        // checks.
        if(!result) {
            file.delete();
            return result;
        }

        if(TextUtils.isEmpty(versionInfo.packageName) ||
                (versionInfo.versionCode <= 0) ||
                TextUtils.isEmpty(versionInfo.downloadUrl)) {
            NLog.w(TAG, "apkName or version or url is invalid");
            result = false;
        } else {
            if(!ctx.getPackageName().equals(versionInfo.packageName)) {
                NLog.w(TAG, "apkName(%s) not match the current app", versionInfo.packageName);
                result = false;
            } else {
                PackageManager pm = ctx.getPackageManager();
                int currVersion = 0;

                // If the installed package cannot be looked up, the version comparison is skipped
                // and the cached data is kept.
                try {
                    PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), 0);
                    currVersion = info.versionCode;

                    if (currVersion >= versionInfo.versionCode) {
                        NLog.w(TAG, "version code(%d) is lower than current version", versionInfo.versionCode);
                        result = false;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // ignore
                }
            }
        }

        if(!result)
            file.delete();

        return result;
    }

    /**
     * Reads the leading format-version int and, only on a match, lets versionInfo read the rest; a
     * mismatch is logged and leaves versionInfo untouched.
     */
    private boolean readStream(InputStream is, NewVersionInfo versionInfo) throws IOException {
        boolean result = false;

        int version = (int) IOUtils.readInt(is, true);
        if (version != CACHE_FORMAT_VERSION) {
            NLog.w(TAG, "version(%d) not matched!", version);
        } else {
            versionInfo.readFrom(is);
            result = true;
        }

        return result;
    }

    /**
     * Overwrites the cache file with the format version followed by versionInfo's own serialized
     * fields; it is called after confirmation and on final download events so prompt results and
     * progress persist.
     */
    protected boolean saveNewVersionInfo(NewVersionInfo versionInfo) {
        NLog.v(TAG, "saveNewVersionInfo");
        ServiceContext sc = ServiceContext.getInstance();
        DirectoryManager dm = (DirectoryManager) sc.getSystemObject("dir");
        if(dm == null)
            return false;

        NLog.d(TAG, "check cache dictrory");
        String path = dm.getDirPath(DirType.cache.value());
        if(TextUtils.isEmpty(path)) {
            NLog.w(TAG, "not found cache directory");
            return false;
        }

        NLog.d(TAG, "cache dictrory path got");

        // Creates the cache directory if it is missing, since opening the FileOutputStream below
        // would fail without it.
        File cacheDir = new File(path);
        if(!cacheDir.exists()) {
            FileUtils.mkdir(path);
        }

        NLog.d(TAG, "start save to file...");
        Context ctx = sc.getApplicationContext();

        // 缓存文件名以包名为前缀
        path += File.separator + ctx.getPackageName() + NEW_VERSION_CACHE;
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        boolean result = false;

        File file = new File(path);

        try {
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            result = writeStream(bos, versionInfo);
        } catch (FileNotFoundException e) {
            NLog.printStackTrace(e);
        } catch (IOException e) {
            NLog.printStackTrace(e);
        } finally {
            // The buffered stream is closed first so its pending bytes are flushed to the file
            // stream before that is closed.
            if (bos != null)
                try {
                    bos.close();
                } catch (IOException e) {
                    // ignore
                }
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    // ignore
                }
        }
        return result;
    }

    private boolean writeStream(OutputStream os, NewVersionInfo versionInfo) throws IOException {
        IOUtils.writeInt(os, CACHE_FORMAT_VERSION, true);
        versionInfo.writeTo(os);
        return true;
    }

    private void setStatus(int status) {
        this.mStatus = status;
    }

    /**
     * 启动更新
     * @param action
     * 更新的动作：{@link #ACTION_AUTO}
     * {@link #ACTION_MANUAL}
     * {@link #ACTION_RESUME}
     * @return
     * 0：已启动更新
     * 5：自动更新过于频繁
     * 4：正在更新
     * -6：网络不可用
     */
    public int startUpgrade(int action) {
        // Returns 0 when a new run starts and also when a run is already active but action
        // outranks it; in that case no second thread starts and the running thread adopts the
        // higher action.
        NLog.v(TAG, "startUpgrade action = %d", action);

        // Example: a check at time T sets mLastCheckUpdateTime; an automatic start at T + 3 hours
        // gives 10,800,000 < 86,400,000 and is ignored, while a manual start is not affected.
        if(action == ACTION_AUTO) {	// 如果是自动更新，判断更新相隔是否在24小时内
            long ts = System.currentTimeMillis();
            if(ts - mLastCheckUpdateTime < AUTO_CHECK_TIMESPAN) {	// 未超过24小时，则忽略本次更新
                NLog.i(TAG, "auto upgrade too frequently");
                return UpdateError.IGNORE_AUTO_UPDATE;
            }
        }

        if (isUpdating()) {
            NLog.w(TAG, "already updating...");
            // Example: an automatic run is in progress and the user taps check, so mAction goes
            // from 0 to 1; from then on the running thread shows tips as for a manual check and
            // publishes the final event.
            if(mAction < action) {
                mAction = action;
            } else {
                return UpdateError.ALREADY_UPDATING;
            }
        }
        else if (!NetworkHelper.sharedHelper().isNetworkAvailable()) {	// 无可用网络，不需要检测更新
            NLog.w(TAG, "network unavailable");
            // Only a manual check shows the network tip; automatic and resume starts fail silently
            // with -6.
            if(action == ACTION_MANUAL) {	// 如果是手动检测更新，提示需要网络
                tipMessage(mConfirmer, R.string.tip_network_error);
            }

            return -6;
        } else {
            mAction = action;
            NLog.i(TAG, "start upgrading...");

            setUpdating(true);

            // A resume with cached info starts at the download stage, skipping the version check
            // and confirmation; without cached info it starts from the check as usual.
            if(action == ACTION_RESUME && mCachedVersionInfo != null) {	// 如果是继续更新，则跳过对版本号的检查
                setStatus(STATUS_DOWNLOADING);
            } else {
                setStatus(STATUS_NONE);
            }

            // Runs the whole upgrade off the caller's thread. mAction is read after doUpgrade
            // returns, so an action raised during the run decides whether a completion or failure
            // event is published.
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    int status = doUpgrade();

                    // 手动或继续更新的情况下
                    if(mAction != ACTION_AUTO) {
                        // 0 means doUpgrade reached install, or the automatic stage of confirm
                        // passed; every early exit returns another code and is reported as UE_FAIL
                        // with that status.
                        if(status == 0)	{	// 升级完成
                            UpdateEvent event = new UpdateEvent();
                            event.versionInfo = UpdateManager.this.mCachedVersionInfo;
                            event.event = UpdateEvent.UE_COMPLETE;
                            NotificationCenter.defaultCenter().publish(event);
                        } else {	// 返回错误
                            UpdateEvent event = new UpdateEvent();
                            event.versionInfo = null;
                            event.event = UpdateEvent.UE_FAIL;
                            event.status = status;
                            NotificationCenter.defaultCenter().publish(event);
                        }
                    }
                }
            };

            final Thread thread = new Thread(runnable);
            thread.setName("update");
            this.mUpdateThread = thread;
            thread.start();
        }

        return 0;
    }

    /**
     * 停止更新
     */
    public void stopUpgrade() {
        // Blocks the caller until the update thread ends, because it joins after cancelling the
        // active stage and interrupting the thread.
        NLog.v(TAG, "stopUpgrade");

        if (!isUpdating()) {
            NLog.w(TAG, "not start updating...");
            return;
        }

        // Dismisses any loading tip so nothing stays on screen after the run is stopped.
        if(mConfirmer != null) {
            mConfirmer.cancelLoadingTip();
        }

        NLog.d(TAG, "stop upgrading...");
        Thread thread = mUpdateThread;
        cancel();
        mUpdateThread = null;

        if (null != thread && thread.isAlive()) {
            try {
                thread.interrupt();
                thread.join();
            } catch (InterruptedException e) {
                ;
            }
        }
    }

    /**
     * Published with a null version and a status when the check finds nothing newer, and with
     * status 0 when a new version is found.
     */
    void notifyNewVersion(NewVersionInfo versionInfo, int status) {
        UpdateEvent event = new UpdateEvent();
        event.event = UpdateEvent.UE_NEW_VERSION;
        event.versionInfo = versionInfo;
        event.status = status;
        NotificationCenter.defaultCenter().publish(event);
    }

    void notifyDownloadStart(NewVersionInfo versionInfo) {
        UpdateEvent event = new UpdateEvent();
        event.event = UpdateEvent.UE_DOWNLOADING;
        event.versionInfo = versionInfo;
        NotificationCenter.defaultCenter().publish(event);
    }

    /**
     * Starts at the case matching mStatus, and each case falls through to the next on success:
     * check, confirm, download, install. Each stage checks mCancelled first and returns -5 if set.
     * The finally block always clears the updating flag and the cancel flag, whatever the exit
     * path.
     */
    private int doUpgrade() {
        setUpdating(true);
        int status = mStatus;
        NewVersionInfo versionInfo = mCachedVersionInfo;

        try {
            switch (status) {
                case STATUS_NONE:
                case STATUS_CHECKING:
                    UpdateConfirmer confirmer = mConfirmer;

                    if (mCancelled)
                        return -5;

                    if(mAction == ACTION_MANUAL && confirmer != null) {
                        confirmer.cancelLoadingTip();
                        confirmer.tipCheckingUpdate();
                    }

                    // 检查是否有新版本
                    CheckVersionResult checkResult = check();

                    if(confirmer != null) {
                        confirmer.cancelLoadingTip();
                    }

                    // 返回异常，提示错误
                    if(checkResult.status != UpdateError.NONE) {
                        // 当前版本是最新版本
                        if(checkResult.status == UpdateError.NO_NEED_UPGRADE ||
                                checkResult.status == UpdateError.NO_NEW_VERSION) {
                            if(mAction == ACTION_MANUAL && confirmer != null) {
                                confirmer.tipLatest();
                            }

                            // 清除缓存的数据
                            this.mCachedVersionInfo = null;
                            clear();

                            // 发送消息
                            notifyNewVersion(null, checkResult.status);
                        }

                        return checkResult.status;
                    } else {
                        // 检查到新版本
                        versionInfo = checkResult.newVersionInfo;

                        // The same version as the cached one keeps the cache file, and copy is
                        // called with the cached object; a different version first runs clear(),
                        // which deletes the old cache file.
                        if(versionInfo.equals(this.mCachedVersionInfo)) {
                            versionInfo.copy(this.mCachedVersionInfo);
                        } else {
                            clear();
                        }

                        this.mCachedVersionInfo = versionInfo;
                        // The last-check time is set only when a new version is found, so the
                        // 24-hour gate on automatic starts applies only after a successful find.
                        PrefsUtils.savePrefInt(mContext, NEW_VERSION_CACHE, versionInfo.versionCode);
                        mLastCheckUpdateTime = System.currentTimeMillis();	// 保存更新的时间
                        notifyNewVersion(versionInfo, 0);
                    }

                case STATUS_CONFIRMING:
                    if (mCancelled)
                        return -5;

                    // 提示确认更新
                    int confirmResult = confirm(versionInfo);

                    // 保存数据
                    saveNewVersionInfo(versionInfo);

                    if(confirmResult == UpdateConfirmer.UC_ERROR_DISAGREE) {
                        // In force mode, refusing the update publishes an ExitEvent with exitCause
                        // 1 before returning.
                        if(versionInfo.updateMode == NewVersionInfo.UPDATE_MODE_FORCE) {
                            ExitEvent event = new ExitEvent();
                            event.exitCause = 1;
                            NotificationCenter.defaultCenter().publish(event);
                        }
                        return UpdateError.NOT_AGREE;
                    } else if(confirmResult == UpdateConfirmer.UC_ERROR_CANCEL) {
                        // Any other confirm result, including UC_ERROR_AGREE, falls through to the
                        // download stage.
                        return -5;
                    }

                case STATUS_DOWNLOADING:
                    if (mCancelled)
                        return -5;

                    int downloadResult = download(versionInfo);

                    if (downloadResult != 0) {	// 下载失败
                        // A failed download in force mode also publishes the ExitEvent, since the
                        // app cannot continue on the old version.
                        if(versionInfo.updateMode == NewVersionInfo.UPDATE_MODE_FORCE) {
                            ExitEvent event = new ExitEvent();
                            event.exitCause = 1;
                            NotificationCenter.defaultCenter().publish(event);
                        }
                        return downloadResult;
                    }

                case STATUS_DOWNLOADED:
                    if (mCancelled)
                        return -5;

                    // 安装新版本
                    install(versionInfo);
                    break;

                default:
                    throw new IllegalStateException("invalid status");
            }
        } finally {
            setUpdating(false);
            mCancelled = false;
        }

        return 0;
    }

    private void tipMessage(UpdateConfirmer confirmer, int msgId) {
        if(confirmer != null) {
            confirmer.tipErrorMessage(mContext.getString(msgId));
        }
    }

    /**
     * Example: a refusal recorded at time T gives false until T + 86,400,000 ms; a timestamp of 0
     * always gives true.
     */
    private boolean needConfirmTo(NewVersionInfo versionInfo) {
    	//需要确认的时间间隔为24h
        return System.currentTimeMillis() - versionInfo.lastConfirmTimestamp >= AUTO_CONFIRM_TIMESPAN;
    }

    /**
     * Returns UC_ERROR_AGREE without prompting for auto mode or a resume. For ask mode after an
     * earlier refusal, an automatic run within 24 hours returns UC_ERROR_CANCEL without prompting,
     * so doUpgrade returns -5. With no confirmer set, the result is also UC_ERROR_CANCEL.
     */
    private int confirm(NewVersionInfo versionInfo) {
        int result = UpdateConfirmer.UC_ERROR_CANCEL;
        setStatus(STATUS_CONFIRMING);
        // 检查是否需要显示新版本提示
        if(versionInfo.updateMode == NewVersionInfo.UPDATE_MODE_AUTO ||
                mAction == ACTION_RESUME) {
            return UpdateConfirmer.UC_ERROR_AGREE;
        }
        else if(versionInfo.updateMode == NewVersionInfo.UPDATE_MODE_ASK &&
                        versionInfo.lastConfirmStatus == UpdateConfirmer.UC_ERROR_DISAGREE) {
            // 上次检测时选择忽略，24小时内不再提醒（对于手动检测依然提醒）
            if (mAction == ACTION_AUTO && !needConfirmTo(versionInfo)) {
                return result;
            }
        }

        UpdateConfirmer confirmer = mConfirmer;

        if(confirmer != null) {
            result = confirmer.confirmUpdate(versionInfo);
            // 在显示提示时，保存结果状态，方便下次启动的判断
            versionInfo.lastConfirmStatus = result;

            // In force mode the timestamp is set to 0 so that needConfirmTo is always true and the
            // next run prompts again.
            if(versionInfo.updateMode == NewVersionInfo.UPDATE_MODE_FORCE) {
                // 此模式下不记录确认时间
                versionInfo.lastConfirmTimestamp = 0;
            }
            else {
                // 记录确认的时间戳
                versionInfo.lastConfirmTimestamp = System.currentTimeMillis();
            }
        }

        return result;
    }

    private IVersionDetector createVersionDetector() {
        return new UCVersionDetector(mContext);
    }

    /**
     * Publishes the detector in mDetector while the blocking checkNew call runs so that cancel()
     * can stop it, then clears the field.
     */
    private CheckVersionResult check() {
        NLog.v(TAG, "正在检测");
        setStatus(STATUS_CHECKING);
        // 先检测更新
        final IVersionDetector versionDetector = createVersionDetector();
        if(versionDetector == null) {
            throw new IllegalStateException("cannot create version detector");
        }
        this.mDetector = versionDetector;
        final CheckVersionResult chkVerResult = versionDetector.checkNew();
        this.mDetector = null;
        NLog.v("jordan", "检测完成");
        return chkVerResult;
    }

    /**
     * Falls back to the external storage root when no DirectoryManager is registered; otherwise
     * the APK is named after apkName inside the cache directory.
     */
    private String getApkPath(String apkName) {
        DirectoryManager dm = (DirectoryManager) ServiceContext.getInstance().
                getSystemObject("dir");

        String result;

        if(dm == null) {
            result = Environment.getExternalStorageDirectory().getAbsolutePath();
            result += File.separator + apkName + ".apk";
        }
        else {
            result = dm.getDirPath(DirType.cache.value());
            result += File.separator + apkName + ".apk";
        }

        return result;
    }

    /**
     * Brings the saved progress into line with the APK file on disk before a download. No saved
     * path: a new path is assigned and the counters are reset. Saved path but no file: the
     * counters are reset. File length differs from totalSize: totalSize becomes the length and
     * currentSize is reset. Example: totalSize and currentSize both 5,000,000 with a
     * 5,000,000-byte file gives progress 100.
     */
    URLParams createURLParams(NewVersionInfo versionInfo) {
        if(!TextUtils.isEmpty(versionInfo.apkPath)) {
            File file = new File(versionInfo.apkPath);
            if(!file.exists()) {
                versionInfo.currentSize = 0;
                versionInfo.totalSize = 0;
                versionInfo.progress = 0;
            }
            else {
                long totalSize = file.length();
                if(versionInfo.totalSize != totalSize) {
                    versionInfo.totalSize = totalSize;
                    versionInfo.currentSize = 0;
                    versionInfo.progress = 0;
                }
                else if(versionInfo.currentSize >= versionInfo.totalSize &&
                            versionInfo.totalSize > 0) {
                    versionInfo.currentSize = versionInfo.totalSize;
                    versionInfo.progress = 100;
                }
            }
        }
        else {
            versionInfo.apkPath = getApkPath(versionInfo.packageName);
            versionInfo.totalSize = 0;
            versionInfo.currentSize = 0;
            versionInfo.progress = 0;
        }

        URLParams params = new URLParams();
        params.pathFile = new File(versionInfo.apkPath);
        params.totalSize = versionInfo.totalSize;
        params.currentSize = versionInfo.currentSize;
        // The version info rides on the params as tag, so mDownloadSubscriber can update the same
        // object from download events.
        params.tag = versionInfo;
        params.url = versionInfo.downloadUrl;
        return params;
    }

    /**
     * Start and progress events only update the in-memory fields and notifications and return
     * early; failure, completion and any other event also save the version info, so progress
     * reaches disk only at those points.
     */
    private Subscriber<DownloadEvent> mDownloadSubscriber = new Subscriber<DownloadEvent>() {
        @Override
        public void onEvent(DownloadEvent event) {
            NewVersionInfo nvi = (NewVersionInfo)event.params.tag;
            URLParams params = event.params;
            if (event.event == DownloadEvent.DE_START) {
                nvi.totalSize = params.totalSize;
                nvi.currentSize = params.currentSize;
                nvi.progress = event.extra;
                notifyDownloadStart(nvi);
                showProgressNotification(nvi, event.extra);
                return;
            } else if (event.event == DownloadEvent.DE_PROGRESS) {
                nvi.currentSize = params.currentSize;
                nvi.progress = event.extra;
                showProgressNotification(nvi, event.extra);
                return;
            } else if (event.event == DownloadEvent.DE_FAIL) {
                showError(nvi, event.extra);
            } else if (event.event == DownloadEvent.DE_COMPLETE) {
                nvi.currentSize = params.currentSize;
                nvi.progress = event.extra;
                showFinishNotification(nvi);
            }
            saveNewVersionInfo(nvi);
        }
    };

    private URLDownloader createURLDownloader() {
        return new ApkDownloader();
    }

    /**
     * Subscribes before the blocking download call and unsubscribes after it, so progress events
     * are handled only during this download; the status moves to DOWNLOADED only when the result
     * is 0.
     */
    private int download(NewVersionInfo newVersionInfo) {
        setStatus(STATUS_DOWNLOADING);
        NotificationCenter.defaultCenter().subscriber(DownloadEvent.class, mDownloadSubscriber);
        URLParams params = createURLParams(newVersionInfo);

        URLDownloader downloader = createURLDownloader();
        if(downloader == null) {
            throw new IllegalStateException("cannot create downloader");
        }

        this.mDownloader = downloader;
        int result = downloader.download(params);
        NotificationCenter.defaultCenter().unsubscribe(DownloadEvent.class, mDownloadSubscriber);

        if(result == 0) {
            setStatus(STATUS_DOWNLOADED);
        }

        this.mDownloader = null;
        return result;
    }

    /**
     * Checks that the downloaded archive's package name equals this app's before installing; an
     * unreadable or foreign APK is only logged.
     */
    private void install(NewVersionInfo versionInfo) {
        final Context ctx = ServiceContext.getInstance().getApplicationContext();
        PackageInfo archiveInfo = ctx.getPackageManager().getPackageArchiveInfo(versionInfo.apkPath, 0);
        if(archiveInfo == null || !ctx.getPackageName().equals(archiveInfo.packageName)) {
            NLog.w(TAG, "apk package not match the current app");
            return;
        }
        ContextUtils.install(ctx, versionInfo.apkPath);
    }

    /**
     * This and the two helpers below do nothing when no IUpdateNotify has been set.
     */
    private void showError(NewVersionInfo versionInfo, int errCode) {
        IUpdateNotify notify = this.mUpdateNotify;
        if(notify != null) {
            notify.showErrorNotification(versionInfo, errCode);
        }
    }

    private void showProgressNotification(NewVersionInfo versionInfo, int progress) {
        IUpdateNotify notify = this.mUpdateNotify;
        if(notify != null) {
            notify.showProgressNotification(versionInfo, progress);
        }
    }

    private void showFinishNotification(NewVersionInfo versionInfo) {
        IUpdateNotify notify = this.mUpdateNotify;
        if(notify != null) {
            notify.showFinishNotification(versionInfo);
        }
    }
}
