package info.soldevik.Driver;

import android.view.View;
import android.widget.AdapterView;

import info.soldevik.Driver.wt.rooms.RoomClient;

class DeviceSelectListener implements AdapterView.OnItemClickListener
{
    final WorkActivity ctx;
    DeviceSelectListener(WorkActivity ctx)
    {
        this.ctx = ctx;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
    {
    	// position indexes the radio's room list, so the adapter must list rooms in the same
    	// order. The radio is re-attached after switching room.
    	ctx.client.getRadio().selectRoom((RoomClient)ctx.client.getRadio().getRoomList().get(position));
    	ctx.client.getRadio().attach(ctx);
        ctx.channelPopup.dismiss();
    }
}
