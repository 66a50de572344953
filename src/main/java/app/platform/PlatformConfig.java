/*
 * Carries the Android context that the platform factory reads; ConfigListener declares nothing.
 */
package app.platform;

import android.content.Context;

public class PlatformConfig implements PlatformComponent {
    public Context context;

    public interface ConfigListener {
    }

    public PlatformConfig(Context context2) {
        this.context = context2;
    }
}
