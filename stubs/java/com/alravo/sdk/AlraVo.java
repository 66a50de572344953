package com.alravo.sdk;

/*
 * Stand-in for the P2P SDK's entry: keeps the token and settings it is given. The app hands it no
 * stream, so it never starts the engine (which stays out of the build).
 */
import android.content.Context;

import com.alravo.core.p2p.P2pConfig;

public final class AlraVo {
    private static AlraVo instance;
    public final String token;
    public final P2pConfig config;

    private AlraVo(String token, P2pConfig config) {
        this.token = token;
        this.config = config;
    }

    public static synchronized AlraVo init(Context context, String token, P2pConfig config) {
        instance = new AlraVo(token, config);
        return instance;
    }

    public static synchronized AlraVo getInstance() {
        return instance;
    }
}
