/*
 * Holds one call's countdown together with its labels (user, room, archive id, call sign, first
 * name, start date). start copies remainingMillis into durationMillis and records the wall-clock
 * start, so setRemainingMillis must be called before start. updateRemaining then recomputes the
 * remainder from elapsed time, and resetRemaining restores the full duration. start sets only the
 * running flag; paused changes only through its setter.
 */
package info.soldevik.Driver.radio;

import java.util.Date;

public class CallTimer{
	private String userName = "";
	private String archiveId;
	private String roomName;
	private String callSign = "";
	private String firstName = "";
	private Date startDate;
	private long remainingMillis;
	private long startMillis;
	private long durationMillis;
	private boolean running = false;
	private boolean paused = false;

	public void start() {
		durationMillis = remainingMillis;
		startMillis = System.currentTimeMillis();
		running = true;
	}

	public void setRemainingMillis(long remainingMillis) {
		this.remainingMillis = remainingMillis;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public void updateRemaining() {
		// Example: with a duration of 30000 ms started 12000 ms ago, this gives 18000. At 31000 ms
		// elapsed it gives -1000, which the clamp below turns into 0.
		remainingMillis = durationMillis - (System.currentTimeMillis() - startMillis);
		if (remainingMillis <= 0) {
			remainingMillis = 0;
		}
	}

	public void setCallSign(String callSign) {
		this.callSign = callSign;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * Restores the duration captured by the last start; before any start that duration is 0.
	 */
	public void resetRemaining() {
		remainingMillis = durationMillis;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setArchiveId(String archiveId) {
		this.archiveId = archiveId;
	}

	public void setUserName(String userName) {
		this.userName = userName;

	}

	public boolean isRunning() {
		return running;
	}

	public boolean isPaused() {
		return paused;
	}

	public String getCallSign() {
		return callSign;
	}

	public Date getStartDate() {
		return startDate;
	}

	public String getArchiveId() {
		return archiveId;
	}

	public String getUserName() {
		return userName;
	}

	public long getRemainingMillis() {
		return remainingMillis;
	}
}
