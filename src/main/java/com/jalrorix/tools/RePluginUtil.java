/*
 * Installs and launches plugins through RePlugin. Bundled plugin APKs in the "external" assets
 * folder are copied into the app's files directory and installed only when their file name carries
 * a newer version than the installed one; APKs under the cache "plugin_dir" folder are installed
 * unconditionally. Both paths end in installPlugin, which installs and then preloads. Plugin file
 * names follow the "name_vN.apk" pattern built by getPluginFullName and parsed when installing.
 */
package com.jalrorix.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;

import com.jalrorix.util.Logger;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class RePluginUtil {

    private static final String BUILD_IN_FOLDER = "external";
    private static final String BUILD_OUT_FOLDER = "plugin_dir";

    /**
     * Returns cacheDir/plugin_dir, creating it on first use; the mkdirs result is not checked.
     */
    private static File getPluginApkDir(Context context) {
        File file = new File(context.getCacheDir(), BUILD_OUT_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 将assets中的文件拷贝到app的私有files目录下
     **/
    private static void copyAssetsFileToAppFiles(Context context, String fileName, String newFileName) {
        InputStream is = null;
        FileOutputStream fos = null;
        // Copies in 10240-byte chunks, writing only the bytes each read actually returned.
        int buffsize = 10240;

        try {
            // 获取assets目录下文件的输入流
            is = context.getAssets().open(fileName);

            fos = context.openFileOutput(newFileName, Context.MODE_PRIVATE);
            byte[] buffer = new byte[buffsize];
            int byteCount;
            while ((byteCount = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // a partial copy is not installed
            context.deleteFile(newFileName);
        } finally {
            try {
                is.close();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Each asset name must look like "name_vN.apk". For "foo_v3.apk", dropping the last 4
     * characters gives "foo_v3", splitting on "_v" gives ["foo", "3"], and it installs only if 3
     * is greater than the installed version of "foo". A name in any other form throws, which stops
     * the loop for the remaining assets and is logged by the catch below.
     */
    public static void installPluginFromAssets(Context context) {
        try {
            AssetManager assetManager = context.getAssets();
            String[] names = assetManager.list(BUILD_IN_FOLDER);
            if (names != null) {
                String[] split;
                for (String str : names) {
                    split = str.substring(0, str.length() - 4).split("_v");
                    String pluginName = split[0];
                    int localVersion = RePluginUtil.getPluginVersion(pluginName);
                    int attachVersion = Integer.parseInt(split[1]);
                    if (attachVersion > localVersion) {
                        Logger.e("安装内置插件: " + str);
                        String path = BUILD_IN_FOLDER + File.separator + str;
                        // Points at the same files-directory path that openFileOutput writes to,
                        // so installPlugin receives the copied APK.
                        String newPath = context.getFilesDir().getAbsolutePath() + File.separator + str;
                        File tempFile = new File(newPath);
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                        //先从assets目录下复制文件到应用默认目录内
                        copyAssetsFileToAppFiles(context, path, str);
                        //安装
                        RePluginUtil.installPlugin(tempFile);
                    } else {
                        Logger.e("已安装插件 " + pluginName + ", 版本: " + localVersion);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(e, "安装内置插件失败");
        }
    }

    /**
     * Installs every file in plugin_dir regardless of version; the returned results are ignored.
     * Returns early when the directory cannot be listed.
     */
    public static void installPluginFromStorage(Context context) {
        File files[] = RePluginUtil.getPluginApkDir(context).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            Logger.e("安装外置插件: " + file.getName());
            // The plugin name is the part before "_v" and is used only to log the currently
            // installed version.
            PluginInfo pluginInfo = RePlugin.getPluginInfo(file.getName().split("_v")[0]);
            if (pluginInfo != null) {
                Logger.e("外置插件name = " + pluginInfo.getName() + " 插件版本 = "
                        + pluginInfo.getVersion());
            }
            RePluginUtil.installPlugin(file);
        }
    }

    /**
     * Returns null if the plugin has no context, or if loading, casting to result or instantiating
     * the class fails. A class that is not a subtype of result makes asSubclass throw, and the
     * catch handles it. The class needs an accessible no-argument constructor for newInstance to
     * succeed.
     */
    public static <U> U asInstance(String pluginName, String className, Class<U> result) {
        Context context = RePlugin.fetchContext(pluginName);

        if (context == null) {
            Logger.d("插件context为空: " + pluginName);
            return null;
        }
        ClassLoader pluginClassLoader = RePlugin.fetchClassLoader(pluginName);
        try {
            Class<?> pluginClass = pluginClassLoader.loadClass(className);
            return pluginClass.asSubclass(result).newInstance();
        } catch (Exception e) {
            Logger.e(e, "加载插件类失败");
        }
        return null;
    }

    public static boolean isPluginInstalled(String pluginName) {
        return RePlugin.isPluginInstalled(pluginName);
    }

    public static int getPluginVersion(String pluginName) {
        return RePlugin.getPluginVersion(pluginName);
    }

    /**
     * Returns true only when the file exists, RePlugin.install returns info and preload succeeds;
     * each failure path falls through to false.
     */
    public static boolean installPlugin(File apkFile) {
        if (apkFile.exists()) {
            //安装插件 
            PluginInfo info = RePlugin.install(apkFile.getAbsolutePath());
            if (info != null) {
                Logger.e("PluginInfo: " + info);
                //安装成功后，立即触发该插件的加载过程 preload
                boolean result = RePlugin.preload(info);
                if (result) {
                    //加载成功，打印插件的 Context 实例 
                    Logger.e("预加载成功，请重启app: " + RePlugin.fetchContext(info.getPackageName()));
                    return true;
                }
            }
        } else {
            Logger.e("插件文件不存在：" + apkFile);
        }
        return false;
    }

    public static void startActivityForResult(Activity activity, String pkg, String activityName, int requestCode) {
        Intent intent = RePlugin.createIntent(pkg, activityName);
        RePlugin.startActivityForResult(activity, intent, requestCode);
    }

    public static void startActivityForResult(Activity activity, String pkg, String activityName, boolean isFirst,
                                              int requestCode) {
        // Adds the boolean extra "isFirst" so the plugin activity can read it.
        Intent intent = RePlugin.createIntent(pkg, activityName).putExtra("isFirst", isFirst);
        RePlugin.startActivityForResult(activity, intent, requestCode);
    }

    public static void startActivity(Activity activity, String pkg, String activityName) {
        Intent intent = RePlugin.createIntent(pkg, activityName);
        RePlugin.startActivity(activity, intent);
    }

    public static void startActivity(Activity activity, String pkg, String activityName, boolean isHW) {
        // The isHW argument is passed under the extra key "isSide".
        Intent intent = RePlugin.createIntent(pkg, activityName).putExtra("isSide", isHW);
        RePlugin.startActivity(activity, intent);
    }


    //获取插件文件存储的位置
    public static File getPluginApkPath(Context context, String pluginFullName) {
        // The file is not created or checked here; it only names a location that
        // installPluginFromStorage later scans.
        File fileDir = getPluginApkDir(context);
        return new File(fileDir, pluginFullName);
    }

    public static List<PluginInfo> getInstallPluginList() {
        return RePlugin.getPluginInfoList();
    }

    /**
     * Builds one "name: version" line per installed plugin, each ending in a newline; returns an
     * empty string when the list is null or empty.
     */
    public static String getPluginsNameVersion() {
        StringBuilder sb = new StringBuilder();
        List<PluginInfo> list = getInstallPluginList();
        if (list != null && list.size() > 0) {
            for (PluginInfo pluginInfo : list) {
                String name = pluginInfo.getName();
                int version = pluginInfo.getVersion();
                sb.append(name);
                sb.append(": ");
                sb.append(version);
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Produces the pattern that installPluginFromAssets parses, for example ("foo", 3) gives
     * "foo_v3.apk".
     */
    public static String getPluginFullName(String pluginName, int version) {
        return pluginName + "_v" + version + ".apk";
    }

}
