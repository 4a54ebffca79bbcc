package info.soldevik.Driver.wt.parser;

import info.soldevik.Driver.radio.RoomSettings;
import info.soldevik.Driver.wt.xml.ElementHandler;

import java.util.ArrayList;
import java.util.List;

public class UserListParser extends ParserBase {
	final List<RoomSettings> users = new ArrayList<RoomSettings>();

	@Override
	protected ElementHandler createHandler() {
		return new UserListHandler(this);
	}
	
	/**
	 * Live list. The next parse clears and refills it.
	 */
	public List<RoomSettings> getUsers() {
		return users;
	}
}
