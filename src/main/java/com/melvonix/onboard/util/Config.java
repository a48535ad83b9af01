/*
 * Holds compile-time constants: a Google developer key and the id of a welcome video.
 */
package com.melvonix.onboard.util;

public class Config {
    public final static String GOOGLE_DEVELOPER_KEY = "YOUR_GOOGLE_DEVELOPER_KEY";
    public final static String WELCOME_VIDEO_ID = "CnxTwbEqkXs";
}
