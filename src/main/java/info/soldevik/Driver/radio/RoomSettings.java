package info.soldevik.Driver.radio;

public class RoomSettings {

    public String title;
    public boolean enabled;
    public String subtitle;
    public boolean visible;
    public boolean locked;
    public boolean hidden;
    public String link;

    public RoomSettings() {
        title = "";
        enabled = false;
        subtitle = "";
        visible = false;
        locked = false;
        hidden = false;
        link = "";
    }

}
