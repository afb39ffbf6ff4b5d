import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Plays one tune at a time from /name.mid while the music is on. */
public final class MusicPlayer {
    public static final MusicPlayer instance = new MusicPlayer();

    public boolean musicOn = true;
    private Player player;

    public final void play(String name, boolean loop) {
        stop();
        if (!musicOn) {
            return;
        }
        try {
            InputStream in = getClass().getResourceAsStream("/" + name + ".mid");
            player = Manager.createPlayer(in, "audio/midi");
            player.setLoopCount(loop ? -1 : 1);
            player.start();
        } catch (Exception e) {
            // a device without sound plays on in silence
            player = null;
        }
    }

    public final void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
