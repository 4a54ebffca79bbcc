/*
 * Shows the talking indicator by setting both speaking images to the same level, then posts
 * updateTimerRunnable on updateHandler again after one second.
 */
package info.soldevik.Driver;

class IndicatorBlinker implements Runnable
{
    final WorkActivity ctx;
    IndicatorBlinker(WorkActivity ctx)
    {
        this.ctx = ctx;
    }
    
    @Override
    public void run() 
    {
        // cycle the indicator images through levels 0..2 once a second
        ctx.tickCounter++;
        // The counter is incremented first, so after 2 it reaches 3 and is reset to 0.
        if (ctx.tickCounter == 3)
            ctx.tickCounter = 0;
        ctx.speakingRightImage.setImageLevel(ctx.tickCounter);
        ctx.speakingLeftImage.setImageLevel(ctx.tickCounter);
        ctx.updateHandler.postDelayed(ctx.updateTimerRunnable, 1000L);
    }
}
