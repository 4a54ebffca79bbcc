/*
 * Builds one outgoing packet in memory. The constructor reserves a 4-byte length header,
 * subclasses then write an opcode and fields little-endian in wire order, and finish() fills the
 * header with the total size. The field layout matches what PacketReader expects.
 */
package info.soldevik.Driver.network;

import java.io.ByteArrayOutputStream;

public abstract class PacketWriter {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    protected PacketWriter() {
        // Placeholder for the length header, which finish() overwrites once the full size is
        // known.
        buffer.write(new byte[4], 0, 4);
    }

    protected final void writeFloat(final float n) {
        final int i = Float.floatToRawIntBits(n);
        buffer.write(i & 0xFF);
        buffer.write((i >> 8) & 0xFF);
        buffer.write((i >> 16) & 0xFF);
        buffer.write((i >> 24) & 0xFF);
    }

    protected final void writeInt(final int n) {
        buffer.write(n & 0xFF);
        buffer.write((n >> 8) & 0xFF);
        buffer.write((n >> 16) & 0xFF);
        buffer.write((n >> 24) & 0xFF);
    }

    protected final void writeString(final String text) {
        // Null and empty strings both encode as a zero prefix with no bytes, so the reader returns
        // "" for either.
        if (text == null || text.length() == 0) {
            writeInt(0);
        } else {
            // The prefix is the character count, not the byte count; PacketReader.readString
            // doubles it to get the UTF-16LE byte length.
            writeInt(text.length());
            try {
                buffer.write(text.getBytes("UTF-16LE"));
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected final void writeBoolean(final boolean b) {
        writeByte(b ? 1 : 0);
    }

    protected final byte[] finish() {
        final byte[] output = buffer.toByteArray();
        final int len = output.length;
        // The length includes the header itself; an opcode byte plus an empty string gives 4 + 1 +
        // 4 = 9 bytes.
        output[0] = (byte) (len & 0xFF);
        output[1] = (byte) ((len >> 8) & 0xFF);
        output[2] = (byte) ((len >> 16) & 0xFF);
        output[3] = (byte) ((len >> 24) & 0xFF);
        return output;
    }

    protected final void writeByte(final int n) {
        buffer.write(n & 0xFF);
    }

    public abstract byte[] encode();
}
