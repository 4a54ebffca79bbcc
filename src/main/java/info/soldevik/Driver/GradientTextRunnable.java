/*
 * Sets a vertical shader on a TextView's text paint that fades from dark grey at the top to white
 * at the bottom. The height is read when the runnable runs, so it must run after the view has been
 * measured.
 */
package info.soldevik.Driver;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.TextView;

class GradientTextRunnable implements Runnable {
	final DriverActivity activity;
	final TextView view;

	GradientTextRunnable(DriverActivity a, TextView v) {
		activity = a;
		view = v;
	}

	@Override
	public void run() {
		LinearGradient shader = new LinearGradient(0, 0, 0,
				view.getMeasuredHeight(), Color.rgb(60, 60, 60), Color.WHITE,
				Shader.TileMode.CLAMP);
		view.getPaint().setShader(shader);
	}
}
