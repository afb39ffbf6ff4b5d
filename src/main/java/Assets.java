/*
 * Loads a PNG resource from the jar root the first time its name is asked for and keeps it in a
 * table for later requests.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/** Loads the images from /name.png, once each. */
public final class Assets {
    public static final Assets instance = new Assets();

    private final Hashtable images = new Hashtable();

    public final Image getImage(String name) {
        Image img = (Image) images.get(name);
        if (img == null) {
            try {
                img = Image.createImage("/" + name + ".png");
            } catch (IOException e) {
                // Nothing is cached on failure, so each later request for the name tries the load
                // again and throws again.
                throw new RuntimeException("missing image " + name);
            }
            images.put(name, img);
        }
        return img;
    }
}
