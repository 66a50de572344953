/*
 * Sets up app-wide services once at process start. It initialises the P2P SDK, publishes the
 * Application object through a static field, installs a configured Picasso singleton and
 * initialises device discovery. SamClient reads the static instance for its cache directory and
 * package info, so it depends on onCreate having run first.
 */
package com.teltelio.sat.samproplus.app;

import android.app.Application;

import app.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import com.connectsdk.discovery.DiscoveryManager;
import com.alravo.core.p2p.P2pConfig;
import com.alravo.core.tracking.TrackerZone;
import com.alravo.sdk.AlraVo;

public class MyApplication extends Application {
    /**
     * Assigned only in onCreate and only while still null, so it stays null until
     * Application.onCreate runs; SamClient.getRetrofit dereferences it without a check.
     */
    public static MyApplication instance;


    public MyApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The P2P SDK is configured with the Europe tracker zone and a time-offset tag of 0.0.
        AlraVo.init(this, "YOUR_P2P_TOKEN",
                new P2pConfig.Builder().trackerZone(TrackerZone.Europe)
                        .insertTimeOffsetTag(0.0d).build());

        if (instance == null) {
            instance = this;
        }

        Picasso.Builder builder = new Picasso.Builder(this);
        // The downloader gets the application context and Integer.MAX_VALUE as its second
        // argument.
        builder.downloader(new OkHttpDownloader(MyApplication.this, Integer.MAX_VALUE));

        Picasso build = builder.build();
        build.setIndicatorsEnabled(true);
        // Locking on Picasso.class keeps this install from interleaving with other code that also
        // synchronizes on the class.
        synchronized (Picasso.class) {
            // throws "Singleton instance already exists." when one is set
            Picasso.setSingletonInstance(build);
        }

        // Discovery is initialised last, after the image loader is in place.
        DiscoveryManager.init(this);
    }

}
