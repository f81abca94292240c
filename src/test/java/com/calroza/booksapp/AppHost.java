package com.calroza.booksapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calroza.booksapp.server.StubServer;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.jalrorix.util.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
    /** The intents that left the app (market, installer, other apps), oldest first. */
    public final List<Intent> leftApp = new ArrayList<>();
    private int toastsSeen;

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
                Manifest.permission.READ_EXTERNAL_STORAGE);
        hostDownloadService(app);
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

    /** The controller of the screen in front. */
    public ActivityController<? extends Activity> front() {
        return stack.get(stack.size() - 1);
    }

    /** Closes every screen and forgets the app's sticky events, so the next test starts clean. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).pause().stop().destroy();
        }
        stack.clear();
        EventBus.getDefault().removeAllStickyEvents();
        FileDownloader.getImpl().unBindService();
    }

    /** The screen in front, or null when the app has closed. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets the app run: the main looper, the server's answers and delayed work, then screens opened and closed. */
    public void settle() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            followScreens();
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

    private void followScreens() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("[leaves the app: " + next + "]");
                leftApp.add(next);
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                if (!stack.isEmpty() && !current().isFinishing()) {
                    stack.get(stack.size() - 1).pause().stop();
                }
                stack.add(Robolectric.buildActivity(type, next).setup());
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
                if (front && !stack.isEmpty() && !current().isFinishing()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
            }
        }
    }

    /** The window in front: a showing dialog, else the front screen. */
    public View window() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return current() == null ? null : current().getWindow().getDecorView();
    }

    /** Clicks the n-th shown view with this id name, or else the n-th clickable view showing this text. */
    public void click(String idOrText, int n) {
        View view = find(idOrText, n);
        if (view == null) {
            throw new IllegalArgumentException("nothing to click: " + idOrText);
        }
        view.performClick();
        settle();
    }

    public void click(String idOrText) {
        click(idOrText, 0);
    }

    public void longClick(String idOrText) {
        find(idOrText, 0).performLongClick();
        settle();
    }

    public void type(String id, String text) {
        ((EditText) find(id, 0)).setText(text);
        settle();
    }

    public void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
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
            collect(window(), v -> v.isClickable() && textOf(v).contains(idOrText), found);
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
        out.append("click: ").append(String.join(", ", names)).append('\n');
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (toastsSeen < toasts.size()) {
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            toastsSeen = toasts.size();
        }
        return out.toString();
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
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(state.equals("wifi") ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state.equals("wifi"));
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(state.equals("mobile") ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, state.equals("mobile"));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(manager).setActiveNetworkInfo(state.equals("wifi") ? wifi : state.equals("mobile") ? mobile : null);
        server.stop();
        if (!state.equals("off")) {
            server.start(Integer.parseInt(serverUrl.substring(serverUrl.lastIndexOf(':') + 1)));
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }
}
