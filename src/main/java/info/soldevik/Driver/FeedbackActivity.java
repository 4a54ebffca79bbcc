/*
 * Collects the driver's closing report for one order and queues it as a Feedback packet on the
 * shared connection manager. The report holds a star rating, up to seven reason checkboxes, a free
 * comment and the final price. onCreate reads the order id and advance flag from the launching
 * intent. It also registers the screen in state.feedbackScreen so other code can reach it through
 * finishIfOrder, and onDestroy clears that reference. onSendBtnClick checks the input, shows a
 * cancellable progress dialog and leaves the server's answer to be handled elsewhere.
 */
package info.soldevik.Driver;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import info.soldevik.Driver.network.outgoing.Feedback;

public final class FeedbackActivity extends BaseDriverActivity {
	private int orderId;
	private boolean isAdvOrder;
	private RatingBar ratingBar;
	private CheckBox reasonBox1;
	private CheckBox reasonBox2;
	private CheckBox reasonBox3;
	private CheckBox reasonBox4;
	private CheckBox reasonBox5;
	private CheckBox reasonBox6;
	private CheckBox reasonBox7;
	private EditText commentEdit;
	private EditText priceEdit;
	
	/**
	 * Closes the screen only when it belongs to the given order, so a notice about another order
	 * leaves an open form untouched.
	 */
	void finishIfOrder(int orderId) {
		if (this.orderId == orderId) finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        
        // Registered before the extras check, so even a screen that finishes at once is reachable
        // until onDestroy clears it.
        state.feedbackScreen = this;
        
        ratingBar = findViewById(R.id.drvRatingBar);
        
		Bundle params = getIntent().getExtras();
		if (params == null) finish();
	    else {
	    	orderId = params.getInt("order_id");
	    	isAdvOrder = params.getBoolean("is_adv_order");
	    	reasonBox1 = findViewById(R.id.reason1);
	    	reasonBox2 = findViewById(R.id.reason2);
	    	reasonBox3 = findViewById(R.id.reason3);
	    	reasonBox4 = findViewById(R.id.reason4);
	    	reasonBox5 = findViewById(R.id.reason5);
	    	reasonBox6 = findViewById(R.id.reason6);
	    	reasonBox7 = findViewById(R.id.reason7);
	    	commentEdit = findViewById(R.id.AddInfoET);
	    	priceEdit = findViewById(R.id.FinalPriceET);
	    	
	    	// Prefills the price from state.orderPrice; a positive price is locked so it is sent
	    	// as given, while zero stays editable.
	    	priceEdit.setText(""+state.orderPrice);
	    	if(state.orderPrice > 0) priceEdit.setEnabled(false);
	    }
	}
	
	@Override
	protected void onDestroy() { 
		state.feedbackScreen = null;
		super.onDestroy();
	}

	public void onSendBtnClick(View view) {

		String sFinalPrice = priceEdit.getText().toString();
		
		if(sFinalPrice.length() == 0){
			Toast.makeText(getApplicationContext(), getString(R.string.final_trip_cost_toast),
	                Toast.LENGTH_LONG).show();
			priceEdit.requestFocus();
			return;
		}
		
		boolean[] reasons = { reasonBox1.isChecked(), reasonBox2.isChecked(),
    		reasonBox3.isChecked(), reasonBox4.isChecked(), reasonBox5.isChecked(),
    		reasonBox6.isChecked(), reasonBox7.isChecked() };			
		final float rating = ratingBar.getRating();		
		final String sComment = commentEdit.getText().toString();
		
		// a low rating needs either a checked reason or a comment of at least 10 characters
		if (rating <= 3) {
			// Example: rating 2.5, the comment "late" and no box checked fail both tests, so the
			// report is rejected.
			boolean ok = sComment.length() >= 10;
			if (!ok) {
				for (boolean br : reasons)
					if (br) {
						ok = true;
						break;
					}
			}
			
			if (!ok) {
				Toast.makeText(getApplicationContext(), getString(R.string.need_explanation_of_low_rating),
	                Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		int nFinalPrice;
		// Text that is not a whole number, such as "12.5", makes parseInt throw, and the price
		// sent is then 0.
		try{nFinalPrice = Integer.parseInt(sFinalPrice);}
		catch(Exception e){nFinalPrice = 0;}

		// The dialog can be cancelled through FeedbackCancelListener and is not dismissed in this
		// method.
		ProgressDialog dialog = ProgressDialog.show(FeedbackActivity.this, "", 
				getString(R.string.sending_to_srv), true, true, new FeedbackCancelListener(this));
		dialog.setCanceledOnTouchOutside(false);
		
        // Queued as packet type 1, with the reason flags in checkbox order.
        state.connectionManager.addPacket(1, new Feedback(reasons, nFinalPrice, isAdvOrder, orderId, rating, sComment));
	}

}
