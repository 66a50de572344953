package com.teltelio.sat.samproplus.app;

import android.app.Application;

import app.picasso.a_2;
import c.m.a.t;

import com.connectsdk.discovery.DiscoveryManager;
import com.alravo.core.p2p.P2pConfig;
import com.alravo.core.tracking.TrackerZone;
import com.alravo.sdk.AlraVo;

public class MyApplication extends Application {
    public static MyApplication instance;


    public MyApplication() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AlraVo.init(this, "YOUR_P2P_TOKEN",
                new P2pConfig.Builder().trackerZone(TrackerZone.Europe)
                        .insertTimeOffsetTag(0.0d).build());

        if (instance == null) {
            instance = this;
        }

        t.b_2 builder = new t.b_2(this);
        builder.b(new a_2(MyApplication.this, Integer.MAX_VALUE));

        t build = builder.a();
        build.m = true;
        synchronized (t.class) {
            if (t.p_2 != null) {
                throw new IllegalStateException("Singleton instance already exists.");
            }
            t.p_2 = build;
        }

        DiscoveryManager.init(this);
    }

}
