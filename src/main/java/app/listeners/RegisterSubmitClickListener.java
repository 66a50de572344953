/*
 * Submits the registration code on click, once a connection and a non-empty code are present. The
 * activity's register method performs the request.
 */
package app.listeners;

import com.device.net.utils.NetworkUtils;

import android.view.View;

import com.teltelio.sat.samproplus.R;
import com.teltelio.sat.samproplus.RegisterActivity;

public final class RegisterSubmitClickListener implements View.OnClickListener {
    public final RegisterActivity activity;
    @Override
    public final void onClick(android.view.View view) {
        RegisterActivity registerActivity = this.activity;
        if (NetworkUtils.isConnected(registerActivity.getApplicationContext())) {
            // An empty code returns silently, with no loading indicator and no alert.
            if (!registerActivity.codeInput.getText().toString().equals("")) {
                registerActivity.loadingGif.setVisibility(View.VISIBLE);
                registerActivity.register();
                return;
            }
            return;
        }
        // Offline, only the alert is shown and the code is not checked.
        registerActivity.showAlert(registerActivity.getString(R.string.no_connection));
    }

    public RegisterSubmitClickListener(RegisterActivity registerActivity) {
        this.activity = registerActivity;
    }
}
