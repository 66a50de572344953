/*
 * Retrofit callback for the splash validation request that, on status "1", pauses the intro video
 * and opens a non-cancellable dialog showing the server's title and description. The dialog has a
 * more-info button bound to the returned URL and a cancel button that closes it.
 */
package app.listeners;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.teltelio.sat.samproplus.R;
import com.teltelio.sat.samproplus.SplashActivity;

import app.response.MultiValidationResponse;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashValidateCallback implements Callback<MultiValidationResponse> {
    public final SplashActivity activity;

    public SplashValidateCallback(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }

    /**
     * A failed request does nothing, so the splash screen carries on as if no message was
     * returned.
     */
    @Override
    public void onFailure(Call<MultiValidationResponse> call, Throwable th) {
    }

    @Override
    public void onResponse(Call<MultiValidationResponse> call, Response<MultiValidationResponse> response) {
        MultiValidationResponse body = response.body();
        // Any status other than "1", or a null body, leaves the splash untouched.
        if (body != null && response.body().getStatus().equals("1")) {
            // The video is paused and the skip button hidden so that the dialog is the only thing
            // the user can act on.
            this.activity.introVideo.pause();
            this.activity.skipButton.setVisibility(View.GONE);
            SplashActivity splashActivity = this.activity;
            String title = response.body().getTitle();
            String description = response.body().getDescription();
            String url = response.body().getUrl();
            splashActivity.dialog = new Dialog(splashActivity);
            // Android requires window features to be requested before content is set, so this must
            // stay ahead of setContentView.
            splashActivity.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // transparent window behind the custom layout
            splashActivity.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The button and text lookups below depend on this layout defining those ids.
            splashActivity.dialog.setContentView(R.layout.custom_multi_dialog);
            Button validateButton = (Button) splashActivity.dialog.findViewById(R.id.btn_validate_multi);
            Button cancelButton = (Button) splashActivity.dialog.findViewById(R.id.btn_cancel_multi);
            TextView titleView = (TextView) splashActivity.dialog.findViewById(R.id.alert_msg_title);
            TextView descriptionView = (TextView) splashActivity.dialog.findViewById(R.id.alert_description);
            titleView.setText(title);
            descriptionView.setText(description);
            validateButton.setText(R.string.more_infos);
            cancelButton.setText(R.string.cancel);
            // Since back presses and outside touches cannot close the dialog, only the two buttons
            // can.
            splashActivity.dialog.setCancelable(false);
            splashActivity.dialog.setCanceledOnTouchOutside(false);
            // The more-info button receives the URL from the response.
            validateButton.setOnClickListener(new SplashLinkClickListener(splashActivity, url));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.dialog.dismiss();
                }
            });
            // The dismiss listener is attached after show, and it still runs on any later
            // dismissal, including the cancel button's.
            splashActivity.dialog.show();
            splashActivity.dialog.setOnDismissListener(SplashDismissListener.instance);
        }
    }
}
