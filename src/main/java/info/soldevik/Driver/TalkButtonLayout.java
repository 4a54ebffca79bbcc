/*
 * Sizes the talk button as a square 60 percent as wide as the smaller measured side of the
 * background. The gradients are made 40 pixels shorter than the button, and the background's
 * gradient radius is set to 80 percent of that side.
 */
package info.soldevik.Driver;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

class TalkButtonLayout implements Runnable
{
    final View background;
    final WorkActivity ctx;

    TalkButtonLayout(WorkActivity ctx, View bg)
    {
        this.ctx = ctx;
        this.background = bg;
    }

    @Override
    public void run()
    {
        int finalMin = Math.min(background.getMeasuredWidth(), background.getMeasuredHeight());
        // For example, a 500 by 800 background gives a finalMin of 500, a 300-pixel button,
        // 260-pixel gradients and a radius of 400.
        int childSize = (int)((double)finalMin * 0.6);
        View mainButton = ctx.findViewById(R.id.talkButton);
        View gradient1 = ctx.findViewById(R.id.talkButtonGradient1);
        View gradient2 = ctx.findViewById(R.id.talkButtonGradient2);
        mainButton.getLayoutParams().width = childSize;
        mainButton.getLayoutParams().height = childSize;
        gradient1.getLayoutParams().height = childSize - 40;
        gradient2.getLayoutParams().height = childSize - 40;
        ((GradientDrawable)(background.getBackground())).setGradientRadius((int)((double)finalMin * 0.8));
    }
}
