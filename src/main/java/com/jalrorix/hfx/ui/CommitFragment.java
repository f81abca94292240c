/*
 * Joins a recorded book's page readings into one m4a file with ffmpeg, then uploads it through
 * WorkUploader with the user's title, subtitle, introduction and class choice. onCreateView fills
 * the header from the arguments. commit builds the work object, disables both submit buttons, runs
 * join on an io thread and hands the joined file to WorkUploader.commit. The committing field is
 * non-null while an upload is under way: it blocks a second commit, failed clears it so the user
 * can retry, and onDestroy disposes it. A successful answer closes the hosting activity.
 */
package com.jalrorix.hfx.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalrorix.ffmpeg.FfmpegUtil;
import com.jalrorix.hfx.R;
import com.jalrorix.hfx.utils.WorkUploader;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import butterknife.ButterKnife;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Submits a recorded book: its pages' readings joined into one audio, with the introduction,
 * to the user's works (and to the class when ticked). Arguments: milesson_item_id, title,
 * subtitle, image (the first page), files (the pages' readings in order).
 */
public class CommitFragment extends Fragment {
    ImageView imageView;
    TextView titleView;
    TextView subtitleView;
    EditText introduceEdit;
    Button commitBtn;
    CheckBox classCheckBox;
    Button classubmitBtn;
    LinearLayout classLayout;

    /**
     * Set when commit starts and cleared only by failed; on success it stays set because the
     * activity finishes.
     */
    private Disposable committing;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hfx_fragment_commit, container, false);
        ButterKnife.bind(this, view);
        // The image argument is the first page's picture, and commit reuses it as the work's
        // cover_url.
        GlideUtil.loadImage(getContext(), getArguments().getString("image"), imageView);
        titleView.setText(getArguments().getString("title"));
        subtitleView.setText(getArguments().getString("subtitle"));
        return view;
    }

    void commit() {
        // Guards against double taps: a second call while an upload is pending does nothing.
        if (committing != null) {
            return;
        }
        JsonObject work = new JsonObject();
        // Type 1 marks the work as audio, the same value SaveAudioActivity sends.
        work.addProperty("type", 1);
        work.addProperty("milesson_item_id", getArguments().getInt("milesson_item_id"));
        work.addProperty("title", titleView.getText().toString());
        work.addProperty("subtitle", subtitleView.getText().toString());
        work.addProperty("introduce", introduceEdit.getText().toString());
        work.addProperty("cover_url", getArguments().getString("image"));
        work.addProperty("to_class", classCheckBox.isChecked());
        List<String> files = getArguments().getStringArrayList("files");
        // The joined file is named after the lesson id, so a later commit for the same lesson
        // overwrites it, since ffmpeg runs with -y.
        File audio = new File(getContext().getCacheDir(), "record_" + getArguments().getInt("milesson_item_id") + ".m4a");
        commitBtn.setEnabled(false);
        classubmitBtn.setEnabled(false);
        // join runs first on the io scheduler; if it throws, the error subscriber reports a
        // generic failure and turns the buttons back on.
        committing = Observable.fromCallable(() -> join(files, audio))
                .subscribeOn(Schedulers.io())
                .flatMap(file -> WorkUploader.commit(getContext(), work, Collections.singletonMap("audio", file)))
                .subscribe(result -> {
                    JsonObject answer = result.getAsJsonObject();
                    // The server answers with retcode SUCC on success; any other code comes with a
                    // description, which is shown to the user.
                    if ("SUCC".equals(answer.get("retcode").getAsString())) {
                        Utils.toast(getContext(), "提交成功");
                        getActivity().finish();
                    } else {
                        failed(answer.get("description").getAsString());
                    }
                }, e -> failed("提交失败，请稍后重试"));
    }

    /**
     * Puts the screen back into a state where commit can be tried again.
     */
    private void failed(String message) {
        Utils.toast(getContext(), message);
        committing = null;
        commitBtn.setEnabled(true);
        classubmitBtn.setEnabled(true);
    }

    /** The pages' readings one after another in one file, by ffmpeg's concat filter. */
    private static File join(List<String> files, File out) throws IOException {
        // Adds one -i input per file and a filter that names each input's audio stream; for three
        // files the filter reads [0:a][1:a][2:a]concat=n=3:v=0:a=1, which plays them back to back
        // with no video stream.
        List<String> command = new ArrayList<>(Collections.singletonList("ffmpeg"));
        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < files.size(); i++) {
            command.add("-i");
            command.add(files.get(i));
            filter.append('[').append(i).append(":a]");
        }
        Collections.addAll(command, "-filter_complex", filter + "concat=n=" + files.size() + ":v=0:a=1", "-y", out.getAbsolutePath());
        // A non-zero exit status from ffmpeg becomes an IOException, so the Rx chain fails instead
        // of uploading the output file.
        if (new FfmpegUtil().ffmpegRun(command.toArray(new String[0])) != 0) {
            throw new IOException("join failed");
        }
        return out;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending join or upload from calling back into a destroyed fragment.
        if (committing != null) {
            committing.dispose();
        }
    }
}
