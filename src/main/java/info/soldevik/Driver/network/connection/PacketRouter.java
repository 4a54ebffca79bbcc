/*
 * Sends each received packet body to a handler chosen by its first byte and the current connection
 * state. In CONNECTED only opcodes 0 to 3 are handled. In AUTHED, opcodes 2 and 4 to 26 are
 * handled. Unknown opcodes and packets arriving in NOTCONNECTED are silently dropped. Handlers do
 * their work in their constructors; each receives the raw bytes plus either the connection thread
 * or the ClientState.
 */
package info.soldevik.Driver.network.connection;

import info.soldevik.Driver.ClientState;
import info.soldevik.Driver.network.incoming.AuthSuccess;
import info.soldevik.Driver.network.incoming.Acknowledge;
import info.soldevik.Driver.network.incoming.ChannelAccessReply;
import info.soldevik.Driver.network.incoming.OrderClosed;
import info.soldevik.Driver.network.incoming.ChannelUpdate;
import info.soldevik.Driver.network.incoming.MapPointOrder;
import info.soldevik.Driver.network.incoming.ConditionalReply;
import info.soldevik.Driver.network.incoming.CustomFareReset;
import info.soldevik.Driver.network.incoming.EmptyReply;
import info.soldevik.Driver.network.incoming.IntArrayReply;
import info.soldevik.Driver.network.incoming.InfoReply;
import info.soldevik.Driver.network.incoming.AppUpdate;
import info.soldevik.Driver.network.incoming.MapPointsReply;
import info.soldevik.Driver.network.incoming.OsmMapReply;
import info.soldevik.Driver.network.incoming.MoneyUpdate;
import info.soldevik.Driver.network.incoming.ProgressReply;
import info.soldevik.Driver.network.incoming.ResultReply;
import info.soldevik.Driver.network.incoming.ServerHello;
import info.soldevik.Driver.network.incoming.ServerSettings;
import info.soldevik.Driver.network.incoming.SessionReset;
import info.soldevik.Driver.network.incoming.SettingsSync;
import info.soldevik.Driver.network.incoming.DriverEmergency;
import info.soldevik.Driver.network.incoming.StateUpdate;
import info.soldevik.Driver.network.incoming.FatalAlert;
import info.soldevik.Driver.network.incoming.StatusSet;
import info.soldevik.Driver.network.incoming.Tick;
import info.soldevik.Driver.network.incoming.TripDetails;
import info.soldevik.Driver.network.incoming.VehicleListReply;

public final class PacketRouter {
    static void route(final byte[] updatePacket, final ConnectionThread conn) {
    	// Masking gives 0 to 255, so an opcode byte of 0xFF is read as 255 rather than -1 and
    	// matches no case.
    	final int opcode = updatePacket[0] & 0xFF;
    	// The state is read once per packet, so a handler that changes it affects routing from the
    	// next packet on.
    	final ConnectionState state = conn.currentState();
    	final ClientState ctx = conn.getClientState();
    	// NOTCONNECTED has no case, so packets arriving in that state are ignored.
    	switch (state) {
    	case CONNECTED:
    		switch (opcode) {
    		// Before authentication, opcode 5 for example falls through this inner switch and is
    		// ignored.
    		case 0:
    			// Handlers given conn can call send, setState and getClientState, while handlers
    			// given ctx reach only the client state.
    			new ServerHello(updatePacket, conn);
    			break;
    		case 1:
    			new AuthSuccess(updatePacket, conn);
    			break;
    		case 2:
    			new FatalAlert(updatePacket, ctx);
    			break;
    		case 3:
    			new AppUpdate(updatePacket, conn);
    			break;
    		}
    		break;
    	case AUTHED:
    		switch (opcode) {
    		// Opcode 2 is the only opcode handled in both CONNECTED and AUTHED.
    		case 2:
    			new FatalAlert(updatePacket, ctx);
    			break;
    		case 4:
    			// EmptyReply and Acknowledge receive only the packet bytes, with no connection or
    			// client state.
    			new EmptyReply(updatePacket);
    			break;
    		case 5:
    			new ServerSettings(updatePacket, conn);
    			break;
    		case 6:
    			new ConditionalReply(updatePacket, ctx);
    			break;
    		case 7:
    			// The handler for opcode 7 depends on ctx.mapType: 0 selects OsmMapReply and 1
    			// selects MapPointsReply, while any other value drops the packet.
    			switch (ctx.mapType) {
    			case 0:
    				new OsmMapReply(updatePacket, ctx);
    				break;
    			case 1:
    				new MapPointsReply(updatePacket, ctx);
    				break;
    			}
	    		break;
    		case 8:
    			new StateUpdate(updatePacket, ctx);
    			break;
    		case 9:
    			new SettingsSync(updatePacket, conn);
    			break;
    		case 10:
    			new TripDetails(updatePacket, conn);
    			break;
    		case 11:
    			new DriverEmergency(updatePacket, ctx);
    			break;
    		case 12:
    			new ChannelUpdate(updatePacket, ctx);
    			break;
    		case 13:
    			new MapPointOrder(updatePacket, ctx);
    			break;
    		case 14:
    			new InfoReply(updatePacket, ctx);
    			break;
    		case 15:
    			new SessionReset(updatePacket, ctx);
    			break;
    		case 16:
    			new StatusSet(updatePacket, ctx);
    			break;
    		case 17:
    			new OrderClosed(updatePacket, ctx);
    			break;
    		case 18:
    			new CustomFareReset(updatePacket, ctx);
    			break;
    		case 19:
    			new MoneyUpdate(updatePacket, ctx);
    			break;
    		case 20:
    			new VehicleListReply(updatePacket, conn);
    			break;
    		case 21:
    			new IntArrayReply(updatePacket, ctx);
    			break;
    		case 22:
    			new ResultReply(updatePacket, ctx);
    			break;
    		case 23:
    			new Tick(updatePacket, ctx);
    			break;
    		case 24:
    			new ChannelAccessReply(updatePacket, ctx);
    			break;
    		case 25:
    			new Acknowledge(updatePacket);
    			break;
    		case 26:
    			new ProgressReply(updatePacket, ctx);
    			break;
    		}
    		break;
    	}
    }
}
