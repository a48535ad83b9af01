/*
 * The start command's host (README): Robolectric stands in for the Android device. It starts the
 * WordPress replacement, launches the app from its manifest (its Application, then its launcher
 * activity, or the activity class given as the argument) and prints what the screen shows; then it
 * takes a user's actions on standard input:
 *   tap <id|text> [n]   type <id> <text>   menu <id>   swipe left|right|up|down   back   wait <seconds>   quit
 *   page (the web view's page has finished loading: the page engine's report to its client)
 *   result ok|cancel [file] (answers the other app, e.g. camera or gallery, started for a result)
 *   gps <latitude> <longitude> (the device's location fix)   beacon <metres> (a beacon in range)
 */
package stubs.launcher;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.function.DoubleSupplier;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.service.BeaconService;
import org.altbeacon.beacon.service.StartRMData;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubs.wordpress.WordpressServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AppHost {
    private final Deque<ActivityController<Activity>> mStack = new ArrayDeque<>();
    private Intent mForResult;
    private double mBeaconMetres = -1;

    public static void main(String[] args) {
        WordpressServer.start(8080);
        if (args.length > 0) System.setProperty("apphost.activity", args[0]);
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        playBeaconService(app, () -> mBeaconMetres);
        String launch = System.getProperty("apphost.activity");
        start(launch != null ? new Intent().setClassName(app, launch)
                : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = ""; line != null && !line.equals("quit"); line = in.readLine()) {
            String[] words = line.trim().split(" ", 3);
            Activity activity = mStack.peek().get();
            Dialog dialog = topDialog();
            View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            if (words[0].equals("tap")) {
                String target = words[1] + (words.length > 2 ? " " + words[2] : "");
                List<View> found = new ArrayList<>();
                findAll(root, target, found);
                int n = 1;
                Matcher nth = Pattern.compile("(.+) ([1-9]\\d*)").matcher(target);
                if (found.isEmpty() && nth.matches()) {
                    findAll(root, nth.group(1), found);
                    n = Integer.parseInt(nth.group(2));
                }
                View view = found.size() >= n ? found.get(n - 1) : null;
                while (view != null && !view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
                    view = view.getParent() instanceof View ? (View) view.getParent() : null;
                }
                if (view == null) System.out.println("nothing to tap there");
                else if (!view.isEnabled()) System.out.println("not enabled: the tap does nothing");
                else if (view.hasOnClickListeners()) view.performClick();
                else ((AdapterView<?>) view.getParent()).performItemClick(view, ((AdapterView<?>) view.getParent()).getPositionForView(view), 0);
            } else if (words[0].equals("type")) {
                View view = find(root, words[1]);
                if (view instanceof TextInputLayout) view = ((TextInputLayout) view).getEditText();
                if (!(view instanceof EditText)) System.out.println("nothing to type in there");
                else ((EditText) view).setText(words.length > 2 ? words[2] : "");
            } else if (words[0].equals("menu")) {
                int id = activity.getResources().getIdentifier(words[1], "id", activity.getPackageName());
                View nav = find(root, NavigationView.class);
                if (nav != null && ((NavigationView) nav).getMenu().findItem(id) != null) {
                    ((NavigationView) nav).getMenu().performIdentifierAction(id, 0);
                } else {
                    shadowOf(activity).clickMenuItem(id);
                }
            } else if (words[0].equals("swipe")) {
                View view = find(root, words[1].matches("left|right") ? ViewPager.class : RecyclerView.class);
                View refresh = find(root, SwipeRefreshLayout.class);
                if (words[1].equals("down") && refresh != null && !((SwipeRefreshLayout) refresh).canChildScrollUp()) {
                    pull(refresh);
                } else if (view instanceof ViewPager) {
                    ((ViewPager) view).setCurrentItem(((ViewPager) view).getCurrentItem() + (words[1].equals("left") ? 1 : -1), false);
                } else if (view != null) {
                    view.scrollBy(0, (words[1].equals("up") ? 1 : -1) * view.getHeight() / 2);
                }
            } else if (words[0].equals("result") && mForResult == null) {
                System.out.println("no other app was asked for a result");
            } else if (words[0].equals("result")) {
                Intent data = words.length < 3 ? null : new Intent().setDataAndType(Uri.fromFile(new File(words[2])),
                        URLConnection.guessContentTypeFromName(words[2]));
                shadowOf(activity).receiveResult(mForResult, words[1].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                mForResult = null;
            } else if (words[0].equals("gps")) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(words[1]));
                fix.setLongitude(Double.parseDouble(words[2]));
                fix.setTime(System.currentTimeMillis());
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            } else if (words[0].equals("beacon")) {
                mBeaconMetres = Double.parseDouble(words[1]);
            } else if (words[0].equals("back")) {
                if (dialog != null) dialog.dismiss();
                else activity.onBackPressed();
            } else if (words[0].equals("page")) {
                WebView web = (WebView) find(root, WebView.class);
                if (web == null) System.out.println("no web page on the screen");
                else shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            } else if (words[0].equals("wait")) {
                settle(Integer.parseInt(words[1]) * 1000);
            }
            settle(1500);
            show();
        }
    }

    /** Stand-in for AltBeacon's BeaconService (the radio): each ranging cycle reports a beacon this many metres away, none when negative. */
    public static void playBeaconService(Context app, DoubleSupplier metres) {
        shadowOf((Application) app).setComponentNameAndServiceForBindService(new ComponentName(app, BeaconService.class),
                new Messenger(new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // Every message first cancels the pending repeat, so a stop request ends
                        // the reports. Other requests, such as monitoring, get no answer here,
                        // whereas AltBeacon's BeaconService acts on them.
                        removeMessages(BeaconService.MSG_START_RANGING);
                        if (msg.what != BeaconService.MSG_START_RANGING) return;
                        List<Beacon> beacons = new ArrayList<>();
                        // The beacon carries no identifiers and is reported whatever region was
                        // asked for. Its distance is the supplied number, while AltBeacon
                        // estimates distance from signal strength and reports only beacons that
                        // match the region.
                        if (metres.getAsDouble() >= 0) beacons.add(new Beacon() {
                            @Override
                            public double getDistance() {
                                return metres.getAsDouble();
                            }
                        });
                        BeaconManager.getInstanceForApplication(app).getRangingNotifier()
                                .didRangeBeaconsInRegion(beacons, ((StartRMData) msg.obj).getRegionData());
                        sendMessageDelayed(Message.obtain(msg), 1100);
                    }
                }).getBinder());
    }

    /**
     * A finger's pull down a swipe-to-refresh layout from its top: touch down, moves and lift,
     * handed to the layout's own touch handling. Robolectric draws nothing, so the end of the
     * spinner's animation, which a drawn frame reports to its view, is reported here.
     */
    public static void pull(View layout) throws ReflectiveOperationException {
        long time = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f, step = 30 * layout.getResources().getDisplayMetrics().density;
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, step, 0));
        for (int i = 2; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 16, MotionEvent.ACTION_MOVE, x, i * step, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(time, time + 176, MotionEvent.ACTION_UP, x, 10 * step, 0));
        Field spinner = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
        spinner.setAccessible(true);
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner.get(layout));
    }

    /** The topmost dialog that still shows, or null. */
    private static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    private void start(Intent intent) throws Exception {
        // An intent without a component is not resolved against installed apps, as the device
        // would; it is only kept for a later result command.
        if (intent.getComponent() == null) {
            System.out.println("-> hands on to another app: " + intent);
            mForResult = intent;
            return;
        }
        if (!mStack.isEmpty()) mStack.peek().pause().stop();
        // the device ends the task's activities for an intent that clears it
        while ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && !mStack.isEmpty()) mStack.pop().destroy();
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        mStack.push(Robolectric.buildActivity(type, intent).setup());
        shadowOf(mStack.peek().get()).setIsTaskRoot(mStack.size() == 1);
    }

    /** Runs the main looper in steps of virtual time, following the activities started or finished. */
    private void settle(long millis) throws Exception {
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            View drawer = find(mStack.peek().get().getWindow().getDecorView(), DrawerLayout.class);
            if (drawer != null) drawer.computeScroll(); // Robolectric does not draw, so the drawer's slide is driven here
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) start(next);
            // A finishing activity is removed only while another lies beneath it. A finished last
            // activity stays on the stack and is still shown, whereas the device would destroy it.
            if (mStack.size() > 1 && mStack.peek().get().isFinishing()) {
                mStack.pop().pause().stop().destroy();
                mStack.peek().restart().resume();
            }
        }
    }

    private void show() {
        Activity activity = mStack.peek().get();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        Dialog dialog = topDialog();
        print(activity.getWindow().getDecorView(), "");
        if (dialog != null) {
            System.out.println("-- dialog --");
            print(dialog.getWindow().getDecorView(), "");
        }
    }

    private void print(View view, String indent) {
        // Robolectric's web view has no size: it shows while it is visible
        if (view.getVisibility() != View.VISIBLE || !(view instanceof WebView || view.getGlobalVisibleRect(new Rect()))) return;
        String name = idName(view);
        String enabled = view.isEnabled() ? "" : " (not enabled)";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString() : "(" + text.getHint() + ")";
            if (shown.length() > 0) System.out.println(indent + (name != null ? "[" + name + "] " : "") + shown.replace('\n', ' ') + enabled);
        } else if (view instanceof ImageView && name != null && view.hasOnClickListeners()) {
            System.out.println(indent + "[" + name + "] (image)" + enabled);
        } else if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            System.out.println(indent + "[" + name + "] (web page) " + (web.getLastLoadData() != null
                    ? web.getLastLoadData().data + " (" + web.getLastLoadData().mimeType + ", " + web.getLastLoadData().encoding + ")"
                    : web.getLastLoadedUrl() + " headers " + web.getLastAdditionalHttpHeaders()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    private static String idName(View view) {
        if (view.getId() <= 0) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Adds each view on screen whose id name or text is the target, or each view of the given type, in screen order. */
    private static List<View> findAll(View view, Object target, List<View> found) {
        if (!(target instanceof Class) && (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect()))) return found;
        if (target instanceof Class ? ((Class<?>) target).isInstance(view)
                : target.equals(idName(view)) || (view instanceof TextView && target.equals(((TextView) view).getText().toString()))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) findAll(((ViewGroup) view).getChildAt(i), target, found);
        }
        return found;
    }

    /** The first view on screen whose id name or text is the target, or which is of the given type. */
    private static View find(View view, Object target) {
        List<View> found = findAll(view, target, new ArrayList<>());
        return found.isEmpty() ? null : found.get(0);
    }
}
