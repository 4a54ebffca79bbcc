/*
 * Copies the sound check box state into the shared clientState.soundEnabled flag whenever it
 * changes, reading the box itself rather than the isChecked argument.
 */
package info.soldevik.Driver.wt.activity;

import android.widget.CompoundButton;

class SoundCheckChangeListener implements CompoundButton.OnCheckedChangeListener {

	final WTSoundSettingsActivity activity;
	
	SoundCheckChangeListener(WTSoundSettingsActivity act)
	{
		activity = act;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		activity.clientState.soundEnabled = activity.soundCheckBox.isChecked();
		
	}
	
}
