/*
 * Runs on the UI thread; it redraws timerView with the milliseconds elapsed since lastTimerStart,
 * formatted and coloured by RadioUtils.
 */
package info.soldevik.Driver;

import info.soldevik.Driver.radio.RadioUtils;

class SpeakerTimerTick implements Runnable
{
    final SpeakerTimer parent;
    SpeakerTimerTick(SpeakerTimer parent)
    {
        this.parent = parent;
    }

    @Override
    public void run()
    {
        long tick = System.currentTimeMillis() - parent.ctx.lastTimerStart;
        parent.ctx.timerView.setText(RadioUtils.formatDuration(tick));
        parent.ctx.timerView.setTextColor(RadioUtils.latencyColor(tick));
    }
}
