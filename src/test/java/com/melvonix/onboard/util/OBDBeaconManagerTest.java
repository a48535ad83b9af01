/*
 * Exercises OBDBeaconManager's beacon and GPS check-ins under Robolectric. The radio is played by
 * AppHost.playBeaconService, and GPS fixes go to the shadow LocationManager. Each ranging cycle
 * reads the static sBeaconMetres, so beaconInRange must run before the app binds to the beacon
 * service, and a test can change the distance later just by assigning the field. One test goes
 * through the journey screens and checks progress and dialogs. Two call ibeaconCheckIn and
 * gpsCheckIn directly and compare outcome's error text with string resources. The last checks that
 * APTLocationManager delivers a cached fix without a timeout error after it.
 */
package com.melvonix.onboard.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.melvonix.onboard.AppTestCase;
import com.melvonix.onboard.MainActivity;
import com.melvonix.onboard.R;
import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.Beacon;
import com.melvonix.util.location.APTLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.service.BeaconService;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.launcher.AppHost;

import static com.melvonix.onboard.ui.journey.ActivityCommentsFragmentTest.openStage;
import static com.melvonix.onboard.ui.journey.ActivityCommentsFragmentTest.progress;
import static com.melvonix.onboard.ui.journey.ActivityCommentsFragmentTest.tap;
import static com.melvonix.onboard.ui.journey.StageFragmentTest.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class OBDBeaconManagerTest extends AppTestCase {
    /**
     * Read anew through the supplier on every ranging cycle, so assigning it mid-test, as
     * beaconCheckInOutcomes does with -1, changes the next report without binding again.
     */
    private static double sBeaconMetres;

    /** Plays AltBeacon's BeaconService (the radio) for the next bind: each ranging cycle reports a beacon this far away, none when negative. */
    public static void beaconInRange(double metres) {
        sBeaconMetres = metres;
        // A fresh process: AltBeacon's singleton would keep an earlier test's binding.
        ReflectionHelpers.setStaticField(BeaconManager.class, "client", null);
        // The supplier reads the field instead of capturing metres, which is what lets later
        // assignments take effect.
        AppHost.playBeaconService(app(), () -> sBeaconMetres);
    }

    /** Plays the GPS: a fresh fix at this place. */
    private static void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // Robolectric's simulateLocation notifies the registered listeners and keeps the fix as
        // the provider's last known location, which the cached-fix test depends on.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The check-in's error message, null on success; waits out a ranging window of 10 s in real time. */
    private static String outcome(Consumer<OBDBeaconManager.OnBeaconCheckInCompleteListener> checkIn) throws InterruptedException {
        // Slot 0 only marks that the listener ran, and slot 1 holds the message; the separate flag
        // is needed because a success leaves the message null.
        String[] result = new String[2];
        checkIn.accept((success, error) -> {
            result[0] = "done";
            result[1] = success ? null : error.getMessage();
        });
        // Each round advances the main looper by 100 ms of virtual time and also sleeps 100 ms of
        // real time, because the ranging window passes in real time. 150 rounds give about 15 s,
        // more than the 10 s window.
        for (int i = 0; i < 150 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // Fails if the listener never ran, instead of returning null, which would read as success.
        assertNotNull("check-in ended", result[0]);
        return result[1];
    }

    /**
     * Only the latest dialog counts, and only while it still shows, so a dismissed confirmation
     * from an earlier check-in does not match.
     */
    private static boolean dialogShows(String text) {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
    }

    @Test
    public void checkInsAtBeaconAndGpsVenuesCompleteTheirActivities() {
        // At 2 m the check-in succeeds, while beaconCheckInOutcomes expects 15 m to be refused.
        beaconInRange(2);
        logIn("frank", "frank123");
        MainActivity main = launch();
        openStage(main, Activity.STAGE.PORT_IN);
        // The stage is left before the beacon is found: no dialog, but the check-in counts.
        card(main, "Check in at reception").performClick();
        main.onBackPressed();
        waitFor(() -> progress(121) == 1.0);
        // Checked only after progress reached 1.0, so the dialog has had its chance to appear.
        assertFalse(dialogShows("You have checked in."));
        openStage(main, Activity.STAGE.PORT_IN);
        tap(main, "Check in at reception");
        waitFor(() -> dialogShows("You have checked in."));
        tap(main, "Dismiss");

        // Set before the taps, close to the 3.139, 101.6869 that the GPS test gives its cafeteria
        // venue.
        fix(3.1391, 101.6869);
        tap(main, "Find the cafeteria");
        tap(main, "Find the cafeteria");
        waitFor(() -> dialogShows("You have checked in."));
        // Both activities stay complete; the GPS check-in does not undo the beacon one.
        assertEquals(1.0, progress(121), 0);
        assertEquals(1.0, progress(122), 0);
    }

    /**
     * Each step keeps the previous one's setting, so the last case has Bluetooth both off and
     * unsupported.
     */
    @Test
    public void beaconCheckInOutcomes() throws Exception {
        beaconInRange(15);
        logIn("frank", "frank123");
        MainActivity main = launch();
        OBDBeaconManager manager = OBDBeaconManager.getBeaconManager(main);
        waitFor(() -> manager.bindWithBeaconManagerService(main.getBeaconManager()));
        Beacon reception = new Beacon(null, "Reception", "ibeacon", "1", "2", null, null, null, null, null, null);
        String tooFar = main.getString(R.string.activity_check_in_distance_too_far);

        assertEquals(tooFar, outcome(listener -> manager.ibeaconCheckIn(reception, listener)));
        // A negative distance makes the next cycle report no beacon, and that gives the same
        // too-far message as a distant beacon.
        sBeaconMetres = -1;
        assertEquals(tooFar, outcome(listener -> manager.ibeaconCheckIn(reception, listener)));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_OFF);
        assertEquals(main.getString(R.string.error_bluetooth_off), outcome(listener -> manager.ibeaconCheckIn(reception, listener)));
        // Since the adapter is still off, getting error_bluetooth_unavailable shows that lack of
        // support is reported ahead of the off state.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals(main.getString(R.string.error_bluetooth_unavailable), outcome(listener -> manager.ibeaconCheckIn(reception, listener)));
    }

    /**
     * Needs neither a login nor a launch. A fix 0.011 degrees of latitude north of the venue,
     * about 1.2 km, is too far; then disabling the GPS provider gives gps_provider_error.
     */
    @Test
    public void gpsCheckInFarAwayOrWithGpsOff() throws Exception {
        OBDBeaconManager manager = OBDBeaconManager.getBeaconManager(app());
        Beacon cafeteria = new Beacon(null, "Cafeteria", "gps", null, null, 3.139, 101.6869, null, null, null, null);

        fix(3.15, 101.6869);
        assertEquals(app().getString(R.string.activity_check_in_distance_too_far), outcome(listener -> manager.gpsCheckIn(cafeteria, listener)));
        // The earlier fix is still cached, so the error comes from the disabled provider alone.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(app().getString(R.string.gps_provider_error), outcome(listener -> manager.gpsCheckIn(cafeteria, listener)));
    }

    /**
     * The fix exists before getUserLocation is called, so it can only come from the cache; after
     * 500 ms, the first event must be that fix and no ERROR_TIMEOUT may have arrived.
     */
    @Test
    public void freshCachedFixIsNotFollowedByATimeout() throws Exception {
        fix(3.139, 101.6869);
        List<String> events = new ArrayList<>();
        APTLocationManager.OnLocationChangedListener listener = new APTLocationManager.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                events.add("fix");
            }

            @Override
            public void onError(Exception exception) {
                events.add(exception.getMessage());
            }
        };
        APTLocationManager.getInstance(app()).getUserLocation(LocationManager.GPS_PROVIDER, 102, 5000, 10000, 30000, 100, listener);
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        APTLocationManager.getInstance(app()).removeOnLocationChangedListener(listener);
        assertEquals("fix", events.get(0));
        assertFalse(events.contains(APTLocationManager.ERROR_TIMEOUT));
    }
}
