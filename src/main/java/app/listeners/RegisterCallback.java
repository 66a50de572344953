package app.listeners;

import android.view.View;

import com.teltelio.sat.samproplus.R;
import com.teltelio.sat.samproplus.RegisterActivity;
import app.model.RegisterResponse;

/**
 * Callback to use when registering client's device to the server.
 */
public class RegisterCallback implements l.d_2<RegisterResponse> {
    /**
     * Callback for the device registration request.
     */
    public final RegisterActivity activity;

    /**
     * Constructor for RegisterCallback.
     * @param activity The target RegisterActivity instance.
     */
    public RegisterCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(l.b_2<RegisterResponse> call, Throwable t) {
        activity.loadingGif.setVisibility(View.GONE);
    }

    @Override
    public void a(l.b_2<RegisterResponse> call, l.n<RegisterResponse> response) {
        activity.loadingGif.setVisibility(View.GONE);
        if (response.b != null) {
            // The status string "1" means success: the returned code is filled in, restore is
            // disabled, and register proceeds. Any other status shows the server's message.
            if (response.b.getStatus().equals("1")) {
                activity.codeInput.setText(response.b.getCode());
                activity.restoreButton.setClickable(false);
                activity.register();
            } else {
                activity.showAlert(response.b.getMessage());
            }
        } else {
            activity.showAlert(activity.getString(R.string.no_connection));
        }
    }
}
