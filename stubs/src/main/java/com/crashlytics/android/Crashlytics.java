// Stand-in for the crash-reporting service, which this project cannot get; it does nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
