/*
 * Watches Android connectivity broadcasts and reports to one static listener whether a network is
 * available. Network state is kept in static fields, so every instance shares it. The listener is
 * called only when the state code differs from the previous one. A lazily created shared receiver
 * instance is kept, and a static helper checks whether any active network exists.
 */
package networkUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChangeReceiver extends BroadcastReceiver 
{
	public static NetworkAvailableChangeListener mHandler;
	private static ConnectionChangeReceiver mStaticReceiver;
	
	/**
	 * State codes are NetworkInfo.State ordinals, -2 for no active network, and -1 before any
	 * broadcast.
	 */
	private static int LAST_CONNECTION_STATE = -1;
	private static int NO_NETWORK_STATE = -2;
	private static int CURRENT_STATE;
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
			
				// The previous code is saved before being overwritten, so the change check below
				// compares consecutive broadcasts.
				LAST_CONNECTION_STATE = CURRENT_STATE;
				if (netInfo != null)
				{
					CURRENT_STATE = netInfo.getState().ordinal();
				}
				else
				{
					CURRENT_STATE = NO_NETWORK_STATE; 
				}
				
				if (mHandler != null) 
				{
					if (LAST_CONNECTION_STATE != CURRENT_STATE)
					{
						if (netInfo != null && netInfo.isConnectedOrConnecting()) 
						{
							mHandler.onActiveNetworkAvailable(true);
						}
						else 
						{
							mHandler.onActiveNetworkAvailable(false);
						}
					}
				}
		}
		else 
		{
			// Without a ConnectivityManager, the listener is told false on every broadcast and the
			// stored state is left unchanged.
			if (mHandler != null)
				mHandler.onActiveNetworkAvailable(false);
		}
	}
	
	public ConnectionChangeReceiver(){
		super();		
	}
	
	public NetworkAvailableChangeListener getmHandler() {
		return mHandler;
	}

	/**
	 * Although this is an instance method, it sets the static listener, replacing the listener for
	 * all instances.
	 */
	public void setmHandler(NetworkAvailableChangeListener mHandler) 
	{
		ConnectionChangeReceiver.mHandler = mHandler;
	}
	
	public static void setmStaticReceiver()
	{
		if ( mStaticReceiver == null)
		{
			mStaticReceiver = new ConnectionChangeReceiver();
		}
	}
	
	public static void destroymStaticReceiver()
	{
		mStaticReceiver = null;
	}
	
	public static ConnectionChangeReceiver getmStaticReceiver()
	{
		return mStaticReceiver;
	}
	
	public interface NetworkAvailableChangeListener 
	{
		public void onActiveNetworkAvailable(boolean isActive);
	}

	public static boolean isNetworkAccess(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		// This returns true whenever an active network exists, even one that is still connecting.
		return (activeNetwork != null);
	}
}
