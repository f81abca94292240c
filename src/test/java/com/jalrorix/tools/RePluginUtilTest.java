/*
 * Tests RePluginUtil's plugin registry with jars built in memory. Each jar's manifest carries
 * Plugin-Name and Plugin-Version, and it holds the compiled Greeting class. A plugin becomes known
 * only after an install call: by scanning the plugin directory, from the app's assets under
 * external/, or from a given file. Once a plugin is installed, asInstance loads a class from it
 * and returns it as the requested interface. Plugin activities are started with a ComponentName of
 * plugin name and class, plus a boolean extra.
 */
package com.jalrorix.tools;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RePluginUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The class that the test's plugins carry. */
    public static class Greeting implements Callable<String> {
        public String call() {
            return "hello";
        }
    }

    /** A plugin jar: its manifest names it, and it holds the Greeting class. */
    private static byte[] plugin(String name, int version) throws IOException {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("Plugin-Name", name);
        manifest.getMainAttributes().putValue("Plugin-Version", "" + version);
        // The jar entry path is the class's binary name with dots turned into slashes.
        String entry = Greeting.class.getName().replace('.', '/') + ".class";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(out, manifest)) {
            jar.putNextEntry(new JarEntry(entry));
            // The class bytes come from the test's own classpath.
            jar.write(Greeting.class.getResourceAsStream("/" + entry).readAllBytes());
        }
        return out.toByteArray();
    }

    @Test
    public void installsFromThePluginDirAndLoadsAClassFromIt() throws Exception {
        // The jar is written where RePluginUtil expects plugin "greet" version 2, before any
        // install.
        File apk = RePluginUtil.getPluginApkPath(context, RePluginUtil.getPluginFullName("greet", 2));
        Files.write(apk.toPath(), plugin("greet", 2));
        // Before installation the plugin is unknown: it is not installed, its version is -1, and
        // asInstance returns null.
        assertFalse(RePluginUtil.isPluginInstalled("greet"));
        assertEquals(-1, RePluginUtil.getPluginVersion("greet"));
        assertNull(RePluginUtil.asInstance("greet", Greeting.class.getName(), Callable.class));

        RePluginUtil.installPluginFromStorage(context);
        assertTrue(RePluginUtil.isPluginInstalled("greet"));
        assertEquals(2, RePluginUtil.getPluginVersion("greet"));
        Callable<?> greeting = RePluginUtil.asInstance("greet", Greeting.class.getName(), Callable.class);
        assertEquals("hello", greeting.call());
        // The instance's class comes from the plugin's own loader, so it is a different Class
        // object from the test's Greeting.
        assertNotSame(Greeting.class, greeting.getClass());
        // Each plugin is listed as "name: version" followed by a newline.
        assertTrue(RePluginUtil.getPluginsNameVersion().contains("greet: 2\n"));
    }

    @Test
    public void installsAnAssetPluginOnlyWhenNewer() throws Exception {
        // The app ships no plugins: a context whose assets hold external/books_v3.apk.
        File assets = new File(context.getCacheDir(), "assets.zip");
        // The zip's entries sit under assets/, so once the zip is added as an asset path, the jar
        // is visible at external/<full name>.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(assets))) {
            zip.putNextEntry(new ZipEntry("assets/external/" + RePluginUtil.getPluginFullName("books", 3)));
            zip.write(plugin("books", 3));
        }
        // The AssetManager is created by reflection and pointed at the zip.
        final AssetManager assetManager = AssetManager.class.newInstance();
        assetManager.addAssetPath(assets.getPath());
        // The wrapper overrides only getAssets, so everything else still comes from the
        // application context.
        Context withAssets = new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() {
                return assetManager;
            }
        };
        RePluginUtil.installPluginFromAssets(withAssets);
        assertEquals(3, RePluginUtil.getPluginVersion("books"));

        File newer = new File(context.getCacheDir(), "books_v5.apk");
        Files.write(newer.toPath(), plugin("books", 5));
        // Installing the version 5 file directly succeeds.
        assertTrue(RePluginUtil.installPlugin(newer));
        RePluginUtil.installPluginFromAssets(withAssets);
        // Installing again from assets, which still hold version 3, leaves version 5 in place.
        assertEquals(5, RePluginUtil.getPluginVersion("books"));
    }

    @Test
    public void opensAPluginActivityWithItsFlag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // For startActivity the boolean goes into the extra "isSide".
        RePluginUtil.startActivity(activity, "greet", "greet.MainActivity", true);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("greet", "greet.MainActivity"), intent.getComponent());
        assertTrue(intent.getBooleanExtra("isSide", false));

        // For startActivityForResult the same boolean goes into "isFirst", and request code 7 is
        // passed through.
        RePluginUtil.startActivityForResult(activity, "greet", "greet.MainActivity", true, 7);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertTrue(started.intent.getBooleanExtra("isFirst", false));
    }
}
