package info.soldevik.Driver;

import android.os.Message;
import android.util.Log;

/**
 * msg must be an android.os.Message, or the cast throws. Only codes 1, 2, 3 and 7 are handled;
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
        if (msg != null) 
        {
            Message msgNew = (Message)msg;
            Log.v("w201", "update: " + msgNew.what);
            // Every message is dropped while there is no radio.
            if (parent.client.getRadio() != null)
            {
                switch (msgNew.what) 
                {
                    case 2:
                        // The sound plays only when the pool exists and soundId is not -1. The
                        // light turns green either way.
                        if (parent.client.soundPool != null)
                        	if (parent.client.soundId != -1)
                        		parent.client.soundPool.play(parent.client.soundId, 1.0F, 1.0F, 0, 0, 1.0F);
                        parent.setStatus(StatusLight.GREEN);
                        break;
                    case 3:
                        parent.setPingStatus(msgNew);
                        break;
                    case 1:
                        parent.radioChannelText.setText(parent.client.getRadio().getRoomName());
                        break;
                    case 7:
                        parent.updateSelectRadioChannelButton(parent.client.getRadio().getRooms());
                        break;
                    default:
                        break;
                }             
            }
        }
    }
}
