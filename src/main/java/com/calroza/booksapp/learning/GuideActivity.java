/*
 * Loads a lesson from the intent's "url", hands it to StudyManager and shows its challenges as
 * horizontal cards. Tapping a card makes it StudyManager's current challenge and opens the
 * matching screen. Those screens read StudyManager rather than intent extras, so
 * setCurrentChallenge must come before startActivity. onResume redraws the cards, so progress that
 * step screens saved locally shows on return.
 */
package com.calroza.booksapp.learning;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.model.ChallengeListResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.common.ApiHandler;
import com.jalrorix.util.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

/**
 * A lesson's guide, opened with the lesson's "url": the lesson's cards, each opening its step.
 */
public class GuideActivity extends BaseActivity {
    /** When the last study step was opened. */
    public static long studyStartTime;
    /**
     * Kept so setLesson can store the lesson url together with its data.
     */
    private String url;
    private ChallengeAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initTitleBar();
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ChallengeAdapter();
        adapter.setOnItemClickListener(this::openChallenge);
        recyclerView.setAdapter(adapter);
        url = getIntent().getStringExtra("url");
        Disposable disposable = ApiHandler.getBaseApi().commonJsonGet(url)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLessonLoaded, this::onLoadFailed);
        compositeDisposable.add(disposable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the steps done meanwhile change the local progress that the cards show
        adapter.notifyDataSetChanged();
    }

    private void onLessonLoaded(JsonObject jsonObject) {
        ChallengeListResponse response = new Gson().fromJson(jsonObject, ChallengeListResponse.class);
        if (!TextUtils.equals(response.retcode, "SUCC")) {
            toast(response.description);
            return;
        }
        // Stored before the cards are filled, so StudyManager holds the same challenge list whose
        // positions openChallenge uses.
        StudyManager.getInstance().setLesson(response.data, url);
        setTitleBarText(response.data.study.text);
        adapter.setChallenges(response.data.challenges);
    }

    private void onLoadFailed(Throwable throwable) {
        Logger.e(throwable, throwable.toString());
        toast("您的网络状况较差，请检查网络连接。");
    }

    /**
     * The study opens the loading of its steps, the dubbing its screen, any other challenge the quiz;
     * a card that shows its lock (the adapter's gp_lock) opens nothing.
     */
    private void openChallenge(int position) {
        // Null when the card is not laid out; the tap is then ignored, as is a tap on a card whose
        // lock is showing.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder == null || ((ChallengeAdapter.ChallengeViewHolder) holder).lockGroup.getVisibility() == View.VISIBLE) {
            return;
        }
        // The adapter position indexes StudyManager's challenge list, the same list the cards were
        // built from.
        ChallengeListResponse.Challenge challenge = StudyManager.getInstance().getChallenges().get(position);
        StudyManager.getInstance().setCurrentChallenge(challenge);
        // Any progress other than -1, 0 included, marks the study challenge and leads to loading
        // its steps.
        if (challenge.progress != -1) {
            startActivity(new Intent(this, LoadingActivity.class));
        } else if (TextUtils.equals(challenge.task_type, "趣味配音")) {
            // The dubbing screen is reached through the router by path, with the challenge url as
            // its "url" extra.
            ARouter.getInstance().build("/hfx/dubVideops").withString("url", challenge.url).navigation(this);
        } else {
            startActivity(new Intent(this, ExerciseChallengeActivity.class));
        }
    }
}
