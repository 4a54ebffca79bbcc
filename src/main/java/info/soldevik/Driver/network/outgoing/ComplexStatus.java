package info.soldevik.Driver.network.outgoing;

import info.soldevik.Driver.network.PacketWriter;

final public class ComplexStatus extends PacketWriter {
    public ComplexStatus(boolean[] args, int userType, boolean hasUser, int orderId, float time, String hasStatus) {
        writeByte(0xc);
        // Flags are written with no count, so the args length fixes the layout.
        for (boolean flag : args)
            writeBoolean(flag);
        // Write order differs from parameter order: time is written before hasUser.
        writeInt(userType);
        writeFloat(time);
        writeBoolean(hasUser);
        writeInt(orderId);
        writeString(hasStatus);
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
