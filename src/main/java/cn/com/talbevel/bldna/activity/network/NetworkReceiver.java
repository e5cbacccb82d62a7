/*
 * Listens for connectivity broadcasts and acts only on Wi-Fi: a connected Wi-Fi network is just
 * logged, while a disconnected one is logged and followed by PowerSevenApplication.clearDevice().
 */
package cn.com.talbevel.bldna.activity.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.com.talbevel.bldna.PowerSevenApplication;

public class NetworkReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action are ignored, so the network info is only read for
		// connectivity changes.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {  
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);  
            if(info.getState()==NetworkInfo.State.CONNECTED && info.getType() ==ConnectivityManager.TYPE_WIFI){  
                Log.v("kevin", "wifi connected");
            }else if(info.getState()==NetworkInfo.State.DISCONNECTED && info.getType() ==ConnectivityManager.TYPE_WIFI){  
                Log.v("kevin", "wifi disconnected");
                PowerSevenApplication.clearDevice();
            }
		}
	}

}
