/*
 * Creates one storage backend and one services provider from the given context in the constructor,
 * and its two getters return those same instances on every call. The constructor also reads the
 * Device argument's details, so a null Device or null details makes construction fail with
 * NullPointerException.
 */
package app.platform.device;

import android.content.Context;
import android.os.Build;

import app.discovery.rpc.Device;
import app.platform.ServicesProvider;
import app.platform.StorageBackend;
import cymeren.components.PlatformComponentProvider;
import cymeren.config.AuthDataStore;
import cymeren.config.AuthProvider;

public class DeviceComponents implements DeviceInfoComponent, PlatformComponentProvider {
    public final StorageBackend storage;
    public final ServicesProvider services;

    public DeviceComponents(final Context ctx, Device nameResolver) {
        this.storage = new AuthDataStore(ctx);
        this.services = new AuthProvider(ctx, new AuthProvider.AuthCallback() {
        });
        String name = nameResolver.details.name;
        String model = Build.MODEL;
        String serial;
        // Last four characters of the serial number
        String site = (serial = Build.SERIAL) != null && serial.length() > 4 ? serial.substring(serial.length() - 4) : null;
    }

    @Override
    public ServicesProvider getServiceRegistry() {
        return this.services;
    }

    @Override
    public StorageBackend getConfig() {
        return this.storage;
    }
}
