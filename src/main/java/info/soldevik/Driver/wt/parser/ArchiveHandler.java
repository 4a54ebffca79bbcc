/*
 * Turns an archive listing into CallTimer objects on ArchiveParser's list. start clears the list
 * when the root element opens, so each parse replaces the previous result. startChild adds one
 * entry per archive child and ignores other children.
 */
package info.soldevik.Driver.wt.parser;

import info.soldevik.Driver.radio.CallTimer;
import info.soldevik.Driver.wt.xml.ElementHandler;
import info.soldevik.Driver.wt.xml.NoOpElementHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class ArchiveHandler extends NoOpElementHandler {
	final ArchiveParser owner;
	ArchiveHandler(ArchiveParser owner) {
		this.owner = owner;
	}
	@Override
	public ElementHandler startChild(String localName, Attributes attrs)
			throws SAXException {
		// One CallTimer per archive child.
		if (localName.equals("archive")) {
			CallTimer archive = new CallTimer();
			archive.setArchiveId(attrs.getValue("id"));
			archive.setRoomName(attrs.getValue("room"));
			archive.setFirstName(attrs.getValue("firstName"));
			archive.setUserName(attrs.getValue("user"));
			// duration must be a decimal long; otherwise NumberFormatException ends the parse.
			long remainingMillis = Long.parseLong(attrs.getValue("duration"));
			archive.setRemainingMillis(remainingMillis);
			archive.setCallSign(attrs.getValue("callSign"));
			try {
				// Times are read as day.month.year:hours:minutes:seconds.millis in GMT. Text that
				// fails to parse leaves the start date null instead of failing the parse.
				SimpleDateFormat format = new SimpleDateFormat(
						"dd.MM.yyyy:HH:mm:ss.SSS");
				format.setTimeZone(TimeZone.getTimeZone("GMT"));
				Date date = format.parse(attrs.getValue("time"));
				archive.setStartDate(date);
			} catch (ParseException e) {
				archive.setStartDate((Date)null);
			}
			owner.archives.add(archive);
		}
		return null;
	}
	@Override
	public void start(Attributes attrs) throws SAXException {
		owner.archives.clear();
	}		
}
