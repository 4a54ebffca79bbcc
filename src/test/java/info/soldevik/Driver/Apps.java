package info.soldevik.Driver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Test support: the host's media player knows no sound files, so each one is given a length before ClientState loads them. */
final class Apps {
	static ClientState start() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		return (ClientState) RuntimeEnvironment.getApplication();
	}
}
