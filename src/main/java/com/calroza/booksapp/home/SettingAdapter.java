/*
 * Binds settings rows and runs a different action for each row type on tap. Type 1 is the cache
 * row: binding starts an asynchronous size lookup, and tapping asks to clear the cache and then
 * resets the shown size. Type 2 shows the stored update status and checks for updates, type 3
 * opens the app market, and types 4 and 5 open the terms and privacy pages through dispatchAction.
 * Type 6 toggles the stored test/live environment flag and restarts the app. The loadingCacheSize
 * field is shared between bind calls and the size lookup.
 */
package com.calroza.booksapp.home;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.model.SettingItem;
import com.calroza.booksapp.util.AppConfig;
import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.util.Utils;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

public class SettingAdapter extends HomeBaseAdapter<SettingItem, SettingAdapter.SettingViewHolder> {

    private BaseActivity activity;
    /**
     * True from the start of loadCacheSize until its observer completes or errors; while it is
     * true, rebinding the cache row starts no new lookup.
     */
    private boolean loadingCacheSize;

    SettingAdapter(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    @NonNull
    protected SettingViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                                  @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_setting_option, parent, false);
        return new SettingViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull SettingViewHolder holder, @NonNull final SettingItem item) {
        final Context context = holder.itemView.getContext();
        holder.title.setText(item.title);
        // Cleared first because holders are recycled; rows of types other than 1 and 2 show no
        // content text.
        holder.content.setText("");

        switch (item.type) {
            case 1:
                // Skipping the load while one is running leaves the text blank unless the running
                // lookup writes into this same view.
                if (!loadingCacheSize) {
                    loadCacheSize(holder.content);
                }
                break;

            case 2:
                // The flag defaults to false, so with nothing stored the row reads as already up
                // to date.
                boolean hasUpdate = PreferenceUtil.getSharePref(context, "hasUpdate", false);
                if (hasUpdate) {
                    holder.content.setText("有新版本");
                } else {
                    holder.content.setText("已是最新版本");
                }
                break;

            default:
                break;
        }

        holder.itemView.setOnClickListener((view) -> {
            onSettingClick(item, context, holder, view);
        });
    }

    /**
     * Dispatches on item.type; a type not handled by any branch makes the tap do nothing.
     */
    private void onSettingClick(@NonNull SettingItem item, Context context, @NonNull SettingViewHolder holder, View v) {

        if (item.type == 1) {
            // Clearing starts only on the confirm button; the cancel button has no listener.
            activity.showDialog("提示", "确认要立即开始清理么？", "取消", null, "确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearCache(context, holder.content);
                }
            });
        } else if (item.type == 3) {
            Utils.openMarket(activity.getBaseContext());
        } else if (item.type == 2) {
            SysConfigTask.checkForUpdate(activity.getBaseContext());
        }else if (item.type == 4){
            // Builds an action holding only a url, so the terms page opens through the same
            // dispatchAction path that server-sent actions use.
            JsonObject action = new JsonObject();
            action.addProperty("url", AppConfig.getTermsUrl());
            dispatchAction(action);
        }else if (item.type == 5){
            JsonObject action = new JsonObject();
            action.addProperty("url", AppConfig.getPrivacyUrl());
            dispatchAction(action);
        } else if (item.type == 6) {
            String dialogText;
            // The flag defaults to true, so with nothing stored the app counts as the test
            // environment and offers to switch to live.
            if (PreferenceUtil.getSharePref(context, "isTestEnv", true)) {
                dialogText = "当前是测试环境，切换至线网环境？";
            } else {
                dialogText = "当前是线网环境，切换至测试环境？";
            }
            activity.showDialog("提示", dialogText, "取消", null, "确认", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Re-reads the flag when the user confirms rather than reusing the value from
                    // when the dialog opened, then stores its opposite.
                    if (PreferenceUtil.getSharePref(context, "isTestEnv", true)) {
                        PreferenceUtil.setSharePref(context, "isTestEnv", false);
                    } else {
                        PreferenceUtil.setSharePref(context, "isTestEnv", true);
                    }
                    // The restart runs 500 ms after the new flag is saved, on a Handler bound to
                    // the calling thread's looper.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            AppConfig.restartApp(context);
                        }
                    }, 500);
                }
            });
        }

    }

    /**
     * Computes the size on the io thread and shows it on the main thread. loadingCacheSize goes
     * back to false on both completion and error.
     */
    private void loadCacheSize(TextView cacheSize) {
        // Set before subscribing, so any bind that happens while the size is being computed
        // already sees it.
        loadingCacheSize = true;
        Observable.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                // Runs on the io scheduler because computing the cache size can take long.
                return AppConfig.getCacheSize(activity);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Long>() {
                    @Override
                    public void onNext(@NonNull Long aLong) {
                        if (cacheSize != null) {
                            // The byte count is turned into display text by
                            // Utils.formatLengthString.
                            cacheSize.setText(Utils.formatLengthString(aLong));
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                        loadingCacheSize = false;
                    }

                    @Override
                    public void onComplete() {
                        loadingCacheSize = false;
                    }
                });
    }

    private void clearCache(Context context, TextView cacheSize){
        // The progress indicator is shown before the work starts and is hidden in onError or
        // onComplete.
        activity.showProgress(context.getString(R.string.clean_ing));
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                AppConfig.clearCache(activity);
                return true;
            }
        }).retry(1).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(@NonNull Boolean aBoolean) {
                        Utils.toast(activity, R.string.clean_success);
                        // On success, both the shown text and the stored cache_size are reset to
                        // zero, so later reads of the stored value match the row.
                        cacheSize.setText("0B");
                        PreferenceUtil.setSharePref(activity, "cache_size", 0L);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                        // On failure the shown size and the stored value stay as they were; only a
                        // toast and hiding the progress follow.
                        Utils.toast(activity, R.string.clean_fail);
                        activity.hideProgress();
                    }

                    @Override
                    public void onComplete() {
                        activity.hideProgress();
                    }
                });
    }


    /**
     * Looks up the title and content views once per inflated row, so binding does not repeat the
     * lookups.
     */
    static class SettingViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView content;

        SettingViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            content = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

}
