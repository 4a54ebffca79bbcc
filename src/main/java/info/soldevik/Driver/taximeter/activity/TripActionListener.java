/*
 * Handles the action dialog for one recorded trip in TariffStatActivity: choice 0 shows the trip's
 * coordinates in the Google Maps app, choice 1 deletes the trip row. A coordinate of exactly zero
 * counts as unset, which decides between a route and a single pin. The dialog is dismissed after
 * any choice.
 */
package info.soldevik.Driver.taximeter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import info.soldevik.Driver.R;

class TripActionListener implements DialogInterface.OnClickListener {
	final double startLat;
	final double startLng;
	final double endLat;
	final double endLng;
	final int itemId;
	final TariffStatActivity activity;
	TripActionListener(TariffStatActivity activity, double startLat, double startLng, double endLat, double endLng, int itemId) {
		this.activity=activity;
		this.startLat=startLat;
		this.startLng=startLng;
		this.endLat=endLat;
		this.endLng=endLng;
		this.itemId=itemId;
	}
	@Override
	public void onClick(DialogInterface dialog, int item) {
		switch (item) {
		case 0:
			// All four zero means no position was stored, so only a toast is shown.
			if (startLat == 0 && startLng == 0 && endLat == 0 && endLng == 0) {
				Toast.makeText(activity.getApplicationContext(), R.string.msgNoCoord, Toast.LENGTH_LONG).show();
				break;
			}
			String uri;
			// With every value non-zero, a directions URL from start to end is built; otherwise a
			// geo URI pins one point.
			if (startLat != 0 && startLng != 0 && endLat != 0 && endLng != 0) {
				uri = "http://maps.google.com/maps?saddr=" + startLat + ","
						+ startLng + "&daddr=" + endLat + "," + endLng;
			} else {
				// If the end is all zero, the start is pinned; any other partial set pins the end,
				// so start 59.9,0 with end 60.1,10.8 pins the end.
				if (endLng == 0 && endLat == 0) {
					uri = "geo:" + startLat + "," + startLng + "?q="
							+ startLat + "," +
							startLng + "("
							+ activity.getString(R.string.lblstartPoint) + ")";
				} else {
					uri = "geo:" + endLat + "," + endLng + "?q=" + endLat + ","
							+ endLng + "("
							+ activity.getString(R.string.lblEndPoint) + ")";
				}
			}
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(uri));
			// The intent names the Maps activity directly; if that app is absent, startActivity
			// throws and the catch shows a toast instead.
			intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
			try {
				activity.startActivity(intent);
			} catch (Exception ex) {
				Toast.makeText(activity.getApplicationContext(),R.string.msgNoGoogleMaps, Toast.LENGTH_LONG).show();
			}

			break;

		case 1:
			// Deletion needs an open database; the adapter's cursor is requeried so the removed
			// trip leaves the list.
			if(activity.database!=null && activity.database.isOpen()){
				activity.database.delete("trips", "_id=?", new String[]{""+itemId});
    			activity.adapter.getCursor().requery();
    			activity.adapter.notifyDataSetChanged();
    		}
			break;
		}
		dialog.dismiss();
	}

}
