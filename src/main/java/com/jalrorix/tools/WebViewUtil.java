package com.jalrorix.tools;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * Opens the app's web pages in its web container.
 */
public class WebViewUtil {

    public static void openView(String url) {
        ARouter.getInstance().build("/jalrorix/openBaseWebView")
                .withString("url", url)
                .navigation();
    }
}
