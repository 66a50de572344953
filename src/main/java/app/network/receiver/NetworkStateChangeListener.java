package app.network.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import app.transport.connect.ConnectionFlags;
import app.transport.connect.ThreadUtils;
import app.transport.connect.WhisperLogger;

import java.util.concurrent.Future;

/**
 * <code>NetworkStateChangeListener</code> provides a <code>BroadcastReceiver</code> that checks the
 * network connectivity for availability and access to mobile networks.
 */
public class NetworkStateChangeListener extends BroadcastReceiver {

	/** Network type used when no usable network is known */
	private static final int NETWORK_TYPE_NONE = 8;

	/** Handler used to post connectivity change events */
	public Handler handler;

	/** Last established connection flags */
    public ConnectionFlags state;

	// Used to determine the "release" of the NOC
	/** Type of the last connected network */
	public int lastActiveNetworkType = NETWORK_TYPE_NONE;
	/** Used to cache the connectivity state */
	public boolean connectivityAvailable = false;

	/**
	 * The future object corresponding to the task that will be scheduled in the executor
	 * for making sure we got an IPv4 address.
	 */
    public Future<Object> pendingTask = null;

	/**
	 * Constructor for this {@link BroadcastReceiver}
	 * 
	 * @param context
	 *            the Context in which the receiver is running
	 * @param handler
	 *            the handler used to send connectivity change events
	 */
    public NetworkStateChangeListener(Context context, Handler handler) {
        // Stays NETWORK_TYPE_NONE when there is no context, no ConnectivityManager or no active
        // network.
        int activeType = NETWORK_TYPE_NONE;
        if (handler == null) {
            throw new IllegalArgumentException("Input handler is null");
        }

        this.handler = handler;
        state = new ConnectionFlags();

        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                WhisperLogger.error("NetworkStateChangeListener",
                        "isWifiOrEthernetConnected: returning false: No connectivity manager found", null);
            } else {
                NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
                String message;
                if (activeNetworkInfo == null) {
                    message = "isWifiOrEthernetConnected: returning false: No active network";
                } else {
                    activeType = activeNetworkInfo.getType();
                    message = "isWifiOrEthernetConnected: current active network: " + activeType;
                }
                WhisperLogger.debug("NetworkStateChangeListener", message, null);
            }
        }
        // The first onReceive compares against this type to decide whether the network has
        // changed.
        lastActiveNetworkType = activeType;
		updateNetworkFlags(lastActiveNetworkType);

		// Bluetooth and mobile preference start off until a broadcast says otherwise; mobilePref
		// is cleared after updateNetworkFlags, so the first flags never count a mobile network as
		// usable.
		state.bluetooth = false;
		setMobileConnectionAllowed(false);

        ConnectionFlags flags = new ConnectionFlags(state);
        // Post an initial snapshot so listeners get a starting state without waiting for a
        // broadcast.
        this.handler.post(new ConnectivityChangePoster(this, flags));
	}

    /**
     * Mobile counts only while mobilePref is set; any other type, including NETWORK_TYPE_NONE, is
     * never usable.
     */
    public final boolean isNetworkUsable(int checkIfActiveType, ConnectivityManager connManager) {

        if (checkIfActiveType == ConnectivityManager.TYPE_WIFI
                || checkIfActiveType == ConnectivityManager.TYPE_ETHERNET
                || (checkIfActiveType == ConnectivityManager.TYPE_MOBILE && state.mobilePref)) {
            final NetworkInfo lastNetworkInfo = connManager.getNetworkInfo(checkIfActiveType);
            return (lastNetworkInfo != null && lastNetworkInfo.isConnected());
        }

        return false;
    }

	/**
	 * Set the app mobile network preference
	 * 
	 * @param isMobileConnectionAllowed
	 *            true if mobile connections are allowed, false otherwise
	 */
	public void setMobileConnectionAllowed(boolean isMobileConnectionAllowed) {
        WhisperLogger.info3("NetworkStateChangeListener", "setIsMobileConnectionAllowed "
        		+ isMobileConnectionAllowed, null);
		state.mobilePref = isMobileConnectionAllowed;
	}

	/**
	 * Update the pre-set flags for the wifiEth and wifiEthMobile fields of
	 * state.
	 * 
	 * @param activeNetwork
	 *            newly available network as reported by ConnectivityManager
	 */
    public final void updateNetworkFlags(int activeNetwork) {
		// wifiEth ignores mobilePref; wifiEthMobile also accepts mobile when allowed, so wifiEth
		// implies wifiEthMobile.
		if (activeNetwork == ConnectivityManager.TYPE_WIFI || activeNetwork == ConnectivityManager.TYPE_ETHERNET) {
			state.wifiEth = true;
		} else {
			state.wifiEth = false;
		}

		if (activeNetwork == ConnectivityManager.TYPE_WIFI
				|| activeNetwork == ConnectivityManager.TYPE_ETHERNET
				|| (activeNetwork == ConnectivityManager.TYPE_MOBILE && state.mobilePref)) {
			state.wifiEthMobile = true;
		} else {
			state.wifiEthMobile = false;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String act = intent.getAction();
		
        WhisperLogger.info3("NetworkStateChangeListener", "onReceive intent : "
				+ act, null);
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(act)) {
			// A missing EXTRA_NO_CONNECTIVITY is read as connected.
			connectivityAvailable = !intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		} else if ("com.amazon.whisperplay.intent.mobile".equals(act)) {
			setMobileConnectionAllowed(intent.getBooleanExtra(
					"com.amazon.whisperplay.intent.mobile.extra",
					false));
		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(act)) {
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			// Any Bluetooth state other than STATE_ON, including a missing extra (-1), counts as
			// off.
			this.state.bluetooth = state == BluetoothAdapter.STATE_ON;
		}
		// A mobile preference change is handled like a connectivity change, because it can make
		// the current mobile network usable or unusable.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(act)
				|| "com.amazon.whisperplay.intent.mobile".equals(act)) {
			ConnectivityManager cm = null;

			// Release the connection when connectivity is lost, or regain if
			// available
			if (connectivityAvailable) {
				cm = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm == null) {
					WhisperLogger
							.error("NetworkStateChangeListener",
									"No connectivity manager found on platform", null);
				}
			}
			// We got connectivity, but if last connection state came back
			// WifiEth or WifiEthMobile then do nothing
			if (connectivityAvailable && cm != null) {
                // If the last network is still usable, nothing is posted, so repeated broadcasts
                // for the same network produce no duplicate events.
                boolean lastConnected = isNetworkUsable(lastActiveNetworkType, cm);
                WhisperLogger.debug("NetworkStateChangeListener", "lastActiveNetwork, "
                    + lastActiveNetworkType + ", is connected? " + lastConnected, null);
                if (!lastConnected) {
                    // if not, release the NOC for now and wait for active network
                    // to be set
                    if (lastActiveNetworkType != NETWORK_TYPE_NONE) {
                        // Store the lastActiveNetworkType back to NONE to allow
                        // reinitialization if new network connects
                        lastActiveNetworkType = NETWORK_TYPE_NONE;
                        // The pending IPv4 wait is cancelled before posting the drop, so a stale
                        // "connected" event cannot follow the "lost" event.
                        updateNetworkFlags(lastActiveNetworkType);
						// Cancel the pending task if it is not yet complete or started.
						if(pendingTask != null){
							pendingTask.cancel(true);
							pendingTask = null;
						}
                        ConnectionFlags flags = new ConnectionFlags(state);
                        handler.post(new ConnectivityChangePoster(this, flags));
                    }

                    // If new active network and it's not the same as
                    // lastActiveNetworkType, then reacquire NOC
                    final NetworkInfo currNetworkInfo = cm.getActiveNetworkInfo();
                    if (currNetworkInfo != null) {
                        WhisperLogger.debug("NetworkStateChangeListener",
                            "currActiveNetwork: " + currNetworkInfo.getType() + " " +
                            currNetworkInfo.getTypeName(), null);

                        if (isNetworkUsable(currNetworkInfo.getType(), cm)) {
                            WhisperLogger.debug("NetworkStateChangeListener",
                                "currActiveNetwork: " + currNetworkInfo.getType() + " "
                                    + currNetworkInfo.getTypeName() + " is connected", null);

							// Record the new type before posting, so the next broadcast sees it as
							// the last network and does nothing while it stays usable.
							lastActiveNetworkType = currNetworkInfo.getType();
							updateNetworkFlags(lastActiveNetworkType);
							// Wi-Fi and Ethernet events are held back until DelayedTask sees a
							// local IP address; a mobile network is posted at once.
							if (state.wifiEth) {
								// For WIFI/ETHERNET networks, wait until a local IPv4 address
								// is available before posting the change.
								pendingTask = ThreadUtils.submitTimed("NetworkStateChangeListener",
															new DelayedTask(new Ipv4ConfirmRunnable(this)));
							} else {
								ConnectionFlags flags = new ConnectionFlags(state);
								handler.post(new ConnectivityChangePoster(this, flags));
							}
                        }
					}
				}
				// if we don't have connectivity at all, release the NOC if not
				// already released
			} else {
				// A "lost" event is posted only if the last network was a usable one, so losing
				// connectivity while already down posts nothing.
				if (lastActiveNetworkType == ConnectivityManager.TYPE_WIFI ||
                        lastActiveNetworkType == ConnectivityManager.TYPE_ETHERNET ||
						(state.mobilePref && lastActiveNetworkType == ConnectivityManager.TYPE_MOBILE)) {
                    // Switch the last network type back to unknown
                    updateNetworkFlags(NETWORK_TYPE_NONE);
					// Cancel the pending task if it is not yet complete or started.
					if(pendingTask != null){
						pendingTask.cancel(true);
						pendingTask = null;
					}
                    ConnectionFlags flags = new ConnectionFlags(state);
                    handler.post(new ConnectivityChangePoster(this, flags));
                }
                // Reset in every case, so the next connectivity broadcast starts from no network.
                lastActiveNetworkType = NETWORK_TYPE_NONE;
                WhisperLogger.debug("NetworkStateChangeListener", "No connectivity, returning",
                    null);
			}
		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(act)) {
			// A Bluetooth change only updates the bluetooth flag; the network flags are left as
			// they are.
			ConnectionFlags flags = new ConnectionFlags(state);
			handler.post(new ConnectivityChangePoster(this, flags));
		}

	}

}
