/*
 * Captures microphone audio, encodes it and queues it in room.inputBuffer. It opens an 8000 Hz
 * mono 16-bit AudioRecord on room.micSource and, where possible, attaches noise suppression and
 * automatic gain control. It then repeatedly reads 160-sample frames, passes each through
 * room.gainControl when that is set, and encodes it with a WSpeexEncoder. The encoded bytes are
 * appended as DATA frames. Nested finally blocks stop the recorder, then release it and any
 * effects once the loop ends. Any exception is printed and ends the thread.
 */
package info.soldevik.Driver.wt.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;

import info.soldevik.Driver.wt.jitter.FrameType;
import info.soldevik.Driver.wt.speex.WSpeexEncoder;

class RecordThread implements Runnable {

    final VoiceSession room;

    RecordThread(VoiceSession room) {
        this.room = room;
    }

    @Override
    public void run() {
        AudioRecord audioRecord = null;
        try {
            short playRate = 8000;
            // 50 frames a second at 8000 Hz: 160 samples (320 bytes) per frame
            int frameSize = 2 * (playRate / 50);
            // The recorder buffer is ten times the platform minimum for this format; a minimum of
            // 640 bytes, for example, gives 6400.
            int bufferSize =  10 * AudioRecord.getMinBufferSize(playRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

            // It could take some time for the AudioRecord to get initialized, so wait for it
            do {
                // Creation is retried every 100 ms until the recorder reports STATE_INITIALIZED; each
                // failed one is released. An interrupt during the sleep throws, and the outer catch
                // then ends the thread.
                audioRecord = new AudioRecord(room.micSource, playRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    break;
                }
                audioRecord.release();
                Thread.sleep(100);
            } while (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED && !Thread.currentThread().isInterrupted());

            AutomaticGainControl agc = null;
            NoiseSuppressor ns = null;
            try {
                // These effects need API 16 or later; any failure while setting them up is
                // printed, and recording continues without them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // prepare Android effects if available
                    if (NoiseSuppressor.isAvailable() && this.room.noiseReduction) {
                        // Each effect is bound to this recorder's audio session. It is created
                        // only when the device offers it and the session flag asks for it.
                        ns = NoiseSuppressor.create(audioRecord.getAudioSessionId());
                        ns.setEnabled(true);
                    }
                    if (AutomaticGainControl.isAvailable() && this.room.agcEnabled) {
                        agc = AutomaticGainControl.create(audioRecord.getAudioSessionId());
                        agc.setEnabled(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                audioRecord.startRecording();
                try {
                    // frameSize counts bytes, so halving it gives 160 shorts per read.
                    short[] tempbuffer = new short[frameSize / 2];
                    short[] outbuffer = new short[frameSize / 2];
                    WSpeexEncoder encoder = new WSpeexEncoder(room.micType);
                    // read, encode and queue frames until interrupted
                    for (;;) {
                        if (Thread.currentThread().isInterrupted()) {
                            break;
                        }
                        // count is the number of samples actually read, and only the gain stage is
                        // given it; the encoder always receives the whole 160-sample array.
                        int count = audioRecord.read(tempbuffer, 0, frameSize / 2);
                        if (room.gainControl != null) {
                            room.gainControl.process(tempbuffer, outbuffer, count);
                            byte[] buff = encoder.encodeFrame(outbuffer);
                            room.inputBuffer.appendFrame(FrameType.DATA, buff);
                        } else {
                            byte[] buff = encoder.encodeFrame(tempbuffer);
                            room.inputBuffer.appendFrame(FrameType.DATA, buff);
                        }
                        if (Thread.currentThread().isInterrupted()) {
                            break;
                        }
                    }
                } finally {
                    // stop runs before the outer release, so the recorder is stopped even when
                    // encoding or queuing throws.
                    audioRecord.stop();
                }
            } finally {
                // Release runs even if startRecording throws, and the effect objects are freed
                // after the recorder.
                audioRecord.release();
                if (ns != null) {
                    ns.release();
                }
                if (agc != null) {
                    agc.release();
                }
            }
        } catch (Exception ex) {
            System.out.println("Error in audio input thread:");
            System.out.println(ex);
        }
    }
}
