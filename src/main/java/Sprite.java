import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A figure on the field. Its image is a strip of square cells as tall as the image, one cell per
 * state; it shows the cell of its state at x, y.
 */
public class Sprite {
    public Image image;
    public int x;
    public int y;
    public int w;
    public int h;
    public int dx;
    public int dy;
    public int state;
    // Draw depth: SpriteList keeps its sprites in ascending order of it and draws them in that order.
    public int depth;
    public int mode;
    public int boundsX;
    public int boundsY;
    public int boundsW;
    public int boundsH;
    // Ticks a stun lasts, and the ticks left of the current one.
    public int animDelay;
    public int animCounter;

    public Sprite() {
    }

    // Nothing reads frame, frames, type and flags; they are taken as the subclasses pass them.
    public Sprite(Image image, int frame, int frames, int animDelay, int state, int x, int y, int boundsX, int boundsY, int type, int boundsW, int boundsH, int flags, int depth, int mode) {
        setImage(image);
        this.animDelay = animDelay;
        this.state = state;
        this.x = x;
        this.y = y;
        this.boundsX = boundsX;
        this.boundsY = boundsY;
        this.boundsW = boundsW;
        this.boundsH = boundsH;
        // The countdown starts full, so the first stun lasts animDelay ticks.
        animCounter = animDelay;
        this.depth = depth;
        this.mode = mode;
    }

    /**
     * Cells are square: the width is taken from the image height. A null image leaves w and h as
     * they were.
     */
    public final void setImage(Image image) {
        this.image = image;
        if (image != null) {
            w = image.getHeight();
            h = w;
        }
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setVelocity(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }

    // One tick; bit 0 of the result asks the list to remove the sprite.
    public int update() {
        return 0;
    }

    // Advances the sprite by its velocity, once a paint.
    public final void move() {
        x += dx;
        y += dy;
    }

    // Leaves the sprite where it is and keeps its velocity.
    public final void idle() {
    }

    public boolean collidesWith(int otherX, int otherY, int otherW, int otherH) {
        // Half-open rectangles: edges that only touch (x + w == otherX) do not collide.
        return otherX < x + w && x < otherX + otherW && otherY < y + h && y < otherY + otherH;
    }

    // Draws within the clip the caller set, narrowed to the sprite's own cell.
    public final void draw(Graphics g) {
        if (image != null) {
            // clipRect intersects with the current clip, so callers reset the clip before each
            // sprite, as SpriteList.draw does.
            g.clipRect(x, y, w, h);
            // Shifts the strip left by state cells; e.g. with w 16 and state 2 it draws from x -
            // 32, so cell 2 falls in the clip.
            g.drawImage(image, x - state * w, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
