/*
 * Reads datagrams from room.channel, parses each one into a Packet and maps its type code to a
 * FrameType. Info frames are appended to room.infoBuffer for InfoThread. Data, silence and empty
 * frames are inserted by sequence number into room.speakerBuffer for DecodeThread. Every received
 * datagram also updates room.lastActivity. The loop ends on interrupt, or when a failed iteration
 * finds the channel closed.
 */
package info.soldevik.Driver.wt.audio;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

import info.soldevik.Driver.wt.jitter.FrameType;
import info.soldevik.Driver.wt.packet.Packet;

class ReceiveThread implements Runnable {

    final VoiceSession room;

    ReceiveThread(VoiceSession room) {
        this.room = room;
    }

    @Override
    public void run() {
        try {
            // One 1024-byte buffer is reused for every datagram; clear() before each receive
            // resets its position so the next datagram is written from the start.
            ByteBuffer buffer = ByteBuffer.allocate(1024);

            for (;;) {

                if (Thread.currentThread().isInterrupted()) {
                    break;
                }
                try {
                    buffer.clear();
                    // receive returns null when no datagram is waiting, so the thread sleeps 20 ms
                    // before trying again.
                    SocketAddress sender = room.channel.receive(buffer);
                    if (sender == null) {
                        Thread.sleep(20);
                    } else {
                        // The timestamp is set for any datagram that arrives, even one that then
                        // fails to parse.
                        room.lastActivity = System.currentTimeMillis();

                        final Packet rtpPacket = Packet.parse(buffer);
                        FrameType frameType;
                        // map the packet type code to a frame type
                        switch (rtpPacket.getType()) {
                            case 38:
                                frameType = FrameType.DATA;
                                break;
                            // SILENCE frames reach the default case in DecodeThread, which sleeps
                            // 20 ms instead of decoding them.
                            case 37:
                                frameType = FrameType.SILENCE;
                                break;
                            case 39:
                                frameType = FrameType.INFO_JOIN;
                                break;
                            case 40:
                                frameType = FrameType.INFO_LEAVE;
                                break;
                            case 41:
                                frameType = FrameType.INFO_START_SPEAK;
                                break;
                            case 42:
                                frameType = FrameType.INFO_STOP_SPEAK;
                                break;
                            // Unknown type codes become EMPTY frames; these still take their
                            // sequence slot in speakerBuffer, and DecodeThread skips them.
                            default:
                                frameType = FrameType.EMPTY;
                                break;
                        }
                        // Info frames go to infoBuffer without a sequence number. Data, silence
                        // and empty frames keep their sequence number for ordering in
                        // speakerBuffer.
                        if (frameType == FrameType.INFO_JOIN
                                || frameType == FrameType.INFO_LEAVE
                                || frameType == FrameType.INFO_START_SPEAK
                                || frameType == FrameType.INFO_STOP_SPEAK) {
                            room.infoBuffer.appendFrame(frameType, rtpPacket.getPayload());
                        } else {
                            room.speakerBuffer.insertFrame(frameType, rtpPacket.getSeq(), rtpPacket.getPayload());
                        }
                        // Checked again after routing, so an interrupt raised during this work
                        // stops the loop before the next receive.
                        if (Thread.currentThread().isInterrupted()) {
                            break;
                        }
                    }
                }  catch (Exception ex) {
                    // A bad datagram is skipped; the loop ends once the channel is closed.
                    System.out.println("Error in listening thread:");
                    System.out.println(ex);
                    if (!room.channel.isOpen()) {
                        break;
                    }
                }
            }

        } catch (Exception ex) {
            System.out.println("Error in listening thread:");
            System.out.println(ex);
        }
    }
}
