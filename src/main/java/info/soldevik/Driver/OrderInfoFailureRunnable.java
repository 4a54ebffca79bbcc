/*
 * Runs the steps after a failed order-info request: it re-enables the map and shows a toast with
 * the orderInfoFailed text.
 */
package info.soldevik.Driver;

class OrderInfoFailureRunnable implements Runnable {
	final ClientState state;

	OrderInfoFailureRunnable(ClientState s) {
		state = s;
	}

	@Override
	public void run() {
		state.setMapEnabled(true);
		state.showToast(state.getString(R.string.orderInfoFailed));
	}
}
