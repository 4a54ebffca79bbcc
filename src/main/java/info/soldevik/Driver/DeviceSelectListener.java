/*
 * Handles a tap in the channel popup list. On a background thread it switches the room manager to
 * the channel at the tapped position and observes it again, and it closes the popup at once.
 */
package info.soldevik.Driver;

import android.view.View;
import android.widget.AdapterView;

class DeviceSelectListener implements AdapterView.OnItemClickListener
{
    final WorkActivity ctx;
    DeviceSelectListener(WorkActivity ctx)
    {
        this.ctx = ctx;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View v, final int position, long id) 
    {
    	new Thread() {
    		@Override
    		public void run() {
    			ctx.state.getRoomManager().switchChannel(ctx.state.getRoomManager().getChannels().get(position));
    			ctx.state.getRoomManager().observeChannel(ctx);
    		}
    	}.start();
        ctx.channelPopup.dismiss();
    }
}
