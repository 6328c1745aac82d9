/* Stand-in for the update SDK (com.alibaba.android.update / update4mtl, a check-and-download service, not
 * rebuilt here): the check asks the local replacement server (GET <app host>/update/check, through
 * ServerSetting.rewrite), whose stored update (none by default) gives the priority; UpdateService downloads the
 * file and records its path and md5 in the SDK preferences. See README, "Stand-ins". */
package com.alibaba.android.update;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.cyrano.client.http.ServerSetting;
import com.cyrano.client.util.FileUtils;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Downloads extra_update_download_url into <files>/update/<extra_update_download_file_name> and, when the
 * md5 (extra_update_apk_md5, if given) matches, records the file's URI (encoded, see g) and md5 in the SDK
 * preferences (f). ACTION_DOWNLOAD_INSTALL then opens the installer through the FileProvider authority that
 * the app registers as "global_param_file_provider_service".
 */
public class UpdateService extends Service {
    private static final String TAG = "UpdateService";
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null || intent.getStringExtra("extra_update_download_url") == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = download(intent);
                if (file != null && UpdateActionType.ACTION_DOWNLOAD_INSTALL.toString().equals(intent.getAction())) {
                    install(file);
                }
                stopSelf(startId);
            }
        }, "update-download").start();
        return START_NOT_STICKY;
    }

    private File download(Intent intent) {
        String url = ServerSetting.rewrite(intent.getStringExtra("extra_update_download_url"));
        String md5 = intent.getStringExtra("extra_update_apk_md5");
        String name = intent.getStringExtra("extra_update_download_file_name");
        File dir = new File(getFilesDir(), "update");
        dir.mkdirs();
        File file = new File(dir, name == null ? e.x(url) : name);
        Response response = null;
        try {
            response = client.newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful() || response.body() == null) {
                Log.w(TAG, "download failed: " + response.code());
                return null;
            }
            BufferedSink out = Okio.buffer(Okio.sink(file));
            try {
                out.writeAll(response.body().source());
            } finally {
                out.close();
            }
        } catch (Exception ex) {
            Log.w(TAG, "download failed: " + ex);
            file.delete();
            return null;
        } finally {
            if (response != null) {
                response.close();
            }
        }
        String actual = FileUtils.md5(file.getPath());
        if (md5 != null && md5.length() > 0 && !md5.equalsIgnoreCase(actual)) {
            Log.w(TAG, "md5 mismatch, dropped " + file);
            file.delete();
            return null;
        }
        f.a(this).getSharedPreferences().edit()
                .putString(f.KEY_FILE_PATH, g.encode(Uri.fromFile(file).toString()))
                .putString(f.KEY_FILE_MD5, actual)
                .commit();
        return file;
    }

    private void install(File file) {
        Object authority = com.alibaba.android.b.d.a().g("global_param_file_provider_service");
        try {
            Uri uri = FileProvider.getUriForFile(this, String.valueOf(authority), file);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(install);
        } catch (RuntimeException ex) {
            Log.w(TAG, "cannot open installer: " + ex);
        }
    }
}
