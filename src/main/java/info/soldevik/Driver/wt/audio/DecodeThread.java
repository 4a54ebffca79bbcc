package info.soldevik.Driver.wt.audio;

import info.soldevik.Driver.wt.looper.InterruptibleThread;
import info.soldevik.Driver.wt.speex.WSpeexDecoder;

/**
 * Pulls frames from the speaker buffer, decodes DATA frames and queues the PCM in
 * room.pendingFrames for playback.
 */
class DecodeThread implements Runnable {

    final VoiceSession room;

    DecodeThread(VoiceSession room) {
        this.room = room;
    }

    @Override
    public void run() {
        try {
            // start dependent thread
            room.playbackThread = new InterruptibleThread(room.playbackRunnable);
            // This thread starts the playback thread and interrupts it on exit, so the playback thread
            // never outlives it.
            room.playbackThread.start();
            room.recvBuffer = room.speakerBuffer.openBlockingReader();
            WSpeexDecoder decoder = new WSpeexDecoder();

            for (;;) {
                // check if we've been interrupted
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                try {
                    // check for the next frame
                    boolean gotFrame = room.recvBuffer.readFrame();
                    // if we got a frame
                    if (gotFrame) {
                        // if we aren't muted
                        if (!room.client.isMuted()) {
                            switch(room.recvBuffer.getType()) {
                                case DATA:
                                    // queue the decoded frame unless we are speaking
                                    if (!room.speaking) {
                                        // Frames are still read while muted or speaking, so the
                                        // buffer keeps draining and the frames are simply dropped.
                                        short[] frame = decoder.decodeFrame(room.recvBuffer.getData());
                                        room.pendingFrames.add(frame);
                                    }
                                    break;
                                case EMPTY:
                                    break;
                                default:
                                    // Any other frame type, such as SILENCE, pauses for about one
                                    // 20 ms frame.
                                    Thread.sleep(20);
                                    break;
                            }
                        }
                    } else {
                        // take a break since this probably means that traffic stopped some time ago
                        Thread.sleep(10);
                    }
                } catch (InterruptedException ex) {
                    // Sets the flag again so the check at the top of the loop ends it.
                    Thread.currentThread().interrupt();
                } catch (Exception ex) {
                    System.out.println("Error in audio out thread:");
                    System.out.println(ex);
                }
            }
        } catch (Exception ex) {
            System.out.println("Error in audio out thread:");
            System.out.println(ex);
        }
        // Reached after a normal exit and after an error alike.
        if (room.playbackThread != null && room.playbackThread.isAlive()) {
            room.playbackThread.interrupt();
        }
    }
}
