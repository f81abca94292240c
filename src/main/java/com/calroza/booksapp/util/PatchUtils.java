package com.calroza.booksapp.util;

import com.jalrorix.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import io.sigpipe.jbsdiff.Patch;

/**
 * Builds a new APK from the installed one and a bsdiff patch.
 */
public class PatchUtils {

    /** Returns 1 when newApkPath was written from oldApkPath and patchPath, else 0. */
    public static int applyPatch(String oldApkPath, String newApkPath, String patchPath) {
        try (OutputStream out = new FileOutputStream(newApkPath)) {
            byte[] old = Files.readAllBytes(new File(oldApkPath).toPath());
            byte[] patch = Files.readAllBytes(new File(patchPath).toPath());
            Patch.patch(old, patch, out);
            return 1;
        } catch (Exception e) {
            Logger.e(e, "apply patch");
            new File(newApkPath).delete();
            return 0;
        }
    }
}
