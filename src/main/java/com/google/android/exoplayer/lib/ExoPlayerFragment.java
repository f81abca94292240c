/*
 * Hosts an ExoPlayer video view inside a fragment, reading the media URI, start position, size,
 * duration and flags from its arguments in onCreate. initPlayer builds the player and
 * releasePlayer tears it down around the lifecycle callbacks, and releasePlayer stores position,
 * play state and duration so the next player resumes there. Before a source is prepared,
 * checkNetworkAndPlay and the connectivity receiver hold playback on a mobile connection behind a
 * hint; startPlayback then builds an HLS, cached or plain source and prepares it. The
 * Player.EventListener callbacks drive the buffering text, the retry panel and playbackListener,
 * and saveVideo copies the file to the Movies directory on an I/O thread.
 */
package com.google.android.exoplayer.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.jalrorix.util.FileUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.NetworkUtil;
import com.jalrorix.util.Utils;
import com.jalrorix.util.network.NetWorkHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.Callable;

public class ExoPlayerFragment extends AbsPlayerFragment implements Player.EventListener {

    protected PlayerView playerView;
    protected SimpleExoPlayer player;
    protected DefaultBandwidthMeter bandwidthMeter;
    protected Handler handler;
    protected EventLogger eventLogger;
    /**
     * Set by a player error or by replaying after the end and cleared by startPlayback; while set,
     * initPlayer, the receiver and the continue button prepare the source again instead of only
     * resuming, and the retry panel is shown.
     */
    private boolean showRetry;
    private View retryLayout;
    private View controlsRoot;
    private Toolbar toolbar;
    private DataSource.Factory cacheDataSourceFactory;
    private DataSource.Factory dataSourceFactory;
    private DataSource.Factory httpDataSourceFactory;
    /**
     * Static, so every instance shares one SimpleCache over the media_cache directory;
     * buildMediaSource creates it the first time a URI carries cache=true.
     */
    private static Cache cache;
    private boolean isHls;
    private DefaultTrackSelector trackSelector;
    /**
     * Copied from the player in releasePlayer and handed to the controller when the next player is
     * created, so the seek bar has a length before the new source reports one.
     */
    private long duration;
    /**
     * Start position in milliseconds: set from the seekTime argument in seconds, replaced by the
     * current position on release, and reset to 0 when replaying after the end.
     */
    private long seekPosition;
    private boolean canSave;
    private TextView bufferText;
    /**
     * Records that a BUFFERING state was seen, so READY reports onBufferingChanged(false) only
     * after a matching true.
     */
    private boolean buffering;
    private View noWifiHint;
    private TextView retryButton;
    private TextView videoInfoView;
    private int durationSeconds;
    private long fileSize;
    private boolean showLock;
    /**
     * True once startPlayback has prepared the current player, and false again after release; it
     * tells the receiver and the continue button whether resuming is enough or the source still
     * has to be prepared.
     */
    private boolean prepared;

    private BandwidthMeter.EventListener bandwidthListener = new BandwidthMeter.EventListener() {
        @Override
        public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {
            // The rate is in KiB per second: 512000 bytes over 1000 ms gives 512000 * 1000 / (1000
            // * 1024) = 500.
            Logger.d("onBandwidthSample:elapsedMs=" + elapsedMs + ", bytes=" + bytes + ", speed=" + (bytes * 1000f / (elapsedMs * 1024)) + "kb/s");
        }
    };

    /**
     * On a mobile connection, unless Util.isLocalFileUri(uri) holds and while
     * player.getBufferedPercentage() is below 100, this shows the hint and pauses only an already
     * prepared player. On any other connection it hides
     * the hint, resumes if prepared with no retry pending, and otherwise builds and prepares the
     * source.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Broadcasts can arrive between releasePlayer and the next initPlayer, and with no
                // player there is nothing to pause or prepare.
                if (player == null) {
                    return;
                }
                if (NetworkUtil.isMobile(context) && !Util.isLocalFileUri(uri)) {
                    if (player != null && player.getBufferedPercentage() < 100) {
                        showNoWifiHint(true);
                        if (prepared) {
                            setPlayWhenReady(false);
                        }
                    }
                } else {
                    showNoWifiHint(false);
                    if (prepared && !showRetry) {
                        setPlayWhenReady(true);
                    } else {
                        // Reached when no source has been prepared yet or a retry is pending, so
                        // getting off the mobile connection prepares the source from seekPosition.
                        startPlayback();
                    }
                }
            }
        }
    };

    /**
     * Only this method calls updateVideoInfo, so the size and duration text is refreshed each time
     * the hint appears.
     */
    private void showNoWifiHint(boolean enabled) {
        if (enabled) {
            noWifiHint.setVisibility(View.VISIBLE);
            updateVideoInfo();
        } else {
            noWifiHint.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the size and duration arguments, with a bar between them only when both are positive;
     * for example fileSize 0 and durationSeconds 90 gives only the duration part, formatted from
     * 90000 ms. With neither value the view becomes INVISIBLE rather than GONE, so it keeps its
     * space in the layout.
     */
    private void updateVideoInfo() {
        StringBuilder sb = new StringBuilder();
        if (fileSize > 0) {
            sb.append("视频流量 约").append(MediaInfoFormatter.formatSize(fileSize));
        }
        if (durationSeconds > 0) {
            if (fileSize > 0) {
                sb.append(" | ");
            }
            sb.append("视频时长 ").append(MediaInfoFormatter.formatDuration(durationSeconds * 1000));
        }
        if (sb.length() > 0) {
            videoInfoView.setText(sb.toString());
            videoInfoView.setVisibility(View.VISIBLE);
        } else {
            videoInfoView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Has no effect while no player exists, and the value is not kept for the next player, which
     * instead takes its initial state from autoPlay.
     */
    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (player != null) {
            player.setPlayWhenReady(playWhenReady);
        }
    }

    public boolean isControlsVisible() {
        return playerView != null && playerView.isControllerVisible();
    }

    /**
     * Applies the visibility only to the controller's full-screen button.
     */
    @Override
    public void setControlsVisibility(int visibility) {
        if (playerView != null) {
            playerView.getController().setFullScreenViewVisibility(visibility);
        }
    }

    /**
     * Reads every setting from the arguments bundle, so the fragment needs arguments that include
     * a uri string. seekTime arrives in seconds and is converted to milliseconds, for example 75
     * becomes 75000. The connectivity receiver registered here stays registered until onDestroy,
     * across every release and rebuild of the player.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arg = getArguments();
        isHls = arg.getBoolean("isHls");
        autoPlay = arg.getBoolean("autoPlay");
        title = arg.getString("title");
        uri = Uri.parse(arg.getString("uri"));
        thumbnail = arg.getString("thumbnail");
        seekPosition = arg.getInt("seekTime", 0) * 1000;
        durationSeconds = arg.getInt("duration", 0);
        fileSize = arg.getLong("size", 0);
        canSave = arg.getBoolean("canSave");
        showLock = arg.getBoolean("showLock");
        // Bound to the thread running onCreate; the bandwidth meter and the media sources post
        // their events through it.
        handler = new Handler();
        bandwidthMeter = new DefaultBandwidthMeter(handler, bandwidthListener);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(connectivityReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exoplayer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        controlsRoot = view.findViewById(R.id.controls_root);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        retryLayout = view.findViewById(R.id.retry_layout);
        bufferText = (TextView) view.findViewById(R.id.buffer_text);
        noWifiHint = view.findViewById(R.id.fl_noWiFi_hint);
        videoInfoView = (TextView) view.findViewById(R.id.tv_video_info);
        TextView contactSupportButton = (TextView) view.findViewById(R.id.connect_kefu);
        retryButton = (TextView) view.findViewById(R.id.retry_button);
        //继续播放
        view.findViewById(R.id.tv_continue_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNoWifiHint(false);
                setPlayWhenReady(true);
                if (!prepared || showRetry) {
                    startPlayback();
                    retryLayout.setVisibility(View.GONE);
                }
            }
        });
        //退出播放
        view.findViewById(R.id.tv_exit_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        contactSupportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playbackListener != null) {
                    playbackListener.onContactSupport();
                }
            }
        });
        // Notifies the host first, then prepares again from seekPosition; startPlayback clears
        // showRetry and hides the panel.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playbackListener != null) {
                    playbackListener.onRetry();
                }
                startPlayback();
            }
        });
        TextView save = (TextView) view.findViewById(R.id.save);
        if (canSave) {
            save.setVisibility(View.VISIBLE);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveVideo();
                }
            });
        } else {
            save.setVisibility(View.GONE);
        }
        playerView = (PlayerView) view.findViewById(R.id.player_view);
        // The controller's visibility drives the overlay that holds the toolbar and buttons, so
        // they show and hide together.
        playerView.setVisibilityListener(new PlayerView.VisibilityListener() {
            @Override
            public void onVisibilityChange(boolean visible) {
                controlsRoot.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
        playerView.setShowLock(showLock);
        playerView.getController().setFullScreenClickListener(fullScreenClickListener);
        playerView.getController().setPlayPauseClickListener(new PlayControlView.PlayPauseClickListener() {
            @Override
            public void onPlayPauseClick() {
                // After the end, playing again resets the position to 0 and sets showRetry, so
                // whichever path prepares next (here directly, or later through the continue
                // button or the receiver when the hint is up) rebuilds the source from the start.
                if (player.getPlaybackState() == Player.STATE_ENDED) {
                    seekPosition = 0;
                    player.setPlayWhenReady(true);
                    showRetry = true;
                    checkNetworkAndPlay();
                } else if (player.getPlaybackState() != Player.STATE_IDLE){
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                }
                // Reports whatever play state results, including the unchanged one from an idle
                // tap.
                if (playbackListener != null) {
                    playbackListener.onPlayingChanged(player.getPlayWhenReady());
                }
            }
        });
        playerView.requestFocus();
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(navigationClickListener);
        toolbar.setVisibility(View.GONE);
        // Makes the shutter view visible and loads the thumbnail into it, with the default
        // thumbnail as placeholder and the memory cache skipped.
        if (!TextUtils.isEmpty(thumbnail)) {
            playerView.getShutterView().setVisibility(View.VISIBLE);
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.drawable.default_video_thumbnail)
                    .skipMemoryCache(true);
            Glide.with(getActivity().getApplicationContext())
                    .load(thumbnail)
                    .apply(options)
                    .into(playerView.getShutterView());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Setup and release are paired per branch. onStart/onStop are used when Util.SDK_INT > 23,
        // and onResume/onPause otherwise.
        if (Util.SDK_INT > 23) {
            initPlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player == null test also lets newer APIs build a player here if none exists;
        // otherwise initPlayer does real work only on API 23 and below, where onPause released the
        // previous player.
        if (Util.SDK_INT <= 23 || player == null) {
            initPlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver stays registered until this point.
        getContext().unregisterReceiver(connectivityReceiver);
    }

    /**
     * Each call creates new HTTP and default data source factories with 8000 ms connect and read
     * timeouts and cross-protocol redirects allowed; the default factory reads local and content
     * URIs itself and passes other URIs to HTTP. An HLS flag takes priority; otherwise a
     * cache=true query parameter routes the extractor source through the shared cache.
     */
    protected MediaSource buildMediaSource() {
        httpDataSourceFactory = new DefaultHttpDataSourceFactory(NetWorkHelper.getInstance().getUa(),
                bandwidthMeter,
                8000,
                8000,
                true);
        dataSourceFactory = new DefaultDataSourceFactory(getActivity(), null, httpDataSourceFactory);
        if (isHls) {
            return new HlsMediaSource(uri, dataSourceFactory,
                    handler, eventLogger);
        }
        String cacheValue = uri.getQueryParameter("cache");
        if (cacheValue != null && cacheValue.equals("true")) {
            if (cache == null) {
                // The evictor removes least recently used data to keep the cache directory under
                // 200 * 1024 * 1024 bytes, which is 200 MiB.
                LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(200 * 1024 * 1024);
                cache = new SimpleCache(new File(getActivity().getExternalCacheDir(), "media_cache"), evictor);
            }
            // FLAG_BLOCK_ON_CACHE makes a read wait for a cached span locked by another reader
            // instead of going around the cache; the last argument is the largest size of a single
            // cache file written, 512 MiB.
            cacheDataSourceFactory =
                    new CacheDataSourceFactory(cache, dataSourceFactory, CacheDataSource.FLAG_BLOCK_ON_CACHE, 512 * 1024 * 1024);
            return new ExtractorMediaSource(uri, cacheDataSourceFactory,
                    new DefaultExtractorsFactory(), handler, eventLogger);
        }
        return new ExtractorMediaSource(uri, dataSourceFactory,
                new DefaultExtractorsFactory(), handler, eventLogger);
    }

    /**
     * Creates a player only when none exists, registers this fragment and the EventLogger as
     * listeners, and attaches it to playerView; playWhenReady comes from autoPlay, which
     * releasePlayer overwrites with the last play state. A new player then goes through the
     * network check, while an existing one does so only when showRetry is pending.
     */
    private void initPlayer() {
        boolean initialize = player == null;
        if (initialize) {
            DefaultRenderersFactory factory = new DefaultRenderersFactory(getActivity(), null, 0);
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            eventLogger = new EventLogger(trackSelector);
            player = ExoPlayerFactory.newSimpleInstance(
                    factory, trackSelector);
            player.addListener(this);
            player.addListener(eventLogger);
            player.setAudioDebugListener(eventLogger);
            player.setVideoDebugListener(eventLogger);
            player.setMetadataOutput(eventLogger);
            playerView.setPlayer(player);
            if (!isControlsVisible()) {
                playerView.getController().hide();
            }
            // duration stays 0 until the first release, so a freshly created fragment skips this.
            if (duration > 0) {
                playerView.getController().setDefaultDuration(duration);
            }
            player.setPlayWhenReady(autoPlay);
        }
        if (initialize || showRetry) {
            checkNetworkAndPlay();
        }
    }

    /**
     * Plays directly on WIFI, when Util.isLocalFileUri(uri) holds, or when there is no network at
     * all. That last case lets the error path show retry instead of the hint. Otherwise it waits
     * for the continue button or the receiver.
     */
    private void checkNetworkAndPlay() {
        // Any value other than exactly "WIFI" falls through to the local-file and no-network
        // checks below.
        if ("WIFI".equals(MediaInfoFormatter.getNetworkType(getActivity()))) {
            startPlayback();
        } else {
            if (Util.isLocalFileUri(uri) || !NetworkUtil.isNetworkAvailable(getActivity())) {
                startPlayback();
            } else {
                showNoWifiHint(true);
            }
        }
    }

    /**
     * Returns without effect when no player exists, as after release. Each call builds a new media
     * source, so a retry drops the one that failed; afterwards the retry panel is hidden and
     * prepared is set.
     */
    private void startPlayback() {
        if (player == null) {
            return;
        }
        // A seekPosition of 0 means start fresh: nothing is passed to player.seekTo and the second
        // argument is true. A non-zero value is applied first and the second argument is false, so
        // it is kept.
        boolean haveSeekPosition = seekPosition != 0;
        if (haveSeekPosition) {
            player.seekTo(seekPosition);
        }
        // The third argument false keeps the player's other state across the prepare.
        player.prepare(buildMediaSource(), !haveSeekPosition, false);
        showRetry = false;
        prepared = true;
        updateRetryVisibility();
    }

    /**
     * Stores play state, position and duration before release so the next player resumes at the
     * same point; for example, released at 42000 ms, the next startPlayback seeks to 42000 and
     * prepares without resetting the position. If the duration was unknown the stored value is not
     * positive, so initPlayer skips setDefaultDuration. Clearing prepared makes the receiver and
     * the continue button prepare the new player instead of only resuming.
     */
    private void releasePlayer() {
        if (player != null) {
            autoPlay = player.getPlayWhenReady();
            seekPosition = player.getCurrentPosition();
            duration = player.getDuration();
            prepared = false;
            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Logger.d("onLoadingChanged: " + isLoading);
    }

    /**
     * BUFFERING shows the buffering text and reports true; READY passes player.getDuration() to
     * onPositionReady and, only if buffering was seen, reports false and hides the text; ENDED
     * shows the controls overlay and hides the text. Every call, IDLE included, then sets the
     * retry panel from showRetry.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Logger.d("onPlayerStateChanged: playbackState=" + playbackState + ", playWhenReady=" + playWhenReady);
        if (playbackState == Player.STATE_ENDED) {
            showControls();
            if (playbackListener != null) {
                playbackListener.onEnded();
            }
            bufferText.setVisibility(View.GONE);
        } else if (playbackState == Player.STATE_BUFFERING) {
            buffering = true;
            if (playbackListener != null) {
                playbackListener.onBufferingChanged(true);
            }
            bufferText.setVisibility(View.VISIBLE);
        } else if (playbackState == Player.STATE_READY) {
            if (playbackListener != null) {
                playbackListener.onPositionReady(player.getDuration());
            }
            if (buffering) {
                if (playbackListener != null) {
                    playbackListener.onBufferingChanged(false);
                }
                bufferText.setVisibility(View.GONE);
            }
            buffering = false;
        }
        updateRetryVisibility();
    }

    @Override
    public void onPositionDiscontinuity() {
    }

    /**
     * The error leaves the player idle. Setting showRetry shows the retry panel now and makes the
     * next initPlayer, receiver event or continue tap prepare the source again; enabled is set
     * false.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        enabled = false;
        showRetry = true;
        updateRetryVisibility();
        showControls();
        if (playbackListener != null) {
            playbackListener.onError(error);
        }
        bufferText.setVisibility(View.GONE);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Track changes also re-apply showRetry to the retry panel.
        updateRetryVisibility();
    }

    private void updateRetryVisibility() {
        retryLayout.setVisibility(showRetry ? View.VISIBLE : View.GONE);
    }

    private void showControls() {
        controlsRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {
    }

    /**
     * On an I/O thread, copies the file at the URI's path into the public Movies directory under
     * its name plus .mp4 (a path ending in /abc gives abc.mp4), then asks the media scanner to
     * index the copy. The result is shown as a toast on the main thread. The callable returns
     * false only when the directory cannot be created, and if it throws, onError shows the same
     * failure toast.
     */
    public void saveVideo() {
        // the screen may be gone when the copy ends
        final Context context = getActivity().getApplicationContext();
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                File file = new File(uri.getPath());
                String fileName = file.getName() + ".mp4";
                File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                // An existing directory counts as success; otherwise mkdirs creates it along with
                // any missing parents.
                if (storageDir.exists() || storageDir.mkdirs()) {
                    FileUtil.copyFile(file, storageDir, fileName);
                } else {
                    return false;
                }
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + storageDir.getAbsolutePath() + File.separator + fileName)));
                return true;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.observers.DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean value) {
                        Utils.toast(context, value ? "保存成功" : "保存失败");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.toast(context, "保存失败");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
