/*
 * Runs the outgoing audio loop for a VoiceSession until the thread is interrupted. Each pass first
 * sends a keepalive packet once RadioUtils.timeoutMillis has passed since the last one. Only while
 * the session is speaking does it read a frame from the non-blocking reader kept in
 * session.sendBuffer and send it to the server as a typed packet.
 */
package info.soldevik.Driver.wt.audio;

import info.soldevik.Driver.radio.RadioUtils;
import info.soldevik.Driver.wt.packet.Packet;

class SendThread implements Runnable {
	final VoiceSession session;

	SendThread(VoiceSession session) {
		this.session = session;
	}

	@Override
	public void run() {
		try {
			session.sendBuffer = session.inputBuffer
					.openNonBlockingReader();
			long keepalive = System.currentTimeMillis();
			while (!Thread.currentThread().isInterrupted()) {
				try {
					if (System.currentTimeMillis() - keepalive > RadioUtils.timeoutMillis) {
						new Packet((byte) 35, session.ssrc).send(
								session.channel, session.serverAddress);
						keepalive = System.currentTimeMillis();
					}
					if (!session.speaking) {
						Thread.sleep(20);
						continue;
					}
					if (session.sendBuffer.readFrame()) {
						Packet packet;
						byte t;
						// The frame type picks the packet type: 37 for silence, 38 for data and 36
						// otherwise. The timestamp is truncated to 16 bits.
						switch (session.sendBuffer.getType()) {
						case SILENCE:
							t = 37;
							break;
						case DATA:
							t = 38;
							break;
						default:
							t = 36;
							break;
						}
						packet = new Packet(t, session.ssrc,
								(short) session.sendBuffer.getTimestamp(),
								session.sendBuffer.getData());
						packet.send(session.channel, session.serverAddress);
					} else {
						Thread.sleep(10);
					}
				} catch (InterruptedException e) {
					// Rethrown so that an interrupt during sleep, which clears the interrupt flag,
					// still ends the loop through the outer catch. Other errors only skip this
					// pass.
					throw e;
				} catch (Exception e) {
					System.out.println("Error in sending audio thread iteration:");
					System.out.println(e);
				}
				if (Thread.currentThread().isInterrupted())
					break;
			}
		} catch (InterruptedException e) {
			;
		} catch (Exception e) {
			System.out.println("Exception in send audio thread");
			System.out.println(e);
		}
	}
}
