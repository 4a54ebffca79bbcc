/*
 * Acts on the integer "operation" extra sent to the map screen. Code 1 finishes the screen. Code 2
 * opens CritErrorActivity only when the window is focused and errorMessage is non-empty, and
 * finishes otherwise. Other codes are ignored.
 */
package info.soldevik.Driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class OperationReceiver extends BroadcastReceiver {
	final DriverMapActivityGM map;

	OperationReceiver(DriverMapActivityGM a) {
		map = a;
	}

	@Override
	public void onReceive(Context c, Intent i) {
		switch (i.getExtras().getInt("operation")) {
		case 1:
			map.finish();
			break;
		case 2:
			if (!map.windowFocused || map.appState.errorMessage.length() == 0)
				map.finish();
			else {
				i = new Intent(map, CritErrorActivity.class);
				map.startActivity(i);
			}
			break;
		default:
			break;
		}
	}
}
