// Stand-in for the RePlugin host framework (not served): keeps the installed plugins' info and loads their
// classes with a class loader over the installed file. A plugin is a jar whose manifest gives its
// Plugin-Name and Plugin-Version; its activities are started by the host as they are named.
package com.qihoo360.replugin;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

public class RePlugin {

    private static final Map<String, PluginInfo> plugins = new LinkedHashMap<>();
    private static final Map<String, ClassLoader> loaders = new LinkedHashMap<>();

    /** Installs the plugin file (a newer version replaces the older); null when it is not a plugin. */
    public static PluginInfo install(String path) {
        try (JarFile jar = new JarFile(path)) {
            Attributes main = jar.getManifest().getMainAttributes();
            PluginInfo info = new PluginInfo(main.getValue("Plugin-Name"),
                    Integer.parseInt(main.getValue("Plugin-Version")), path);
            plugins.put(info.getName(), info);
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /** Makes the plugin's class loader: the plugin's own classes first, then the host's. */
    public static boolean preload(PluginInfo info) {
        final ClassLoader host = RePlugin.class.getClassLoader();
        try {
            loaders.put(info.getName(), new URLClassLoader(new URL[]{new File(info.getPath()).toURI().toURL()}, null) {
                @Override
                protected Class<?> findClass(String name) throws ClassNotFoundException {
                    try {
                        return super.findClass(name);
                    } catch (ClassNotFoundException e) {
                        return host.loadClass(name);
                    }
                }
            });
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    public static PluginInfo getPluginInfo(String name) {
        return plugins.get(name);
    }

    public static List<PluginInfo> getPluginInfoList() {
        return new ArrayList<>(plugins.values());
    }

    public static boolean isPluginInstalled(String name) {
        return plugins.containsKey(name);
    }

    /** -1 when the plugin is not installed. */
    public static int getPluginVersion(String name) {
        PluginInfo info = plugins.get(name);
        return info == null ? -1 : info.getVersion();
    }

    public static ClassLoader fetchClassLoader(String name) {
        return loaders.get(name);
    }

    /** The application's context with the plugin's class loader; null until the plugin is loaded. */
    public static Context fetchContext(String name) {
        final ClassLoader loader = loaders.get(name);
        if (loader == null) {
            return null;
        }
        return new ContextWrapper(ActivityThread.currentApplication()) {
            @Override
            public ClassLoader getClassLoader() {
                return loader;
            }
        };
    }

    public static Intent createIntent(String pluginName, String cls) {
        return new Intent().setComponent(new ComponentName(pluginName, cls));
    }

    public static boolean startActivity(Context context, Intent intent) {
        context.startActivity(intent);
        return true;
    }

    public static boolean startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        return true;
    }
}
