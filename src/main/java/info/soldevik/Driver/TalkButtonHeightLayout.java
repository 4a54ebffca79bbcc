/*
 * Sizes the talk button from the measured height of the background view. The button becomes twice
 * that height wide, and both gradient views become 72 pixels shorter than it. The root
 * background's gradient radius becomes four times that height.
 */
package info.soldevik.Driver;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

class TalkButtonHeightLayout implements Runnable
{
    final View background;
    final WorkActivity ctx;

    TalkButtonHeightLayout(WorkActivity ctx, View bg)
    {
        this.ctx = ctx;
        this.background = bg;
    }

    @Override
    public void run()
    {
        // The background must be measured before this runs, or the height is 0; a height of 200
        // gives a width of 400, gradients of 128 and a radius of 800.
        int finalMin = background.getMeasuredHeight();
        int childSize = finalMin;
        View mainButton = ctx.findViewById(R.id.talkButton);
        View gradient1 = ctx.findViewById(R.id.talkButtonGradient1);
        View gradient2 = ctx.findViewById(R.id.talkButtonGradient2);
        mainButton.getLayoutParams().width = childSize * 2;
        gradient1.getLayoutParams().height = childSize - 72;
        gradient2.getLayoutParams().height = childSize - 72;
		View rootView = ctx.findViewById(R.id.background);
        ((GradientDrawable)(rootView.getBackground())).setGradientRadius(finalMin * 4);
    }
}
