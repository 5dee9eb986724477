/*
 * Compresses images into a private subfolder of the app cache directory using the Luban library,
 * and can later empty that folder on a background thread.
 */
package com.hq.tutor.util;

import com.hq.tutor.App;

import java.io.File;
import java.util.List;

import top.zibin.luban.Luban;

/**
 * 图片压缩
 */
public class ImageCompress {
    private static ImageCompress sImageCompress = new ImageCompress();
    private static final String IMAGE_CACHE_DIR = "image_compress";

    public static ImageCompress get() {
        return sImageCompress;
    }

    public void clearCacheImages() {
        // Runs on the shared thread pool and deletes only the files directly inside the folder,
        // leaving the folder in place.
        ThreadPool.getInstance().execute(() -> {
            File appCacheDir = App.sApp.getApplicationContext().getCacheDir();
            if (appCacheDir != null) {
                File imageCacheDir = new File(appCacheDir, IMAGE_CACHE_DIR);
                if (imageCacheDir.exists()) {
                    File[] files = imageCacheDir.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            f.delete();
                        }
                    }
                }
            }
        });
    }

    public String compress(String image) {
        try {
            // get() compresses synchronously and blocks the calling thread; ignoreBy(500) is
            // Luban's size threshold in KB below which an image is not compressed. Any exception,
            // or an empty result, ends in the null return.
            List<File> files = Luban.with(App.sApp).load(image).setFocusAlpha(false).ignoreBy(500).setTargetDir(getImageCacheDir()).get();
            if (files != null && files.size() > 0) {
                File file = files.get(0);
                return file.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String getImageCacheDir() {
        File appCacheDir = App.sApp.getApplicationContext().getCacheDir();
        if (appCacheDir != null) {
            File imageCacheDir = new File(appCacheDir, IMAGE_CACHE_DIR);
            // mkdir's result is ignored, because an existing folder is the normal case after the
            // first call.
            imageCacheDir.mkdir();
            return imageCacheDir.getAbsolutePath();
        } else {
            // A null target directory is passed straight to Luban.
            return null;
        }
    }
}
