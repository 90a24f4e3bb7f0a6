import javax.microedition.lcdui.Image;

/**
 * The flash where the fireball hits a drawbridge. It steps down its cells, one a tick, and then
 * removes itself; SpriteManager never counts it as a collider.
 */
public final class Spark extends Sprite {
    // Loaded by ImageLoader.loadImages().
    public static Image sparkImage;

    /**
     * Leaves image null, so draw() draws nothing.
     */
    public Spark() {
    }

    public Spark(int x, int y, int boundsW, int boundsH, int state, int depth) {
        super(sparkImage, 0, 1, 1, state, x, y, 0, 0, 0, boundsW, boundsH, 0, depth, 0);
    }

    public final int update() {
        // Counts down from the state it was built with: built with 2, it shows cells 1 and 0 and
        // asks for removal on the third update.
        state--;
        return state < 0 ? 1 : 0;
    }
}
