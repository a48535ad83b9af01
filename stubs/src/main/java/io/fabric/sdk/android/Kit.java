// Stand-in for the crash-reporting service, which this project cannot get; it does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
