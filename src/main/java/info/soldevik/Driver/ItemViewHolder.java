/*
 * Keeps a row's text and cancel views so that a recycled row needs no new lookups.
 */
package info.soldevik.Driver;

import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {
	TextView textView;
	ImageView cancelView;
}
