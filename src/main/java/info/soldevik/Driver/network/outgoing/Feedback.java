package info.soldevik.Driver.network.outgoing;

import info.soldevik.Driver.network.PacketWriter;

final public class Feedback extends PacketWriter {
    public Feedback(boolean[] reasons, int finalPrice, boolean isAdvOrder, int orderId, float rating, String comment) {
        writeByte(0xc);
        // Flags are written with no count, so the reasons length fixes the layout.
        for (boolean flag : reasons)
            writeBoolean(flag);
        // Write order differs from parameter order: rating is written before isAdvOrder.
        writeInt(finalPrice);
        writeFloat(rating);
        writeBoolean(isAdvOrder);
        writeInt(orderId);
        writeString(comment);
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
