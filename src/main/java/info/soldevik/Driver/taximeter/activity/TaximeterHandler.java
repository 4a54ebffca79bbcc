/*
 * Updates the taximeter screen from messages on the handler's thread: what 1 refreshes the whole
 * display, 2 swaps the GPS icon by fix state, and 4 redraws wait time, cost and distance from the
 * GPS tracker. Other codes do nothing. The activity's lastPauseTime keeps the last wait time
 * shown, so case 4 can tell whether waiting is still going on.
 */
package info.soldevik.Driver.taximeter.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import info.soldevik.Driver.R;
import info.soldevik.Driver.taximeter.TaxiUtils;

class TaximeterHandler extends Handler {
	final TaximeterActivity activity;
	TaximeterHandler(TaximeterActivity activity) {
		this.activity=activity;
	}
	@Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 1:
        	activity.refreshDisplay();
            break;
        case 2:
        	((ImageView)activity.findViewById(R.id.ivGPS)).setImageResource(activity.state.getGpsTracker().isGpsFixed()?R.drawable.gps_receiving_64:R.drawable.gps_disconnected_64);
            break;
        case 4:
        	long curPauseLength=activity.state.getGpsTracker().getWaitTime();
        	float curSpeed=activity.state.getGpsTracker().getSpeed();
        	// A wait time that changed since the last message means waiting is active: digits use
        	// mode 0, with ic_stop at speed 5.0 or below and ic_jam above it; an unchanged value
        	// draws mode 1 with ic_no_jam.
        	if (activity.lastPauseTime!=curPauseLength){
        		activity.showDigits(R.id.llTrafficJam, TaxiUtils.formatDuration(curPauseLength),0);
        		((ImageView)activity.findViewById(R.id.ivTrafficLogo)).setImageResource((curSpeed<=5.0F)?R.drawable.ic_stop:R.drawable.ic_jam);
        		activity.lastPauseTime= curPauseLength;
        	}
        	else{
        		activity.showDigits(R.id.llTrafficJam, TaxiUtils.formatDuration(activity.state.getGpsTracker().getWaitTime()),1);
				((ImageView) activity.findViewById(R.id.ivTrafficLogo))
						.setImageResource(R.drawable.ic_no_jam);
        	}
        	activity.showDigits(R.id.llCost, activity.costFormat.format(activity.state.getGpsTracker().getCost()),0);
        	// Sums the city and out-of-city distances and divides by 1000; 12,500 plus 2,500 gives
        	// 15.0 before distanceFormat.
        	activity.showDigits(R.id.llCurOdo, activity.distanceFormat.format((activity.state.getGpsTracker().getCityDistance()+activity.state.getGpsTracker().getOutCityDistance())/1000.0F),0);
        default:
            break;
        }
    }
}
