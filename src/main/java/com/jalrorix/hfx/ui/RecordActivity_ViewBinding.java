/*
 * Connects a RecordActivity's view fields and click handlers to the views inside an inflated
 * layout, and later releases them. The constructor finds each view under the source view by id and
 * stores it in the target's fields. For clickable views it also installs a listener that forwards
 * the click to a target method such as toggleIdle or submit, and keeps that view in this object's
 * own fields. unbind reverses the work: it nulls the target's view fields, removes every listener
 * kept here and drops the target, so it can succeed only once per instance.
 */
package com.jalrorix.hfx.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.jalrorix.hfx.R;
import com.jalrorix.hfx.view.PageImageView;
import com.jalrorix.hfx.view.RoundProgressBar;
import com.jalrorix.hfx.view.SectionProgressBar;

/**
 * T lets a subclass of RecordActivity be bound by this same code; target is protected so a
 * subclass of this binding can reach it.
 */
public class RecordActivity_ViewBinding<T extends RecordActivity> implements Unbinder {

    protected T target;

    /**
     * Views carrying listeners are remembered here, apart from the target's fields, because two of
     * them (recording_stop and listening_stop) have no target field and unbind must still detach
     * their listeners.
     */
    private View imageClickView;
    private View pagePrevView;
    private View pageNextView;
    private View recordButtonView;
    private View listenButtonView;
    private View deleteButtonView;
    private View submitButtonView;
    private View recordingStopView;
    private View listeningStopView;

    /**
     * Must run on the UI thread because it reads views and sets listeners. Each required lookup
     * throws if its id is absent from source, with the description string naming the field or
     * method, so a layout missing any of these ids fails here rather than later with a null.
     */
    @UiThread
    public RecordActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // The image is both a field and a click target, so it is looked up once as a plain View
        // and then cast; castView throws if that view is not a PageImageView.
        View imageView = butterknife.internal.Utils.findRequiredView(source, R.id.image, "field 'imageView' and method 'toggleIdle'");
        target.imageView = butterknife.internal.Utils.castView(imageView, R.id.image, "field 'imageView'", PageImageView.class);
        imageClickView = imageView;
        // The debouncing listener ignores a repeat click that arrives before the previous one has
        // been released, so a fast double tap calls toggleIdle only once.
        imageView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toggleIdle();
            }

        });
        // pageLayout, like pagePrev and pageNext below, is typed as a plain View, so no cast is
        // needed.
        target.pageLayout = butterknife.internal.Utils.findRequiredView(source, R.id.page_layout, "field 'pageLayout'");

        View pagePrev = butterknife.internal.Utils.findRequiredView(source, R.id.page_prev, "field 'pagePrev' and method 'pagePrev'");
        target.pagePrev = pagePrev;
        pagePrevView = pagePrev;
        pagePrev.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.pagePrev();
            }

        });

        View pageNext = butterknife.internal.Utils.findRequiredView(source, R.id.page_next, "field 'pageNext' and method 'pageNext'");
        target.pageNext = pageNext;
        pageNextView = pageNext;
        pageNext.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.pageNext();
            }

        });
        // These views only display state: each is fetched and typed in one call and gets no
        // listener, so the target field is the only reference unbind has to clear.
        target.countdownText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.countdown_text, "field 'countdownText'", TextView.class);
        target.recordingLayout = butterknife.internal.Utils.findRequiredView(source, R.id.recording_layout, "field 'recordingLayout'");
        target.recordingVolume = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recording_volume, "field 'recordingVolume'", ImageView.class);
        target.recordingTime = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recording_time, "field 'recordingTime'", TextView.class);
        target.listeningLayout = butterknife.internal.Utils.findRequiredView(source, R.id.listening_layout, "field 'listeningLayout'");
        target.listeningProgress = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.listening_progress, "field 'listeningProgress'", RoundProgressBar.class);
        target.controlBar = butterknife.internal.Utils.findRequiredView(source, R.id.control_bar, "field 'controlBar'");
        // Field names differ from ids here: pageProgress comes from section_progress and
        // recordProgress from round_progress, so renaming either side breaks the match.
        target.pageProgress = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.section_progress, "field 'pageProgress'", SectionProgressBar.class);
        target.controlLayout = butterknife.internal.Utils.findRequiredView(source, R.id.control_layout, "field 'controlLayout'");
        target.recordProgress = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.round_progress, "field 'recordProgress'", RoundProgressBar.class);
        target.recordProgressText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.progress_text, "field 'recordProgressText'", TextView.class);

        // The four buttons from here on share one pattern: a typed field on the target plus a
        // listener that calls the matching page action.
        View recordBtn = butterknife.internal.Utils.findRequiredView(source, R.id.record_btn, "field 'recordBtn' and method 'recordCurrentPage'");
        target.recordBtn = butterknife.internal.Utils.castView(recordBtn, R.id.record_btn, "field 'recordBtn'", TextView.class);
        recordButtonView = recordBtn;
        recordBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.recordCurrentPage();
            }

        });

        View listenBtn = butterknife.internal.Utils.findRequiredView(source, R.id.listen_btn, "field 'listenBtn' and method 'listenCurrentPage'");
        target.listenBtn = butterknife.internal.Utils.castView(listenBtn, R.id.listen_btn, "field 'listenBtn'", TextView.class);
        listenButtonView = listenBtn;
        listenBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.listenCurrentPage();
            }

        });

        View deleteBtn = butterknife.internal.Utils.findRequiredView(source, R.id.delete_btn, "field 'deleteBtn' and method 'deleteCurrentPage'");
        target.deleteBtn = butterknife.internal.Utils.castView(deleteBtn, R.id.delete_btn, "field 'deleteBtn'", TextView.class);
        deleteButtonView = deleteBtn;
        deleteBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.deleteCurrentPage();
            }

        });

        View submitBtn = butterknife.internal.Utils.findRequiredView(source, R.id.submit_btn, "field 'submitBtn' and method 'submit'");
        target.submitBtn = butterknife.internal.Utils.castView(submitBtn, R.id.submit_btn, "field 'submitBtn'", TextView.class);
        submitButtonView = submitBtn;
        submitBtn.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.submit();
            }

        });

        // The stop buttons are bound only for clicks. The target has no field for them, so these
        // private fields are the only reference unbind can use to detach them.
        View stopRecordingButton = butterknife.internal.Utils.findRequiredView(source, R.id.recording_stop, "method 'stopRecording'");
        recordingStopView = stopRecordingButton;
        stopRecordingButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.stopRecording();
            }

        });

        View stopListenButton = butterknife.internal.Utils.findRequiredView(source, R.id.listening_stop, "method 'stopListening'");
        listeningStopView = stopListenButton;
        stopListenButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.stopListening();
            }

        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The field is copied into a local so the check and the clearing act on one value; a
        // second call finds null and throws "Bindings already cleared.".
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        // Clearing the target's fields lets the views be collected even if the activity object
        // outlives its layout; any later activity code that reads these fields will see null.
        target.imageView = null;
        target.pageLayout = null;
        target.pagePrev = null;
        target.pageNext = null;
        target.countdownText = null;
        target.recordingLayout = null;
        target.recordingVolume = null;
        target.recordingTime = null;
        target.listeningLayout = null;
        target.listeningProgress = null;
        target.controlBar = null;
        target.pageProgress = null;
        target.controlLayout = null;
        target.recordProgress = null;
        target.recordProgressText = null;
        target.recordBtn = null;
        target.listenBtn = null;
        target.deleteBtn = null;
        target.submitBtn = null;

        // Each listener captures target, so removing it breaks the link from view to activity. The
        // listener is cleared before the field is nulled, because once the field is null the view
        // can no longer be reached from here.
        imageClickView.setOnClickListener(null);
        imageClickView = null;
        pagePrevView.setOnClickListener(null);
        pagePrevView = null;
        pageNextView.setOnClickListener(null);
        pageNextView = null;
        recordButtonView.setOnClickListener(null);
        recordButtonView = null;
        listenButtonView.setOnClickListener(null);
        listenButtonView = null;
        deleteButtonView.setOnClickListener(null);
        deleteButtonView = null;
        submitButtonView.setOnClickListener(null);
        submitButtonView = null;
        recordingStopView.setOnClickListener(null);
        recordingStopView = null;
        listeningStopView.setOnClickListener(null);
        listeningStopView = null;

        // Clearing target last marks the binding as spent for the check at the top of unbind.
        this.target = null;
    }

}
