/*
 * Shows a small translucent system-alert window with a message, two buttons and a ringtone.
 * run_mode 0 announces a new advance order and offers to show it on the map. Any other mode asks a
 * yes/no question after feedback, and its left button re-enables orders. Closing the window clears
 * state.onTopShown.
 */
package info.soldevik.Driver;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public final class OnTopMsgActivity extends BaseDriverActivity {

	private int runMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		int viewWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
		int viewHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		
		// TYPE_SYSTEM_ALERT places the window above ordinary application windows, and WRAP_CONTENT
		// sizes it to the inflated layout.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(viewWidth, viewHeight, 
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
			  WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
			  PixelFormat.TRANSLUCENT);
		
		Bundle extras = getIntent().getExtras();
        // Without extras runMode stays 0, so onDestroy clears onTopShown.
        if (extras == null) finish();
		else {
		    runMode = extras.getInt("run_mode");
		    LayoutInflater inflater = LayoutInflater.from(this);  
			View contentView = inflater.inflate(R.layout.on_top_msg, null);
			
			this.setContentView(contentView, params);
			
			TextView message = findViewById(R.id.message);
			Button leftBtn = findViewById(R.id.leftButton);
			Button rightBtn = findViewById(R.id.rightButton);
			
			if (runMode == 0) {
				message.setText(getString(R.string.new_advorder));
				leftBtn.setText(getString(R.string.close));
				rightBtn.setText(getString(R.string.show));
			} else {
				message.setText(getString(R.string.msg_after_feedback));
				leftBtn.setText(getString(R.string.yes));
				rightBtn.setText(getString(R.string.no));
			}
			
			// The ringtone plays only when the window was actually built from valid extras.
			state.onTopRingtone.play();
		}
	}

	@Override
	protected void onDestroy() {
		// Both modes share the shown flag onTopShown.
		if (runMode == 0) state.onTopShown = false;
		else state.onTopShown = false;
		super.onDestroy();
	}

	public void onLeftBtnClick(View view) {
		// Only the post-feedback mode re-enables orders; in mode 0 the left button just closes the
		// window.
		if (runMode == 1) state.enableOrders();
		finish();
	}

	public void onRightBtnClick(View view) {
		// In mode 0 the map opens only when the driver is not busy; the window closes in every
		// case.
		if ((runMode == 0) && (!state.isBusy())) state.openMapScreen(1);
		finish();
	}
}
