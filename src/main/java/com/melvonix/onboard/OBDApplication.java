/*
 * Sets up app-wide services when the process starts: the beacon manager singleton, crash
 * reporting, the data access manager and the shared WordpressAPI client, which is asked to refresh
 * ForceUpdate and Activity entries. DigiTextView is also built once here.
 */
package com.melvonix.onboard;

import android.app.Application;

import com.melvonix.onboard.api.WordpressAPI;
import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.DaoManager;
import com.melvonix.onboard.model.ForceUpdate;
import com.melvonix.onboard.util.DigiTextView;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import org.altbeacon.beacon.BeaconManager;

public class OBDApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Set up beacon manager
        BeaconManager.getInstanceForApplication(this);

        Fabric.with(this, new Crashlytics());

        DaoManager.getInstance(getApplicationContext());

        // Refresh force update entries
        WordpressAPI.sharedClient(getApplicationContext()).refreshUnpagedEntity(ForceUpdate.class);

        // Refresh activities
        WordpressAPI.sharedClient(getApplicationContext()).refreshUnpagedEntity(Activity.class);

        // Instantiate DigiTextView once during the application's life cycle.
        new DigiTextView(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, never on production devices, so
        // this cleanup cannot be relied on there.
        WordpressAPI.sharedClient().cleanUp();
    }

}
