/*
 * Loads native-lib, sets up Hawk storage at start, and builds the API addresses from getServer
 * each time one is asked for.
 */
package com.example.testwallpaper;

import android.app.Application;

import com.orhanobut.hawk.Hawk;

/**
 * The application. The fragments build it afresh for its addresses, so they come from native-lib
 * and not from state set in onCreate.
 */
public class WallApp extends Application {

    static {
        // Runs on first use of the class, before any getServer call can bind to native code.
        System.loadLibrary("native-lib");
    }

    /** The app's server address, a build setting compiled into native-lib. */
    public static native String getServer();

    @Override
    public void onCreate() {
        super.onCreate();
        // Hawk must be built before any Hawk get or put in the app.
        Hawk.init(this).build();
    }

    /** Where the sticker packs are listed. */
    public String getBaseUrl2() {
        // A server string "S" gives "S/api/sticker_packs".
        return getServer() + "/api/sticker_packs";
    }

    /** Base of the animated stickers' files. */
    public String getAnimated() {
        return getServer();
    }

    /** Base of the static stickers' files. */
    public String getNonAnimated() {
        return getServer();
    }
}
