/*
 * Outgoing packet made of opcode 0 followed by one length-prefixed UTF-16LE string; encode returns
 * the framed bytes.
 */
package info.soldevik.Driver.network.dispatch.outgoing;

import info.soldevik.Driver.network.PacketWriter;

public final class StringMessage extends PacketWriter {
    public StringMessage(final String text) {
        writeByte(0);
        writeString(text);
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
