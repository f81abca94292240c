package com.calroza.booksapp.base;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.jalrorix.commonlib.activity.AbsFunctionActivity;
import com.jalrorix.tools.WebViewUtil;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The app's screens: they follow the server's action objects and drop their subscriptions when closed.
 */
public class BaseActivity extends AbsFunctionActivity {
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Follows an action that the server attached to an item: its "url" opens in the web container.
     */
    public void handleAction(JsonObject action) {
        if (action == null || !action.has("url")) {
            return;
        }
        String url = action.get("url").getAsString();
        if (!TextUtils.isEmpty(url)) {
            WebViewUtil.openView(url);
        }
    }

    @Override
    protected void onDestroy() {
        compositeDisposable.dispose();
        super.onDestroy();
    }
}
