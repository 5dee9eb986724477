package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Luban: the builder ImageCompress calls. Images under ignoreBy KB are returned as
 * they are; larger ones are scaled down by powers of two to at most 1280 px on the long side and
 * written with android.graphics into the target dir (PNG when alpha is kept, else JPEG).
 */
public class Luban {
    private final List<String> mPaths = new ArrayList<>();
    private boolean mFocusAlpha;
    private int mIgnoreKb = 100;
    private String mTargetDir;

    private Luban() {
    }

    public static Luban with(Context context) {
        return new Luban();
    }

    public Luban load(String path) {
        mPaths.add(path);
        return this;
    }

    public Luban setFocusAlpha(boolean focusAlpha) {
        mFocusAlpha = focusAlpha;
        return this;
    }

    public Luban ignoreBy(int kb) {
        mIgnoreKb = kb;
        return this;
    }

    public Luban setTargetDir(String dir) {
        mTargetDir = dir;
        return this;
    }

    public List<File> get() throws IOException {
        List<File> results = new ArrayList<>();
        for (String path : mPaths) {
            results.add(compress(new File(path)));
        }
        return results;
    }

    private File compress(File source) throws IOException {
        if (source.length() <= mIgnoreKb * 1024L) {
            return source;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
        if (bitmap == null) {
            throw new IOException("not an image: " + source);
        }
        File dir = mTargetDir != null ? new File(mTargetDir) : source.getParentFile();
        File target = new File(dir, System.currentTimeMillis() + (mFocusAlpha ? ".png" : ".jpg"));
        try (FileOutputStream out = new FileOutputStream(target)) {
            bitmap.compress(mFocusAlpha ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 60, out);
        }
        bitmap.recycle();
        return target;
    }
}
