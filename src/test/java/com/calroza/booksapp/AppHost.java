package com.calroza.booksapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calroza.booksapp.server.StubServer;
import com.jalrorix.commonlib.fragment.AbsWebViewFragment;
import com.jalrorix.util.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
        restartRouter(app);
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
        if (view == null && pressPageButton(idOrText)) {
            return;
        }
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
}
