import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The player's knight. GameState moves it by its velocity; update() keeps it inside its bounds
 * and cycles its states as Enemy's does, without the chase.
 */
public final class BottomPaddle extends Sprite {
    public static Image knightImage;

    public BottomPaddle(int x, int y, int boundsW, int boundsH, int state, int depth, int boundsY) {
        // loadImages() must run before this constructor.
        super(knightImage, 0, 1, 3, state, x, y, 0, boundsY, 0, boundsW, boundsH, 0, depth, 0);
    }

    public static final void loadImages() throws IOException {
        knightImage = Image.createImage("/Knight.png");
    }

    public final int update() {
        // 0 and 1 alternate in play; 6 is the stun that resolveCollision sets; 4/5 once the player
        // has won, 2/3 once lost.
        if (state == 0 || state == 1) {
            // 1 - state swaps 0 and 1 each tick, so the knight alternates its two play cells.
            state = 1 - state;
        } else if (state == 6) {
            // The counter only runs down while animDelay is positive; when it reaches 0 it is
            // reloaded for the next stun and the knight returns to state 0.
            if (animDelay > 0 && --animCounter <= 0) {
                animCounter = animDelay;
                state = 0;
            }
        } else if (GameState.topGauge == 0 && (state == 4 || state == 5)) {
            // 9 - state swaps 4 and 5, so the won pair alternates only once the enemy's gauge is
            // empty.
            state = 9 - state;
        } else if (GameState.bottomGauge == 0 && (state == 2 || state == 3)) {
            // 5 - state swaps 2 and 3; the lost pair alternates only once the player's gauge is
            // empty.
            state = 5 - state;
        }
        // keep the knight inside its bounds, and stop it there
        int newX = Math.max(boundsX, Math.min(x, boundsX + boundsW - w));
        // Clamped to boundsX..boundsX + boundsW - w; e.g. boundsX 0, boundsW 176 and w 24 allow x
        // from 0 to 152.
        int newY = Math.max(boundsY, Math.min(y, boundsY + boundsH - h));
        // Velocity is zeroed only when the clamp moved the knight, so a held key stops at the
        // edge.
        if (newX != x || newY != y) {
            setPosition(newX, newY);
            setVelocity(0, 0);
        }
        return 0;
    }
}
