package info.soldevik.Driver.network.outgoing;

import info.soldevik.Driver.network.PacketWriter;

final public class Message2 extends PacketWriter {
    public Message2(int messageType, int messageId, String message) {
        writeByte(0xe);
        // The message type goes out as one byte; the id is a full int, then the text.
        writeByte(messageType);
        writeInt(messageId);
        writeString(message);
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
