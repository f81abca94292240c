/*
 * Extends the platform media controller into an overlay view that inflates its own control layout
 * and drives a player set through setMediaPlayer. Touches go through a GestureDetector. Taps
 * toggle the controls, or only the lock button when locked. Vertical drags change volume on the
 * left half and brightness on the right half, while horizontal drags pick a 10-second seek that is
 * applied when the finger lifts. A Handler runs the auto-hide, a progress tick that copies
 * position and buffer into the seek bar, a slim progress view and the time labels, and the hiding
 * of the lock button. show and hide swap the control bar with the slim progress view, and hide is
 * refused while paused or while the speed popup is open.
 */
package com.google.android.exoplayer.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.view.CSeekBar;
import com.jalrorix.util.Utils;

import java.util.Formatter;
import java.util.Locale;

public class MediaController extends android.widget.MediaController {

    /**
     * The seek bar and the progress view both run from 0 to MAX_PROGRESS, so one step is a
     * thousandth of the duration.
     */
    private static final int MAX_PROGRESS = 1000;
    /**
     * Jump in milliseconds for a horizontal swipe, applied once when the finger lifts, through
     * fastForward or rewind.
     */
    private static final int FAST_SEEK_TIME = 10000;

    /**
     * Sets up only what needs no inflated views; the AudioManager is not fetched in the layout
     * editor preview.
     */
    private void init(Context context) {
        this.context = context;
        gestureDetector = new GestureDetector(context, gestureListener);
        viewConfig = ViewConfiguration.get(context);
        if (!isInEditMode()) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public MediaController(Context context) {
        super(context);
        init(context);
    }

    /**
     * Child views are looked up only here, once the XML has been inflated; the constructors set up
     * only the gesture detector, view configuration and audio manager.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initControllerView();
    }

    private Context context;
    private ViewConfiguration viewConfig;
    private GestureDetector gestureDetector;
    private View controlBar;
    private TextView playTimeView;
    private TextView bufferText;
    private TextView durationView;
    private ImageView playView;
    private CSeekBar seekBar;
    /**
     * Bar position from 0 to MAX_PROGRESS chosen by the user during a drag; it is read on release
     * to compute the seek target.
     */
    private int seekProgress;
    /**
     * True while the seek bar is dragged; syncProgress then leaves the bars alone so the tick
     * doesn't pull the thumb back.
     */
    private boolean seeking;
    private ProgressView progressView;
    /**
     * Shared by formatTime, which clears the builder before each use because the Formatter appends
     * to it.
     */
    StringBuilder formatBuilder;
    Formatter formatter;
    private MediaPlayerControl playerControl;
    private VisibilityListener visibilityListener;
    private AudioManager audioManager;
    /**
     * -1 means not read yet; the first brightness swipe loads the system setting, and later swipes
     * step from the stored value.
     */
    private int brightnessLevel = -1;
    private ImageView fullScreenView;
    private View volumeLayout;
    private ProgressBar volumeBar;
    private TextView volumeTitle;
    private View brightnessLayout;
    private ProgressBar brightnessBar;
    private TextView brightnessTitle;
    private TextView seekTitle;
    private boolean fastForward;
    private Activity activity;
    private ImageView thumbnailView;
    private Toolbar toolbar;
    private ImageView lockView;
    private boolean locked;
    /**
     * Reported by isShowing and set by show even when suppressed, so taps toggle between show and
     * hide by this flag rather than by what is visible.
     */
    private boolean showing;
    /**
     * Landscape means full mode; only then do the toolbar and lock button appear.
     */
    private boolean fullMode;
    private boolean showLock;
    /**
     * Set by suppress and never cleared.
     */
    private boolean suppressed;
    private TextView playSpeedView;
    private PopupWindow speedPopup;
    private ScreenCaptureListener screenCaptureListener;
    private ImageView screenCaptureView;
    /**
     * Message 1 hides the controls, 2 is the repeating progress tick, and 3 hides the toolbar and
     * lock button after the lock button was shown; show removes pending 1 and 2 before posting,
     * and showLockButton removes pending 3.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://hide
                    hide();
                    break;
                case 2://update progress
                    int pos = syncProgress();
                    // The delay aims the next tick at the next whole second of playback: at
                    // position 12340 ms it waits 660 ms. While seeking, or with no player,
                    // syncProgress returns 0, giving a plain 1000 ms.
                    msg = obtainMessage(2);
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                    break;
                case 3://hide lock view
                    toolbar.setVisibility(GONE);
                    lockView.setVisibility(GONE);
                    break;
            }
        }
    };
    /**
     * 0 means no drag direction is decided yet, 1 a vertical drag (volume or brightness) and 2 a
     * horizontal drag (seek); stopScroll resets it to 0 when the finger lifts.
     */
    private int scrollMode = 0;
    /**
     * Counts adjusting events in the current drag so adjustForScroll can thin them.
     */
    private int scrollCount = 0;

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        // Claiming the down event lets the detector see the rest of the gesture, since
        // onTouchEvent returns its result and false on down would stop later move and up events
        // from reaching this view.
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            //锁屏状态
            if (locked) {
                // While locked, a tap only flips the toolbar and lock button; showLockButton may
                // still decline to show the lock (not full mode, lock disabled or suppressed) even
                // though the toolbar is made visible.
                if (lockView.getVisibility() == VISIBLE) {
                    toolbar.setVisibility(GONE);
                    lockView.setVisibility(GONE);
                } else {
                    toolbar.setVisibility(VISIBLE);
                    showLockButton();
                }
                return true;
            }
            // Unlocked taps toggle by the showing flag; hide does nothing while paused, so on a
            // paused player a tap leaves the controls up.
            if (isShowing()) {
                hide();
            } else {
                show();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (locked) {
                return true;
            }
            if (suppressed) {
                return true;
            }
            // The first move of a drag picks the axis with the larger distance and adjusts nothing
            // itself. Distances are previous minus current, so distanceX -12 with distanceY 3
            // starts a forward seek drag.
            if (scrollMode == 0) {
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    scrollMode = 2;
                    // the way of a swipe too short for a later event to set it
                    fastForward = distanceX < 0;
                } else {
                    scrollMode = 1;
                }
                beginScroll();
            } else if (scrollMode == 2) {
                // Later moves pass only the chosen axis; e1 stays the down event, so the screen
                // half used for volume or brightness is fixed where the drag began.
                adjustForScroll(e1, distanceX);
            } else {
                adjustForScroll(e1, distanceY);
            }
            return true;
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // A zero timeout keeps the controls up for the whole drag, and removing message 2
            // stops the tick from moving the thumb under the finger.
            show(0);
            seeking = true;
            // a touch that moves nothing seeks to where the bar is
            seekProgress = bar.getProgress();
            handler.removeMessages(2);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Programmatic updates from updateProgress also arrive here and must not overwrite the
            // user's choice.
            if (!fromUser) {
                return;
            }
            seekProgress = progress;
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Clearing seeking first lets syncProgress refresh the bar to the current position
            // before the seek; show then restarts the tick and the 3-second hide.
            seeking = false;
            syncProgress();
            show();
            // The target is a fraction of the duration: progress 250 on a 200000 ms clip gives
            // 50000 ms.
            int position = (int) (getDuration() * (seekProgress * 1.0f / MAX_PROGRESS));
            seekTo(position);
            handler.sendEmptyMessage(2);
        }
    };

    private void initControllerView() {
        Log.i("MediaController", "initControllerView");
        LayoutInflater inflate = LayoutInflater.from(context);
        // Inflates with attach set to true, so the layout's views become children of this
        // controller and the lookups below search them.
        View root = inflate.inflate(R.layout.media_controller, this, true);
        toolbar = (Toolbar) root.findViewById(R.id.tool_bar);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        toolbar.setTitleTextColor(Color.WHITE);
        // The first full mode comes from the orientation at inflation; onConfigurationChanged
        // keeps it current afterwards.
        fullMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        thumbnailView = (ImageView) findViewById(R.id.thumbnail_view);
        controlBar = root.findViewById(R.id.control_bar);
        playView = (ImageView) root.findViewById(R.id.play_view);
        playView.setOnClickListener(playClickListener);
        seekBar = (CSeekBar) root.findViewById(R.id.seekbar);
        seekBar.setMax(MAX_PROGRESS);
        seekBar.setOnSeekBarChangeListener(seekBarListener);

        playTimeView = (TextView) root.findViewById(R.id.play_time_view);
        bufferText = (TextView) root.findViewById(R.id.buffer_text);

        durationView = (TextView) root.findViewById(R.id.play_duration_view);

        fullScreenView = (ImageView) root.findViewById(R.id.fullScreenView);
        progressView = (ProgressView) findViewById(R.id.progress_view);
        progressView.setMax(MAX_PROGRESS);

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());

        volumeLayout = findViewById(R.id.volume_layout);
        volumeBar = (ProgressBar) findViewById(R.id.volume);
        volumeTitle = (TextView) findViewById(R.id.volume_title);

        brightnessLayout = findViewById(R.id.brightness_layout);
        brightnessBar = (ProgressBar) findViewById(R.id.brightness);
        brightnessTitle = (TextView) findViewById(R.id.brightness_title);

        seekTitle = (TextView) findViewById(R.id.seek_title);

        lockView = (ImageView) findViewById(R.id.lock_unlock);

        screenCaptureView = (ImageView) findViewById(R.id.iv_screen_capture);
        // The capture button does nothing until setOnScreenCaptureCallBack supplies a listener and
        // makes the button visible.
        screenCaptureView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (screenCaptureListener != null) {
                    screenCaptureListener.onScreenCapture();
                }
            }
        });

        lockView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Locking hides the controls (only if playing, since hide refuses otherwise) and
                // shows the lock button with its 3-second timer; unlocking brings the controls
                // back and cancels that timer.
                setLocked(!locked);
                if (locked) {
                    hide();
                    showLockButton();
                } else {
                    show();
                    handler.removeMessages(3);
                }
            }
        });
        playSpeedView = (TextView) findViewById(R.id.tv_play_speed);
        if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
            playSpeedView.setVisibility(View.GONE);
        }
        initSpeedButton();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The progress tick and the hide messages end with the screen; show() starts them again.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Full mode follows the turn, and the controls are shown again for it: unlocked, and with
        // the toolbar and lock button only in full mode.
        fullMode = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        toolbar.setVisibility(GONE);
        lockView.setVisibility(GONE);
        show();
        if (speedPopup != null && speedPopup.isShowing()) {
            speedPopup.dismiss();
        }
    }

    /**
     * Wires the speed button to a popup of speed options, built on the first click and reused
     * afterwards.
     */
    private void initSpeedButton() {
        playSpeedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // First click: inflate the option list and give each TextView child a listener;
                // later clicks only recolour the options.
                if (speedPopup == null) {
                    LayoutInflater layoutInflater = LayoutInflater.from(context);
                    final View root = layoutInflater.inflate(R.layout.pw_item_play_speed, null, false);
                    speedPopup = new PopupWindow(root, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    speedPopup.setOutsideTouchable(true);
                    speedPopup.setFocusable(true);
                    speedPopup.setTouchable(true);
                    speedPopup.setBackgroundDrawable(new ColorDrawable(0x0000000));
                    final LinearLayout options = (LinearLayout) root.findViewById(R.id.ll_options);

                    for (int i = 0; i < options.getChildCount(); i++) {
                        if (!(options.getChildAt(i) instanceof TextView)) continue;
                        final TextView option = (TextView) options.getChildAt(i);
                        final int optionIndex = i;
                        option.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Without a speed listener, the label change, the speed change and
                                // the dismissal are skipped, but the chosen option is still
                                // highlighted below.
                                if (speedChangeListener != null) {
                                    //设置文字
                                    playSpeedView.setText("倍速" + option.getText());
                                    //切倍速
                                    String speedText = option.getText().toString();
                                    // The speed is the text before the first x, so an option
                                    // reading 1.5x gives 1.5f.
                                    speedText = speedText.substring(0, speedText.indexOf("x"));
                                    float speed = Float.parseFloat(speedText);
                                    speedChangeListener.onSpeedChanged(speed);
                                    //popupWindow dismiss
                                    speedPopup.dismiss();
                                }
                                //设置文字颜色
                                for (int j = 0; j < options.getChildCount(); j++) {
                                    if (!(options.getChildAt(j) instanceof TextView)) continue;
                                    ((TextView) options.getChildAt(j)).setTextColor(optionIndex == j ? 0xFF00B9FF : 0xFFFFFFFF);
                                }
                            }
                        });
                    }
                } else {
                    // Highlights the option whose text matches the button label after its
                    // two-character prefix, the one added when an option is picked.
                    LinearLayout options = (LinearLayout) speedPopup.getContentView().findViewById(R.id.ll_options);
                    String selectedText=playSpeedView.getText().toString().substring(2);
                    for (int i = 0; i < options.getChildCount(); i++) {
                        if (!(options.getChildAt(i) instanceof TextView)) continue;
                        TextView option = (TextView) options.getChildAt(i);
                        option.setTextColor(TextUtils.equals(selectedText,option.getText().toString()) ? 0xFF00B9FF : 0xFFFFFFFF);
                    }
                }
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                speedPopup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                LinearLayout content = (LinearLayout) speedPopup.getContentView().findViewById(R.id.ll_options);
                int orientation = getResources().getConfiguration().orientation;
                ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
                int leftMargin;
                int xOffset;
                // Portrait and landscape get different list sizes, left margins for each option
                // and horizontal shifts, all converted from dp.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    layoutParams.height = Utils.dp2px(getContext(), 125f);
                    layoutParams.width = Utils.dp2px(getContext(), 55f);
                    leftMargin = Utils.dp2px(getContext(), 10f);
                    xOffset = Utils.dp2px(getContext(), 3f);
                } else {
                    content.getLayoutParams().height = Utils.dp2px(getContext(), 210f);
                    layoutParams.width = Utils.dp2px(getContext(), 78f);
                    leftMargin = Utils.dp2px(getContext(), 22f);
                    xOffset = Utils.dp2px(getContext(), 12f);
                }

                // Every child of the list is cast to MarginLayoutParams and gets the new left
                // margin; its other margins are kept.
                for (int j = 0; j < content.getChildCount(); j++) {
                    ViewGroup.MarginLayoutParams childParams = (ViewGroup.MarginLayoutParams) content.getChildAt(j).getLayoutParams();
                    childParams.setMargins(leftMargin, childParams.topMargin, childParams.rightMargin, childParams.bottomMargin);
                }
                //向上偏移
                speedPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - xOffset, location[1] - layoutParams.height - Utils.dp2px(getContext(), 10f));
            }
        });
    }

    /**
     * Keeps the flag and the lock icon in step; show calls this with false, so any show unlocks.
     */
    private void setLocked(boolean locked) {
        this.locked = locked;
        lockView.setImageResource(this.locked ? R.drawable.ic_lock : R.drawable.ic_lock_open);
    }

    public void setShowLock(boolean showLock) {
        this.showLock = showLock;
    }

    /**
     * Shows the lock button only in full mode, with the lock enabled and the controller not
     * suppressed, and queues message 3 to hide it and the toolbar 3 seconds later; a repeat call
     * restarts that wait.
     */
    private void showLockButton() {
        if (!fullMode) {
            return;
        }
        if (!showLock) {
            return;
        }
        if (suppressed) {
            return;
        }
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, 3 * 1000);
        lockView.setVisibility(VISIBLE);
    }

    // Permanently hides the control bar and ignores further show and scroll gestures
    public void suppress() {
        suppressed = true;
        controlBar.setVisibility(GONE);
    }

    /**
     * Does nothing: the controller lays itself out from the layout inflated into it instead of
     * attaching to an anchor.
     */
    @Override
    public void setAnchorView(View view) {
    }

    @Override
    public void show() {
        show(3000);
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    /**
     * A timeout of 0 means no auto-hide; otherwise message 1 calls hide after the timeout, so
     * show() hides after 3000 ms if playback is still running.
     */
    @Override
    public void show(int timeout) {
        // The flag is set before the suppressed check, so a suppressed controller reports showing
        // even though nothing is shown.
        showing = true;
        if (suppressed) {
            return;
        }
        setLocked(false);
        syncProgress();

        if (fullMode) {
            toolbar.setVisibility(VISIBLE);
            lockView.setVisibility(showLock ? VISIBLE : GONE);
        }
        controlBar.setVisibility(VISIBLE);
        progressView.setVisibility(GONE);

        // The listener hears true on each show that isn't suppressed and false on each hide that
        // completes, not on refused ones.
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(true);
        }
        updatePlayIcon(isPlaying());
        // Restarting the tick here updates the labels at once.
        handler.removeMessages(2);
        handler.sendEmptyMessage(2);
        handler.removeMessages(1);
        if (timeout != 0) {
            Message msg = handler.obtainMessage(1);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    /**
     * Hiding is refused in two cases. An open speed popup restarts the 3-second timer instead. A
     * paused or missing player keeps the controls up and returns without clearing showing.
     */
    @Override
    public void hide() {
        if (speedPopup != null && speedPopup.isShowing()) {
            show(3000);
            return;
        }
        if (!isPlaying()) {
            return;
        }
        showing = false;

        lockView.setVisibility(GONE);
        toolbar.setVisibility(GONE);
        controlBar.setVisibility(GONE);
        // The slim progress view takes the place of the control bar while the controls are hidden.
        progressView.setVisibility(VISIBLE);
        updatePlayIcon(isPlaying());
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(false);
        }
    }

    /**
     * Formats milliseconds as mm:ss, or h:mm:ss from one hour on: 65000 gives 01:05 and 3725000
     * gives 1:02:05; leftover milliseconds are dropped.
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Returns the position used, or 0 when there is no player or a drag is active, in which case
     * nothing is updated.
     */
    private int syncProgress() {
        int pos = 0;
        if (playerControl != null && !seeking) {
            pos = getCurrentPosition();
            updateProgress(pos, getDuration());
        }
        return pos;
    }

    private void updateProgress(int pos, int totalDuration) {
        if (seekBar != null && progressView != null && playerControl != null) {

            if (totalDuration > 0) {
                // Long arithmetic keeps long positions from overflowing: a 3,000,000 ms position
                // times 1000 exceeds int range. 50000 ms of 200000 ms gives 250. With no known
                // duration the bars are left as they are.
                long fullSeekBarProgress = pos * 1000L / totalDuration;
                seekBar.setProgress((int) fullSeekBarProgress);
                progressView.setProgress((int) fullSeekBarProgress);

            }
            int percent = playerControl.getBufferPercentage();
            // The buffer percentage, 0 to 100, is scaled by 10 to the bar range of 0 to 1000, so
            // 42% becomes 420.
            seekBar.setSecondaryProgress(percent * 10);
        }

        // The time labels are still written when there is no player, and both then read 00:00.
        if (playTimeView != null) {
            playTimeView.setText(formatTime(pos));
        }
        if (durationView != null) {
            durationView.setText(formatTime(totalDuration));
        }
    }

    /**
     * Restarts the throttle count for a new drag.
     */
    private void beginScroll() {
        Log.e("onScroll", "start scroll: " + scrollMode);
        scrollCount = 0;
    }

    private void adjustForScroll(MotionEvent e1, float distance) {
        // Drops the first adjusting event and every eighth after it (counts 0, 8, 16 and so on),
        // thinning the stream of steps.
        if (scrollCount++ % 8 == 0) {
            return;
        }
        // Small moves are ignored: with a scaled touch slop of 24 px the cutoff is 24 / 4 = 6 px,
        // using integer division.
        if (Math.abs(distance) < viewConfig.getScaledTouchSlop() / 4) {
            return;
        }
        if (scrollMode == 1) {
            // A positive distance means the finger moved up, which raises volume on the left half
            // and brightness on the right half.
            if (e1.getX() < getWidth() / 2) {
                adjustVolume(distance > 0);
            } else {
                adjustBrightness(distance > 0);
            }
        } else {
            // Horizontal drags only update the hint and the direction; the seek itself waits for
            // stopScroll.
            showSeekHint(distance < 0);
        }
    }

    private void showSeekHint(boolean forward) {
        fastForward = forward;
        if (!seekTitle.isShown()) {
            seekTitle.setVisibility(VISIBLE);
        }
        seekTitle.setText(forward ? "快进" : "快退");
        int res = forward ? R.drawable.ic_fast_forward : R.drawable.ic_fast_rewind;
        seekTitle.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
    }

    private void adjustVolume(boolean up) {
        // Steps the music stream one unit with flags 0, so no system volume UI appears, then
        // copies the stream's range and level into the bar and picks the muted icon at zero.
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, up ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
        if (!volumeLayout.isShown()) {
            volumeLayout.setVisibility(VISIBLE);
        }
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeBar.setMax(maxVolume);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeBar.setProgress(volume);
        int res = volume <= 0 ? R.drawable.ic_volume_off : R.drawable.ic_volume_up;
        volumeTitle.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
    }

    private void adjustBrightness(boolean up) {
        if (!brightnessLayout.isShown()) {
            brightnessLayout.setVisibility(VISIBLE);
        }
        // A level that is unread (-1) or out of range is reloaded from the system setting. Each
        // step then moves 10 on the 0 to 255 scale, clamped, so 250 stepped up gives 255.
        if (brightnessLevel < 0 || brightnessLevel > 255) {
            brightnessLevel = getSystemBrightness();
        }
        brightnessLevel += (up ? 10 : -10);
        if (brightnessLevel < 0) {
            brightnessLevel = 0;
        }
        if (brightnessLevel > 255) {
            brightnessLevel = 255;
        }
        setScreenBrightness(brightnessLevel);
        brightnessBar.setMax(255);
        brightnessBar.setProgress(brightnessLevel);
        // Picks the icon by thirds of the scale: below 85 low, below 170 medium, else high.
        int res = brightnessLevel < 85 ? R.drawable.ic_brightness_low : (brightnessLevel < 170 ? R.drawable.ic_brightness_medium : R.drawable.ic_brightness_high);
        brightnessTitle.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
    }

    /**
     * Sets this window's brightness, not the system setting, as a fraction from 0 to 1, so 128
     * gives about 0.502. Values below 1 are ignored, so reaching 0 leaves the window at its last
     * level. It works only when the context is an Activity.
     */
    private void setScreenBrightness(int value) {
        if (value < 1) {
            return;
        }
        Context context = getContext();
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            WindowManager.LayoutParams layoutParams =
                    window.getAttributes();
            layoutParams.screenBrightness = value / 255f;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Reads the system brightness setting, on its 0 to 255 scale, and returns 0 if it can't be
     * read.
     */
    private int getSystemBrightness() {
        try {
            return Settings.System.getInt(
                    getContext().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Runs on every finger lift. A horizontal drag now seeks 10 seconds in the last direction set.
     * Then the mode resets and all hint views are hidden.
     */
    private void stopScroll() {
        Log.e("onScroll", "stop scroll: " + scrollMode);
        if (scrollMode == 2) {
            if (fastForward) {
                fastForward();
            } else {
                rewind();
            }
        }
        scrollMode = 0;
        if (volumeLayout.isShown()) {
            volumeLayout.setVisibility(GONE);
        }
        if (brightnessLayout.isShown()) {
            brightnessLayout.setVisibility(GONE);
        }
        if (seekTitle.isShown()) {
            seekTitle.setVisibility(GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The up event is handled before the detector, because SimpleOnGestureListener has no
        // callback for the end of a scroll.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_UP) {
            stopScroll();
        }
        return gestureDetector.onTouchEvent(event);

    }

    public void updatePlayIcon(boolean isPlaying) {
        if (isPlaying) {
            playView.setImageResource(R.drawable.new_pause_video);
        } else {
            playView.setImageResource(R.drawable.new_play_video);
        }
    }

    public void hideThumbnail() {
        if (thumbnailView != null && thumbnailView.isShown()) {
            thumbnailView.setVisibility(GONE);
        }
    }

    /**
     * Pausing also removes the pending hide so the controls stay up; starting needs a player.
     */
    private void togglePlayback() {
        hideThumbnail();
        if (isPlaying()) {
            handler.removeMessages(1);
            pause();
        } else if (playerControl != null){
            play();
        }
        updatePlayIcon(isPlaying());
    }

    private final View.OnClickListener playClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playerControl == null) {
                return;
            }
            togglePlayback();
            show();
        }
    };

    public void setFullScreenViewOnClickListener(OnClickListener listener) {
        fullScreenView.setOnClickListener(listener);
    }

    /**
     * Passes the state on to the play button and seek bar, which are null before inflation.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (playView != null) {
            playView.setEnabled(enabled);
        }
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    public void setFullScreenViewVisibility(int visibility) {
        fullScreenView.setVisibility(visibility);
    }

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    public boolean isPlaying() {
        return playerControl != null && playerControl.isPlaying();
    }

    public void play() {
        if(playerControl!=null){
            playerControl.start();
        }
    }

    public void pause() {
        if(playerControl!=null){
            playerControl.pause();
        }
    }

    public int getCurrentPosition() {
        if (playerControl != null) {
            return playerControl.getCurrentPosition();
        } else {
            return 0;
        }
    }

    public int getDuration() {
        if (playerControl != null) {
            return playerControl.getDuration();
        } else {
            return 0;
        }
    }

    public void seekTo(int i) {
        if(playerControl!=null){
            playerControl.seekTo(i);
        }
    }

    public void rewind(){
        // Clamped at 0, so rewinding from 5000 ms goes to 0.
        seekTo(Math.max(getCurrentPosition()-FAST_SEEK_TIME,0));
    }

    public void fastForward() {
        // Clamped at the duration so a swipe near the end doesn't pass it; with no player both
        // values are 0.
        seekTo(Math.min(getCurrentPosition()+FAST_SEEK_TIME,getDuration()));
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl controller) {
        playerControl = controller;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    public void setThumbnail(String url) {
        thumbnailView.setVisibility(VISIBLE);
        // The load is tied to the activity from setActivity, which must be set first; the
        // placeholder shows while loading, and the memory cache is skipped.
        Glide.with(activity)
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.default_video_thumbnail)
                        .skipMemoryCache(true))
                .into(thumbnailView);
    }

    public void setNavigationOnClickListener(OnClickListener listener) {
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(listener);
        }
    }

    public void setBufferTextVisible(boolean visible) {
        bufferText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setProgressData(boolean[] data) {
        // Swaps in a different progress drawable and hands the same array to the seek bar and the
        // slim progress view.
        Drawable drawable = getResources().getDrawable(R.drawable.player_seekbar_watched_bg);
        seekBar.setProgressDrawable(drawable);
        seekBar.setProgressData(data);
        progressView.setProgressData(data);
    }

    interface SpeedChangeListener {
        void onSpeedChanged(float speed);
    }

    /**
     * Read by the speed option listeners; with none set, picking an option only changes the
     * highlighting.
     */
    private SpeedChangeListener speedChangeListener;

    public void setOnChangePlaySpeedCallBack(SpeedChangeListener callback) {
        speedChangeListener = callback;
    }

    public interface ScreenCaptureListener {
        void onScreenCapture();
    }

    public void setOnScreenCaptureCallBack(ScreenCaptureListener callback) {
        screenCaptureListener = callback;
        // Registering a listener also reveals the capture button and moves the lock button to the
        // right edge of its parent.
        screenCaptureView.setVisibility(VISIBLE);
        ((RelativeLayout.LayoutParams) lockView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }
}
