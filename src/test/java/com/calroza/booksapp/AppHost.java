package com.calroza.booksapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calroza.booksapp.learning.StudyManager;
import com.alibaba.android.arouter.launcher.ARouter;
import com.calroza.booksapp.server.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.mm.plugin.base.stub.MMPluginProvider;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.jalrorix.commonlib.fragment.AbsWebViewFragment;
import com.jalrorix.util.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as a person would use it: starts the stand-in server, points the
 * app at it, follows the screens that the app opens and closes, and clicks, types and reads what
 * the screen shows. The tests and the start command share it.
 */
public class AppHost {
    private static StubServer server;
    private static String serverUrl;
    private static IBinder downloadService;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<StubServer> servers = new ArrayList<>();
    /** The last intent that left the app (the installer, the app market). */
    public Intent left;
    private int toastsSeen;
    /** The screen that started each screen for a result: it gets the result when that screen closes. */
    private final Map<Activity, Activity> callers = new HashMap<>();

    /** The address of the stand-in server that the newest host started. */
    public static String serverUrl() {
        return serverUrl;
    }

    /**
     * A host whose app talks to a stand-in server fresh from its data files, with the permissions
     * a person grants at the prompt.
     */
    public AppHost() {
        if (server != null) {
            server.stop();
        }
        server = new StubServer(new File("stubs/server/data"));
        serverUrl = "http://127.0.0.1:" + server.start(0);
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtil.setSharePref(app, "test_base_url", serverUrl());
        PreferenceUtil.setSharePref(app, "base_url", serverUrl());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // the public folders (Downloads) lie inside the external storage, as on a device
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // each test is a new device, but FileProvider keeps the folders of the first in a static cache
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // the installed app bears its publisher's signature, the one that also signs the stand-in server's release
        PackageManager pm = app.getPackageManager();
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = pm.getPackageArchiveInfo(
                new File("stubs/server/data/download/app-1.1.0.apk").getAbsolutePath(), PackageManager.GET_SIGNATURES).signatures;
        ShadowMediaPlayer.setMediaInfoProvider(AppHost::mediaInfo);
        // A device's screen and sound at half, where Robolectric has no brightness and no sound.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        hostDownloadService(app);
        forgetTheLesson();
        restartRouter(app);
    }

    /** Each test is a new process: the lesson that an earlier test studied is gone. */
    private static void forgetTheLesson() {
        StudyManager fresh = ReflectionHelpers.callConstructor(StudyManager.class);
        for (java.lang.reflect.Field field : StudyManager.class.getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                ReflectionHelpers.setField(StudyManager.getInstance(), field.getName(), ReflectionHelpers.getField(fresh, field.getName()));
            }
        }
    }

    /**
     * What a device's decoder finds in the file or URL that a MediaPlayer plays: the length in an
     * MP4's movie header, a WAV's data at its byte rate or the sum of an HLS playlist's segments; null (an I/O error) when it
     * cannot be read.
     */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        String path = ReflectionHelpers.getField(source, "dataSource");
        try (InputStream in = path.startsWith("http") ? new URL(path).openStream()
                : new FileInputStream(path.replaceFirst("^file://", ""))) {
            byte[] bytes = in.readAllBytes();
            String text = new String(bytes, StandardCharsets.ISO_8859_1);
            double seconds = 0;
            for (String line : text.split("\n")) {
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8, line.indexOf(',')));
                }
            }
            if (text.startsWith("RIFF")) {
                seconds = (bytes.length - 44) / (double) ByteBuffer.wrap(bytes, 28, 4).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt();
            }
            int mvhd = text.indexOf("mvhd");
            if (mvhd > 0) {
                ByteBuffer header = ByteBuffer.wrap(bytes, mvhd + 4, 32);
                boolean wide = header.get() == 1;
                header.position(mvhd + (wide ? 24 : 16));
                long timescale = header.getInt();
                seconds = (wide ? header.getLong() : header.getInt() & 0xFFFFFFFFL) / (double) timescale;
            }
            return new ShadowMediaPlayer.MediaInfo((int) (seconds * 1000), 0);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * ARouter starts once a run and keeps that application, its handler and its interceptors'
     * context; each test has an application of its own, so the router starts again on it.
     */
    private static void restartRouter(Application app) {
        try {
            Class<?> router = Class.forName("com.alibaba.android.arouter.launcher._ARouter");
            Field context = router.getDeclaredField("mContext");
            context.setAccessible(true);
            if (context.get(null) == app) {
                return;
            }
            for (Class<?> type : new Class<?>[]{router, ARouter.class}) {
                Field hasInit = type.getDeclaredField("hasInit");
                hasInit.setAccessible(true);
                hasInit.set(null, false);
            }
            Method clear = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear");
            clear.setAccessible(true);
            clear.invoke(null);
            ARouter.init(app);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        settle();
        return controller.get();
    }

    public <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Shows a fragment on a screen of its own, as an activity of the app holds it. */
    public <F extends Fragment> F show(F fragment) {
        FragmentActivity activity = start(FragmentActivity.class);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        return fragment;
    }

    /** The controller of the screen in front. */
    public ActivityController<? extends Activity> front() {
        return stack.get(stack.size() - 1);
    }

    /**
     * The device turned sideways or upright: a screen whose manifest entry declares the change hears
     * of it and runs on, any other is made anew, as Android does.
     */
    public void turn(String way) {
        RuntimeEnvironment.setQualifiers(way.equals("land") ? "w1600dp-h360dp-land" : "w360dp-h1600dp-port");
        Activity before = current();
        front().configurationChange();
        if (current() != before) {
            // made anew: shown in its window as a device shows it, and still answering its caller
            front().visible();
            Activity caller = callers.remove(before);
            if (caller != null) {
                callers.put(current(), caller);
            }
        }
        settle();
    }

    /** Closes every screen and forgets the app's sticky events, so the next test starts clean. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).pause().stop().destroy();
        }
        stack.clear();
        EventBus.getDefault().removeAllStickyEvents();
        for (StubServer second : servers) {
            second.stop();
        }
        FileDownloader.getImpl().unBindService();
    }

    /** The screen in front, or null when the app has closed. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets the app run: the main looper, the server's answers and delayed work, then screens opened and closed. */
    public void settle() {
        settle(20);
    }

    /** Rounds of 200 ms of the app's time. */
    private void settle(int rounds) {
        for (int round = 0; round < rounds; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            followScreens();
            giveSurfaces();
            finishPageLoads();
            noteBars();
            draw(window());
        }
    }

    /** Draws the window, which also moves its scrolls and animations along as a screen's frames would. */
    private static Bitmap draw(View view) {
        if (view == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // the WebViews whose page has finished loading
    private final List<WebView> loadedPages = new ArrayList<>();

    /** Tells each shown page's WebViewClient that its page is in, as a device's WebView does; Robolectric's loads none. */
    private void finishPageLoads() {
        for (WebView webView : webViews()) {
            if (shadowOf(webView).getWebViewClient() != null && !loadedPages.contains(webView)) {
                loadedPages.add(webView);
                shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
            }
        }
    }

    /** Gives each shown TextureView the surface that a device's compositor would; Robolectric gives none. */
    private void giveSurfaces() {
        List<View> views = new ArrayList<>();
        collect(window(), v -> v instanceof TextureView && !((TextureView) v).isAvailable()
                && ((TextureView) v).getSurfaceTextureListener() != null, views);
        for (View view : views) {
            TextureView textureView = (TextureView) view;
            SurfaceTexture surface = new SurfaceTexture(0);
            textureView.setSurfaceTexture(surface);
            textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
        }
    }

    private void followScreens() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // the same start, with its request code
            int requestCode = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult().requestCode;
            // an action that an installed stand-in app (the scanner, the other app's sign-in) answers goes to its screen
            Intent started = next;
            ResolveInfo answer = next.getComponent() == null ? RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0) : null;
            if (answer != null && !answer.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                next = new Intent(next).setClassName(answer.activityInfo.packageName, answer.activityInfo.name);
            }
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                // the system's permission prompt, which answerPermissions answers
                System.out.println("[asks for " + String.join(", ", next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + "]");
                continue;
            }
            if (next.getComponent() == null) {
                left = next;
                System.out.println("[leaves the app: " + next + "]");
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity caller = current();
                // as a device does: a running singleTask screen hears the intent and the screens above it close;
                // a new task that clears the task closes the old screens
                ActivityController<? extends Activity> running = runningSingleTask(type, next);
                if (running != null) {
                    for (ActivityController<? extends Activity> above : stack.subList(stack.indexOf(running) + 1, stack.size())) {
                        above.get().finish();
                    }
                    // in front it pauses to hear it; below, it restarts once the screens above it have closed
                    if (running == front()) {
                        running.pause().newIntent(next).resume();
                    } else {
                        running.newIntent(next);
                    }
                    continue;
                }
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    for (ActivityController<? extends Activity> old : stack) {
                        old.get().finish();
                    }
                }
                if (!stack.isEmpty() && !current().isFinishing()) {
                    stack.get(stack.size() - 1).pause().stop();
                }
                stack.add(Robolectric.buildActivity(type, next).setup());
                current().setIntent(started);
                if (requestCode >= 0 && caller != null) {
                    callers.put(current(), caller);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // the services that the app starts run as the system would run them
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                // the downloader's service is hosted once for the whole run (hostDownloadService)
                if (!FileDownloadService.class.isAssignableFrom(type)) {
                    Robolectric.buildService(type, next).create().startCommand(0, 1);
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                boolean front = i == stack.size() - 1;
                stack.remove(i);
                controller.pause().stop().destroy();
                Activity caller = callers.remove(controller.get());
                if (caller != null) {
                    shadowOf(caller).receiveResult(controller.get().getIntent(), shadowOf(controller.get()).getResultCode(),
                            shadowOf(controller.get()).getResultIntent());
                }
                if (front && !stack.isEmpty() && !current().isFinishing()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
        }
    }

    /** The open screen of this class when its manifest entry launches it singleTask, else null. */
    private ActivityController<? extends Activity> runningSingleTask(Class<? extends Activity> type, Intent intent) {
        try {
            if (RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                    != ActivityInfo.LAUNCH_SINGLE_TASK) {
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // another app's screen
            return null;
        }
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller.get().getClass() == type && !controller.get().isFinishing()) {
                return controller;
            }
        }
        return null;
    }

    /** The window in front: a showing popup or dialog, else the front screen. */
    public View window() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            return popup.getContentView().getRootView();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return current() == null ? null : current().getWindow().getDecorView();
    }

    /** Clicks the n-th shown view with this id name, or else the n-th list item or clickable view showing this text. */
    public void click(String idOrText, int n) {
        View view = find(idOrText, n);
        if (view == null && pressPageButton(idOrText)) {
            return;
        }
        if (view == null) {
            throw new IllegalArgumentException("nothing to click: " + idOrText);
        }
        if (view.getParent() instanceof AdapterView) {
            // an item of a list or grid: its list clicks it
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        settle();
    }

    public void click(String idOrText) {
        click(idOrText, 0);
    }

    public void longClick(String idOrText) {
        find(idOrText, 0).performLongClick();
        settle();
    }

    /**
     * Moves a finger over the first shown view with this id name from (x1, y1) to (x2, y2), given
     * as fractions of its width and height, in ten steps.
     */
    public void drag(String id, float x1, float y1, float x2, float y2) {
        View view = find(id, 0);
        if (view == null) {
            throw new IllegalArgumentException("nothing to touch: " + id);
        }
        int w = view.getWidth();
        int h = view.getHeight();
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1 * w, y1 * h, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    (x1 + (x2 - x1) * i / 10) * w, (y1 + (y2 - y1) * i / 10) * h, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x2 * w, y2 * h, 0));
        // A short look, so that what the touch shows for a few seconds is still there; long enough
        // that the next tap is not taken for a double tap.
        settle(3);
    }

    /** A finger's tap in the middle of the first shown view with this id name. */
    public void tap(String id) {
        drag(id, 0.5f, 0.5f, 0.5f, 0.5f);
    }

    public void type(String id, String text) {
        ((EditText) find(id, 0)).setText(text);
        settle();
    }

    public void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        } else if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else {
            current().onBackPressed();
        }
        settle();
    }

    public View find(String idOrText, int n) {
        List<View> found = new ArrayList<>();
        collect(window(), v -> idOrText.equals(idName(v)), found);
        if (found.isEmpty()) {
            collect(window(), v -> v.getParent() instanceof AdapterView && textOf(v).contains(idOrText), found);
        }
        if (found.isEmpty()) {
            // '' (as listed) is a clickable view with neither id nor text, such as a toolbar's arrow
            collect(window(), v -> v.isClickable() && (idOrText.equals("''") ? idName(v) == null && textOf(v).trim().isEmpty()
                    : textOf(v).contains(idOrText)), found);
        }
        return n < found.size() ? found.get(n) : null;
    }

    /** The texts shown, in screen order. */
    public List<String> texts() {
        List<View> views = new ArrayList<>();
        collect(window(), v -> v instanceof TextView && ((TextView) v).getText().length() > 0, views);
        List<String> texts = new ArrayList<>();
        for (View view : views) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /** What a person sees: the screen's name, its texts, the clickable views and the new toasts. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        out.append("== ").append(current() == null ? "(app closed)" : current().getClass().getSimpleName()).append('\n');
        if (current() == null) {
            return out.toString();
        }
        out.append("texts: ").append(String.join(" | ", texts())).append('\n');
        List<View> clickable = new ArrayList<>();
        collect(window(), View::isClickable, clickable);
        List<String> names = new ArrayList<>();
        for (View view : clickable) {
            String name = idName(view) != null ? idName(view) : "'" + textOf(view).trim() + "'";
            names.add(name);
        }
        for (WebView webView : webViews()) {
            String html = html(webView);
            out.append("web: ").append(webView.getUrl() != null ? webView.getUrl() : "(html text)").append('\n');
            out.append("page: ").append(html.replaceAll("(?s)<script.*?</script>|<title>.*?</title>|data-msg='[^']*'", " ")
                    .replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()).append('\n');
            Matcher button = PAGE_BUTTON.matcher(html);
            while (button.find()) {
                names.add("'" + button.group(2) + "'");
            }
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null && !js.equals(lastScript)) {
                out.append("to page: ").append(js).append('\n');
                lastScript = js;
            }
        }
        out.append("click: ").append(String.join(", ", names)).append('\n');
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toastsSeen < toasts.size()) {
            String text = ShadowToast.getTextOfLatestToast();
            out.append("toast: ").append(text != null ? text : viewText(ShadowToast.getLatestToast().getView())).append('\n');
            toastsSeen = toasts.size();
        }
        if (barsTold < bars.size()) {
            out.append("bar: ").append(String.join(" | ", bars.subList(barsTold, bars.size()))).append('\n');
            barsTold = bars.size();
        }
        return out.toString();
    }

    // the texts of a toast's own view, which is not on screen
    private static String viewText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(viewText(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    // Robolectric's WebView runs no page: the host reads the page's HTML, shows its texts and
    // presses its buttons, each sending its data-msg to the page's JavaScript interface as the
    // page's script does.
    private static final Pattern PAGE_BUTTON = Pattern.compile("<button data-msg='([^']*)'>([^<]*)</button>");
    private String lastScript;

    // a WebView here has no size (nor has a dialog around it), so shown ones are looked for without the visible area
    private List<WebView> webViews() {
        List<WebView> webViews = new ArrayList<>();
        addWebViews(window(), webViews);
        return webViews;
    }

    private static void addWebViews(View view, List<WebView> out) {
        if (view instanceof WebView && view.isShown()) {
            out.add((WebView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            addWebViews(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static String html(WebView webView) {
        ShadowWebView shadow = shadowOf(webView);
        if (shadow.getLastLoadDataWithBaseURL() != null) {
            return shadow.getLastLoadDataWithBaseURL().data;
        }
        String url = webView.getUrl();
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            return in.hasNext() ? in.next() : "";
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }

    /** Presses the page's button with this label, if a page shows one. */
    public boolean pressPageButton(String label) {
        for (WebView webView : webViews()) {
            Matcher button = PAGE_BUTTON.matcher(html(webView));
            while (button.find()) {
                if (button.group(2).equals(label)) {
                    String message = button.group(1).replace("&#39;", "'").replace("&amp;", "&");
                    ((AbsWebViewFragment.JsBridge) shadowOf(webView).getJavascriptInterface("jalrorix")).postMessage(message);
                    settle();
                    return true;
                }
            }
        }
        return false;
    }

    /** Saves what the front window shows as a PNG. */
    public void screenshot(File file) throws IOException {
        Bitmap bitmap = draw(window());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String idName(View view) {
        if (view.getId() <= 0) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private static String textOf(View view) {
        List<String> texts = new ArrayList<>();
        List<View> views = new ArrayList<>();
        collect(view, v -> v instanceof TextView, views);
        for (View v : views) {
            texts.add(((TextView) v).getText().toString());
        }
        return String.join(" ", texts);
    }

    private interface Match {
        boolean test(View view);
    }

    private static void collect(View view, Match match, List<View> out) {
        if (view == null || !view.isShown() || view.getAlpha() == 0 || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (match.test(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), match, out);
            }
        }
    }

    /**
     * Puts the device on Wi-Fi (ConnectivityManager.TYPE_WIFI), on mobile data (TYPE_MOBILE, where
     * Robolectric starts) or off the network (-1), and tells the app as the system does.
     */
    public void network(int type) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // the active network first: setting none forgets every network's state
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
        for (int each : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(manager).setNetworkInfo(each, ShadowNetworkInfo.newInstance(each == type ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, each, 0, true, each == type));
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    /**
     * Points the app at a second stand-in server that serves a copy of the data in which the JSON file
     * is changed as given; returns the copy's folder.
     */
    public File serveChanged(String file, Consumer<JsonObject> change) throws IOException {
        Path from = Paths.get("stubs/server/data");
        Path to = Files.createTempDirectory("stub-data");
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                if (!Files.isDirectory(path)) {
                    Files.createDirectories(to.resolve(from.relativize(path)).getParent());
                    Files.copy(path, to.resolve(from.relativize(path)));
                }
            }
        }
        Path json = to.resolve(file);
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(json), StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        Files.write(json, data.toString().getBytes(StandardCharsets.UTF_8));
        StubServer second = new StubServer(to.toFile());
        servers.add(second);
        String url = "http://127.0.0.1:" + second.start(0);
        PreferenceUtil.setSharePref(RuntimeEnvironment.getApplication(), "test_base_url", url);
        PreferenceUtil.setSharePref(RuntimeEnvironment.getApplication(), "base_url", url);
        return to.toFile();
    }

    /**
     * The guest buys a book, valid for a year: the stand-in server starts again on its port from a copy
     * of its data whose users.json holds the purchase. Only a test's own call buys; the data holds none.
     */
    public void buy(String book) throws IOException {
        File data = serveChanged("users.json", users -> {
            JsonObject purchase = new JsonObject();
            purchase.addProperty("book", book);
            purchase.addProperty("valid_until", java.time.LocalDate.now().plusYears(1).toString());
            users.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("purchases").add(purchase);
        });
        servers.remove(servers.size() - 1).stop();
        server.stop();
        server = new StubServer(data);
        server.start(Integer.parseInt(serverUrl.substring(serverUrl.lastIndexOf(':') + 1)));
        PreferenceUtil.setSharePref(RuntimeEnvironment.getApplication(), "test_base_url", serverUrl);
        PreferenceUtil.setSharePref(RuntimeEnvironment.getApplication(), "base_url", serverUrl);
    }

    /**
     * FileDownloader binds its download service: the host runs it in the app's process, as a device
     * runs it in the downloader's process. One service serves every test: a new one would take over
     * the downloader's message flow, which is one per process.
     */
    private static void hostDownloadService(Application app) {
        Class<FileDownloadService.SeparateProcessService> type = FileDownloadService.SeparateProcessService.class;
        if (downloadService == null) {
            downloadService = Robolectric.setupService(type).onBind(new Intent(app, type));
        }
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), downloadService);
    }

    /**
     * The device's network: "wifi", "mobile" or "off" (no network, and the stand-in server cannot be
     * reached); the app hears of the change as a device tells it.
     */
    public void network(String state) {
        server.stop();
        if (!state.equals("off")) {
            server.start(Integer.parseInt(serverUrl.substring(serverUrl.lastIndexOf(':') + 1)));
        }
        network(state.equals("wifi") ? ConnectivityManager.TYPE_WIFI : state.equals("mobile") ? ConnectivityManager.TYPE_MOBILE : -1);
    }

    /**
     * Installs another app that the app hands work to (WeChat com.tencent.mm, QQ com.tencent.mobileqq, Weibo
     * com.sina.weibo, the Barcode Scanner com.google.zxing.client.android, the other app that signs in here
     * com.valletix.jalrorix); the scanner and the other app answer their actions with their screens. WeChat bears
     * its publisher's signature, which the WeChat SDK checks, names its pay screen in its metadata and answers the
     * SDK's queries (a mini program) through its provider.
     */
    public void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        if (packageName.equals("com.tencent.mm")) {
            info.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                    ReflectionHelpers.loadClass(AppHost.class.getClassLoader(), "com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXEntryActivity");
            Robolectric.setupContentProvider(MMPluginProvider.class, "com.tencent.mm.sdk.comm.provider");
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        boolean scanner = packageName.equals("com.google.zxing.client.android");
        if (scanner || packageName.equals("com.valletix.jalrorix")) {
            ResolveInfo screen = new ResolveInfo();
            screen.activityInfo = new ActivityInfo();
            screen.activityInfo.packageName = packageName;
            screen.activityInfo.name = scanner ? "com.google.zxing.client.android.CaptureActivity" : "com.valletix.jalrorix.LoginEnterActivity";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                    new Intent(scanner ? "com.google.zxing.client.android.SCAN" : "com.valletix.login.enter"), screen);
        }
    }

    /** The stand-in server that the newest host started: the SMS and captcha codes it printed, its clock. */
    public static StubServer server() {
        return server;
    }

    /** The messages of the bars (TSnackbar) that the screens showed, oldest first; each goes away by itself. */
    public final List<String> bars = new ArrayList<>();
    private final List<View> barsSeen = new ArrayList<>();
    private int barsTold;

    private void noteBars() {
        List<View> found = new ArrayList<>();
        if (current() != null) {
            collect(current().getWindow().getDecorView(), v -> "snackbar_text".equals(idName(v)) && !barsSeen.contains(v), found);
        }
        for (View view : found) {
            barsSeen.add(view);
            bars.add(((TextView) view).getText().toString());
        }
    }

    /**
     * Answers the screen's permission prompt as the person would: allows or denies all that it asks; the
     * screen hears the answer through its dispatch of the result, as the system delivers it.
     */
    public void answerPermissions(boolean allow) {
        ShadowActivity.PermissionsRequest asked = shadowOf(current()).getLastRequestedPermission();
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, current(), "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, asked.requestCode), ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        settle();
    }
}
