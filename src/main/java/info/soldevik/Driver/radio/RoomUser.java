/*
 * This is a plain holder for one room member. The strings start empty and the flags start false,
 * so no field is null at first.
 */
package info.soldevik.Driver.radio;

public class RoomUser {

    public String callSign;
    public boolean moderator;
    /**
     * WTUserListActivity takes this value as the tapped member's user id.
     */
    public String userName;
    public boolean blocked;
    public boolean superuser;
    public boolean speakPriority;
    public String firstName;

    public RoomUser() {
        callSign = "";
        moderator = false;
        userName = "";
        blocked = false;
        superuser = false;
        speakPriority = false;
        firstName = "";
    }

}
