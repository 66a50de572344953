package app.platform;

import android.content.Context;
import android.os.Handler;

import app.network.receiver.NetworkStateChangeListener;

/**
 * Network state receiver that passes context and handler to its parent and ignores the platform
 * argument.
 */
public class NetworkStateListener extends NetworkStateChangeListener {
    public NetworkStateListener(Context context, Handler handler, AndroidPlatform platform) {
        super(context, handler);
    }
}
