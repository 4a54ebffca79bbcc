/*
 * Plays decoded audio by polling room.pendingFrames and writing each frame to an 8000 Hz mono
 * 16-bit streaming AudioTrack. When the speaker volume is not 50, each frame is first scaled by
 * the speaker gain. Frames taken while the client is muted are dropped without being played. The
 * loop runs until the thread is interrupted, then the track is stopped, flushed and released.
 */
package info.soldevik.Driver.wt.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

class PlaybackThread implements Runnable {
    
    final VoiceSession room;
    
    PlaybackThread(VoiceSession room) {
        this.room = room;
    }

    @Override
    public void run() {
            int targetBufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, targetBufferSize, AudioTrack.MODE_STREAM);
            audioTrack.setStereoVolume(1.0f, 1.0f);

            // If the track failed to initialize, nothing is played and the thread returns at once.
            if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                audioTrack.play();

                for (;;) {

                    // check if we've been interrupted
                    if (Thread.currentThread().isInterrupted()) {
                        break;
                    }
                    try {

                        // check for the next frame
                        short[] frame = room.pendingFrames.poll();

                        // An empty queue is polled again after 20 ms rather than spinning.
                        if (frame == null) {
                            Thread.sleep(20);
                        } else {
                            // if we aren't muted
                            if (!room.client.isMuted()) {
                                // scale the samples unless the volume is 50
                                if (room.speakerVolume != 50) {
                                    // The gain is read back through its string form as a float
                                    // factor, which is then passed to scale.
                                    float fractionVolume = Float.parseFloat(room.speakerGain.toString());
                                    frame = room.scale(frame, fractionVolume);
                                }
                                // write the buffer to the speaker
                                audioTrack.write(frame, 0, frame.length);
                            }
                        }

                    } catch (InterruptedException e) {
                        // An interrupt during the sleep clears the interrupt flag, so the loop has
                        // to be left here rather than by the check at its top.
                        e.printStackTrace();
                        break;
                    }
                }


                if (audioTrack != null) {
                    audioTrack.stop();
                    audioTrack.flush();
                    audioTrack.release();
                }
        }
    }
}
