/*
 * Builds and parses fixed-header datagrams. parse reads a received buffer into type, sequence and
 * number, plus the bytes after the header for types 0x26 to 0x2A. send lays out the same 12-byte
 * header big-endian and writes it, with any payload, to a datagram channel. Header bytes 4 to 7
 * are written as zero and ignored when reading.
 */
package info.soldevik.Driver.wt.packet;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

/**
 * Datagram with a 12 byte header: start byte 0x80, packet type, 16 bit sequence,
 * four zero bytes and a 32 bit number. Types 0x26 to 0x2A carry a payload after the header.
 */
public class Packet {
    private final byte type;
    private final int number;
    private final short seq;
    /**
     * Left null by the constructors that take no payload.
     */
    private byte[] payload;

    // -------------------------------------------------------------
    public Packet(byte type, int number) {
        this.type = type;
        this.number = number;
        this.seq = 0;
    }

    // -------------------------------------------------------------
    private Packet(byte type, int number, short seq) {
        this.type = type;
        this.number = number;
        this.seq = seq;
    }

    // -------------------------------------------------------------
    public Packet(byte type, int number, short seq, byte[] payload) {
        this.type = type;
        this.number = number;
        this.seq = seq;
        this.payload = payload;
    }

    // -------------------------------------------------------------
    private static int toUnsigned(byte b) {
        // Maps a signed byte to 0..255, so byte -1 becomes 255, and shifted header bytes then do
        // not sign-extend into higher bits.
        int r = b;
        if (r < 0) {
            r += 256;
        }
        return r;
    }

    // -------------------------------------------------------------
    public static Packet parse(ByteBuffer bbuf) throws PacketException {
        // The buffer is read as just filled and not flipped: its position marks the end of the
        // datagram, and sizes from 12 to 1024 inclusive are accepted.
        int size = bbuf.position();
        if (size < 12) {
            throw new PacketException("Packet size is too small " + Integer.toString(bbuf.position()) + "<12");
        }
        if (size > 1024) {
            throw new PacketException("Packet size is too large " + Integer.toString(bbuf.position())+ ">1024");
        }
        // Header bytes are read from index 0 after the position is reset, which leaves the
        // position at 12 for the payload read.
        byte[] hdr = new byte[12];
        ((Buffer) bbuf).position(0);
        bbuf.get(hdr, 0, 12);
        if (hdr[0] != (byte) 0x80) {
            throw new PacketException("Header structure invalid. Start byte must be 0x80. Found:" + Integer.toString(hdr[0]));
        }
        byte type = hdr[1];
        if (type != (byte) 0x25 && type != (byte) 0x23 && type != (byte) 0x24 && type != (byte) 0x26  && type != (byte) 0x27&& type != (byte) 0x28&& type != (byte) 0x29&& type != (byte) 0x2A) {
            throw new PacketException("Header structure invalid. Unknown packet type:" + Integer.toString(type));
        }
        int high = toUnsigned(hdr[2]);
        int low = toUnsigned(hdr[3]);
        // The sequence is big-endian: bytes 0x01 0x02 give 258, and bytes 0xFF 0xFE give -2 once
        // narrowed to short.
        short seq = (short) ((high << 8) | low);
        int len = 0;
        // Bytes 8 to 11 form a big-endian int, so 00 00 01 00 gives 256.
        int number = (toUnsigned(hdr[8]) << 24) | (toUnsigned(hdr[9]) << 16) | (toUnsigned(hdr[10]) << 8) | toUnsigned(hdr[11]);
        switch (type) {
            case (byte) 0x26:
            case (byte) 0x27:
            case (byte) 0x28:
            case (byte) 0x29:
            case (byte) 0x2a:
                // The payload is everything after the header: a 40-byte datagram yields 28 bytes,
                // and a 12-byte one yields an empty array.
                len = size - 12;
                byte[] payload = new byte[len];
                bbuf.get(payload, 0, len);
                return new Packet(type, number, seq, payload);
            default:
                return new Packet(type, number, seq);
        }
    }

    // -------------------------------------------------------------
    private byte[] toBytes() {
        byte[] bytes;
        // Payload types get an array sized for the header plus the payload, with the payload
        // copied at offset 12; all other types are header only.
        switch (this.type) {
            case (byte) 0x26:
            case (byte) 0x27:
            case (byte) 0x28:
            case (byte) 0x29:
            case (byte) 0x2a:
                bytes = new byte[this.payload.length + 12];
                System.arraycopy(this.payload, 0, bytes, 12, this.payload.length);
                break;
            default:
                bytes = new byte[12];
                break;
        }
        bytes[0] = (byte) 0x80;
        bytes[1] = this.type;
        // Casting to byte keeps the low eight bits, so a negative sequence still round-trips
        // through parse.
        bytes[2] = (byte) (this.seq >> 8);
        bytes[3] = (byte) (this.seq & 0xFF);
        bytes[7] = 0;
        bytes[6] = 0;
        bytes[5] = 0;
        bytes[4] = 0;
        bytes[8] = (byte) (this.number >> 24);
        bytes[9] = (byte) ((this.number >> 16) & 0xFF);
        bytes[10] = (byte) ((this.number >> 8) & 0xFF);
        bytes[11] = (byte) (this.number & 0xFF);
        return bytes;
    }

    // -------------------------------------------------------------
    public byte getType() {
        return this.type;
    }

    // -------------------------------------------------------------
    public void send(DatagramChannel channel, SocketAddress destination) throws IOException {
        byte[] barr = this.toBytes();
        // Positioning at the end and then flipping leaves position 0 and the limit at the array
        // length, so the whole packet is sent.
        ByteBuffer bbuf = ByteBuffer.wrap(barr);
        ((Buffer) bbuf).position(barr.length);
        ((Buffer) bbuf).flip();
        //noinspection ResultOfMethodCallIgnored
        channel.send(bbuf, destination);
    }

    // -------------------------------------------------------------
    public byte[] getPayload() {
        return this.payload;
    }

    public short getSeq() {
        return seq;
    }
}
