package com.melvonix.onboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvonix.onboard.api.WordpressAPI;
import com.melvonix.onboard.model.DaoManager;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.wordpress.WordpressServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The app as its users run it, against a fresh copy of the WordPress replacement's seed. */
@RunWith(AppTestRunner.class)
public abstract class AppTestCase {
    protected static final WordpressServer server = WordpressServer.start(8080);

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Drops the requests still under way and lets the work that the app's and the libraries'
     * threads still hand to the main looper finish here, so that none reaches the next test.
     */
    @After
    public void settle() throws InterruptedException {
        WordpressAPI.sharedClient(app()).getRequestQueue().cancelAll(request -> true);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
    }

    /** Runs the main looper, giving the app's network and worker threads real time, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 500; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not reached");
    }

    /**
     * Logs in through the app's own API, as the login screen does, once the activities that the
     * app fetches at start are stored (a journey shown before would find its stages empty).
     */
    protected static void logIn(String username, String password) {
        waitFor(() -> DaoManager.getInstance().getDaoSession().getActivityDao().count()
                == new JSONArray(server.list("activities")).length());
        final boolean[] done = new boolean[2];
        WordpressAPI.sharedClient(app()).login(username, password, (object, success, error) -> {
            done[0] = true;
            done[1] = success;
        });
        waitFor(() -> done[0]);
        assertTrue("login of " + username, done[1]);
    }

    /** Starts the launcher activity that the manifest names. */
    protected static <T extends Activity> T launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The first shown view under root whose text is the given one, or null. */
    protected static View viewWithText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
