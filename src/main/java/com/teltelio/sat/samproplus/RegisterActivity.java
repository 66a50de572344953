/*
 * Activates the device with a code the user types in. onCreate finds the views, shows the wlan0
 * address and the default MAC address, and hands the button clicks to listener objects. register
 * sends the code, the MAC addresses, the serial and the model to the server without blocking. On
 * status "1" the callback saves the returned token and expiry, with the device identifiers, in
 * "MyPrefs" and replaces this screen with MainActivity; any other reply goes to showAlert.
 * register reads codeInput and loadingGif, which onCreate sets, so onCreate must run first.
 */
package com.teltelio.sat.samproplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.device.net.utils.NetworkUtils;
import app.listeners.RegisterCancelClickListener;
import app.listeners.RegisterDismissListener;
import app.listeners.RegisterRestoreClickListener;
import app.listeners.RegisterSubmitClickListener;
import app.response.RegisterResponse;

import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import pl.droidsonroids.gif.GifImageView;

public class RegisterActivity extends Activity {

    public Button restoreButton;
    public EditText codeInput;
    public GifImageView loadingGif;
    public SharedPreferences prefs;
    public Dialog dialog;

    /**
     * The three MAC addresses are read once, so the values sent in the request are the same ones
     * saved on success. The last request argument is always an empty string.
     */
    public void register(){
        SamInterface samInterface = SamClient.getRetrofit().create(SamInterface.class);
        final String macDefault = NetworkUtils.getDefaultMacAddress();
        final String macWifi = NetworkUtils.getMacAddress("wlan0");
        final String macEth = NetworkUtils.getMacAddress("eth0");
        samInterface.doRegister(codeInput.getText().toString(), macDefault, macWifi, macEth, Build.SERIAL, Build.MODEL,"")
                .enqueue(new Callback<RegisterResponse>() {
                    @Override
                    public void onResponse(Call<RegisterResponse> call, Response<RegisterResponse> response) {
                        // The loading image is hidden for every reply, before the body is checked,
                        // so it never stays up once a response arrives.
                        loadingGif.setVisibility(View.GONE);
                        // Retrofit gives a null body for a non-2xx reply or one that cannot be
                        // parsed; both are reported as a lost connection.
                        if(response.body() != null){
                            // Only the exact status string "1" counts as success; any other status
                            // shows the server's own message.
                            if(response.body().getStatus().equals("1")){
                                prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString("TOKEN", response.body().getToken());
                                // The code is read from the field again when the reply arrives, so
                                // it stores whatever the field holds at that moment.
                                editor.putString("CODE", codeInput.getText().toString());
                                editor.putString("EXPIRE", response.body().getExpire());
                                editor.putString("MACWIFI", macWifi);
                                // Fall back to the default MAC when eth0 has none
                                editor.putString("MACETH", macEth.equals("") ? macDefault : macEth);
                                editor.putString("SERIAL", Build.SERIAL);
                                // apply writes to disk in the background, but later reads of
                                // "MyPrefs" in this process already see the new values.
                                editor.apply();
                                Intent mainActivity = new Intent(RegisterActivity.this, MainActivity.class);
                                startActivity(mainActivity);
                                // Finishing here means Back from MainActivity does not return to
                                // the registration screen.
                                finish();
                            }else{
                                showAlert(response.body().getMessage());
                            }
                        }else{
                            showAlert(getString(R.string.no_connection));
                        }
                    }

                    @Override
                    public void onFailure(Call<RegisterResponse> call, Throwable t) {
                        // On a network failure the loading image is hidden and no alert is shown.
                        loadingGif.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Builds a dialog from custom_dialog with no title and a transparent window, and hides the
     * validate button so that only cancel shows. Each call replaces the dialog field with a new
     * dialog. The dismiss listener is attached after show().
     */
    public void showAlert(String message){

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_dialog);
        Button btPositive = dialog.findViewById(R.id.btn_validate);
        Button btCancel = dialog.findViewById(R.id.btn_cancel);
        TextView txtAlert = dialog.findViewById(R.id.alert_msg);
        txtAlert.setText(message);
        btPositive.setVisibility(View.GONE);
        btCancel.setOnClickListener(new RegisterCancelClickListener(this));
        dialog.show();
        dialog.setOnDismissListener(new RegisterDismissListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        codeInput = findViewById(R.id.edit_code);
        Button activateButton = findViewById(R.id.btn_activate);
        restoreButton = findViewById(R.id.btn_restore);
        TextView macWifi = findViewById(R.id.txt_wifi);
        TextView macEth = findViewById(R.id.txt_eth);
        final String macWifiString = NetworkUtils.getMacAddress("wlan0");
        // The Ethernet label shows the default MAC address, not the eth0 value that register
        // sends.
        final String macEthString = NetworkUtils.getDefaultMacAddress();

        macWifi.setText(macWifiString);
        macEth.setText(macEthString);
        loadingGif = findViewById(R.id.loading_gif);

        // Both listeners get this activity, which is how they reach register and the public
        // fields.
        activateButton.setOnClickListener(new RegisterSubmitClickListener(this));
        restoreButton.setOnClickListener(new RegisterRestoreClickListener(this));

    }
}
