/*
 * Handles a login success reply: it merges the server's settings-changed flag into the client
 * state, marks the connection AUTHED and replies with a LocationReport.
 */
package info.soldevik.Driver.network.incoming;

import info.soldevik.Driver.network.PacketReader;
import info.soldevik.Driver.network.connection.ConnectionState;
import info.soldevik.Driver.network.connection.ConnectionThread;
import info.soldevik.Driver.network.outgoing.LocationReport;

final public class AuthSuccess extends PacketReader {
    public AuthSuccess(byte[] b, ConnectionThread c) {
        super(b);
        // The OR-assignment keeps a pending local change, so a false from the server never clears
        // a flag that is already set.
        c.getClientState().settingsChanged |= readBoolean();
        c.setState(ConnectionState.AUTHED);
        c.send(new LocationReport(c.getClientState()));
    }
}
