package info.soldevik.Driver.network.outgoing;

import android.location.Location;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.network.PacketWriter;

final public class LocationReport extends PacketWriter {
    public LocationReport(ClientState client) {
        // The last location must be non-null, since both coordinates are read unconditionally.
        Location location = client.getLocationSource().getLastLocation();
        writeByte(0x2);
        // The flag goes before the block it guards, so the reader knows whether settings follow.
        writeBoolean(client.settingsChanged);
        writeFloat((float) location.getLatitude());
        writeFloat((float) location.getLongitude());
        // settings are only sent when they have changed
        if (client.settingsChanged) {
            writeInt(client.settingsMode);
            // Block order: mode, ten settingValues, five extraSettings, two options, then all
            // optionValues with no count.
            for (int i = 0; i < 10; i++) writeInt(client.settingValues[i]);
            for (int i = 0; i < 5; i++) writeInt(client.extraSettings[i]);
            writeInt(client.firstOption);
            writeInt(client.secondOption);
            for (int c : client.optionValues) writeInt(c);
        }
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
