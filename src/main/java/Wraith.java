/**
 * A plain sprite; SpriteManager only takes its class.
 */
public final class Wraith extends Sprite {
}
