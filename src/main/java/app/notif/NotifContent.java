package app.notif;

/**
 * One local notification: its texts, its analytics name, an optional image, and its icons.
 */
public class NotifContent {
    public final String title;
    public final String message;
    public final String name;
    public final String imgName;
    public final String imgLink;
    public final int icon;
    public final int drawable;

    public NotifContent(String title, String message, String name, String imgName, String imgLink, int icon, int drawable) {
        this.title = title;
        this.message = message;
        this.name = name;
        this.imgName = imgName;
        this.imgLink = imgLink;
        this.icon = icon;
        this.drawable = drawable;
    }
}
