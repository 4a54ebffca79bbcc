/*
 * Lets the driver choose how the location is set: from a saved point list, by GPS or on the map.
 * removePoi edits state.pointList, rebuilds the list and posts a POI update so other screens can
 * follow.
 */
package info.soldevik.Driver;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

public final class LocPickingActivity extends BaseDriverActivity {
	private TextView captionView;
	private ListView poiList;
	
	private void refreshPoiList() {
		// The caption appears only when at least one saved point exists.
		if (state.pointList.points.size() > 0)
			captionView.setVisibility(View.VISIBLE);
		else captionView.setVisibility(View.GONE);
		
		poiList.setAdapter(new TextItemAdapter(this, state.pointList.getNames(),
				R.layout.poi_item, new LocPickingListener(this)));
	}
	
	final void removePoi(int index) {
		state.pointList.points.remove(index);
		refreshPoiList();
		state.postUpdate(UpdateEvent.POI);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lp);
		
		captionView = findViewById(R.id.poi_caption);
		poiList = findViewById(R.id.poilist);
		refreshPoiList();
	}

	public void byGPSBtnClick(View view) {
		// Passes 0,0 to setLocation and disables orders before closing.
		state.setLocation(0.0F, 0.0F);
		state.disableOrders();
		finish();
	}

	public void byMapBtnClick(View view) {
		state.openMapScreen(2);
		finish();
	}
}
