/*
 * Processes the server's sync packet in two steps. It first reads queue permissions, a settings
 * version, a checksum, two clock values, flags, alternative modes and work settings into the
 * client state. It then picks follow-up packets: a permission mismatch clears stored orders and
 * sends Reset, a version mismatch sends SettingsRequest, and a checksum mismatch sends
 * StatusRequest. A new server time clears every channel, and queued packets are flushed only after
 * the online flag and coordinates go out.
 */
package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.UpdateEvent;
import info.soldevik.Driver.network.PacketReader;
import info.soldevik.Driver.network.connection.ConnectionThread;
import info.soldevik.Driver.network.outgoing.Coordinates;
import info.soldevik.Driver.network.outgoing.FlagUpdate;
import info.soldevik.Driver.network.outgoing.SettingsRequest;
import info.soldevik.Driver.network.outgoing.Refresh;
import info.soldevik.Driver.network.outgoing.Reset;
import info.soldevik.Driver.network.outgoing.StatusRequest;
import info.soldevik.Driver.radio.RadioUtils;

import java.util.ArrayList;
import java.util.List;

final public class SettingsSync extends PacketReader {
    public SettingsSync(byte[] b, ConnectionThread c) {
        super(b);
        ClientState client = c.getClientState();

        // Queue permissions
        int size = readInt();
        List<Boolean> permissions = new ArrayList<Boolean>();
        List<Integer> modes = new ArrayList<Integer>();
        // The entries are count-prefixed pairs of a permission flag and a mode int, and a zero or
        // negative size reads none.
        for (int i = 0; i < size; i++) {
            permissions.add(readBoolean());
            modes.add(readInt());
        }

        int paramsVersion = readInt();
        int calculatedSum = readInt();
        // serverTime is only compared with lastServerTime below, while the next long sets the
        // clock offset.
        long serverTime = readLong();
        // difference between the local clock and the server clock
        client.timeOffset = System.currentTimeMillis() - readLong();
        // The five spare flags and the ten mode strings that follow are fixed counts with no
        // length prefix.
        for (int i = 0; i < 5; i++)
            client.spareFlags[i] = readBoolean();

        // Alternative modes
        String[] alternativeModes = new String[10];
        for (int i = 0; i < 10; i++)
            alternativeModes[i] = readString();
        client.workMode = readInt();
        client.fareMode = readInt();
        // The URL goes into a static field of RadioUtils, not into the client state.
        RadioUtils.serverUrl = readString();
        client.serviceLevel = readUnsignedByte();

        // Tracking is switched off on every sync, whatever its earlier value.
        client.trackingActive = false;
        client.saveSettingsValues(alternativeModes);
        // When stored orders do not match the received permissions and modes, they are cleared,
        // the server gets a Reset, and queued entry 3 is removed, the same key InfoReply clears.
        if (!client.orderStore.matchesFlags(permissions, modes)) {
            client.orderStore.clearOrders();
            c.send(new Reset());
            client.connectionManager.removePacket(3);
        }

        // On a settings version mismatch the server settings are asked for again.
        if (paramsVersion != client.paramsId)
            c.send(new SettingsRequest());
        c.getListener().enable();
        if (client.getChecksum() != calculatedSum)
            c.send(new StatusRequest());

        // The online flag is sent before the coordinates and before sendAll flushes the queued
        // packets.
        c.send(new FlagUpdate(client.isActive()));

        // Time check
        if (serverTime != client.lastServerTime) {
            // A changed server time sets every channel's last index to -1, so the next
            // ChannelSnapshot reports -1, and clears their points.
            for (int i = 0; i < 5; i++) {
                client.pointTracker.setLastIndex(i, -1);
                client.pointTracker.clearPoints(i);
            }
            client.lastServerTime = serverTime;
        }

        if (client.hasLocation())
            c.send(new Coordinates(client.latitude, client.longitude));
        // sendAll runs after the state packets above, so queued packets reach the server after the
        // flag and the position.
        client.connectionManager.sendAll();

        if (client.isAnyMapVisible())
            c.send(new Refresh());
        // The flag is cleared before the event is posted, so each change produces one event.
        if (client.settingsChanged) {
            client.settingsChanged = false;
            client.postUpdate(UpdateEvent.ARE_SETTINGS_CHANGED);
        }
        client.sendUserId();
    }
}
