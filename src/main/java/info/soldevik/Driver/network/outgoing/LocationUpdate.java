/*
 * Encodes a location as type 0x3, then a provider byte, then latitude and longitude as floats.
 */
package info.soldevik.Driver.network.outgoing;

import android.location.Location;
import android.location.LocationManager;

import info.soldevik.Driver.network.PacketWriter;

/**
 * Определение местоположения
 */
final public class LocationUpdate extends PacketWriter {
    public LocationUpdate(Location location) {
        writeByte(0x3);
        // GPS fixes get 0x1, and any other provider gets 0x2; the name check ignores case.
        if (location.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER))
            writeByte(0x1);     // 0x1
        else
            writeByte(0x2);     // 0x2
        writeFloat((float) location.getLatitude());
        writeFloat((float) location.getLongitude());
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
