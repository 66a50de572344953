/*
 * Handles the server's reply to a registration request on RegisterActivity. A status of "1" fills
 * the code field, disables the restore button and continues with register(). Any other status
 * shows the server's message, and a missing body shows the no-connection alert. The loading
 * indicator is hidden on every outcome.
 */
package app.listeners;

import retrofit2.Response;

import retrofit2.Call;

import retrofit2.Callback;

import android.view.View;

import com.teltelio.sat.samproplus.R;
import com.teltelio.sat.samproplus.RegisterActivity;
import app.response.RestoreResponse;

/**
 * Callback to use when registering client's device to the server.
 */
public class RegisterCallback implements Callback<RestoreResponse> {
    public final RegisterActivity activity;

    /**
     * Constructor for RegisterCallback.
     * @param activity The target RegisterActivity instance.
     */
    public RegisterCallback(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call<RestoreResponse> call, Throwable t) {
        // A transport failure only hides the loader; unlike a null body, it raises no alert.
        activity.loadingGif.setVisibility(View.GONE);
    }

    @Override
    public void onResponse(Call<RestoreResponse> call, Response<RestoreResponse> response) {
        activity.loadingGif.setVisibility(View.GONE);
        if (response.body() != null) {
            // The status is compared as the exact string "1", so "01" or " 1" takes the failure
            // branch.
            if (response.body().getStatus().equals("1")) {
                activity.codeInput.setText(response.body().getCode());
                // The restore button is made unclickable before register() is called, so it cannot
                // be pressed again while registration proceeds.
                activity.restoreButton.setClickable(false);
                activity.register();
            } else {
                activity.showAlert(response.body().getMessage());
            }
        } else {
            activity.showAlert(activity.getString(R.string.no_connection));
        }
    }
}
