/*
 * Wraps the fused location provider in a process-wide singleton and fans results out to registered
 * listeners. getUserLocation stores the request settings, checks the provider, may deliver a
 * recent cached fix at once, then calls startLocationUpdates. That method arms a one-shot timeout
 * and either connects the Google API client, whose onConnected callback calls it again, or, once
 * connected, requests updates. A delivered location, a connection failure or a suspension cancels
 * the timeout; if it fires, listeners get ERROR_TIMEOUT on the main thread. The request settings
 * and the timer are mutable state shared by all of these callbacks.
 */
package com.melvonix.util.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class APTLocationManager implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	
	// Static variables
	private static APTLocationManager sInstance = null;
	
    /**
     * These strings become the messages of the Exceptions passed to onError, so a listener can
     * compare getMessage() to tell them apart from Google Play services error strings.
     */
    public static final String ERROR_PROVIDER_NOT_AVAILABLE = "com.melvonix.location.exception.ProviderNotAvailable";
    public static final String ERROR_TIMEOUT = "com.melvonix.location.exception.Timeout";
	
	// Interface
	public interface OnLocationChangedListener {
		public void onLocationChanged(Location location);
		public void onError(Exception exception);
	}
	
	
	// Variables
    private Context mContext;
    /**
     * Bound to the main looper so that the timeout, which fires on the Timer's own thread, is
     * posted back to the main thread before it touches listeners and mTimer.
     */
    private Handler mHandler;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Fetched lazily, in getUserLocation or on the connected branch of startLocationUpdates; the
     * timeout stops updates only once it is set.
     */
    private LocationManager mLocationManager;
    /**
     * Null whenever no timeout is pending; every path that cancels it also nulls it, so
     * startLocationUpdates can test for null before arming a new one.
     */
    private Timer mTimer;

    /**
     * These defaults match the one-argument getUserLocation; each full call overwrites them, and
     * the values persist for later startLocationUpdates calls, including the one made from
     * onConnected.
     */
    private long mUpdatesMinIntervalMillis = 5000;
    private long mUpdatesIntervalMillis = 10000;
    private long mUpdatesMaxWaitTimeMillis = 30000;
    private int    mUpdatesPriority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;

    /**
     * Zero or less disables the timeout; getUserLocation sets it to 0 after delivering a fresh
     * cached fix.
     */
    private long mTimeoutMillis = 15000;
	
	private final List<OnLocationChangedListener> mLocationChangedListeners = new ArrayList<OnLocationChangedListener>();

	
	
	// Constructors
	private APTLocationManager(Context context) {

        // The application context is kept because this singleton outlives any activity that passes
        // itself in.
        mContext = context.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
        // The client is only built here; startLocationUpdates starts the connection.
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
	}
	
	
	
	
	// Public methods
	public static APTLocationManager getInstance(Context context) {
	
		// Only the first call's context is used; later calls return the existing instance.
		if (sInstance == null) {	
			sInstance = new APTLocationManager(context);
		}
		
		return sInstance;
	}

    public static boolean isLocationEnabled(Context context) {

        boolean locationEnabled = true;

        // LOCATION_MODE exists from KitKat. A missing setting leaves locationMode at
        // LOCATION_MODE_OFF, so it counts as disabled. Older releases treat an empty
        // allowed-providers list as disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            int locationMode = Settings.Secure.LOCATION_MODE_OFF;

            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            locationEnabled = (locationMode != Settings.Secure.LOCATION_MODE_OFF);
        }
        else {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            locationEnabled = !TextUtils.isEmpty(locationProviders);
        }

        return locationEnabled;
    }

    /**
     * Returns a ConnectionResult status code such as ConnectionResult.SUCCESS, not a boolean.
     */
    public static int isGooglePlayServicesAvailable(Context context) {

        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    }


    //----------------------------------------------------------------------------------------------
    // Methods from GoogleApiClient.ConnectionCallbacks interface
    //----------------------------------------------------------------------------------------------
    @Override
    public void onConnected(Bundle bundle) {

        // Completes the connection that startLocationUpdates started; this second call takes the
        // connected branch and requests updates, and it does not re-arm a timer that is still
        // pending.
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {

        // Cancelling here keeps listeners from also getting ERROR_TIMEOUT after this error.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        for (OnLocationChangedListener locationChangedListener : mLocationChangedListeners) {
            locationChangedListener.onError(new Exception(GooglePlayServicesUtil.getErrorString(cause)));
        }
    }

    //----------------------------------------------------------------------------------------------
    // Methods from GoogleApiClient.OnConnectionFailedListener interface
    //----------------------------------------------------------------------------------------------
    @Override
    public void onConnectionFailed(ConnectionResult result) {

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        for (OnLocationChangedListener locationChangedListener : mLocationChangedListeners) {
            locationChangedListener.onError(new Exception(GooglePlayServicesUtil.getErrorString(result.getErrorCode())));
        }
    }

    //----------------------------------------------------------------------------------------------
    // Methods from LocationListener interface
    //----------------------------------------------------------------------------------------------
    @Override
    public void onLocationChanged(final Location location) {

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // Iterates over a copy so a listener can remove itself inside its callback without
        // breaking the loop.
        for (OnLocationChangedListener locationChangedListener : new ArrayList<>(mLocationChangedListeners)) {
            locationChangedListener.onLocationChanged(location);
        }
    }
	
	public void addOnLocationChangedListener(OnLocationChangedListener listener) {
	
		if (listener != null && ! mLocationChangedListeners.contains(listener)) {
			mLocationChangedListeners.add(listener);
		}
	}
	
	public void removeOnLocationChangedListener(OnLocationChangedListener listener) {
	
		if (listener != null && mLocationChangedListeners.contains(listener)) {
			mLocationChangedListeners.remove(listener);
		}
	}

    public void startLocationUpdates() {

        // A new timeout is armed only when none is pending, so repeated calls keep the first
        // deadline: with 15000 ms and calls at 0 and 5000 ms, it still fires at 15000 ms.
        if (mTimeoutMillis > 0 && mTimer == null) {

            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            for (OnLocationChangedListener locationChangedListener : mLocationChangedListeners) {
                                locationChangedListener.onError(new Exception(ERROR_TIMEOUT));
                            }

                            // stopLocationUpdates removes the fused request only while the client
                            // is connected.
                            if (mLocationManager != null) {
                                stopLocationUpdates();
                            }

                            if (mTimer != null) {
                                mTimer.cancel();
                                mTimer = null;
                            }
                        }
                    });
                }
            }, mTimeoutMillis);
        }

        // Until connected, this only starts the connection and no request is made; onConnected
        // re-enters and takes the else branch.
        if (! mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
        else {

            if (mLocationManager == null) {
                mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            }

            // With the defaults, updates come about every 10000 ms, never faster than every 5000
            // ms, and may be batched for up to 30000 ms.
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(mUpdatesIntervalMillis);
            locationRequest.setFastestInterval(mUpdatesMinIntervalMillis);
            locationRequest.setMaxWaitTime(mUpdatesMaxWaitTimeMillis);
            locationRequest.setPriority(mUpdatesPriority);

            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
        }
    }

    public void stopLocationUpdates() {

        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    /**
     * locationProvider is a LocationManager provider name checked for being enabled;
     * updatesPriority is a LocationRequest priority constant.
     */
    public void getUserLocation(String locationProvider, int updatesPriority, long updatesMinIntervalMillis, long updatesIntervalMillis, long updatesMaxWaitTimeMillis, long timeoutMillis, OnLocationChangedListener locationChangedListener) {

        mUpdatesPriority = updatesPriority;
        mUpdatesMinIntervalMillis = updatesMinIntervalMillis;
        mUpdatesIntervalMillis = updatesIntervalMillis;
        mUpdatesMaxWaitTimeMillis = updatesMaxWaitTimeMillis;
        mTimeoutMillis = timeoutMillis;

        addOnLocationChangedListener(locationChangedListener);

        if (mLocationManager == null) {
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }

        // A disabled provider reports the error to every registered listener, not only the new
        // one, and no updates or timeout are started.
        if (! mLocationManager.isProviderEnabled(locationProvider)) {

            for (OnLocationChangedListener listener : mLocationChangedListeners) {
                listener.onError(new Exception(ERROR_PROVIDER_NOT_AVAILABLE));
            }
        }
        else {

            // When the client is connected, the fused last location replaces the provider's fix,
            // even when the fused result is null.
            Location location = mLocationManager.getLastKnownLocation(locationProvider);

            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            }

            // A fix counts as fresh when it is under 300000 ms old: a fix taken 240000 ms ago is
            // delivered now, while one taken 360000 ms ago is skipped and the caller waits for
            // updates.
            if (location != null && System.currentTimeMillis() - location.getTime() < 5 * 60 * 1000) {

                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                // Zero stops the startLocationUpdates call below from arming a timeout after a fix
                // was already delivered; it stays 0 until the next full getUserLocation call.
                mTimeoutMillis = 0;

                for (OnLocationChangedListener listener : new ArrayList<>(mLocationChangedListeners)) {
                    listener.onLocationChanged(location);
                }
            }

            // Updates are requested even after a cached fix, so listeners keep getting locations
            // until stopLocationUpdates.
            startLocationUpdates();
        }
    }

    public void getUserLocation(OnLocationChangedListener locationChangedListener) {

        // Uses the GPS provider, balanced power priority, a 5000 ms fastest interval, a 10000 ms
        // interval, a 30000 ms max wait and a 15000 ms timeout.
        getUserLocation(LocationManager.GPS_PROVIDER, LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, 5000, 10000, 30000, 15000, locationChangedListener);
    }
}
