/*
 * Callbacks from TextItemAdapter rows, each given the clicked row's position.
 */
package info.soldevik.Driver;

interface ItemActionListener {
	public void onTextClicked(int index);
	public void onCancelClicked(int index);
}
