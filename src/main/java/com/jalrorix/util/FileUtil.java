package com.jalrorix.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers, and the folders where the app keeps its web pages and cached resources.
 */
public class FileUtil {

    /** Web pages unpacked from the app's assets. */
    public static File getLocalAppPageDir(Context context) {
        return makeDir(new File(context.getFilesDir(), "local_page"));
    }

    /** Web pages downloaded as the server's config names them. */
    public static File getStaticAppPageDir(Context context) {
        return makeDir(new File(context.getFilesDir(), "static_page"));
    }

    /** Cached resources unpacked from the app's assets. */
    public static File getLocalAppCacheDir(Context context) {
        return makeDir(new File(context.getFilesDir(), "local_cache"));
    }

    private static File makeDir(File dir) {
        dir.mkdirs();
        return dir;
    }

    public static boolean deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
            }
        }
        return dir.delete() || !dir.exists();
    }

    public static boolean renameFile(File from, File to) {
        return from.renameTo(to);
    }

    public static void inputStreamToFile(InputStream in, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        }
    }

    public static void copyFile(File src, File outDir, String outName) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            inputStreamToFile(in, new File(outDir, outName));
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Unpacks every entry of the zip under destDir; an entry that would land outside it is refused.
     */
    public static void unzipAllFile(File zip, String destDir) throws IOException {
        File root = new File(destDir).getCanonicalFile();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(root, entry.getName()).getCanonicalFile();
                if (!file.getPath().startsWith(root.getPath() + File.separator)) {
                    throw new IOException("bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    inputStreamToFile(in, file);
                }
            }
        }
    }

    public static void StringToFile(String text, File file, String charset) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(charset));
        }
    }

    public static String FileToString(File file, String charset) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            copy(in, out);
            return out.toString(charset);
        }
    }

    /** The bytes of the files under dir; 0 when it is missing. */
    public static long getDirSize(File dir) {
        if (dir == null) {
            return 0;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return dir.length();
        }
        long size = 0;
        for (File file : files) {
            size += getDirSize(file);
        }
        return size;
    }

    // files on external storage, so that they outlive a reinstall
    private static File deviceFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), "jalrorix/" + name);
    }

    /** The text of a device file, or "" when there is none. */
    public static String getDeviceFile(String name) {
        try {
            return FileToString(deviceFile(name), "utf-8");
        } catch (IOException e) {
            return "";
        }
    }

    public static void saveDeviceFile(String content, String name) {
        File file = deviceFile(name);
        try {
            StringToFile(content, file, "utf-8");
        } catch (IOException e) {
            Logger.e(e, "save " + file);
        }
    }

    /** Where the local cache keeps a copy of a URL: its host's folder, then the URL's path. */
    public static File getCachedFile(Context context, String url) {
        Uri uri = Uri.parse(url);
        return new File(getLocalAppCacheDir(context), uri.getHost() + uri.getPath());
    }
}
