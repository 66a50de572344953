/*
 * Starts a registration restore on click. With a connection, it sends the device's MAC addresses,
 * serial and model to the restore endpoint, and RegisterCallback handles the reply. Without one,
 * it shows a no-connection alert.
 */
package app.listeners;

import com.device.net.utils.NetworkUtils;

import android.os.Build;
import android.view.View;

import com.teltelio.sat.samproplus.R;
import com.teltelio.sat.samproplus.RegisterActivity;
import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;

public final class RegisterRestoreClickListener implements View.OnClickListener {
    public final RegisterActivity activity;

    public RegisterRestoreClickListener(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }

    @Override
    public final void onClick(android.view.View view) {
        RegisterActivity registerActivity = this.activity;
        // The loading indicator is shown before the connection check, so the offline branch shows
        // it along with the alert.
        registerActivity.loadingGif.setVisibility(View.VISIBLE);
        if (NetworkUtils.isConnected(registerActivity.getApplicationContext())) {
            // restore is keyed by the device identity and both network interface addresses
            SamClient.getRetrofit().create(SamInterface.class).doRestore(NetworkUtils.getDefaultMacAddress(), NetworkUtils.getMacAddress("wlan0"), NetworkUtils.getMacAddress("eth0"), Build.SERIAL, Build.MODEL, "").enqueue(new RegisterCallback(registerActivity));
        } else {
            // The offline branch sends no request.
            registerActivity.showAlert(registerActivity.getString(R.string.no_connection));
        }
    }
}
