package info.soldevik.Driver.network;

public abstract class PacketReader {
    private final byte[] data;
    private int position;

    protected PacketReader(final byte[] data) {
        this.data = data;
        // Reading starts at index 1 because byte 0 is the opcode, which PacketRouter and
        // PacketDispatcher read before building a reader.
        position = 1;
    }

    /**
     * Bytes come least significant first, and each byte is masked after shifting so sign extension
     * cannot leak into higher bits; for example 0x01 0x02 0x00 0x00 gives 0x0201, which is 513.
     */
    protected final int readInt() {
    return (data[position++] & 0xFF)
             | ((data[position++] << 8) & 0xFF00)
             | ((data[position++] << 16) & 0xFF0000)
             | ((data[position++] << 24) & 0xFF000000);
    }

    protected final byte[] readBytes(final int bytes) {
        final byte[] ret = new byte[bytes];
        System.arraycopy(data, position, ret, 0, bytes);
        position += bytes;
        return ret;
    }

    protected final int readUnsignedByte() {
        return data[position++] & 0xFF;
    }

    protected final boolean readBoolean() {
        return readUnsignedByte() == 1;
    }

    /**
     * Builds the same little-endian 32-bit pattern as readInt, then reinterprets those bits as an
     * IEEE float, mirroring PacketWriter.writeFloat.
     */
    protected final float readFloat() {
        return Float.intBitsToFloat((int) (
            (data[position++] & 0xFF)
            | ((data[position++] & 0xFFL) << 8)
            | ((data[position++] & 0xFFL) << 16)
            | ((data[position++] & 0xFFL) << 24)));
    }

    protected final String readString() {
        // The prefix counts UTF-16 code units, which PacketWriter.writeString writes as
        // text.length(), so doubling gives bytes; a prefix of 3 means 6 bytes follow.
        final int length = readInt() * 2;
        String ret;
        if (length > 0) {
            try {
                ret = new String(data, position, length, "UTF-16LE");
            } catch (Exception e) {
                e.printStackTrace();
                ret = "";
            }
        } else {
            ret = "";
        }
        // The position moves past the string bytes even when decoding failed, so later reads stay
        // aligned with the packet layout.
        position += length;
        return ret;
    }

    /**
     * Eight bytes, least significant first; masking with 0xFFL widens each byte to long before
     * shifting so the high bytes are not lost.
     */
    protected final long readLong() {
        return (data[position++] & 0xFFL)
             | ((data[position++] & 0xFFL) << 8)
             | ((data[position++] & 0xFFL) << 16)
             | ((data[position++] & 0xFFL) << 24)
             | ((data[position++] & 0xFFL) << 32)
             | ((data[position++] & 0xFFL) << 40)
             | ((data[position++] & 0xFFL) << 48)
             | ((data[position++] & 0xFFL) << 56);
    }
}
