/*
 * Runs a background loop that posts a SpeakerTimerTick to the activity's UI thread every 200 ms,
 * until its thread is interrupted.
 */
package info.soldevik.Driver;

import android.util.Log;

class SpeakerTimer implements Runnable
{
    final WorkActivity ctx;
    SpeakerTimer(WorkActivity ctx)
    {
        this.ctx = ctx;
    }
    
    @Override
    public void run() 
    {
        Log.v("w201", "speaker timer enter " + Thread.currentThread().toString());
        do
        {
            if (Thread.currentThread().isInterrupted())
                break;
            try 
            {
            	ctx.runOnUiThread(new SpeakerTimerTick(this));
                Thread.sleep(200L);
            }
            catch (InterruptedException e) 
            {
            	// sleep clears the interrupt flag when it throws, so the flag is set again here
            	// and the check at the top of the loop then breaks out.
            	Thread.currentThread().interrupt();
                continue;
            }
            catch (Exception e) 
            {
            	e.printStackTrace();
            }
        }
        while(true);
        Log.v("w201", "speaker timer exit " + Thread.currentThread().toString());
    }
}
