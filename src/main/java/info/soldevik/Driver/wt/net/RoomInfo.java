/*
 * Parses a join response. JoinResponseHandler writes the UDP endpoint, SSRC and privilege flags
 * straight into these package-private fields, which the getters then expose.
 */
package info.soldevik.Driver.wt.net;

import info.soldevik.Driver.wt.parser.ParserBase;
import info.soldevik.Driver.wt.xml.ElementHandler;

public class RoomInfo extends ParserBase {
	String udpAddress; 
	public String getUdpAddress() {
		return udpAddress;
	}

	boolean prioritySpeak = false;
	boolean moderator = false;	
	boolean superUser = false;
	boolean speak = false;
	int ssrc;
	int udpPort;
	public int getSsrc() {
		return ssrc;
	}

	public int getUdpPort() {
		return udpPort;
	}

	@Override
	protected ElementHandler createHandler() {
		return new JoinResponseHandler(this);
	}
}
