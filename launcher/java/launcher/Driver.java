package launcher;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.QueuedWork;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.ActivityChooserView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.calsato.CalsatoApplication;
import com.urbanairship.AirshipReceiver;

import core2.maz.com.core2.ui.login.WebFragment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts one of the apps (or any activity) in Robolectric with the news API stand-in running, and
 * lets a person use it from standard input. Started by launcher/run; "help" lists the commands.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)   // the application starts once its data folder is in place
public class Driver {
    static final String HELP = "commands: show | tap <text or id> | type <id> <text> | enter <id> | back | menu [title]"
            + " | drawer | up | scroll [id] | pull [id] | swipe [id] left|right | network wifi|mobile|none | open <uri>"
            + " | push <post name> | wait <ms> | png <file> | quit";

    /** args: ixnovan | calsato | webfragment | <activity class> [launch uri, or WebFragment's url] */
    public static void main(String[] args) {
        if (args.length == 0) {
            System.out.println("usage: launcher/run ixnovan|calsato|webfragment|<activity class> [uri]");
            System.exit(2);
        }
        System.setProperty("launcher.target", args[0]);
        System.setProperty("launcher.uri", args.length > 1 ? args[1] : "");
        Class<?> session = args[0].equals("calsato") ? Calsato.class : Driver.class;
        Result result = new JUnitCore().run(Request.method(session, "session"));
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The calsato app runs with its own Application class. */
    @Config(application = CalsatoApplication.class)
    public static class Calsato extends Driver {
    }

    private Activity activity;
    /** Screens that started the one in front for a result (such as a host's sign-in screen), latest first. */
    private final Deque<Started> starters = new ArrayDeque<>();

    private static class Started {
        final Activity starter;
        final int requestCode;
        final ActivityController<? extends Activity> screen;

        Started(Activity starter, int requestCode, ActivityController<? extends Activity> screen) {
            this.starter = starter;
            this.requestCode = requestCode;
            this.screen = screen;
        }
    }

    @Test
    public void session() throws Exception {
        startStub();
        String target = System.getProperty("launcher.target");
        String uri = System.getProperty("launcher.uri");
        // as a phone keeps an app's data (files, databases, preferences) between its runs, the data
        // folder (made at the application's start, named by the manifest's package) is target/appdata/<target>
        Path data = Files.createDirectories(Paths.get("target/appdata", target).toAbsolutePath());
        Files.createSymbolicLink(RuntimeEnvironment.getTempDirectory().getBasePath().resolve("com.ixnovan.app-dataDir"), data);
        if (System.getenv("SCREEN") != null) RuntimeEnvironment.setQualifiers(System.getenv("SCREEN"));   // such as xlarge-land
        // the phone's other apps: one that takes shared text, for the share lists an app shows itself
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = apps.addActivityIfNotPresent(new ComponentName("another.app", "another.app.Share"));
        other.nonLocalizedLabel = "Another app";
        apps.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), other);
        if (target.equals("webfragment")) {
            activity = webFragment(uri.isEmpty() ? "http://127.0.0.1:18080/web/sign-in" : uri);
        } else {
            activity = start(target, uri);
        }
        settle(1500);
        show();
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.equals("quit")) break;
            try {
                if (run(line)) {
                    settle(1000);
                    follow();
                    show();
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
        }
        QueuedWork.waitToFinish();   // preferences saved with apply() are on disk
    }

    private static Activity start(String target, String uri) {
        String name = target.equals("ixnovan") ? "com.ixnovan.app.MainActivity"
                : target.equals("calsato") ? "com.calsato.MainActivity" : target;
        Intent intent = uri.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        return Robolectric.buildActivity(classNamed(name).asSubclass(Activity.class), intent).setup().get();
    }

    /** core2's sign-in WebFragment, which no app opens, hosted as the README shows. */
    private static Activity webFragment(String url) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("key_sign_in_url", url);
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    private boolean run(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        String arg = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
        switch (w[0]) {
            case "show":
                return true;
            case "help":
                System.out.println(HELP);
                return false;
            case "tap":
                tap(find(arg));
                return true;
            case "type":
                ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : "");
                return true;
            case "enter":
                ((EditText) find(arg)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
                return true;
            case "back":
                back();
                return true;
            case "menu":
                return menu(arg);
            case "drawer":
                drawer();
                return true;
            case "up":   // the action bar's home/up button, which reaches the app as the menu item "home"
                shadowOf(activity).clickMenuItem(android.R.id.home);
                return true;
            case "scroll":
                scroll(arg.isEmpty() ? shown(v -> v instanceof ScrollView || v instanceof NestedScrollView) : find(arg));
                return true;
            case "pull":   // pull to refresh: as a pull ends, the refresh container spins and tells its listener
                SwipeRefreshLayout pulled = (SwipeRefreshLayout) (arg.isEmpty() ? shown(v -> v instanceof SwipeRefreshLayout) : find(arg));
                pulled.setRefreshing(true);
                ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pulled, "mListener")).onRefresh();
                return true;
            case "open":   // a link tapped elsewhere on the phone, to the running screen
                newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)));
                return true;
            case "push":   // a tap on a push notification: the push host hands its payload (a post name) to the app's receiver
                activity.sendBroadcast(new Intent(AirshipReceiver.ACTION_NOTIFICATION_OPENED).putExtra("name", arg));
                return true;
            case "network":   // wifi | mobile | none
                network(arg);
                return true;
            case "swipe":   // swipe [pager id] left|right; without an id, the first pager on screen
                ViewPager pager = w.length > 2 ? (ViewPager) find(w[1]) : first(ViewPager.class);
                pager.setCurrentItem(pager.getCurrentItem() + ("left".equals(w[w.length - 1]) ? 1 : -1));
                return true;
            case "wait":
                settle(Long.parseLong(arg));
                return true;
            case "png":
                png(arg);
                return false;
            default:
                System.out.println("? " + HELP);
                return false;
        }
    }

    /**
     * Brings a screen started for a result to the front, and hands its result back to the screen
     * that started it once it finishes.
     */
    private void follow() throws Exception {
        if (activity.isFinishing() && !starters.isEmpty()) {
            Started started = starters.pop();
            ShadowActivity finished = shadowOf(activity);
            started.screen.pause().stop().destroy();
            activity = started.starter;
            shadowOf(activity).callOnActivityResult(started.requestCode, finished.getResultCode(), finished.getResultIntent());
            settle(500);
        }
        // screens that do not open here (another app's: share, mail, store, browser) show as their intents
        for (ShadowActivity.IntentForResult other; (other = shadowOf(activity).peekNextStartedActivityForResult()) != null
                && (other.requestCode < 0 || other.intent.getComponent() == null); ) {
            Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
            printStarted("started: ", intent);
            // the running screen (launch mode singleTop) takes one of its own as a new intent
            ResolveInfo to = activity.getPackageManager().resolveActivity(intent, 0);
            if (to != null && to.activityInfo.name.equals(activity.getClass().getName())) newIntent(intent);
        }
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        if (next != null && next.requestCode >= 0 && next.intent.getComponent() != null) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    classNamed(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent).setup();
            starters.push(new Started(activity, next.requestCode, screen));
            activity = screen.get();
            settle(500);
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    /** As the phone hands a new intent to the screen in front: paused, the intent, resumed. */
    private void newIntent(Intent intent) throws Exception {
        Instrumentation phone = InstrumentationRegistry.getInstrumentation();
        phone.callActivityOnPause(activity);
        phone.callActivityOnNewIntent(activity, intent);
        phone.callActivityOnResume(activity);
        settle(500);
    }

    /** An intent the app started and no screen here takes: its action, data, subject and text, and a chooser's choice. */
    private static void printStarted(String how, Intent intent) {
        System.out.println(how + intent.getAction() + (intent.getData() == null ? "" : " " + intent.getData())
                + (intent.getComponent() == null ? "" : " " + intent.getComponent().getClassName())
                + (intent.hasExtra(Intent.EXTRA_SUBJECT) ? " subject \"" + intent.getCharSequenceExtra(Intent.EXTRA_SUBJECT) + "\"" : "")
                + (intent.hasExtra(Intent.EXTRA_TEXT) ? " text \"" + intent.getCharSequenceExtra(Intent.EXTRA_TEXT) + "\"" : ""));
        if (intent.hasExtra(Intent.EXTRA_INTENT)) printStarted("  chooser of: ", intent.getParcelableExtra(Intent.EXTRA_INTENT));
    }

    // ------------------------------------------------------------------ actions

    private void tap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // a row with its own listener takes the click before its list
            if (v.isClickable() || v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // a view inside nothing clickable (such as the screen's "content") clicks its first clickable view
        View inside = clickableIn(view);
        if (inside == null) throw new IllegalArgumentException("nothing clickable there");
        inside.performClick();
    }

    private static View clickableIn(View v) {
        if (onScreen(v) && (v.isClickable() || v.hasOnClickListeners())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickableIn(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void back() {
        List<View> roots = roots();
        View top = roots.get(roots.size() - 1);
        if (top == activity.getWindow().getDecorView()) {
            activity.onBackPressed();
        } else {
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    private boolean menu(String title) {
        Menu menu = shadowOf(activity).getOptionsMenu();
        if (menu == null) {
            System.out.println("(no options menu)");
            return false;
        }
        StringBuilder titles = new StringBuilder("menu:");
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!title.isEmpty() && title.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                // An item shown as its own view is clicked there; others go as a pick from the
                // menu does: to the item's own listener, then the activity and its fragments.
                View actionView = MenuItemCompat.getActionView(item);
                // (a share list's own view leaves the app it shows as a button out of its pop-up: it goes as a pick)
                if (actionView != null && actionView.isShown() && !(actionView instanceof ActivityChooserView)) {
                    actionView.performClick();
                } else {
                    int windows = roots().size();
                    menu.performIdentifierAction(item.getItemId(), 0);
                    // a submenu that no bar opened (an overflow item's, such as a share list) shows as a pop-up
                    if (item.hasSubMenu() && roots().size() == windows) {
                        new MenuPopupHelper(activity, (MenuBuilder) item.getSubMenu(), first(Toolbar.class)).show();
                    }
                }
                return true;
            }
            if (item.isVisible()) titles.append(" [").append(item.getTitle()).append(']');
        }
        System.out.println(titles);
        return false;
    }

    private void drawer() {
        DrawerLayout drawer = first(DrawerLayout.class);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START, false);
        } else {
            drawer.openDrawer(Gravity.START, false);
        }
    }

    private void scroll(View view) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            list.setSelection(list.getCount() - 1);
        } else if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        } else if (view instanceof ScrollView || view instanceof NestedScrollView) {
            view.scrollTo(0, ((ViewGroup) view).getChildAt(0).getHeight());   // each stops at its end
        } else {
            view.scrollBy(0, view.getHeight());
        }
    }

    /** The first view of that kind on screen, from the top window down. */
    private static View shown(Predicate<View> kind) {
        for (View root : reversed(roots())) {
            for (View v : all(root, View.class, new ArrayList<>())) {
                if (onScreen(v) && kind.test(v)) return v;
            }
        }
        throw new IllegalArgumentException("no such view on screen");
    }

    /** The phone's connection as the apps read it: the active network, and the Wi-Fi and mobile ones. */
    private static void network(String kind) {
        ShadowConnectivityManager phone = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(kind.equals("wifi") ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, kind.equals("wifi"));
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(kind.equals("mobile") ? DetailedState.CONNECTED : DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, kind.equals("mobile"));
        phone.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        phone.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        phone.setActiveNetworkInfo(kind.equals("wifi") ? wifi : kind.equals("mobile") ? mobile : null);
    }

    private void png(String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect screen = new Rect(0, 0, root.getWidth(), root.getHeight());
        Rect frame = new Rect();
        for (View window : roots()) {
            dropFinishedExits(window);
            // dialogs and pop-ups are placed as their window's gravity and offsets say
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
            Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), screen, params.x, params.y, frame);
            // as the window manager does, a dialog that dims what lies behind it gets a shade
            if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(android.graphics.Color.argb(Math.round(params.dimAmount * 255), 0, 0, 0));
            }
            canvas.save();
            canvas.translate(frame.left, frame.top);
            window.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    /**
     * Robolectric runs a removed view's exit animation itself and then clears it, but never hands
     * the view back to its parent, which keeps drawing it over the screen (a fragment pushed with a
     * slide transition). The animations are over once the commands have settled.
     */
    private static void dropFinishedExits(View window) {
        for (ViewGroup group : all(window, ViewGroup.class, new ArrayList<>())) group.clearDisappearingChildren();
    }

    // ------------------------------------------------------------------ screen

    private void show() {
        System.out.println("---- " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        for (View root : roots()) {
            print(root, 0);
        }
        System.out.println("----");
    }

    private void print(View v, int depth) {
        if (!onScreen(v)) return;
        String id = idName(v);
        String line = null;
        if (v instanceof TextView && ((TextView) v).length() > 0) {
            line = "\"" + ((TextView) v).getText().toString().replace('\n', ' ') + "\"";
        } else if (v instanceof EditText) {
            line = "[" + ((EditText) v).getHint() + "]";
        } else if (v instanceof WebView) {
            line = "web " + shadowOf((WebView) v).getLastLoadedUrl();
        }
        if (v instanceof Checkable) {
            line = (((Checkable) v).isChecked() ? "[x] " : "[ ] ") + (line == null ? "" : line);
        }
        if (line != null) {
            System.out.println(indent(depth) + line + (id == null ? "" : "  #" + id));
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1);
            }
        }
    }

    private View find(String key) {
        for (View root : reversed(roots())) {
            View found = find(root, key);
            if (found != null) return found;
        }
        throw new IllegalArgumentException("no view with text or id '" + key + "'");
    }

    private View find(View v, String key) {
        if (!onScreen(v)) return null;
        if (key.equals(idName(v))) return v;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(key)) return v;
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    private <T extends View> T first(Class<T> type) {
        for (View root : roots()) {
            List<T> found = all(root, type, new ArrayList<>());
            if (!found.isEmpty()) return found.get(0);
        }
        throw new IllegalArgumentException("no " + type.getSimpleName() + " on screen");
    }

    /** Shown and inside the window (a pager's pages beside the current one are not). */
    private static boolean onScreen(View v) {
        return v.isShown() && (v.getWidth() == 0 || v.getGlobalVisibleRect(new Rect()));
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID || (v.getId() >>> 24) == 0) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** The windows on screen, bottom first: the activity, then dialogs and pop-ups. */
    private static List<View> roots() {
        return new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        java.util.Collections.reverse(copy);
        return copy;
    }

    private static String indent(int depth) {
        return "  ".repeat(Math.min(depth, 20));
    }

    /**
     * Runs the main looper, its clock going with real time, while the app's background requests
     * come back, and draws a frame each time, which is what moves sliding views (the drawer) on;
     * the post pages' calls are played meanwhile (playPages).
     */
    private static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // one canvas per window size, drawn over again each round (only the drawing matters)
        Map<String, Canvas> canvases = new HashMap<>();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            playPages();
            for (View window : roots()) {
                int width = Math.max(1, window.getWidth()), height = Math.max(1, window.getHeight());
                window.draw(canvases.computeIfAbsent(width + "x" + height,
                        size -> new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))));
            }
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        for (View window : roots()) dropFinishedExits(window);
    }

    /** The step each web view's page last took (see playPages). */
    private static final Map<WebView, String> PAGES = new WeakHashMap<>();

    /**
     * Plays the part of the apps' post page (post_entry.html), whose script does not run here: a
     * web view with a "NativeInterface" bridge that has loaded an asset page hears "initialized",
     * and once the app has called into the page (a javascript: URL), "rendered".
     */
    private static void playPages() throws Exception {
        for (View root : roots()) {
            for (WebView web : all(root, WebView.class, new ArrayList<>())) {
                Object bridge = shadowOf(web).getJavascriptInterface("NativeInterface");
                String url = shadowOf(web).getLastLoadedUrl();
                if (shadowOf(web).getWebViewClient() instanceof WebFragment.WebClient && url != null && !url.equals(PAGES.put(web, url))) {
                    browse(web, url);
                }
                if (bridge == null || url == null) continue;
                String step = url.startsWith("file:///android_asset/") ? "initialized"
                        : url.startsWith("javascript:") && "initialized".equals(PAGES.get(web)) ? "rendered" : null;
                if (step == null || step.equals(PAGES.get(web))) continue;
                PAGES.put(web, step);
                bridge.getClass().getMethod("callNative", String.class, String.class).invoke(bridge, step, null);
            }
        }
    }

    /**
     * Plays the browser's part for WebFragment's page, which a web view does not load here: the
     * page's start, then its progress and end once the page came, or the error of a URL that fails.
     */
    private static void browse(WebView web, String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url, null);
        try {
            if (url.startsWith("http")) ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
        } catch (IOException e) {
            client.onReceivedError(web, WebViewClient.ERROR_CONNECT, e.toString(), url);
            return;
        }
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        client.onPageFinished(web, url);
    }

    private static <T extends View> List<T> all(View v, Class<T> type, List<T> found) {
        if (type.isInstance(v)) found.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, found);
        }
        return found;
    }

    private static void startStub() {
        try {
            stub.NewsApiStub.start(18080);
        } catch (RuntimeException e) {
            System.out.println("(news API stand-in already running on 18080: " + e.getMessage() + ")");
        }
    }

    private static Class<?> classNamed(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no class " + name);
        }
    }
}
