package com.connectsdk.device;

/*
 * Stand-in for the Connect SDK (no registry serves it): only the members the app calls. Discovery
 * lists one stand-in TV, which records what it is told to play, pause and seek.
 */
import android.app.Activity;
import android.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.connectsdk.discovery.DiscoveryManager;

import java.util.ArrayList;

/** Lists the discovered devices; picking one hands it to the given listener. */
public class DevicePicker {
    private final Activity activity;

    public DevicePicker(Activity activity) {
        this.activity = activity;
    }

    public AlertDialog getPickerDialog(String title, final AdapterView.OnItemClickListener listener) {
        final ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<ConnectableDevice>(activity, android.R.layout.simple_list_item_1,
                new ArrayList<>(DiscoveryManager.getInstance().getAllDevices().values())) {
            @Override
            public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                android.widget.TextView view = (android.widget.TextView) super.getView(position, convertView, parent);
                view.setText(getItem(position).getFriendlyName());
                return view;
            }
        });
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(list).create();
        list.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            listener.onItemClick(parent, view, position, id);
        });
        return dialog;
    }
}
