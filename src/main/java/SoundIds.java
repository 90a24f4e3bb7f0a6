/**
 * The game's sounds, by id: 0 title, 1 game lost, 2 final victory, 3 and 4 hits, 5 level start,
 * 6 level won. The data is a blank placeholder.
 */
public final class SoundIds {
    public static byte[][] sounds;

    public SoundIds() {
        // Seven empty arrays, ids 0 to 6; every construction replaces the static table.
        sounds = new byte[7][0];
    }
}
