/*
 * Edits the work mode and up to five search radii, and sends the changes when the driver confirms.
 * onCreate copies state.radiuses into radiusSettings and shows a spinner only for slots whose
 * spareFlags entry is set. The spinner and radio callbacks update these local copies, and
 * onChangeSettingsBtnClick applies them. onDestroy refreshes the map however the screen is left.
 */
package info.soldevik.Driver;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.Spinner;

import info.soldevik.Driver.network.outgoing.Radii;

public final class MapMenuActivity extends BaseDriverActivity implements
		AdapterView.OnItemSelectedListener {
	private int[] radiusValues;
	
	/**
	 * Working copy of the five radii; onItemSelected writes it and the confirm button compares it
	 * against state.radiuses.
	 */
	private final int[] radiusSettings = new int[5];
	private int selectedMode;

	public void onChangeSettingsBtnClick(View view) {
		if (selectedMode != state.workMode)
			state.setWorkMode(selectedMode);

		// A Radii packet (type 2) is queued only if at least one of the five slots differs, so
		// changing only the mode sends none.
		boolean chgs = false;
		for (int i = 0; i < 5; i++) {
			if (radiusSettings[i] != state.radiuses[i]) {
				chgs = true;
				break;
			}
		}

		if (chgs)
			state.connectionManager.addPacket(2, new Radii(radiusSettings));

		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.map_menu);

		radiusValues = getResources().getIntArray(R.array.radiusValues);
		selectedMode = state.workMode;

		View vehicleView = findViewById(R.id.vehicles);
		for (Integer i = 0; i < 5; i++) {
			radiusSettings[i] = state.radiuses[i];
			if (state.spareFlags[i]) {
				// Each spinner is tagged with its slot index as text, which onItemSelected parses
				// back to pick the slot to write.
				Spinner radiusSpin = vehicleView.findViewWithTag(i.toString());
				radiusSpin.setVisibility(View.VISIBLE);
				radiusSpin.setOnItemSelectedListener(this);

				int toSel = 0;
				for (toSel = 0; toSel < radiusValues.length; toSel++)
					if (radiusValues[toSel] == state.radiuses[i])
						break;
				// unknown radius falls back to the first entry
				if (toSel == radiusValues.length)
					toSel = 0;

				radiusSpin.setSelection(toSel);
			}
		}

		// Only modes 0 and 1 have a radio button to preselect.
		if (state.workMode < 2) {
			RadioButton mapMode = findViewById(R.id.map_mode).findViewWithTag("" + state.workMode);
			mapMode.setChecked(true);
		}
	}

	@Override
	protected void onDestroy() {
		state.refreshMap();
		super.onDestroy();
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
		radiusSettings[Integer.parseInt(adapterView.getTag().toString())] = radiusValues[position];
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	public void onRadioButtonClicked(View view) {
		selectedMode = Integer.parseInt(view.getTag().toString());
	}
}
