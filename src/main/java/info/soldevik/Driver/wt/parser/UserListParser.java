/*
 * Parses a room's user list. getUsers returns the live list, which each parse clears and refills.
 */
package info.soldevik.Driver.wt.parser;

import info.soldevik.Driver.radio.RoomUser;
import info.soldevik.Driver.wt.xml.ElementHandler;

import java.util.ArrayList;
import java.util.List;

public class UserListParser extends ParserBase {
	final List<RoomUser> users = new ArrayList<RoomUser>();

	@Override
	protected ElementHandler createHandler() {
		return new UserListHandler(this);
	}
	
	public List<RoomUser> getUsers() {
		return users;
	}
}
