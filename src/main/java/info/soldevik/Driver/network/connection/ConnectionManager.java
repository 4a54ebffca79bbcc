/*
 * Keeps a map of outgoing packets keyed by id. addPacket stores a packet and sends it at once on a
 * SendTask thread. sendAll resends every stored packet on the caller's thread through ClientState.
 * Packets stay stored until removePacket or clear drops them.
 */
package info.soldevik.Driver.network.connection;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.network.PacketWriter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConnectionManager {
    /**
     * A concurrent map lets sendAll iterate while other threads add or remove entries, without
     * ConcurrentModificationException.
     */
    private final Map<Integer, PacketWriter> packets = new ConcurrentHashMap<Integer, PacketWriter>();
    final ClientState clientState;

    public ConnectionManager(final ClientState s) {
        clientState = s;
    }

    public Thread sendAsync(final PacketWriter packet) {
        final Thread task = new SendTask(this, packet);
        task.start();
        return task;
    }

    public void sendAll() {
        for (final PacketWriter packet : packets.values()) {
            clientState.sendPacket(packet);
        }
    }

    public void removePacket(final Integer packetID) {
        packets.remove(packetID);
    }

    public void addPacket(final Integer packetID, final PacketWriter packet) {
        // Reusing an id replaces the stored packet, but the new packet is still sent immediately.
        packets.put(packetID, packet);
        sendAsync(packet);
    }

    public void clear() {
        packets.clear();
    }
}
