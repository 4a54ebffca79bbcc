/*
 * Validates the block form. An empty reason, or a duration that does not parse to at least 1,
 * shows a toast and focuses that field. Valid input closes the block dialog and shows the progress
 * dialog. It then starts BlockRunnable on a new thread, which reads both fields again.
 */
package info.soldevik.Driver.wt.activity;

import android.view.View;
import android.widget.EditText;

import info.soldevik.Driver.R;
import info.soldevik.Driver.radio.RadioUtils;

class BlockClickListener implements View.OnClickListener {

	final UserListDialogClickListener listener;
	final EditText reasonField;
	final EditText timeField;
	
	BlockClickListener(UserListDialogClickListener ls, EditText reason, EditText time)
	{
		listener = ls;
		reasonField = reason;
		timeField = time;
	}
	
	@Override
	public void onClick(View view) {
		
		String reason = reasonField.getText().toString();
		String time = timeField.getText().toString();

		if (reason.equals(""))
		{
			RadioUtils.showToast(listener.activity.getApplicationContext(), R.string.errNoReason);
			reasonField.requestFocus();
		}
		else
		{
			// -1 stays when parsing fails, for example with "abc" or an empty field, so the check
			// below rejects it just like "0".
			int duration = -1;
			try {
				duration = Integer.parseInt(time);
			}
			catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (duration < 1)
			{
				RadioUtils.showToast(listener.activity.getApplicationContext(), R.string.errBlockTime);
				timeField.requestFocus();
			}
			else
			{
				listener.activity.blockDialog.dismiss();
				listener.activity.progressDialog.setIndeterminate(true);
				listener.activity.progressDialog.setMessage(listener.activity.getString(R.string.actionBlockUser));
				listener.activity.progressDialog.show();
				
				new Thread(new BlockRunnable(BlockClickListener.this)).start();
			}
		}
	}
}
