/*
 * Fills UserListParser's list with one RoomUser per user child. start clears the list when the
 * root element opens, and startChild copies the name fields and optional flags from each user
 * element; other children are ignored.
 */
package info.soldevik.Driver.wt.parser;

import info.soldevik.Driver.radio.RoomUser;
import info.soldevik.Driver.wt.xml.ElementHandler;
import info.soldevik.Driver.wt.xml.NoOpElementHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class UserListHandler extends NoOpElementHandler {
	final UserListParser owner;
	UserListHandler(UserListParser owner) {
		this.owner = owner;
	}
	@Override
	public ElementHandler startChild(String localName, Attributes attrs)
			throws SAXException {
		if (localName.equals("user")) {
			RoomUser user = new RoomUser();
			// Name fields are copied as given and stay null when the attribute is absent.
			user.userName = attrs.getValue("name");
			user.firstName = attrs.getValue("firstName");
			user.callSign = attrs.getValue("callSign");
			String priority = attrs.getValue("hasSpeakPriority");
			// An absent flag leaves the RoomUser default untouched. Only exactly "1" sets
			// true.
			if (priority != null)
				user.speakPriority = priority.equals("1");
			String moderator = attrs.getValue("moderator");
			if (moderator != null)
				user.moderator = moderator.equals("1");
			// The blocked attribute sets the blocked field, and the superuser attribute name here
			// is all lower case.
			String banned = attrs.getValue("blocked");
			if (banned != null)
				user.blocked = banned.equals("1");
			String superuser = attrs.getValue("superuser");
			if (superuser != null)
				user.superuser = superuser.equals("1");
			owner.users.add(user);
		}
		return null;
	}
	@Override
	public void start(Attributes attrs) throws SAXException {
		owner.users.clear();
	}
}
