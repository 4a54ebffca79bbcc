/*
 * Builds login packet 0x0, which ServerHello sends: the login and password, the app version code
 * and build number, then the platform release, manufacturer and model strings, and finally the
 * device id.
 */
package info.soldevik.Driver.network.outgoing;

import android.os.Build;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.network.PacketWriter;

final public class DeviceInfo extends PacketWriter {
    public DeviceInfo(ClientState client) {
        writeByte(0x0);
        String[] auth = {client.login, client.password};
        for (String anAuth : auth)
            writeString(anAuth);
        writeInt(client.versionCode);
        writeInt(client.buildNumber);
        writeString(Build.VERSION.RELEASE);
        writeString(Build.MANUFACTURER);
        writeString(Build.MODEL);
        writeString(client.deviceId);
    }

    @Override
    public byte[] encode() {
        return finish();
    }
}
