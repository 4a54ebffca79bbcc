package info.soldevik.Driver.wt.parser;

import info.soldevik.Driver.radio.RoomSettings;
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
		// Mapping: hasSpeakPriority to hidden, moderator to enabled, blocked to visible, superuser
		// to locked.
		if (localName.equals("user")) {
			RoomSettings user = new RoomSettings();
			user.subtitle = attrs.getValue("name");
			user.link = attrs.getValue("firstName");
			user.title = attrs.getValue("callSign");
			String priority = attrs.getValue("hasSpeakPriority");
			// An absent flag leaves the RoomSettings default untouched. Only exactly "1" sets
			// true.
			if (priority != null)
				user.hidden = priority.equals("1");
			String moderator = attrs.getValue("moderator");
			if (moderator != null)
				user.enabled = moderator.equals("1");
			String banned = attrs.getValue("blocked");
			if (banned != null)
				user.visible = banned.equals("1");
			String superuser = attrs.getValue("superuser");
			if (superuser != null)
				user.locked = superuser.equals("1");
			owner.users.add(user);
		}
		return null;
	}
	@Override
	public void start(Attributes attrs) throws SAXException {
		// Cleared at the root so that a reused parser starts from an empty list.
		owner.users.clear();
	}
}
