/**
 * The plain sound player, used where the handset has no Nokia sound API: it keeps the sound table
 * and the sound setting, and makes no sound.
 */
public class SoundPlayer {
    // The sound setting; the menus offer "Sound Off" while it is on.
    public boolean enabled = true;
    public byte[][] sounds;

    public void load(byte[][] sounds) {
        this.sounds = sounds;
    }

    /**
     * These make no sound, whatever id, volume, repeat, priority or channel is given.
     */
    public void play(int id, int volume) {
    }

    public void play(int id, int volume, int repeat, int priority) {
    }

    public void stop(int id, int channel) {
    }
}
