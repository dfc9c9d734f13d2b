/*
 * Holds the label text and optional icon for one menu entry.
 */
import javax.microedition.lcdui.Image;

public final class MenuItem {

    public String text;
    public Image icon;

    public MenuItem(FileBrowserCanvas rootCanvas, String text, Image icon) {
        this.text = text;
        this.icon = icon;
    }
}
