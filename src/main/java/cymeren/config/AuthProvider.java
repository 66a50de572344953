/*
 * Keeps only the callback given at construction; the Context argument is accepted but not stored,
 * and AuthCallback declares no methods.
 */
package cymeren.config;

import android.content.Context;

import app.platform.ServiceProvider;

public class AuthProvider implements ServiceProvider {
    public final AuthCallback callback;

    public interface AuthCallback {
    }

    public AuthProvider(Context context, AuthCallback authCallback) {
        this.callback = authCallback;
    }
}
