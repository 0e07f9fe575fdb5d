package eu.pellavio.sdk.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches connectivity changes (CONNECTIVITY_ACTION) and sends the registered
 * message to each registered Handler on every change
 */
public class NetworkConnectivityListener {

	public enum State {
		UNKNOWN,
		CONNECTED,
		NOT_CONNECTED
	}

	private final HashMap<Handler, Integer> handlers = new HashMap<Handler, Integer>();
	private final ConnectivityBroadcastReceiver receiver = new ConnectivityBroadcastReceiver();
	private Context context;
	private volatile State state = State.UNKNOWN;
	private volatile NetworkInfo networkInfo;
	private boolean isListening = false;

	public NetworkConnectivityListener() {
	}

	public synchronized void startListening(Context context) {

		if (!isListening) {
			this.context = context;
			context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			isListening = true;
		}
	}

	public synchronized void stopListening() {

		if (isListening) {
			context.unregisterReceiver(receiver);
			context = null;
			networkInfo = null;
			isListening = false;
		}
	}

	/**
	 * @param target Handler to notify
	 * @param what message code sent to it on each change
	 */
	public void registerHandler(Handler target, int what) {

		synchronized (handlers) {
			handlers.put(target, what);
		}
	}

	public State getState() {

		return state;
	}

	/**
	 * @return the network of the last change, null before one was seen
	 */
	public NetworkInfo getNetworkInfo() {

		return networkInfo;
	}

	private class ConnectivityBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, Intent intent) {

			if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) || !isListening) {
				return;
			}

			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			state = noConnectivity ? State.NOT_CONNECTED : State.CONNECTED;

			NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (info == null) {
				// newer platforms may leave the extra out: ask for the active network
				ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
				info = cm != null ? cm.getActiveNetworkInfo() : null;
			}
			networkInfo = info;

			synchronized (handlers) {
				for (Map.Entry<Handler, Integer> entry : handlers.entrySet()) {
					Handler target = entry.getKey();
					target.sendMessage(Message.obtain(target, entry.getValue()));
				}
			}
		}
	}
}
