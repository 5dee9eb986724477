package com.mcxiaoke.packer.helper;

import android.content.Context;

import java.util.zip.ZipFile;

/**
 * Stand-in for the packer-ng helper: the channel is read from the installed package file's zip
 * comment; with no file or no comment there, no channel (null) is returned.
 */
public final class PackerNg {
    private PackerNg() {
    }

    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment == null || comment.trim().isEmpty() ? null : comment.trim();
        } catch (Exception e) {
            return null;
        }
    }
}
