package info.soldevik.Driver;

import android.view.MotionEvent;
import android.view.View;

/**
 * Returning true on ACTION_DOWN is needed to get the matching ACTION_UP. A cancelled gesture ends
 * like a release; any other action calls nothing.
 */
class TalkTouchListener implements View.OnTouchListener
{
    final WorkActivity ctx;
    TalkTouchListener(WorkActivity ctx)
    {
        this.ctx = ctx;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) 
    {
        switch (event.getAction()) 
        {
            case MotionEvent.ACTION_DOWN:
            	ctx.pressTalkButton();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            	ctx.releaseTalkButton();
                return true;
            default:
                return false;
        }
    }
}
