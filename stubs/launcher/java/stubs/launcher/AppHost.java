/*
 * The start command's host (README): Robolectric stands in for the Android device. It starts the
 * WordPress replacement, launches the app from its manifest (its Application, then its launcher
 * activity) and prints what the screen shows; then it takes a user's actions on standard input:
 *   tap <id|text>   type <id> <text>   menu <id>   swipe left|right|up|down   back   wait <seconds>   quit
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
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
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
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        playBeaconService(app, () -> mBeaconMetres);
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = ""; line != null && !line.equals("quit"); line = in.readLine()) {
            String[] words = line.trim().split(" ", 3);
            Activity activity = mStack.peek().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && !dialog.isShowing()) dialog = null;
            View root = dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            if (words[0].equals("tap")) {
                View view = find(root, words[1] + (words.length > 2 ? " " + words[2] : ""));
                while (view != null && !view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
                    view = view.getParent() instanceof View ? (View) view.getParent() : null;
                }
                if (view == null) System.out.println("nothing to tap there");
                else if (view.hasOnClickListeners()) view.performClick();
                else ((AdapterView<?>) view.getParent()).performItemClick(view, ((AdapterView<?>) view.getParent()).getPositionForView(view), 0);
            } else if (words[0].equals("type")) {
                View view = find(root, words[1]);
                if (view instanceof TextInputLayout) view = ((TextInputLayout) view).getEditText();
                ((EditText) view).setText(words.length > 2 ? words[2] : "");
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
                if (view instanceof ViewPager) {
                    ((ViewPager) view).setCurrentItem(((ViewPager) view).getCurrentItem() + (words[1].equals("left") ? 1 : -1), false);
                } else if (view != null) {
                    view.scrollBy(0, (words[1].equals("up") ? 1 : -1) * view.getHeight() / 2);
                }
            } else if (words[0].equals("result")) {
                Intent data = words.length < 3 ? null : new Intent().setDataAndType(Uri.fromFile(new File(words[2])),
                        URLConnection.guessContentTypeFromName(words[2]));
                shadowOf(activity).receiveResult(mForResult, words[1].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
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
                        removeMessages(BeaconService.MSG_START_RANGING);
                        if (msg.what != BeaconService.MSG_START_RANGING) return;
                        List<Beacon> beacons = new ArrayList<>();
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

    private void start(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            System.out.println("-> hands on to another app: " + intent);
            mForResult = intent;
            return;
        }
        if (!mStack.isEmpty()) mStack.peek().pause().stop();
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        print(activity.getWindow().getDecorView(), "");
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog --");
            print(dialog.getWindow().getDecorView(), "");
        }
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        String name = idName(view);
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString() : "(" + text.getHint() + ")";
            if (shown.length() > 0) System.out.println(indent + (name != null ? "[" + name + "] " : "") + shown.replace('\n', ' '));
        } else if (view instanceof ImageView && name != null && view.hasOnClickListeners()) {
            System.out.println(indent + "[" + name + "] (image)");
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

    /** The first view on screen whose id name or text is the target, or which is of the given type. */
    private static View find(View view, Object target) {
        if (!(target instanceof Class) && (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect()))) return null;
        if (target instanceof Class ? ((Class<?>) target).isInstance(view)
                : target.equals(idName(view)) || (view instanceof TextView && target.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), target);
                if (found != null) return found;
            }
        }
        return null;
    }
}
