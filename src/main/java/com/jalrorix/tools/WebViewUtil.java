package com.jalrorix.tools;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Opens the app's web pages in its web container, and the login screens.
 */
public class WebViewUtil {

    public static void openView(String url) {
        ARouter.getInstance().build("/jalrorix/openBaseWebView")
                .withString("url", url)
                .navigation();
    }

    /**
     * A page with its template (see BaseWebViewActivity), view name, keep-screen-on and brightness
     * (0-100, 0 = as it is). ratio, baseUrl and folderName have no reader in the web screen.
     */
    public static void openView(String url, String template, float ratio, String viewName, String baseUrl, String folderName,
                                int keeplight, int lightness, boolean needcapture) {
        ARouter.getInstance().build("/jalrorix/openBaseWebView")
                .withString("url", url)
                .withString("template", template)
                .withString("view_name", viewName)
                .withInt("keep_light", keeplight)
                .withInt("lightness", lightness)
                .withBoolean("need_capture", needcapture)
                .navigation();
    }

    public static void openLoginView() {
        ARouter.getInstance().build("/jalrorix/openLogin").navigation();
    }

    public static void openChangePwd(Context context) {
        ARouter.getInstance().build("/jalrorix/openLogin").withInt("state", 1).navigation(context);
    }

    public static void openBindPhone(Context context) {
        ARouter.getInstance().build("/jalrorix/openLogin").withInt("state", 2).navigation(context);
    }

    /** Changing the phone starts by verifying the current one. */
    public static void openChangePhone(Context context) {
        ARouter.getInstance().build("/jalrorix/openLogin").withInt("state", 3).navigation(context);
    }
}
