/*
 * Sends the block request for the selected user with the form's reason and duration, and does
 * nothing without a room manager.
 */
package info.soldevik.Driver.wt.activity;

class BlockRunnable implements Runnable {

	final BlockClickListener listener;
	
	BlockRunnable(BlockClickListener lst)
	{
		listener = lst;
	}
	
	@Override
	public void run() {
		
		if (listener.listener.activity.clientState.getRoomManager() != null)
		{
			// BlockClickListener has already checked that the duration text parses.
			listener.listener.activity.clientState.getRoomManager().requestBlock(listener.listener.activity.selectedUserId,
					listener.reasonField.getText().toString(), Integer.parseInt(listener.timeField.getText().toString()),
					listener.listener.activity.blockHandler);
		}
	}
	
}
