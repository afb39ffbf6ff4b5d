import javax.microedition.media.Manager;

/** One short tone per sound id (the id is the note) while the effects are on. */
public final class SoundEffects {
    public static boolean sfxOn = false;

    public static final void play(int id) {
        if (!sfxOn) {
            return;
        }
        try {
            Manager.playTone(id, 120, 80);
        } catch (Exception e) {
            // a device without sound plays on in silence
        }
    }
}
