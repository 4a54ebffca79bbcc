package info.soldevik.Driver.wt.room;

/**
 * Runs when a record has stopped: observers get what=3 with the record's position, then the next
 * record plays, or the playback room is left after the last one.
 */
class ArchivePlaybackTask implements Runnable {

	final ArchivePlayback playback;

	ArchivePlaybackTask(ArchivePlayback playback) {
		this.playback = playback;
	}

	@Override
	public void run() {
		int position = playback.getPosition();
		playback.notifyStopped(position);
		if (position + 1 < playback.archives.size())
			playback.selectArchive(position + 1);
		else
			playback.stopPlayback();
	}
}
