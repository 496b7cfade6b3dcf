/*
 * Runs package downloads on one thread per URL, driven by start commands. A start drops any
 * earlier state and fetches from byte zero. A pause sets a flag that the task checks after each
 * chunk. A resume clears that flag, or starts a new task that sends an HTTP Range from the stored
 * byte count. The tasks map, guarded by its own monitor, links commands to threads. A task that
 * downloads fully unzips into www/<menuId> and records the apps. Every task that was not paused
 * broadcasts its outcome, reports it and lets the service stop once no task remains.
 */
package com.zennomex.hrms.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zennomex.hrms.constants.Constants;
import com.zennomex.hrms.bean.ApplicationBean;
import com.zennomex.hrms.bean.ApplicationBeanBiz;
import com.zennomex.hrms.database.HotpatchDataBaseUtils;
import com.zennomex.hrms.http.HttpInfoBean;
import com.zennomex.hrms.http.OkHttpClientManager;
import com.zennomex.hrms.utils.LogUtils;
import com.zennomex.hrms.utils.SharedPreferenceUtils;
import com.zennomex.hrms.utils.StringUtils;
import com.zennomex.hrms.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads an app's package (the zip at its menuResource), unpacks it into <filesDir>/www/<menuId>/
 * and records the app, and every app of "resultAppList" sharing the package, as installed.
 * Extras: "MSG" 1 start, 2 pause, 3 resume (a Range request from the bytes kept in DownloadInfoDAO);
 * "ApplicationBean"; "resultAppList" (optional). Broadcasts "progress" with the EVENT_* steps.
 */
public class DownloadService extends Service {
    private static final String ACTION_PROGRESS = "progress";
    public static final String EXTRA_MENU_ID = "menuId";
    public static final String EXTRA_EVENT = "event";
    public static final String EXTRA_PROGRESS = "progress";
    public static final String EVENT_SHOW = "show";
    public static final String EVENT_PROGRESS = "progress";
    public static final String EVENT_DISMISS = "dismiss";
    public static final String EVENT_SUCCESS = "success";
    public static final String EVENT_PAUSE = "pause";
    public static final String EVENT_FAIL = "fail";
    public static final int MSG_START = 1;
    public static final int MSG_PAUSE = 2;
    public static final int MSG_RESUME = 3;
    private static final String TAG = "DownloadService";

    /** Running downloads by URL. */
    private final Map<String, Task> tasks = new HashMap<>();
    private OkHttpClient client;
    private DownloadInfoDAO dao;
    /**
     * Latest start id. stopSelf(int) stops the service only when the id matches the most recent
     * command.
     */
    private int lastStartId;

    @Override
    public void onCreate() {
        super.onCreate();
        client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
        dao = new DownloadInfoDAO(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The whole command runs under the tasks lock, so looking up, adding and flagging tasks
        // cannot interleave with a task thread removing itself in run or pausing in download.
        synchronized (tasks) {
            lastStartId = startId;
            ApplicationBean bean = (ApplicationBean) intent.getSerializableExtra("ApplicationBean");
            if (bean == null || StringUtils.isEmpty(bean.getMenuResource())) {
                stopIfIdle();
                return START_NOT_STICKY;
            }
            String url = bean.getMenuResource();
            int msg = intent.getIntExtra("MSG", MSG_START);
            String resultAppList = intent.getStringExtra("resultAppList");
            Task running = tasks.get(url);
            // A pause for a running task only sets its flag; the thread sees it after the current
            // chunk and saves its own state. With no thread running, the stored row is marked
            // paused and the UI is told here.
            if (msg == MSG_PAUSE) {
                if (running != null) {
                    running.paused = true;
                } else {
                    FileInfo info = dao.get(url);
                    if (info != null) {
                        info.setStatus(FileInfo.STATUS_PAUSED);
                        dao.save(info);
                    }
                    broadcast(bean.getMenuId(), EVENT_PAUSE, -1);
                    stopIfIdle();
                }
            } else if (msg == MSG_RESUME) {
                // If the task is still registered, a resume just clears the flag, which download
                // checks again under this lock before giving up. Otherwise a new task continues
                // from the stored byte count.
                if (running != null) {
                    running.paused = false;
                } else {
                    start(new Task(bean, resultAppList, true));
                }
            } else if (running == null) {
                dao.delete(url);
                packageFile(url).delete();
                start(new Task(bean, resultAppList, false));
            }
        }
        return START_NOT_STICKY;
    }

    private void start(Task task) {
        tasks.put(task.url, task);
        new Thread(task, "download-" + task.bean.getMenuId()).start();
    }

    /** Called with tasks locked. */
    private void stopIfIdle() {
        // stopSelf(lastStartId) does nothing if a newer command has arrived, so an idle check that
        // races a fresh start leaves the service running.
        if (tasks.isEmpty()) {
            stopSelf(lastStartId);
        }
    }

    private File packageFile(String url) {
        File dir = new File(getFilesDir(), "download");
        dir.mkdirs();
        return new File(dir, Integer.toHexString(url.hashCode()) + ".zip");
    }

    private void broadcast(String menuId, String event, int progress) {
        Intent intent = new Intent(ACTION_PROGRESS);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_MENU_ID, menuId);
        intent.putExtra(EXTRA_EVENT, event);
        if (progress >= 0) {
            intent.putExtra(EXTRA_PROGRESS, progress);
        }
        sendBroadcast(intent);
    }

    /** Tells the server how a package download ended (i/api/hotfixStatistics/statistical). */
    private void reportResult(ApplicationBean bean, boolean success) {
        try {
            JSONObject body = new JSONObject();
            body.put("menuId", bean.getMenuId());
            body.put("menuVersion", bean.getMenuVersion());
            body.put("status", success ? "success" : "fail");
            // Sent through OkHttpClientManager.postAsyn with no callback, so the task does not
            // wait for the reply. Only a JSONException from building the body is caught here.
            OkHttpClientManager.postAsyn(new HttpInfoBean(Constants.URL_DOWNLOAD_STATUS, "POST",
                    SharedPreferenceUtils.getToken(), body.toString()), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class Task implements Runnable {
        final ApplicationBean bean;
        final String url;
        final String resultAppList;
        final boolean resume;
        volatile boolean paused;

        Task(ApplicationBean bean, String resultAppList, boolean resume) {
            this.bean = bean;
            this.url = bean.getMenuResource();
            this.resultAppList = resultAppList;
            this.resume = resume;
        }

        @Override
        public void run() {
            String menuId = bean.getMenuId();
            File file = packageFile(url);
            boolean ok = false;
            // Set only when download returns false after a pause. Then the stored row and partial
            // file must stay for a later resume, so the cleanup below is skipped.
            boolean stopped = false;
            try {
                if (!download(file)) {
                    stopped = true;
                    return;
                }
                unzip(file, new File(getFilesDir(), "www/" + menuId));
                record();
                ok = true;
            } catch (IOException e) {
                LogUtils.e(TAG, "download of " + url + " failed: " + e);
            } finally {
                // After success or failure, the progress row and the zip are discarded. A
                // successful task first sends 100, which the download loop never sends, then the
                // dismiss event and the outcome.
                if (!stopped) {
                    dao.delete(url);
                    file.delete();
                    if (ok) {
                        broadcast(menuId, EVENT_PROGRESS, 100);
                    }
                    broadcast(menuId, EVENT_DISMISS, -1);
                    broadcast(menuId, ok ? EVENT_SUCCESS : EVENT_FAIL, -1);
                    reportResult(bean, ok);
                }
                synchronized (tasks) {
                    // After a pause, download has already removed this task, and a resume may have
                    // put a new Task under the same URL. The identity check keeps that newer task
                    // registered.
                    if (tasks.get(url) == this) {
                        tasks.remove(url);
                    }
                    stopIfIdle();
                }
            }
        }

        /** Saves the package into file; false when paused (the state is kept for a resume). */
        private boolean download(File file) throws IOException {
            FileInfo saved = resume ? dao.get(url) : null;
            // Takes the smaller of file size and stored count because progress is stored only
            // every 64 KiB. For example, a 200,000-byte file with a stored count of 131,072
            // resumes at 131,072, and setLength below trims the extra tail.
            long from = saved != null && file.exists() ? Math.min(file.length(), saved.getNow()) : 0;
            Request.Builder request = new Request.Builder().url(OkHttpClientManager.absolute(url));
            if (from > 0) {
                request.header("Range", "bytes=" + from + "-");
            }
            Response response = client.newCall(request.build()).execute();
            try {
                ResponseBody body = response.body();
                if (response.code() != 200 && response.code() != 206 || body == null) {
                    throw new IOException("HTTP " + response.code());
                }
                // A 200 means the server ignored the Range header and is sending the whole file,
                // so writing starts again at byte zero.
                if (response.code() == 200) {
                    from = 0;
                }
                // The total is the resume offset plus what this response carries: resuming at
                // 1,000 with a 206 of 4,000 bytes gives 5,000. An unknown content length gives 0,
                // which turns off percentages and the size check at the end.
                long length = body.contentLength() < 0 ? 0 : from + body.contentLength();
                FileInfo info = new FileInfo(url, bean.getMenuId(), (int) length, (int) from, FileInfo.STATUS_DOWNLOADING);
                dao.save(info);
                broadcast(bean.getMenuId(), EVENT_SHOW, -1);
                RandomAccessFile out = new RandomAccessFile(file, "rw");
                InputStream in = body.byteStream();
                try {
                    out.setLength(from);
                    out.seek(from);
                    long now = from;
                    int lastPercent = -1;
                    long lastSaved = now;
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        now += n;
                        // For example, 2,500 of 5,000 bytes gives 50. A broadcast goes out only
                        // when the whole percent changes, and 100 waits until run has unpacked and
                        // recorded the package.
                        int percent = length > 0 ? (int) (now * 100 / length) : 0;
                        if (percent != lastPercent && percent < 100) {
                            lastPercent = percent;
                            broadcast(bean.getMenuId(), EVENT_PROGRESS, percent);
                        }
                        // Progress is stored every 64 KiB rather than after every 8 KiB chunk,
                        // which limits database writes.
                        if (now - lastSaved >= 64 * 1024) {
                            lastSaved = now;
                            info.setNow((int) now);
                            dao.save(info);
                        }
                        if (paused) {
                            synchronized (tasks) {
                                // Checked again under the lock: a resume may have come meanwhile.
                                if (paused) {
                                    tasks.remove(url);
                                    info.setNow((int) now);
                                    info.setStatus(FileInfo.STATUS_PAUSED);
                                    dao.save(info);
                                    broadcast(bean.getMenuId(), EVENT_PAUSE, -1);
                                    return false;
                                }
                            }
                        }
                    }
                    // With a known length, a stream that ends at any other byte count is a failure
                    // rather than a package to unzip.
                    if (length > 0 && now != length) {
                        throw new IOException("package cut short: " + now + " of " + length + " bytes");
                    }
                    return true;
                } finally {
                    in.close();
                    out.close();
                }
            } finally {
                response.close();
            }
        }

        /** Replaces the app's folder with the package's files. */
        private void unzip(File zip, File dir) throws IOException {
            // The old folder goes first, so files missing from the new package do not linger.
            // mkdirs returning false is accepted when the folder already exists.
            deleteTree(dir);
            if (!dir.mkdirs() && !dir.isDirectory()) {
                throw new IOException("cannot create " + dir);
            }
            // The trailing separator keeps the prefix test exact: with root ending in www/12/, an
            // entry resolving to www/123/x is rejected, which a bare www/12 prefix would let
            // through.
            String root = dir.getCanonicalPath() + File.separator;
            ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
            try {
                ZipEntry entry;
                boolean any = false;
                while ((entry = in.getNextEntry()) != null) {
                    File target = new File(dir, entry.getName());
                    if (!target.getCanonicalPath().startsWith(root)) {
                        throw new IOException("entry outside the package folder: " + entry.getName());
                    }
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    target.getParentFile().mkdirs();
                    Utils.writeFile(in, target);
                    any = true;
                }
                if (!any) {
                    throw new IOException("empty or broken package");
                }
            } finally {
                in.close();
            }
        }

        /** The app and the others sharing its package are installed, in this app's folder. */
        private void record() {
            ArrayList<ApplicationBean> apps;
            if (!StringUtils.isEmpty(resultAppList)) {
                apps = new ApplicationBeanBiz().pareJson(resultAppList).getSameUrlApplications(bean);
            } else {
                apps = new ArrayList<>();
                apps.add(bean);
            }
            for (ApplicationBean app : apps) {
                // Each app's local path is placed under this bean's menuId folder, where unzip put
                // the files. For example, menuId 12 and path index.html give 12/index.html, and a
                // null path gives 12/.
                String page = app.getMenuLocalPath() == null ? "" : app.getMenuLocalPath();
                HotpatchDataBaseUtils.replace(app, bean.getMenuId() + "/" + page);
            }
        }
    }

    /**
     * Works depth first, so each folder is emptied before it is deleted. listFiles returns null
     * for a plain file or a missing path, which then only gets a delete attempt.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
