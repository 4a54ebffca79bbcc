/*
 * Helpers for length-framed packets: one decodes the 4-byte little-endian header, the other reads
 * exactly a given number of bytes from a stream. ConnectionThread calls readFully for 4 header
 * bytes, passes them to readPacketLength, then calls readFully again for the body.
 */
package info.soldevik.Driver.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PacketStreams {
    /**
     * The header counts its own four bytes, as PacketWriter.finish writes the full array size, so
     * 4 is subtracted; a header value of 10 leaves a 6-byte body.
     */
    public static int readPacketLength(final byte[] input) {
        return
          ((input[0] & 0xFF)
          | ((input[1] << 8) & 0xFF00)
          | ((input[2] << 16) & 0xFF0000)
          | ((input[3] << 24) & 0xFF000000)) - 4;
    }

    /**
     * Reads in chunks of at most 8192 bytes until len bytes have arrived, so a len of 20000 needs
     * at least three reads; len 0 returns an empty array, and end of stream before len bytes
     * throws.
     */
    public static byte[] readFully(final InputStream in, final int len) throws IOException {
        if (len < 0) {
            throw new IOException("Invalid packet length: " + len);
        }
        final byte[] chunk = new byte[Math.min(len, 8192)];
        final ByteArrayOutputStream data = new ByteArrayOutputStream(chunk.length);
        int read;
        for (int remaining = len; remaining > 0; remaining -= read) {
            read = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (read == -1) {
                throw new IOException("Connection is closed unexpectedly");
            }
            data.write(chunk, 0, read);
        }
        return data.toByteArray();
    }
}
