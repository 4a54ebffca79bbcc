/*
 * Dispatches one message to the work screen, only when the room manager exists. Code 2 plays the
 * talk sound and turns the light green, and code 3 goes to the timer handler. Code 1 shows the
 * channel type and enables the talk, settings and history controls. Code 4 opens the private
 * channel screen for the channel in arg1, and code 7 refreshes the channel selector.
 */
package info.soldevik.Driver;

import android.content.Intent;
import android.os.Message;
import android.util.Log;

import info.soldevik.Driver.wt.activity.WTPrivateChannelActivity;

/**
 * msg must be an android.os.Message, or the cast throws. Only codes 1, 2, 3, 4 and 7 are handled;
 * others are ignored.
 */
class UpdateMessageTask implements Runnable
{
    final WorkActivity parent;
    final Object msg;
    UpdateMessageTask(WorkActivity parent, Object msg)
    {
        this.parent = parent;
        this.msg = msg;
    }
    
    @Override
    public void run() 
    {
    	Log.v("w201", "update come");
        // A null msg is ignored, leaving only the log line above.
        if (msg != null) 
        {
            Message msgNew = (Message)msg;
            Log.v("w201", "update: " + msgNew.what);
            // All codes are skipped while there is no room manager, including code 2, which does
            // not use it.
            if (parent.state.getRoomManager() != null)
            {
                switch (msgNew.what) 
                {
                    case 2:
                        // The sound plays only when the pool exists and talkSoundId is not -1. The
                        // light turns green either way.
                        if (parent.state.soundPool != null)
                        	if (parent.state.talkSoundId != -1)
                        		parent.state.soundPool.play(parent.state.talkSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
                        parent.applyTalkState(StatusLight.GREEN);
                        break;
                    case 3:
                        parent.handleTimerMessage(msgNew);
                        break;
                    case 1:
                        parent.radioChannelText.setText(parent.state.getRoomManager().getChannelType());
                        // A joined channel means access: undo showNoAccess
                        parent.findViewById(R.id.talkButton).setEnabled(true);
                        parent.findViewById(R.id.SettingsButton).setEnabled(true);
                        parent.findViewById(R.id.ivHistory).setEnabled(true);
                        break;
                    case 4:
                        // The message's arg1 is passed on as the channelNum extra.
                        parent.startActivity(new Intent(parent, WTPrivateChannelActivity.class).putExtra("channelNum", msgNew.arg1));
                        break;
                    case 7:
                        // The channel list is read from the room manager when the message is
                        // handled.
                        parent.updateSelectRadioChannelButton(parent.state.getRoomManager().getChannels());
                        break;
                    default:
                        break;
                }             
            }
        }
    }
}
