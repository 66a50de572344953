/*
 * Feeds channels to a ListView, each row showing a trimmed name and a logo. While connected and
 * the image string is non-empty, the logo is first requested from Picasso's cache only. If that
 * fails, the error callback builds a second request through CommonUtils.buildRequest and loads it
 * into the same ImageView. The row at selectedPosition gets a text shadow and is kept at its
 * current top offset, as in the category adapters; selectedPosition is public and set by callers.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.common.util.CommonUtils;
import app.model.Channel;
import com.device.net.utils.NetworkUtils;

import com.teltelio.sat.samproplus.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class LiveChannelAdapter extends BaseAdapter {
    public final Context context;

   
    public final List<Channel> channels;

   
    public LayoutInflater inflater;

  
    public int selectedPosition;

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }


    /**
     * The list passed as categories is stored as channels.
     */
    public LiveChannelAdapter(Context context, List<Channel> categories) {
        this.context = context;
        this.channels = categories;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

 
    @Override
    public long getItemId(int position) {
        // Ids are positions, not channel identities.
        return position;
    }

   
    @Override
    public View getView(final int position, final View convertView, final ViewGroup root) {
        View view = convertView;
        TextView textView;
        ImageView img;
       
        // Fetched lazily on the first call and reused afterwards.
        if (inflater == null) {
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Recycle an existing view if one is supplied
        // otherwise inflate a fresh one
        if (view == null) {
            // there is no view to recycle, create a new one
            view = inflater.inflate(R.layout.live_channel_item, null);

        }
        final Channel item = channels.get(position);

        textView = (TextView) view.findViewById(R.id.ch_name);
        img = (ImageView) view.findViewById(R.id.ch_img);
        // trim requires every channel name to be non-null.
        textView.setText(item.getName().trim());
        // Offline, no load starts and the ImageView is not reset, so a recycled row keeps the logo
        // it showed before.
        if(NetworkUtils.isConnected(context))

        {
            // try the cached logo first, then fall back to a regular request
            if (channels != null)
                if (channels.get(position) != null)
                    if (!channels.get(position).getImage().equals("")) {
                        // Reached only for a non-empty image string; getImage must not return
                        // null, since equals is called on it. The OFFLINE policy makes Picasso
                        // answer from its caches only, so an uncached logo goes straight to
                        // onError.
                        RequestCreator ovRequestCreator = Picasso.with(context).load(channels.get(position).getImage());
                        ovRequestCreator.placeholder(R.drawable.live_default);
                        ovRequestCreator.networkPolicy(NetworkPolicy.OFFLINE);
                        ovRequestCreator.into(img, new Callback() {
                            @Override
                            public void onError() {
                                // The fallback reads channels at the captured position when the
                                // error arrives, not when the row was bound.
                                Picasso mPicasso = Picasso.with(context);
                                // live_default is passed for both drawable arguments; how the
                                // request is built is up to CommonUtils.buildRequest.
                                RequestCreator ovOnlineRequestCreator = CommonUtils.buildRequest(channels.get(position), mPicasso, R.drawable.live_default, R.drawable.live_default);
                                ovOnlineRequestCreator.into(img, new Callback() {
                                    @Override
                                    public void onError() {

                                    }

                                    @Override
                                    public void onSuccess() {

                                    }
                                });
                            }

                            @Override
                            public void onSuccess() {

                            }
                        });
                    }
        }
        // The cast requires the root of live_channel_item to be a LinearLayout.
        LinearLayout layoutView = (LinearLayout) view;


        if (position == selectedPosition) {
            textView.setTextColor(Color.parseColor("#ffffff"));
            textView.setShadowLayer(10, 0f, 0f, Color.parseColor("#0c0c0c"));
            // Keeps the selected row at its current top inside the ListView; root must be that
            // ListView.
            int top = layoutView.getTop();
            ListView listView = (ListView) root;
            listView.setSelectionFromTop(position, top);
        } else {
            textView.setTextColor(Color.parseColor("#ffffff"));
            layoutView.setBackgroundColor(Color.TRANSPARENT);
        }

        return view;
    }
}
