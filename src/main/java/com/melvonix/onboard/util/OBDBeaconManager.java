/*
 * Process-wide check-in helper that decides whether the user is at a venue, either by ranging for
 * an iBeacon or by comparing a location fix with the venue's coordinates. A BeaconManager must
 * first be handed over through bindWithBeaconManagerService; until then ibeaconCheckIn, with
 * Bluetooth on, makes no callback. Both check-ins report through OnBeaconCheckInCompleteListener
 * with a boolean and an Exception carrying user-facing text. Ranging outcomes are posted to the
 * main thread through the shared Handler. The ranging start time lives in an instance field across
 * calls to enforce a ten-second give-up window.
 */
package com.melvonix.onboard.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.location.LocationRequest;
import com.melvonix.onboard.R;
import com.melvonix.onboard.model.Beacon;
import com.melvonix.util.location.APTLocationManager;

import java.util.Collection;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class OBDBeaconManager {

    /**
     * Single shared instance, created on first request with the context given then; contexts
     * passed on later calls are ignored.
     */
    private static OBDBeaconManager sInstance;
    private BeaconManager mBeaconManager;
    /**
     * Bound to the main looper so that posted ranging outcomes run listeners on the main thread.
     */
    private Handler mHandler;
    private Context mContext;

    /**
     * Start of the current ranging window, or 0 when none is open; 0 is the sentinel that tells
     * ibeaconCheckIn to record a new start.
     */
    private long mStartMillisecond = 0;
    /**
     * Time of the latest range callback, compared with mStartMillisecond to detect the timeout.
     */
    private long mStopMillisecond = 0;


    private OBDBeaconManager(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }
    /**
     * Returns the shared instance; only the first call's context is kept for resources and system
     * services.
     */
    public static OBDBeaconManager getBeaconManager(Context context) {
        if (sInstance == null)
            sInstance = new OBDBeaconManager(context);
        return sInstance;
    }

    /**
     * Stores the given manager only when some consumer is already bound to it, returning false and
     * keeping any previous manager otherwise.
     */
    public boolean bindWithBeaconManagerService(BeaconManager beaconManager) {
        if (!beaconManager.isAnyConsumerBound()) {
            return false;
        } else {
            mBeaconManager = beaconManager;
            return true;
        }
    }
    /**
     * Ranges for the venue's beacon and reports success when the first beacon reported is closer
     * than 10 m. A missing or off Bluetooth adapter fails at once.
     */
    public void ibeaconCheckIn(final Beacon venue, final OnBeaconCheckInCompleteListener listener) {

        // Check if bluetooth device is available
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // Check if Bluetooth in On or not
            if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF || bluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF) {
                if (listener != null)
                    listener.onCheckInComplete(false, new Exception(mContext.getResources().getString(R.string.error_bluetooth_off)));
            } else {
                // Copy the beacon manager into a local variable
                final BeaconManager beaconManager = mBeaconManager;

                if (beaconManager != null) {
                    //  Get the specific beacon's major,minor
                    Identifier major = null;
                    // A null major or minor leaves that identifier null in the region, so it
                    // matches any value; a non-numeric string makes parseInt throw
                    // NumberFormatException.
                    if (venue.getIbeaconMajor() != null)
                        major = Identifier.fromInt(Integer.parseInt(venue.getIbeaconMajor()));

                    Identifier minor = null;
                    if (venue.getIbeaconMinor() != null)
                        minor = Identifier.fromInt(Integer.parseInt(venue.getIbeaconMinor()));

                    // Create a iBeacon Region object using the major,minor
                    final Region region = new Region("DigiBeacons", Identifier.parse("11111111-2323-4545-6767-898989898989"), major, minor);

                    // Create a RangeNotifier object to capture the results
                    beaconManager.setRangeNotifier(new RangeNotifier() {
                        @Override
                        public void didRangeBeaconsInRegion(Collection<org.altbeacon.beacon.Beacon> collection, Region region) {
                            // Each callback records the stop time. Ranging ends when a beacon is
                            // seen or 10000 ms have passed since the start. For example, a start
                            // at 1000 and a callback at 11500 give 10500, which is at least 10000,
                            // so ranging stops and the empty result is reported as too far.
                            mStopMillisecond = System.currentTimeMillis();
                            if (collection.size() > 0 || (mStopMillisecond - mStartMillisecond) >= 10000) {
                                try {
                                    // Stop Ranging for beacon
                                    mBeaconManager.stopRangingBeaconsInRegion(region);
                                    // Resetting to 0 makes the next check-in open a fresh timing
                                    // window.
                                    mStartMillisecond = 0;

                                    // Give listener false if there is no beacon
                                    if (collection.size() == 0) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (listener != null)
                                                    listener.onCheckInComplete(false,new Exception(mContext.getResources().getString(R.string.activity_check_in_distance_too_far)));                                            }
                                        });
                                    }
                                } catch (RemoteException e) {}
                            }
                            // Only the first beacon in the collection is judged against the 10.0 m
                            // threshold: an estimate of 9.8 reports success, and 12.3 reports too
                            // far.
                            if (collection.size() > 0) {
                                org.altbeacon.beacon.Beacon iBeacon = collection.iterator().next();
                                if (iBeacon.getDistance() < 10.0) {
                                    // If distance is within threshold, send listener true
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (listener != null)
                                                listener.onCheckInComplete(true, null);
                                        }
                                    });
                                } else {
                                    // Send false if the distance is not within threshold
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (listener != null)
                                                listener.onCheckInComplete(false, new Exception(mContext.getResources().getString(R.string.activity_check_in_distance_too_far)));
                                        }
                                    });
                                }

                            }
                        }
                    });


                    // Start Ranging for beacon
                    try {
                        // An existing start time is kept, so calling check-in again during ranging
                        // does not extend the ten-second window.
                        if (mStartMillisecond == 0) {
                            mStartMillisecond =  System.currentTimeMillis();
                        }
                        beaconManager.startRangingBeaconsInRegion(region);
                    } catch (RemoteException e) {
                        // The window is cleared so a retry is timed from its own start; this
                        // failure reaches the listener on the calling thread rather than through
                        // the handler.
                        mStartMillisecond = 0;
                        if (listener != null)
                            listener.onCheckInComplete(false, e);
                    }
                }
            }
        } else {
            if (listener != null)
                listener.onCheckInComplete(false, new Exception(mContext.getResources().getString(R.string.error_bluetooth_unavailable)));
        }
    }

    /**
     * Requests location updates from the GPS provider and succeeds when the first fix lies within
     * 50 m of the venue's latitude and longitude. It fails at once when the GPS provider is
     * disabled.
     */
    public void gpsCheckIn(final Beacon venue, final OnBeaconCheckInCompleteListener listener) {

        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // Check if GPS provider is available
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            APTLocationManager.getInstance(mContext).getUserLocation(
                    LocationManager.GPS_PROVIDER, LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, 5000, 10000, 30000, 0,
                    new APTLocationManager.OnLocationChangedListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            // Updates are stopped and this listener removed on the first callback,
                            // so only one fix is evaluated.
                            APTLocationManager.getInstance(mContext).stopLocationUpdates();
                            APTLocationManager.getInstance(mContext).removeOnLocationChangedListener(this);

                            if (location != null) {
                                Location venueLocation = new Location(LocationManager.GPS_PROVIDER);
                                venueLocation.setLatitude(venue.getGpsLatitude());
                                venueLocation.setLongitude(venue.getGpsLongitude());

                                // distanceTo gives metres, so 42.7 passes and 50.1 fails. Both
                                // outcomes pass an Exception whose message is the text to show.
                                if (location.distanceTo(venueLocation) <= 50) {
                                    if (listener != null)
                                        listener.onCheckInComplete(true, new Exception(mContext.getResources().getString(R.string.activity_check_in_success)));
                                } else {
                                    if (listener != null)
                                        listener.onCheckInComplete(false, new Exception(mContext.getResources().getString(R.string.activity_check_in_distance_too_far)));
                                }

                            } else {
                                if (listener != null)
                                    listener.onCheckInComplete(false, new Exception(mContext.getResources().getString(R.string.activity_check_in_generic_error)));
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            String errorMessage = e.getMessage();
                            // A timeout, recognised by its message matching ERROR_TIMEOUT
                            // regardless of case, is replaced with localised timeout text. Any
                            // other message, including null, is passed through unchanged.
                            if (errorMessage != null && errorMessage.equalsIgnoreCase(APTLocationManager.ERROR_TIMEOUT))
                                errorMessage = mContext.getResources().getString(R.string.error_user_location_timeout);

                            if (listener != null)
                                listener.onCheckInComplete(false, new Exception(errorMessage));

                        }
                    }
            );
        } else {
            if (listener != null)
                listener.onCheckInComplete(false, new Exception(mContext.getResources().getString(R.string.gps_provider_error)));
        }
    }

    /**
     * Shared result callback for both check-in methods; the error is null on a beacon success.
     */
    public interface OnBeaconCheckInCompleteListener {
        void onCheckInComplete(boolean success, Exception error);
    }

}
