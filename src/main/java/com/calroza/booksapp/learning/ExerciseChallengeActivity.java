package com.calroza.booksapp.learning;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.home.VoiceShareActivity;
import com.calroza.booksapp.model.ChallengeResponse;
import com.calroza.booksapp.model.Exercise2;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.common.ApiHandler;
import com.jalrorix.util.Logger;
import com.jalrorix.util.PreferenceUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The timed quiz of a lesson's challenge (StudyManager's current challenge), opened from its card.
 * Its exercises come from the challenge's url; at the end the answers and the time used go to the
 * server, and its report opens.
 */
public class ExerciseChallengeActivity extends BaseActivity {
    private ChallengeResponse challenge;
    private Exercise2 currentExercise;
    private long exerciseStart;
    // the last answer and the countdown may both finish the quiz: the answers go once
    private boolean finished;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_challenge);
        String url = StudyManager.getInstance().getCurrentChallenge().url;
        compositeDisposable.add(ApiHandler.getBaseApi().commonJsonGet(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onChallengeLoaded, this::onFailed));
    }

    private void onChallengeLoaded(JsonObject jsonObject) {
        challenge = new Gson().fromJson(jsonObject, ChallengeResponse.class);
        if (!TextUtils.equals(challenge.retcode, "SUCC")) {
            toast(challenge.description);
            finish();
            return;
        }
        ExerciseChallengeFragment fragment = new ExerciseChallengeFragment();
        fragment.setListener(new ExerciseChallengeFragment.ChallengeListener() {
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_container, fragment).commit();
    }

    private void onFailed(Throwable throwable) {
        Logger.e(throwable, throwable.toString());
        toast("您的网络状况较差，请检查网络连接。");
    }

    public ChallengeResponse getChallenge() {
        return challenge;
    }

    /** The exercise shown now: the one before it gets the seconds it took. */
    public void startExercise(Exercise2 exercise) {
        timeCurrentExercise();
        currentExercise = exercise;
    }

    private void timeCurrentExercise() {
        long now = SystemClock.elapsedRealtime();
        if (currentExercise != null) {
            currentExercise.used_time = (now - exerciseStart) / 1000;
        }
        exerciseStart = now;
    }

    /**
     * Sends the answers and the time used (the fragment leaves it in data.duration), then shows the
     * report; a logged-out user's stars are kept on the device.
     */
    public void finishChallenge() {
        if (finished) {
            return;
        }
        finished = true;
        timeCurrentExercise();
        JsonObject body = new JsonObject();
        body.addProperty("duration", challenge.data.duration);
        body.add("exercises", new Gson().toJsonTree(challenge.data.exercises));
        compositeDisposable.add(ApiHandler.getBaseApi().commonJsonElementPost(challenge.data.commit_url, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onReport, this::onFailed));
    }

    private void onReport(JsonElement report) {
        JsonObject result = report.getAsJsonObject();
        if (!TextUtils.equals(result.get("retcode").getAsString(), "SUCC")) {
            toast(result.get("description").getAsString());
            return;
        }
        // logged out, the card shows (and unlocks the next by) the stars kept on the device
        if (PreferenceUtil.getLongLoginUserId(this) == -1) {
            StudyManager manager = StudyManager.getInstance();
            PreferenceUtil.setSharePref(this, manager.getPrefKeyPrefix() + manager.getCurrentChallenge().task_type + "star",
                    result.getAsJsonObject("data").get("star").getAsInt());
        }
        startActivity(new Intent(this, VoiceShareActivity.class).putExtra("json_url", report.toString()));
        finish();
    }
}
