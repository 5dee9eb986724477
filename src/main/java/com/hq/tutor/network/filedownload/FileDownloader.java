package com.hq.tutor.network.filedownload;

import com.hq.tutor.App;
import com.hq.tutor.util.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file into the app's cache folder on the thread pool. The listener is called on
 * that thread.
 */
public class FileDownloader {

    public interface DownloadListener {
        void onFailed();

        void onSuccess(String path);

        void onProgress(long currentLength, long totalLength, boolean done);
    }

    public void downloadFile(String url, String fileName, DownloadListener listener) {
        ThreadPool.getInstance().execute(() -> {
            File file = new File(App.sApp.getCacheDir(), fileName);
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    listener.onFailed();
                    return;
                }
                long total = response.body().contentLength();
                long current = 0;
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        current += read;
                        listener.onProgress(current, total, false);
                    }
                }
                listener.onProgress(current, total, true);
                listener.onSuccess(file.getAbsolutePath());
            } catch (Exception e) {
                file.delete();
                listener.onFailed();
            }
        });
    }
}
