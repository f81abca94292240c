/*
 * Makes DexFile list the classes found in class-path directories as dotted class names.
 * Construction and close do nothing.
 */
package com.calroza.booksapp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Stream;

import dalvik.system.DexFile;

/**
 * Robolectric has no dex files: this lists the class path's classes, so that ARouter finds its route tables.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    /**
     * No file is opened, so fileName is ignored and every instance lists the same classes.
     */
    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() {
        List<String> names = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path root = Paths.get(entry);
            // Jar files on the class path are skipped, and only directories are walked.
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                    String name = root.relativize(p).toString();
                    // For example, root/com/a/B.class relativizes to com/a/B.class, loses its
                    // six-character .class suffix and becomes com.a.B.
                    names.add(name.substring(0, name.length() - 6).replace(File.separatorChar, '.'));
                });
            } catch (Exception e) {
                // An I/O failure aborts the whole listing instead of returning part of it.
                throw new RuntimeException(e);
            }
        }
        return Collections.enumeration(names);
    }

    @Implementation
    protected void close() {
    }
}
