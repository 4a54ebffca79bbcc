package info.soldevik.Driver.network.outgoing;

import android.location.Location;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.network.PacketWriter;

final public class LocationReport extends PacketWriter {
    public LocationReport(ClientState client) {
        // The last location must be non-null, since both coordinates are read unconditionally.
        Location location = client.getLocationListener().getLastLocation();
        writeByte(0x2);
        // The flag goes before the block it guards, so the reader knows whether settings follow.
        writeBoolean(client.settingsChanged);
        writeFloat((float) location.getLatitude());
        writeFloat((float) location.getLongitude());
        // settings are only sent when they have changed
        if (client.settingsChanged) {
            writeBoolean(client.callbackEnabled);
            // Block order: callback flag, ten tariffRows, five phones, message, licence number,
            // then all flags with no count.
            for (int i = 0; i < 10; i++) writeString(client.tariffRows[i]);
            for (int i = 0; i < 5; i++) writeString(client.phones[i]);
            writeString(client.message);
            writeString(client.licenseNum);
            for (boolean c : client.flags) writeBoolean(c);
        }
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
