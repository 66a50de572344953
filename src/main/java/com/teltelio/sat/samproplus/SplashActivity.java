/*
 * Entry screen of the app. onCreate loads a native library and starts a service. When a token is
 * stored, it sends deep links straight to a movie, series or live screen. It also asks for the
 * install-unknown-apps and storage permissions, sets up the intro video, starts an update check,
 * and asks the server for maintenance status, which SplashValidateCallback handles. On every
 * resume the video restarts, and the activity shows an alert and finishes if the app is
 * debuggable, a debugger is attached, or an emulator is detected. When the first permission result
 * is a grant, an APK file previously saved in Downloads is deleted.
 */
package com.teltelio.sat.samproplus;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.appupdate.check.core.UpdateCheckCallback;
import com.appupdate.check.core.UpdateCheckTask;
import com.appupdate.check.core.UpdateChecker;
import com.appupdate.check.core.source.UpdateSource;
import com.device.net.utils.NetworkUtils;
import com.device.security.checks.runtime.common.EnvironmentChecks;

import app.listeners.SplashCompletionListener;
import app.listeners.SplashContinueClickListener;
import app.listeners.SplashDialogDismissListener;
import app.listeners.SplashDismissClickListener;
import app.listeners.SplashValidateCallback;

import com.teltelio.sat.samproplus.utils.OnClearFromRecentService;
import com.teltelio.sat.samproplus.utils.SamClient;
import com.teltelio.sat.samproplus.utils.SamInterface;

import java.io.File;
import java.util.List;

public class SplashActivity extends Activity {

    static {
        // Runs once, when the class is first loaded and before any instance exists; if the library
        // is missing, an UnsatisfiedLinkError makes the class unusable.
        System.loadLibrary("native");
    }

    public SharedPreferences prefs;
    public String token;
    public VideoView introVideo;
    public Button skipButton;
    /**
     * Compared with the masked FLAG_DEBUGGABLE bit; any non-zero result means the app is
     * debuggable.
     */
    public static final int DEFAULT_VALUE = 0;
    public Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        startService(new Intent(getBaseContext(), OnClearFromRecentService.class));

        prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // A null or empty token means no registration, and then deep links open nothing.
        token = prefs.getString("TOKEN", null);
        Uri intentData = getIntent().getData();
        if(intentData != null){
            // Deep link: /type/id or /type/catId/chId
            List<String> uriData = intentData.getPathSegments();
            String host = intentData.getHost();
            String type = "";
            String id = "";
            String catId = null;
            // Two segments give type and id. Three or more read the last three; fewer than two
            // leave the type empty.
            if(uriData.size() == 2){
                type = uriData.get(uriData.size()-2);
                id = uriData.get(uriData.size()-1);
            }else if(uriData.size() >= 3){
                // For example, the path /live/5/12 gives type "live", id "5" and catId "12". For
                // /x/live/5/12 only the last three segments count, with the same result.
                type = uriData.get(uriData.size()-3);
                id = uriData.get(uriData.size()-2);
                catId = uriData.get(uriData.size()-1);
            }
            // Links for any other host, and an empty type, match no case and fall through to the
            // normal splash flow.
            if(host.equals("samproplus")){
                switch (type){
                    case "movies": {
                        if(token != null && !token.equals("")){
                            Intent mainActivity = new Intent(SplashActivity.this, MovieDetailsActivity.class);
                            mainActivity.putExtra("vodId", id);
                            mainActivity.putExtra("intent", true);
                            startActivity(mainActivity);
                            // finish() does not return from onCreate, so the permission, video and
                            // network setup below still runs.
                            finish();
                        }
                        break;
                    }
                    case "series": {
                        if(token != null && !token.equals("")){
                            Intent mainActivity = new Intent(SplashActivity.this, SerieDetailsActivity.class);
                            mainActivity.putExtra("serieId", id);
                            mainActivity.putExtra("intent", true);
                            startActivity(mainActivity);
                            finish();
                        }
                        break;
                    }
                    case "live": {
                        if(token != null && !token.equals("")){
                            Intent mainActivity = new Intent(SplashActivity.this, LiveTVActivity.class);
                            // For live links the second-to-last segment is passed as catId and the
                            // last as chId. With only two segments, chId is null.
                            mainActivity.putExtra("catId", id);
                            mainActivity.putExtra("chId", catId);
                            mainActivity.putExtra("intent", true);
                            startActivity(mainActivity);
                            finish();
                        }
                        break;
                    }
                }
            }
        }

        // On Android 8 and later, if this app may not install packages, the system settings screen
        // for that permission is opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (!b) {
                startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).setData(Uri.parse(String.format("package:%s", getPackageName()))), 1234);
            }
        }

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            // Both permission requests use request code 1, and onRequestPermissionsResult looks
            // only at the first result it gets.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},1);
        }

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        }

        introVideo = (VideoView) findViewById(R.id.video_view);
        skipButton = findViewById(R.id.btn_skip);
        introVideo.setOnCompletionListener(new SplashCompletionListener(this));

        if (NetworkUtils.isConnected(this.getApplicationContext())) {
            // The skip listener is attached only when online, and the button starts hidden either
            // way.
            skipButton.setOnClickListener(new SplashContinueClickListener(this));
        }
        skipButton.setVisibility(View.GONE);

        // The update check runs in the background; onCreate does not wait for it.
        checkForUpdate();

        SamInterface samInterface = SamClient.getRetrofit().create(SamInterface.class);
        samInterface.doGetMaintenance()
                .enqueue(new SplashValidateCallback(this));
    }

    /**
     * Same dialog as the other screens, with only the cancel button shown. Cancel and dismiss go
     * to splash-specific listeners.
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
        btCancel.setOnClickListener(new SplashDismissClickListener(this));
        dialog.show();
        dialog.setOnDismissListener(new SplashDialogDismissListener(this));
    }

    private void checkForUpdate(){
        // The source and url are set on the builder before the task is created, because the task
        // reads them from the builder. The task is then stored back on the builder and started.
        UpdateChecker builder = new UpdateChecker(SplashActivity.this);
        builder.source = UpdateSource.JSON;
        builder.url = "https://updates.example/app/version.json";

        /*
         * Set a listener to listen api response changes
         */
        builder.listener = new UpdateChecker.Listener() {};

        /*
         * Run the update check in the background
         */
        (builder.task = new UpdateCheckTask(builder.context, Boolean.TRUE, builder.source, builder.url, new UpdateCheckCallback(builder))).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The video URI is set again on every resume, so coming back to the app plays the intro
        // from the start.
        introVideo.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro));
        introVideo.start();
        // Each check that matches shows an alert and calls finish. finish does not stop the next
        // check, so several alerts can be created.
        if ((getApplicationContext().getApplicationInfo().flags &
                ApplicationInfo.FLAG_DEBUGGABLE) != DEFAULT_VALUE) {
            showAlert("Debug is on. You can't use this app.");
            finish();
        }

        if (EnvironmentChecks.isDebuggerAttached()) {
            showAlert("Debugger is on. You can't use this app.");
            finish();
        }
        if(EnvironmentChecks.isEmulator(getApplicationContext())) {
            showAlert("You are using an Emulator. You can't use this app.");
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first entry of grantResults is checked. permitAll lifts StrictMode limits on
        // this thread so the file check and delete can run on the main thread.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // Delete any previously downloaded APK
            String fileLocation = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/samproplus.apk";
            // A missing file is skipped, and the result of delete is not checked.
            File file = new File(fileLocation);
            if (file.exists())
                file.delete();
        }

        // A denied first result shows the permission-required alert; an empty result array shows
        // nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            showAlert(getString(R.string.permission_required));
        }
    }

}
