package info.soldevik.Driver.wt.audio;

import info.soldevik.Driver.wt.jitter.FrameSource;
import info.soldevik.Driver.wt.jitter.FrameType;

/**
 * Delivers join, leave and speaking events from the info source to room.listener on this thread.
 */
class InfoThread implements Runnable {

    final VoiceSession room;

    InfoThread(VoiceSession room) {
        this.room = room;
    }

    @Override
    public void run() {
        FrameSource infoBuf = room.infoBuffer.openNonBlockingReader();
        try {
            boolean gotFrame;
            for (;;) {
                // check if we've been interrupted
                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                try {
                    // check for the next frame
                    gotFrame = infoBuf.hasFrame();
                    // if we got a frame
                    if (gotFrame) {
                        // A true hasFrame() means a frame is waiting. readFrame loads it, and
                        // getType and getData then refer to that frame.
                        infoBuf.readFrame();
                        FrameType infoFrameType = infoBuf.getType();
                        // launch info listener method (if it exists) from the informer thread
                        if (room.listener != null) {
                            // The payload is decoded as UTF-8 text. With no listener the frame is
                            // still consumed and discarded.
                            byte ba[] = infoBuf.getData();
                            String text = new String(ba, "UTF-8");
                            switch(infoFrameType) {
                                case INFO_JOIN:
                                    room.listener.onJoin(text);
                                    break;
                                case INFO_LEAVE:
                                    room.listener.onLeave(text);
                                    break;
                                case INFO_START_SPEAK:
                                    room.listener.onStartSpeak(text);
                                    break;
                                case INFO_STOP_SPEAK:
                                    room.listener.onStopSpeak(text);
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        // take a break since this probably means that traffic stopped some time ago
                        Thread.sleep(20);
                    }
                } catch (InterruptedException ex) {
                    // Sets the flag again so the check at the top of the loop ends the thread.
                    Thread.currentThread().interrupt();
                } catch (Exception ex) {
                    // A failure in one event is printed and the loop goes on to the next frame.
                    System.out.println("Error in informer thread iteration:");
                    System.out.println(ex);
                }
            }
        } catch (Exception ex) {
            System.out.println("Error in informer thread:");
            System.out.println(ex);
        }
    }
}
