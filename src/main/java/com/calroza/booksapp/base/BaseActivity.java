package com.calroza.booksapp.base;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calroza.booksapp.R;
import com.calroza.booksapp.util.StatusBarUtil;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.activity.AbsFunctionActivity;
import com.jalrorix.tools.ExoUtil;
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
        if (exoUtil != null) {
            exoUtil.release();
        }
        super.onDestroy();
    }

    /** The screen's action bar: its back button (iv_action_back) goes back. */
    protected void initActionBar() {
        View back = findViewById(R.id.iv_action_back);
        if (back != null) {
            back.setOnClickListener(v -> onBackPressed());
        }
    }

    protected void setActionBarTitle(String title) {
        TextView titleView = findViewById(R.id.tv_action_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private View titleBar;

    /** Lays the screen under a transparent status bar. */
    protected void initWindow() {
        StatusBarUtil.setTransparent(this);
    }

    /** Finds the screen's title bar (layout_title_bar); its back button goes back. */
    protected void initTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
    }

    protected void showTitleBar() {
        titleBar.setVisibility(View.VISIBLE);
    }

    protected void setTitleBarText(String text) {
        ((TextView) titleBar.findViewById(R.id.tv_title)).setText(text);
    }

    private ExoUtil exoUtil;

    /** The screen's audio player, made when first asked for and released when the screen closes. */
    public ExoUtil getExoUtil() {
        if (exoUtil == null) {
            exoUtil = new ExoUtil(this);
        }
        return exoUtil;
    }
}
