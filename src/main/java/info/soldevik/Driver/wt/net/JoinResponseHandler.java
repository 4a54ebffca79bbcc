/*
 * Copies a join response into its RoomInfo. start reads the root element's numeric SSRC, its UDP
 * port and its address, and startChild reads the four privilege flags from a privileges element.
 */
package info.soldevik.Driver.wt.net;

import info.soldevik.Driver.wt.xml.ElementHandler;
import info.soldevik.Driver.wt.xml.NoOpElementHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class JoinResponseHandler extends NoOpElementHandler {
	final RoomInfo owner;
	JoinResponseHandler(RoomInfo owner) {
		this.owner = owner;
	}
	@Override
	public ElementHandler startChild(String localName, Attributes attrs)
			throws SAXException {
		// the root element carries SSRC, udpAddress and udpPort,
		// its <privileges> child carries the speak rights
		if (localName.equals("privileges")) {
			// Each flag is true only for exactly "1". An absent attribute makes equals throw a
			// NullPointerException, which fails the parse.
			owner.speak = attrs.getValue("speak").equals("1");
			owner.superUser = attrs.getValue("superUser").equals("1");
			owner.prioritySpeak = attrs.getValue("prioritySpeak").equals("1");
			owner.moderator = attrs.getValue("moderator").equals("1");
		}
		return null;
	}
	@Override
	public void start(Attributes attrs) throws SAXException {
		// A missing or non-decimal value throws NumberFormatException.
		owner.ssrc = Integer.parseInt(attrs.getValue("SSRC"));
		owner.udpAddress = attrs.getValue("udpAddress"); 
		owner.udpPort = Integer.parseInt(attrs.getValue("udpPort"));
	}
}
