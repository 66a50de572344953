/*
 * Displays the account details kept in the private "MyPrefs" preferences (code, expiry, Wi-Fi and
 * Ethernet MAC values) and the parental-lock state. It then hands the lock toggle and the renew
 * button to listeners that receive this activity. These preferences are only read here, and the
 * public view and preference fields are what let those listeners reach the screen.
 */
package com.teltelio.sat.samproplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.listeners.ConfigValidateClickListener;
import app.listeners.ParentalToggleListener;

public class ConfigActivity extends Activity {
    public SharedPreferences prefs;
    public Dialog dialog;

    public TextView txtCode;
    public TextView txtMacWifi;
    public TextView txtMacEth;
    public TextView txtExpire;
    public Button renewButton;
    public Switch parentalSwitch;
    public LinearLayout configContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        // This is the same preferences file that MainActivity and EpisodesActivity open, so a
        // value stored under one of these keys shows on every screen that reads it.
        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String code = prefs.getString("CODE",null);
        String expire = prefs.getString("EXPIRE",null);
        String macwifi = prefs.getString("MACWIFI",null);
        String maceth = prefs.getString("MACETH",null);
        boolean parental = prefs.getBoolean("PARENTAL_ENABLED",false);
        txtCode = (TextView) findViewById(R.id.txt_code);
        txtMacWifi = (TextView) findViewById(R.id.txt_macwifi);
        txtMacEth = (TextView) findViewById(R.id.txt_maceth);
        txtExpire = (TextView) findViewById(R.id.txt_expire);
        renewButton = (Button) findViewById(R.id.btn_renew);
        parentalSwitch = (Switch) findViewById(R.id.toggle_parental_lock);
        configContainer = (LinearLayout) findViewById(R.id.config_container);
        // A key that was never stored gives null, which TextView shows as empty text.
        txtCode.setText(code);
        txtMacWifi.setText(macwifi);
        txtMacEth.setText(maceth);
        txtExpire.setText(expire);
        // The switch is set before its listener is attached on the next lines, so restoring the
        // saved state does not fire ParentalToggleListener.
        if(parental){
            parentalSwitch.setChecked(true);
        }
        parentalSwitch.setOnCheckedChangeListener(new ParentalToggleListener(this));
        renewButton.setOnClickListener(new ConfigValidateClickListener(this));
    }


}
