/*
 * Sizes the talk button from measured sizes, so it must run after layout. The button gets 80% of
 * the view's smaller side, and both gradient views get that size minus 40. The background gradient
 * radius becomes 80% of the whole layout's width.
 */
package info.soldevik.Driver.wt.activity;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import info.soldevik.Driver.R;

class TalkButtonLayoutRunnable implements Runnable {

	final WTSoundSettingsActivity activity;
	final View view;
	
	TalkButtonLayoutRunnable(WTSoundSettingsActivity act, View v)
	{
		activity = act;
		view = v;
	}
	
	@Override
	public void run() {
	// set w-t button size
		int min = Math.min(view.getMeasuredWidth(), view.getMeasuredHeight());
		int scr = activity.findViewById(R.id.llWhole).getMeasuredWidth();
		
		// For example, a 500 by 700 view gives min 500 and size 400, so each gradient view becomes
		// 360 high.
		int size = (int)(min*0.8);
		
		activity.talkButton.getLayoutParams().width = size;
		activity.talkButton.getLayoutParams().height = size;
		
		activity.findViewById(R.id.talkButtonGradient1).getLayoutParams().height = size - 40;
		activity.findViewById(R.id.talkButtonGradient2).getLayoutParams().height = size - 40;
		
		GradientDrawable drw = (GradientDrawable)activity.findViewById(R.id.llWhole).getBackground();
		drw.setGradientRadius((int)(scr*0.8));
	}
}
