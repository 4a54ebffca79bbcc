/*
 * Encodes type 0x12 with one flag; ConditionalReply queues it with false under key 4.
 */
package info.soldevik.Driver.network.outgoing;

import info.soldevik.Driver.network.PacketWriter;

final public class Toggle extends PacketWriter {
    public Toggle(boolean param) {
        writeByte(0x12);
        writeBoolean(param);
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
