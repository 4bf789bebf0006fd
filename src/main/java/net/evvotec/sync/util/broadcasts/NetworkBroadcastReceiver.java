/*
 * Base receiver that ignores the incoming intent, asks NetworkUtils whether the device is online
 * and passes that result to the subclass.
 */
package net.evvotec.sync.util.broadcasts;

import android.content.Context;
import android.content.Intent;

import net.evvotec.sync.support.network.NetworkUtils;

@SuppressWarnings("unused")
public abstract class NetworkBroadcastReceiver extends BaseBroadcastReceiver
{

	private boolean connected;

	protected abstract void onConnectivityChanged(final boolean connected);

	@Override
	public void onReceive(final Context context, final Intent ignored)
	{
		onConnectivityChanged(connected = NetworkUtils.isOnline());
	}
}
