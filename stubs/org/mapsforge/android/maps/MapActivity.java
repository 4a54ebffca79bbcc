// Stand-in for mapsforge 0.3's MapActivity (written from the app's calls).
package org.mapsforge.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
}
