package info.soldevik.Driver.network.outgoing;

import info.soldevik.Driver.network.PacketWriter;

/**
 * Type byte 0x1 alone; ServerHello sends it for any value other than 0x15.
 */
final public class Hello extends PacketWriter {
    public Hello() {
        writeByte(0x1);
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
