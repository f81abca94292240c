/*
 * Plays one video URI on a TextureView through an AndroidMediaPlayer wrapper, with the fragment
 * arguments deciding muting, autoplay, the start position, overlays and extra UI. onCreate reads
 * the arguments, creates the player and registers a connectivity receiver. onViewCreated binds the
 * views and installs the surface listener. Once the texture is available, the data source is set
 * and prepareAsync runs, but only when canPlayNow allows it. playerListener.onPrepared then
 * attaches mediaPlayerControl to the controller and starts playback. The fields seekPosition,
 * playWhenPaused, paused and surfaceDestroyed carry the position and play state across
 * pause/resume and across surface rebuilds. The fragment also places a logo asset, shows heart
 * icons with a guide, and can save local files to the Movies folder.
 */
package com.google.android.exoplayer.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.util.FileUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.NetworkUtil;
import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.util.Utils;
import com.jalrorix.videocache.ProxyCacheProvider;
import com.jalrorix.videocache.ProxyCacheServer;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The fields autoPlay, uri, title, thumbnail, enabled, listener, playbackListener,
 * navigationClickListener and fullScreenClickListener are not declared here, so they come from
 * AbsPlayerFragment.
 */
public class MediaPlayerFragment extends AbsPlayerFragment {
    private static final String TAG = "MediaPlayerFragment";

    private RelativeLayout heartLayout;
    private ImageView heartImageOne, heartImageTwo, heartImageThree;

    private boolean logoAdded;
    private boolean pbVideo;    //固定16:9比例且不显示全屏按钮
    private boolean fullScreen; //是否需要全屏显示
    private boolean showLoading;
    private MediaController mediaController;
    private AspectRatioFrameLayout aspectRatioLayout;
    private View retryLayout;
    private View noWifiHint;
    private View muteView;
    private TextView videoInfoView;
    private ImageView loadingView;
    private VideoView logoVideo;
    private TextureView textureView;
    private Surface sur;
    private View anchorView;
    private ProxyCacheServer proxyCache;
    private AndroidMediaPlayer player;
    private boolean mutePlay;
    /**
     * Position in milliseconds. onCreate sets it from the seekTime argument in seconds, so
     * seekTime 12 gives 12000. It is refreshed on pause and on surface loss, and restored by
     * startVideoPlayback, onResume and the rendering-start handler.
     */
    private int seekPosition;
    /**
     * Duration in seconds taken from the arguments and used only for the hint text;
     * updateVideoInfo multiplies it by 1000. Player-reported duration comes from
     * player.getDuration instead.
     */
    private int duration;
    /**
     * Last percent from onBufferingUpdate. At 100 the connectivity receiver lets playback go on
     * after WIFI is lost.
     */
    private int bufferPercent;
    /**
     * -1, the default in onCreate, hides the heart row. Values 0 to 3 select that many hearts.
     */
    private int heartNum;
    private long size;
    private boolean playWhenPaused;
    /**
     * True from onPause until onResume. It stops startVideoPlayback and startPlayback from
     * starting playback while the fragment is in the background.
     */
    private boolean paused;
    /**
     * Set when the texture is destroyed. onSurfaceTextureAvailable reads it to restore autoPlay,
     * and the VIDEO_RENDERING_START handler reads it and then clears it.
     */
    private boolean surfaceDestroyed;
    /**
     * Count of times the heart guide has been shown, loaded from and saved to the "guide"
     * preferences.
     */
    private int heartGuide;
    private TextView saveView;
    private boolean canSave;
    private boolean isTest;
    private boolean showLock;
    private String assetsUrl;
    /**
     * Parsed from the "logo" JSON; 0 when no assets were given, and then onVideoSizeChanged never
     * adds a logo.
     */
    private int assetsType;
    /**
     * pointX..pointHeight are fractions of the anchor view's size. For example, pointX 0.8 on a
     * 1000 px wide view gives an 800 px left margin.
     */
    private float pointX;
    private float pointY;
    private float pointWidth;
    private float pointHeight;
    private MediaController.ScreenCaptureListener screenCaptureListener;

    /**
     * Carries the what/extra codes from playerListener.onError to playbackListener.onError.
     */
    public class PlayException extends Exception {
        public int what, extra;

        public PlayException(int what, int extra) {
            this.what = what;
            this.extra = extra;
        }
    }

    /**
     * Reacts to every connectivity change. Playback starts or resumes when canPlayNow holds;
     * otherwise it pauses behind the hint unless the stream is already fully buffered. The null
     * check covers broadcasts that arrive after releasePlayer.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (player == null)
                    return;
                if (canPlayNow(context, uri)) { //WIFI已打开，或uri为本地文件
                    startPlayback();
                } else if (bufferPercent < 100) {
                    showNoWifiHint(true);
                    setPlayWhenReady(false);
                }
            }
        }
    };

    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Logger.d(TAG, "onSurfaceTextureAvailable");
            // A new Surface is made for each new SurfaceTexture, since the destroy callback
            // releases the old one.
            sur = new Surface(surface);
            retryLayout.setVisibility(View.GONE);
            // After a destroy the player was stopped and reset, so the data source has to be set
            // again before the surface is attached and prepareAsync runs.
            prepareSource();
            player.setSurface(sur);
            if (surfaceDestroyed) { //播放过程中surface重建
                Logger.d(TAG, "surface销毁重建，autoPlay=" + playWhenPaused);
                // Playback resumes after the rebuild only if it was playing at the last onPause,
                // because startVideoPlayback starts the player only when autoPlay or mutePlay is
                // set.
                autoPlay = playWhenPaused;
            }
            // Without WIFI the player is left with its source set but unprepared. The hint's
            // continue button then calls startPlayback, which prepares it from STATE_INITIALIZED.
            if (canPlayNow(getActivity(), uri)) {
                if (mutePlay) {
                    muteView.setVisibility(View.VISIBLE);
                    muteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            unmute();
                            if (playbackListener != null)
                                playbackListener.onUnmuteRequested();
                        }
                    });
                    // Playback starts silent. unmute restores volume 1 and hides the mute badge.
                    player.setVolume(0, 0);
                }
                // The buffering text stays up until onPrepared hides it.
                mediaController.setBufferTextVisible(true);
                player.prepareAsync();
            } else {
                if (!TextUtils.isEmpty(thumbnail))
                    mediaController.setThumbnail(thumbnail);
                showNoWifiHint(true);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Logger.d(TAG, "onSurfaceTextureSizeChanged");
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            Logger.d(TAG, "onSurfaceTextureDestroyed");
            surfaceDestroyed = true;
            if (player != null) {
                // A position of 0 means playback has not started, so the earlier seekPosition
                // (from the arguments or onPause) is kept.
                int pos = player.getCurrentPosition();
                if (pos != 0)
                    seekPosition = pos;
                player.setSurface(null);
                // stop followed by reset returns the player to a state where
                // onSurfaceTextureAvailable can set the source and prepare again.
                player.stop();
                player.reset();
            }
            // a new texture and surface come when the view is shown again
            sur.release();
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * Used by the hint's continue button and by the connectivity receiver. A paused player resumes
     * only while the fragment is in the foreground. An initialized or stopped player is prepared,
     * and onPrepared continues from there. In any other state, only the hint and the thumbnail are
     * hidden.
     */
    private void startPlayback() {
        showNoWifiHint(false);
        mediaController.hideThumbnail();
        if (player.getState() == AndroidMediaPlayer.State.STATE_PAUSED &&
                !paused) {   //播放器处于暂停状态,且Activity处于前台
            setPlayWhenReady(true);
        } else if (player.getState() == AndroidMediaPlayer.State.STATE_INITIALIZED ||
                player.getState() == AndroidMediaPlayer.State.STATE_STOPPED) {  //未开始播放状态
            mediaController.setBufferTextVisible(true);
            player.prepareAsync();
        }
    }

    private void showNoWifiHint(boolean show) {
        if (show) {
            noWifiHint.setVisibility(View.VISIBLE);
            // The info text is rebuilt each time the hint is shown.
            updateVideoInfo();
        } else {
            noWifiHint.setVisibility(View.GONE);
        }
    }

    /**
     * Joins a size part and a duration part, with " | " only when both are present. For example,
     * size > 0 and duration 90 add the formatted size, the separator, and formatDuration(90000).
     * With neither part the view becomes INVISIBLE, so it keeps its layout space.
     */
    private void updateVideoInfo() {
        StringBuilder builder = new StringBuilder();
        if (size > 0) {
            builder.append("视频流量 约");
            builder.append(MediaInfoFormatter.formatSize(size));
        }
        if (duration > 0) {
            if (size > 0)
                builder.append(" | ");
            builder.append("视频时长 ");
            builder.append(MediaInfoFormatter.formatDuration(duration * 1000));
        }
        if (builder.length() > 0) {
            videoInfoView.setText(builder.toString());
            videoInfoView.setVisibility(View.VISIBLE);
        } else {
            videoInfoView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True on a "WIFI" network, for a local file, or when no network is available. So for a
     * non-local uri, only a connected network of another type holds playback back.
     */
    private static boolean canPlayNow(Context context, Uri uri) {
        String type = MediaInfoFormatter.getNetworkType(context);
        return "WIFI".equals(type) || Util.isLocalFileUri(uri) || !NetworkUtil.isNetworkAvailable(context);
    }

    /**
     * Chains to the longer overloads with mutePlay false, showLock true and an empty assets
     * string. onCreate skips parsing an empty assets string.
     */
    public static MediaPlayerFragment newInstance(boolean autoPlay, int seekTime, int duration,
                                                  long size, String title, String uri, String thumbnail,
                                                  boolean canSave, int heartNum, String reportUrl) {
        return newInstance(false, autoPlay, seekTime, duration, size, title, uri, thumbnail, canSave, heartNum, reportUrl, true);
    }

    public static MediaPlayerFragment newInstance(boolean mutePlay, boolean autoPlay, int seekTime, int duration,
                                                  long size, String title, String uri, String thumbnail,
                                                  boolean canSave, int heartNum, String reportUrl, boolean showLock) {
        return newInstance(mutePlay, autoPlay, seekTime, duration, size, title, uri, thumbnail, canSave, heartNum, reportUrl, showLock, "");
    }

    /**
     * Every key written here is read back in onCreate. thumbnail is stored only when non-empty, so
     * it reads back as null otherwise. "logo" holds the assets JSON.
     */
    public static MediaPlayerFragment newInstance(boolean mutePlay, boolean autoPlay, int seekTime, int duration,
                                                  long size, String title, String uri, String thumbnail,
                                                  boolean canSave, int heartNum, String reportUrl, boolean showLock,
                                                  String assets) {
        MediaPlayerFragment fragment = new MediaPlayerFragment();
        Bundle args = new Bundle();
        args.putBoolean("mute_play", mutePlay);
        args.putBoolean("autoPlay", autoPlay);
        args.putInt("seekTime", seekTime);
        args.putString("title", title);
        args.putString("uri", uri);
        if (!TextUtils.isEmpty(thumbnail))
            args.putString("thumbnail", thumbnail);
        args.putInt("duration", duration);
        args.putLong("size", size);
        args.putBoolean("canSave", canSave);
        args.putInt("heartNum", heartNum);
        args.putString("notifyUrl", reportUrl);
        args.putBoolean("showLock", showLock);
        args.putString("logo", assets);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Minimal arguments: autoplay with the pbVideo layout. Every other key falls back to the
     * defaults in onCreate, so heartNum becomes -1 and the hearts stay hidden.
     */
    public static MediaPlayerFragment newInstance(String uri, boolean pbVideo) {
        MediaPlayerFragment fragment = new MediaPlayerFragment();
        Bundle args = new Bundle();
        args.putBoolean("autoPlay", true);
        args.putString("uri", uri);
        args.putBoolean("pbVideo", pbVideo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setControlsVisibility(int visibility) {
        // Affects only the full-screen button. The null check covers calls made before
        // onViewCreated.
        if (mediaController != null)
            mediaController.setFullScreenViewVisibility(visibility);
    }

    /**
     * Delegates to the player, which is null after onDestroy.
     */
    public long getDuration() {
        return player.getDuration();
    }

    /**
     * Keeps the controller's play icon in step with the player. Does nothing once the player has
     * been released.
     */
    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (player != null) {
            if (playWhenReady) {
                player.start();
                mediaController.updatePlayIcon(true);
            } else {
                player.pause();
                mediaController.updatePlayIcon(false);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments written by one of the newInstance methods.
        Bundle args = getArguments();
        autoPlay = args.getBoolean("autoPlay");
        mutePlay = args.getBoolean("mute_play");
        title = args.getString("title");
        uri = Uri.parse(args.getString("uri"));
        thumbnail = args.getString("thumbnail");
        // The seekTime argument is in seconds and is stored as milliseconds.
        seekPosition = args.getInt("seekTime", 0) * 1000;
        duration = args.getInt("duration", 0);
        heartNum = args.getInt("heartNum", -1);
        size = args.getLong("size", 0);
        canSave = args.getBoolean("canSave");
        isTest = args.getBoolean("isTest");
        showLock = args.getBoolean("showLock");
        pbVideo = args.getBoolean("pbVideo", false);
        fullScreen = args.getBoolean("fullScreen", false);
        showLoading = args.getBoolean("showLoading", false);
        // The assets JSON must carry assets_type, assets_url and a point object with x, y, width
        // and height. Each key is read unconditionally.
        String assets = args.getString("logo");
        if (!TextUtils.isEmpty(assets)) {
            JsonObject jsonObject = new JsonParser().parse(assets).getAsJsonObject();
            assetsType = jsonObject.get("assets_type").getAsInt();
            assetsUrl = jsonObject.get("assets_url").getAsString();
            JsonObject point = jsonObject.get("point").getAsJsonObject();
            pointX = point.get("x").getAsFloat();
            pointY = point.get("y").getAsFloat();
            pointWidth = point.get("width").getAsFloat();
            pointHeight = point.get("height").getAsFloat();
        }
        // The player is created once here and released only in onDestroy, so it outlives view and
        // surface recreation.
        player = new AndroidMediaPlayer(AudioManager.STREAM_MUSIC, playerListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered here and unregistered in onDestroy, so the receiver's lifetime matches the
        // fragment's.
        getContext().registerReceiver(connectivityReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Logger.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        aspectRatioLayout = view.findViewById(R.id.surface_layout);
        // pbVideo fixes the ratio at 16:9, and onVideoSizeChanged then leaves it alone.
        if (pbVideo)
            aspectRatioLayout.setAspectRatio(16F / 9);
        textureView = view.findViewById(R.id.texture_view);
        muteView = view.findViewById(R.id.ic_mute);
        mediaController = view.findViewById(R.id.media_controller);
        if (screenCaptureListener != null) {
            mediaController.setOnScreenCaptureCallBack(screenCaptureListener);
        }
        retryLayout = view.findViewById(R.id.retry_layout);
        noWifiHint = view.findViewById(R.id.fl_noWiFi_hint);
        videoInfoView = view.findViewById(R.id.tv_video_info);
        loadingView = view.findViewById(R.id.iv_loading);

        //心跳
        heartLayout = view.findViewById(R.id.heart_layout);
        heartImageOne = view.findViewById(R.id.heart_img_one);
        heartImageTwo = view.findViewById(R.id.heart_img_two);
        heartImageThree = view.findViewById(R.id.heart_img_three);
        // -1 is the sentinel for no hearts. Any other value shows the row, sets the icons and may
        // show the guide.
        if (-1 == heartNum) {
            heartLayout.setVisibility(View.GONE);
        } else {
            heartLayout.setVisibility(View.VISIBLE);
            //设置心跳数量
            setHeartCount(heartNum);
            //显示引导页
            showHeartGuide(view);
        }


        // The continue button in the hint lets the user start playback without WIFI.
        view.findViewById(R.id.tv_continue_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlayback();
            }
        });
        view.findViewById(R.id.tv_exit_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        view.findViewById(R.id.connect_kefu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playbackListener != null) {
                    playbackListener.onContactSupport();
                }
            }
        });
        // The listener is told first, then retry prepares the same source again.
        view.findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playbackListener != null) {
                    playbackListener.onRetry();
                }
                retry();
            }
        });
        saveView = view.findViewById(R.id.save);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveToMovies();
            }
        });

        if (isTest) {
            // Test playback suppresses the controller; the fullScreen flag does the same further
            // down.
            mediaController.suppress();
        }
        mediaController.setShowLock(showLock);
        mediaController.setActivity(getActivity());
        mediaController.setNavigationOnClickListener(navigationClickListener);
        mediaController.setFullScreenViewOnClickListener(fullScreenClickListener);
        mediaController.setTitle(title);
        //pbVideo不显示全屏按钮
        if (pbVideo)
            mediaController.setFullScreenViewVisibility(View.GONE);
        // The thumbnail is shown only when playback will wait for the user. Muted or autoplay
        // starts call hideThumbnail in startVideoPlayback.
        if (!mutePlay && !autoPlay && !TextUtils.isEmpty(thumbnail))
            mediaController.setThumbnail(thumbnail);
        mediaController.setVisibilityListener(new MediaController.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                // The save button appears and disappears with the controls, but only when saving
                // is allowed.
                if (canSave) {
                    saveView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
                if (listener != null) {
                    if (visible) {
                        listener.onControlsShown();
                    } else {
                        listener.onControlsHidden();
                    }
                }
            }
        });
        // PlaybackParams exists only from API 23, so the speed callback is installed only on those
        // versions.
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            mediaController.setOnChangePlaySpeedCallBack(new MediaController.SpeedChangeListener() {
                @Override
                public void onSpeedChanged(float speed) {
                    PlaybackParams playbackParams = new PlaybackParams();
                    playbackParams.setSpeed(speed);
                    player.setPlaybackParams(playbackParams);
                }
            });
        }
        if (fullScreen)
            mediaController.suppress();

        if (showLoading) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // The listener is set last, so every view it touches is already bound when it fires.
        textureView.setSurfaceTextureListener(surfaceTextureListener);
        // The root view is kept for the controller's anchor, which is set in onPrepared.
        anchorView = view;
    }

    /**
     * Adds the logo to the anchor's parent, sized and offset by fractions of the anchor's size.
     * For example, a 1080x608 anchor with pointWidth 0.2 and pointX 0.05 gives a 216 px width and
     * a 54 px left margin.
     */
    private void addLogo(View anchorView) {
        Logger.d(TAG, "addLogo");
        Activity activity = getActivity();
        if (activity == null)
            return;
        ViewGroup vg = (ViewGroup) anchorView.getParent();
        // Existing comment: type 1 is a video, 2 an image; any other type adds nothing.
        if (assetsType == 1) { //assets_type: 1视频, 2图片

            final int width = (int) (anchorView.getWidth() * pointWidth);
            final int height = (int) (anchorView.getHeight() * pointHeight);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            lp.leftMargin = (int) (anchorView.getWidth() * pointX);
            lp.topMargin = (int) (anchorView.getHeight() * pointY);
            logoVideo = new VideoView(activity);
            vg.addView(logoVideo, lp);
            logoVideo.setVideoURI(Uri.parse(assetsUrl));
            logoVideo.start();
            // The listener starts playback again once the video is prepared and turns on looping,
            // so the logo video keeps repeating.
            logoVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    mp.setLooping(true);
                }
            });
        } else if (assetsType == 2) {
            // The first load only measures the image. Its height follows the image's aspect ratio
            // at the fractional width: a 200x100 image at a 216 px width gets 108 px. The
            // ImageView is then filled by a second load.
            Glide.with(activity).load(assetsUrl).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    int drawableWidth = resource.getIntrinsicWidth();  //获取图片的宽
                    int drawableHeight = resource.getIntrinsicHeight(); //获取图片的高

                    //宽度按比例
                    final int width = (int) (anchorView.getWidth() * pointWidth);
                    final int height = (int) ((float) drawableHeight / drawableWidth * width);

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
                    lp.leftMargin = (int) (anchorView.getWidth() * pointX);
                    lp.topMargin = (int) (anchorView.getHeight() * pointY);
                    ImageView iv = new ImageView(activity);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    vg.addView(iv, lp);
                    Glide.with(activity).load(assetsUrl).into(iv);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is set whatever the playback state, so nothing starts playback in the
        // background.
        paused = true;  //不管视频播放状态是暂停还是播放中，只要Activity暂停就把它设为true
        // Only a started player is paused and marked for resuming. Any other state clears
        // playWhenPaused, so onResume leaves it alone.
        if (player.getState() == AndroidMediaPlayer.State.STATE_STARTED) {
            int pos = player.getCurrentPosition();
            if (pos != 0) {
                seekPosition = pos; //这里记录pos用于retry
            }
            player.pause();
            playWhenPaused = true;
        } else {
            playWhenPaused = false;
        }
        Logger.d(TAG, "onPause, isPlayWhenPause==" + playWhenPaused);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");
        paused = false;
        // Resumes only a player that was playing at onPause, seeking back to the position saved
        // there.
        if (player.getState() == AndroidMediaPlayer.State.STATE_PAUSED && //播放器处于暂停状态
                playWhenPaused) {
            Logger.d(TAG, "暂停状态，isPlayWhenPause==true，继续播放");
            player.seekTo(seekPosition);
            setPlayWhenReady(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player, unregisters the receiver from onCreate and stops any logo video.
        releasePlayer();
        getContext().unregisterReceiver(connectivityReceiver);
        if (logoVideo != null)
            logoVideo.stopPlayback();
    }

    /**
     * Prepares the same source again. This expects the player to have been reset, as onError and
     * mediaPlayerControl.start do. onPrepared then seeks to seekPosition.
     */
    private void retry() {
        Logger.d(TAG, "retry");
        retryLayout.setVisibility(View.GONE);
        mediaController.hide();
        prepareSource();
        mediaController.setBufferTextVisible(true);
        player.prepareAsync();
    }

    private void prepareSource() {
        // Local files and test playback use the uri directly. Other uris play through the proxy
        // URL, and proxyCache is kept so onError can find the cache file.
        if (Util.isLocalFileUri(uri) || isTest) {
            player.setDataSource(uri.toString());
        } else {
            proxyCache = ProxyCacheProvider.getProxy(getActivity());
            String proxyUrl = proxyCache.getProxyUrl(uri.toString());
            player.setDataSource(proxyUrl);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.setSurface(null);
            player.release();
            // Nulling the field makes the null checks in the receiver and in mediaPlayerControl
            // treat the player as gone.
            player = null;
        }
    }

    public void unmute() {
        mutePlay = false;
        muteView.setVisibility(View.GONE);
        // Restores full volume after a mute start.
        player.setVolume(1, 1);
    }

    /**
     * Runs from onPrepared. When preparing finishes while the fragment is paused, it returns
     * before seeking or starting.
     */
    private void startVideoPlayback() {
        Logger.v(TAG, "startVideoPlayback");
        if (paused) {
            return;
        }
        // Seeks before starting. A seekPosition of 0 starts from the beginning.
        if (seekPosition > 0)
            player.seekTo(seekPosition);
        // Without autoplay or mute, only the controls are shown; the user starts playback through
        // mediaPlayerControl.start.
        if (!autoPlay && !mutePlay) {
            mediaController.show();
        } else {
            Logger.v(TAG, "start");
            player.start();
            if (pbVideo) {
                mediaController.show(5000);
            } else {
                mediaController.hide();
            }
            mediaController.hideThumbnail();
        }
    }

    private void saveToMovies() {
        // Copies the local file at the uri path into the public Movies folder as its name plus
        // ".mp4". For example, a path ending in abc gives abc.mp4. The work runs on the io
        // scheduler and the result toast on the main thread.
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                File srcFile = new File(uri.getPath());
                String outputFile = srcFile.getName() + ".mp4";
                File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                // If the folder is missing and cannot be made, the result is false, which shows
                // the failure toast.
                if (!outDir.exists())
                    if (!outDir.mkdirs())
                        return false;
                FileUtil.copyFile(srcFile, outDir, outputFile);
                // The scan broadcast makes the media store pick up the new file.
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + outDir.getAbsolutePath() + File.separator + outputFile)));
                return true;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.observers.DisposableObserver<Boolean>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.toast(getActivity(), "保存失败");
                    }

                    @Override
                    public void onNext(Boolean success) {
                        Utils.toast(getActivity(), success ? "保存成功" : "保存失败");
                    }
                });
    }

    private AndroidMediaPlayer.PlayerListener playerListener = new AndroidMediaPlayer.PlayerListener() {
        @Override
        public void onPrepared() {
            Logger.d(TAG, "onPrepared");
            // enabled is set true on prepare and false on error.
            enabled = true;
            // The controller gets its control interface only after preparing, so it never drives
            // an unprepared player.
            mediaController.setMediaPlayer(mediaPlayerControl);
            mediaController.setAnchorView(anchorView);
            mediaController.setBufferTextVisible(false);
            loadingView.setVisibility(View.GONE);
            startVideoPlayback();
            if (playbackListener != null)
                playbackListener.onPositionReady(getDuration());
        }

        @Override
        public void onSeekComplete() {
            Logger.d(TAG, "onSeekComplete");
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            Logger.d(TAG, "onVideoSizeChanged(" + width + "x" + height + ") ");
            if (!fullScreen && !pbVideo)
                aspectRatioLayout.setAspectRatio(height == 0 ? 1 : (width * 1f / height));
            // logoAdded makes the logo go in once. The post moves addLogo to a later UI-thread
            // turn instead of running it inside this callback.
            if (assetsType > 0 && !logoAdded) {
                logoAdded = true;
                textureView.post(new Runnable() {
                    @Override
                    public void run() {
                        addLogo(textureView);
                    }
                });
            }
        }

        @Override
        public void onCompletion() {
            Logger.w(TAG, "onCompletion");
            // onEnded fires only for non-looping playback. The icon update, the controller show
            // and onFinished happen either way.
            if (!player.isLooping() && playbackListener != null)
                playbackListener.onEnded();
            mediaController.updatePlayIcon(false);
            mediaController.show(0);
            if (listener != null)
                listener.onFinished();
        }

        @Override
        public void onBufferingUpdate(int percent) {
            Logger.d(TAG, "onBufferingUpdate:" + percent);
            bufferPercent = percent;
        }

        @Override
        public void onError(int what, int extra) {
            Logger.e(TAG, "onError: " + what + ", " + extra);
            enabled = false;
            // For network sources the proxy's cache file is deleted, so a retry fetches the data
            // again instead of reading the same cached bytes.
            if (proxyCache != null && !Util.isLocalFileUri(uri)) {
                File f = proxyCache.getCacheFile(uri.toString());
                if (f.exists()) {
                    Logger.e("delete cache file: " + f);
                    f.delete();
                }
            }
            if (playbackListener != null)
                playbackListener.onError(new PlayException(what, extra));
            // The reset leaves the player ready for retry to set the source again. The retry
            // layout gives the user that option.
            player.reset();
            mediaController.hide();
            retryLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onInfo(int what, int extra) {
            Logger.w(TAG, "onInfo: " + what + ", " + extra);
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    mediaController.setBufferTextVisible(true);
                    if (playbackListener != null)
                        playbackListener.onBufferingChanged(true);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    mediaController.setBufferTextVisible(false);
                    if (playbackListener != null)
                        playbackListener.onBufferingChanged(false);
                    break;
                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    //surface重建后恢复到原进度并保持暂停
                    if (surfaceDestroyed) {
                        player.seekTo(seekPosition);
                        setPlayWhenReady(true);
                        setPlayWhenReady(false);
                        surfaceDestroyed = false;
                    }
                    break;
            }
        }
    };

    /**
     * The control interface handed to the controller in onPrepared. Each call maps to the player
     * or to this fragment's state.
     */
    private android.widget.MediaController.MediaPlayerControl mediaPlayerControl = new android.widget.MediaController.MediaPlayerControl() {

        @Override
        public void start() {
            // A completed player is reset and prepared from position 0 with autoPlay set, so
            // onPrepared starts it immediately.
            if (player.getState() == AndroidMediaPlayer.State.STATE_COMPLETED) {
                Logger.d(TAG, "播放完成，从头开始初始化");
                seekPosition = 0;
                player.reset();
                autoPlay = true;
                retry();
            } else {
                setPlayWhenReady(true);
            }
            if (playbackListener != null)
                playbackListener.onPlayingChanged(true);
            if (listener != null)
                listener.onStarted();
        }

        @Override
        public void pause() {
            setPlayWhenReady(false);
            if (playbackListener != null)
                playbackListener.onPlayingChanged(false);
            if (listener != null)
                listener.onPaused();
        }

        @Override
        public int getDuration() {
            if (player != null)
                return player.getDuration();
            return 0;
        }

        @Override
        public int getCurrentPosition() {
            if (player != null) {
                // After completion the position is reported as the duration, so the progress stays
                // at the end.
                if (player.getState() == AndroidMediaPlayer.State.STATE_COMPLETED) {
                    return player.getDuration();
                }
                return player.getCurrentPosition();
            }
            return 0;
        }

        @Override
        public void seekTo(int pos) {
            if (player != null)
                player.seekTo(pos);
        }

        @Override
        public boolean isPlaying() {
            if (player != null)
                return player.isPlaying();
            return false;
        }

        @Override
        public int getBufferPercentage() {
            // Reports the value from onBufferingUpdate rather than asking the player.
            return bufferPercent;
        }

        @Override
        public boolean canPause() {
            if (player != null) {
                // Pausing is offered only in the started, paused and completed states.
                return player.getState() == AndroidMediaPlayer.State.STATE_STARTED ||
                        player.getState() == AndroidMediaPlayer.State.STATE_PAUSED ||
                        player.getState() == AndroidMediaPlayer.State.STATE_COMPLETED;
            }
            return false;
        }

        @Override
        public boolean canSeekBackward() {
            // Live streams allow no seeking in either direction.
            return player != null && !player.isLiveStream();
        }

        @Override
        public boolean canSeekForward() {
            return player != null && !player.isLiveStream();
        }

        @Override
        public int getAudioSessionId() {
            return 0;
        }
    };

    /**
     * 设置心跳数量
     *
     * @param count 心跳数量
     */
    public void setHeartCount(int count) {
        // Each count selects that many hearts from the left; 2, for example, selects the first
        // two. A count outside 0 to 3 leaves the icons unchanged.
        switch (count) {
            case 0:
                heartImageOne.setBackgroundResource(R.drawable.ic_heart_normal);
                heartImageTwo.setBackgroundResource(R.drawable.ic_heart_normal);
                heartImageThree.setBackgroundResource(R.drawable.ic_heart_normal);
                break;
            case 1:
                heartImageOne.setBackgroundResource(R.drawable.ic_heart_selected);
                heartImageTwo.setBackgroundResource(R.drawable.ic_heart_normal);
                heartImageThree.setBackgroundResource(R.drawable.ic_heart_normal);
                break;
            case 2:
                heartImageOne.setBackgroundResource(R.drawable.ic_heart_selected);
                heartImageTwo.setBackgroundResource(R.drawable.ic_heart_selected);
                heartImageThree.setBackgroundResource(R.drawable.ic_heart_normal);
                break;
            case 3:
                heartImageOne.setBackgroundResource(R.drawable.ic_heart_selected);
                heartImageTwo.setBackgroundResource(R.drawable.ic_heart_selected);
                heartImageThree.setBackgroundResource(R.drawable.ic_heart_selected);
                break;
        }
    }

    private void showHeartGuide(View view) {
        // Stored counts 0, 1 and 2 show the guide, so it appears at most three times.
        heartGuide = PreferenceUtil.get(getActivity()).getSP("guide").getInt("heart_guide", 0);
        if (heartGuide > 2) //显示三次后不再显示
            return;

        final TextView guideView = view.findViewById(R.id.tv_guide);
        // The guide appears 3 seconds after the view is set up and hides 3 seconds later. The
        // count is saved only when it hides, so a guide that never hides is not counted.
        guideView.postDelayed(new Runnable() {
            @Override
            public void run() {
                guideView.setVisibility(View.VISIBLE);
                animateHeart(guideView);
                //3秒后隐藏提示框
                Observable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        guideView.setVisibility(View.GONE);
                        heartGuide += 1;
                        //保存显示次数
                        PreferenceUtil.get(getActivity()).getSP("guide").edit()
                                .putInt("heart_guide", heartGuide)
                                .apply();
                    }
                });
            }
        }, 3 * 1000);
    }

    /**
     * 心型放大又缩小的动画
     *
     * @param target 动画view
     */
    private void animateHeart(final View target) {
        //创建值变化器
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 1.05f, 1);
        //添加监听器
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value runs 1 to 1.05 and back, and is applied to both scales.
                float currentValue = (float) animation.getAnimatedValue();
                target.setScaleX(currentValue);
                target.setScaleY(currentValue);
            }
        });
        // A repeat count of 2 gives three runs of 1500 ms each, 4.5 seconds in all.
        valueAnimator.setRepeatCount(2);
        valueAnimator.setDuration(1500);
        valueAnimator.start();
    }
}
