/**
 * The field that the sprite list draws in.
 */
public final class GameArea {
    /**
     * SpriteList.draw resets the clip to this size before each sprite.
     */
    public int width;
    public int height;

    public GameArea(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
