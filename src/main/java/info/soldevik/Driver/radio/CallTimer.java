package info.soldevik.Driver.radio;

import java.util.Date;

public class CallTimer{
	private String label = "";
	private String phoneNumber;
	private String roomName;
	private String hint = "";
	private String comment = "";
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

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public void updateRemaining() {
		remainingMillis = durationMillis - (System.currentTimeMillis() - startMillis);
		if (remainingMillis <= 0) {
			remainingMillis = 0;
		}
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void resetRemaining() {
		remainingMillis = durationMillis;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public String getComment() {
		return comment;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setLabel(String label) {
		this.label = label;

	}

	public boolean isRunning() {
		return running;
	}

	public boolean isPaused() {
		return paused;
	}

	public String getHint() {
		return hint;
	}

	public Date getStartDate() {
		return startDate;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getLabel() {
		return label;
	}

	public long getRemainingMillis() {
		return remainingMillis;
	}
}
