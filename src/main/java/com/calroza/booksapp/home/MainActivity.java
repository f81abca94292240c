/*
 * Runs the home screen: a three-page view pager switched by a custom bottom bar of three tappable
 * areas, plus a splash image and a one-time system-config check. Tapping an area, a new intent
 * with a "tab" extra, or a BookDetail event all go through selectTab, which moves the pager and
 * then highlightTab, which marks that tab's icon and label enabled. On a fresh start
 * checkSysConfig runs the config request on an IO thread and, when an update is reported, opens
 * the update dialog on the main thread. The shared handler receives message 13 one second after
 * creation, while a separate handler hides the splash after 2.5 seconds.
 */
package com.calroza.booksapp.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.model.BookDetail;
import com.calroza.booksapp.model.BookInfo;
import com.calroza.booksapp.model.BookList;
import com.calroza.booksapp.util.StatusBarUtil;
import com.jalrorix.commonlib.model.SysConfig;
import com.jalrorix.commonlib.view.HackyViewPager;
import com.jalrorix.tools.LoggerUtil;
import com.jalrorix.util.Logger;

import io.reactivex.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements Handler.Callback so messages sent through the handler field arrive in handleMessage.
 */
public class MainActivity extends BaseActivity implements Handler.Callback {

    private HackyViewPager viewPager;
    /**
     * spaces, navIcons and navLabels are parallel arrays of length 3: index i in each belongs to
     * the same tab and to pager page i.
     */
    private View[] spaces;
    private ImageView[] navIcons;
    private TextView[] navLabels;

    private Handler handler;
    private ImageView splashImage;
    private boolean skipUpdate;

    /**
     * Created in the constructor so the handler exists before onCreate posts its delayed message
     * to it.
     */
    public MainActivity() {
        handler = new Handler(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initViews();
        bindTabClicks();

        // A non-null bundle means the activity is being recreated, so the config check and any
        // update prompt are not repeated.
        if (savedInstanceState == null) {
            checkSysConfig();
        }

        StatusBarUtil.setTransparent(this);

        StatusBarUtil.setLightMode(this, true);
        // Arrives in handleMessage after 1000 ms as what == 13, which calls onSplashDone.
        handler.sendEmptyMessageDelayed(13, 1000);

    }


    private void checkSysConfig() {
        // Wraps the callback-based config request in an Observable: onUpdateAvailable emits 2, and
        // onFinish or onError completes the stream.
        io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull final io.reactivex.ObservableEmitter<Integer> emitter) throws Exception {

                SysConfigTask configTask = new SysConfigTask(getApplicationContext());
                configTask.requestSysConfig(new SysConfigTask.SysConfigCallback() {
                    @Override
                    public void onSuccess(SysConfig sysConfig) {

                    }

                    @Override
                    public void onFinish() {
                        LoggerUtil.e("zkx onDone");
                        emitter.onComplete();
                    }

                    @Override
                    public void onError(String message) {
                        if (message != null) {
                            Logger.e(message);
                        }
                        emitter.onComplete();
                    }

                    @Override
                    public void onUpdateAvailable() {
                        // Value 2 is the only value the observer acts on; it opens the update
                        // dialog.
                        emitter.onNext(2);
                    }
                },true);


            }
        }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Observer<Integer>() {
            @Override
            public void onComplete() {
                if (!isFinishing() && !isDestroyed()) {
                    return;
                }

            }

            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable throwable) {
            }

            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
            }

            // Delivered on the main thread because of observeOn, so starting an activity from here
            // is allowed, while subscribeOn runs the request itself on an IO thread.
            @Override
            public void onNext(@io.reactivex.annotations.NonNull Integer integer) {
                if (integer == 1) {

                } else if (integer == 2) {
                    openUpdateDialog();
                } else if (integer == 3) {
                } else if (integer == 4) {
                }
            }
        });
    }


    private void openUpdateDialog() {
        // When skipUpdate is true the update prompt is suppressed entirely.
        if (skipUpdate) {
            return;
        }

        startActivity(new Intent(MainActivity.this, UpdateDialogActivity.class));
    }

    private void initViews() {
        viewPager = (HackyViewPager) findViewById(R.id.main_pager);
        // All three arrays must hold exactly three views, matching the three pages, because
        // highlightTab indexes them directly with the tab index.
        spaces = new View[3];
        spaces[0] = findViewById(R.id.space1);
        spaces[1] = findViewById(R.id.space2);
        spaces[2] = findViewById(R.id.space3);

        navIcons = new ImageView[3];
        navIcons[0] = (ImageView) findViewById(R.id.iv_navigation1);
        navIcons[1] = (ImageView) findViewById(R.id.iv_navigation2);
        navIcons[2] = (ImageView) findViewById(R.id.iv_navigation3);

        navLabels = new TextView[3];
        navLabels[0] = (TextView) findViewById(R.id.tv_navigation1);
        navLabels[1] = (TextView) findViewById(R.id.tv_navigation2);
        navLabels[2] = (TextView) findViewById(R.id.tv_navigation3);

        viewPager.setLocked(true);
        viewPager.setAdapter(new HomeAdapter(getSupportFragmentManager()));
        viewPager.setOffscreenPageLimit(3);
        splashImage = (ImageView) findViewById(R.id.splash_img);

        // Uses its own main-thread handler, so the splash hides at 2500 ms regardless of the
        // message-13 path at 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                splashImage.setVisibility(View.GONE);
            }
        }, 2500);

        // Matches the bar to the pager's initial page 0.
        highlightTab(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing "tab" extra selects tab 0; the value must be 0 to 2 because highlightTab
        // indexes the length-3 arrays.
        selectTab(intent.getIntExtra("tab", 0));
        EventBus.getDefault().postSticky(new BookInfo());
    }

    /**
     * Handled on the main thread; switches to the first tab and then posts a BookList event for
     * subscribers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void navigationToFind(BookDetail event) {
        selectTab(0);
        EventBus.getDefault().post(new BookList());
    }

    private void bindTabClicks() {
        for (int i = 0; i < spaces.length; i++) {
            // Copied into a final local because the lambda can only capture effectively final
            // variables.
            final int finalI = i;
            spaces[i].setOnClickListener(view -> onTabClick(finalI, view));
        }
    }

    private void onTabClick(int index, View view) {
        selectTab(index);
    }

    /**
     * Index must be 0 to 2; the pager moves with a smooth scroll and the bar is updated to match.
     */
    private void selectTab(int index) {
        viewPager.setCurrentItem(index, true);
        highlightTab(index);
    }

    /**
     * Disables every label and icon, then enables only the chosen ones; for index 1 only
     * navLabels[1] and navIcons[1] end up enabled.
     */
    private void highlightTab(int index) {
        for (TextView label : navLabels) {
            label.setEnabled(false);
        }
        navLabels[index].setEnabled(true);
        for (ImageView icon : navIcons) {
            icon.setEnabled(false);
        }
        navIcons[index].setEnabled(true);
    }

    @Override
    public boolean handleMessage(Message message) {
        Logger.d("handleMessage: " + message.what);
        switch (message.what) {
            case 13:
                onSplashDone();
                break;
        }
        // Returns true for every message, including unknown ones, marking each as handled.
        return true;
    }

    private void onSplashDone() {
    }

}
