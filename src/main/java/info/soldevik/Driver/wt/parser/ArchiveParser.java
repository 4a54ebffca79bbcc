/*
 * Parses archive listings. getArchives returns the live list, which the next parse clears and
 * refills.
 */
package info.soldevik.Driver.wt.parser;

import info.soldevik.Driver.radio.CallTimer;
import info.soldevik.Driver.wt.xml.ElementHandler;

import java.util.ArrayList;
import java.util.List;

public class ArchiveParser extends ParserBase {
	final List<CallTimer> archives = new ArrayList<CallTimer>();

	@Override
	protected ElementHandler createHandler() {
		return new ArchiveHandler(this);
	}
	
	public List<CallTimer> getArchives() {
		return archives;
	}
}
