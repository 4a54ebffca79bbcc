/*
 * Applies one channel's point changes to the shared point tracker and then redraws the map. The
 * packet holds an optional clear flag and two byte-counted blocks of add and remove entries, and
 * ends with the channel's new last index.
 */
package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.network.PacketReader;
import info.soldevik.Driver.order.PointTracker;

final public class ChannelUpdate extends PacketReader {
    private final int channelId;
    private final PointTracker tracker;

    public ChannelUpdate(byte[] b, ClientState client) {
        super(b);
        tracker = client.pointTracker;
        // The channel id is one unsigned byte, so it ranges from 0 to 255.
        channelId = readUnsignedByte();
        if (readBoolean())
            tracker.clearPoints(channelId);
        // Each block has its byte length as a prefix, and a zero or negative length skips that
        // block.
        int i = readInt();
        if (i > 0)
            readEntries(i);
        i = readInt();
        if (i > 0)
            readEntries(i);
        // The trailing int becomes the channel's last index, which ChannelSnapshot later reports
        // back.
        tracker.setLastIndex(channelId, readInt());
        client.refreshMap();
    }

    // length is counted in bytes: 21 per added point, 5 per removed one
    private void readEntries(int length) {
        int read = 0;
        // Each entry costs its type byte plus its payload: an add is 1+4+8+4+4 = 21 bytes and a
        // remove is 1+4 = 5, so a length of 26 is one add and one remove.
        for (int i; read < length;) {
            i = readUnsignedByte();
            switch (i) {
                case 1:
                    tracker.addPoint(channelId, readInt(), readLong(), readFloat(), readFloat());
                    read += 21;
                    break;

                case 2:
                    tracker.removePoint(channelId, readInt());
                    read += 5;
                    break;
            }
        }
    }
}
