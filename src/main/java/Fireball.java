/*
 * Advances the fireball by its velocity each update and picks a depth layer from its height
 * against the two paddles. It also picks an animation state from its direction and position on
 * screen, and in mode 2 bounces it off its bounds. A top-edge hit plays sounds, lowers
 * GameState.topGauge by a level-dependent amount and adds 10 to the score. A bottom-edge hit
 * lowers bottomGauge and ends the game when that gauge reaches zero. Both hits set the static
 * wallHit, which SpriteManager reads to spawn a spark and then clears.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Fireball extends Sprite {
    public static Image fireballImage;
    /**
     * Depth as it was before the current update changed it.
     */
    public int prevDepth;
    public static boolean wallHit;

    public Fireball() {
    }

    public Fireball(int x, int y, int boundsW, int boundsH, int state, int type, int depth, int boundsX, int boundsY) {
        super(fireballImage, 0, 1, 1, state, x, y, boundsX, boundsY, type, boundsW, boundsH, 0, depth, 2);
    }

    public static final void loadImage() throws IOException {
        fireballImage = Image.createImage("/Fireball.png");
    }

    public final int update() {
        wallHit = false;
        int curX = x;
        int curY = y;
        int newX = curX + dx;
        int newY = curY + dy;
        prevDepth = depth;
        // States above 3 force depth 50 before the height checks are done.
        if (state > 3) {
            // This test reads the state left by the previous update, since the new state is chosen
            // further down.
            depth = 50;
        } else if (newY <= GameState.topPaddle.y + 6) {
            depth = 10;
        } else if (newY >= GameState.bottomPaddle.y + 6) {
            depth = 50;
        } else {
            depth = 30;
        }
        // A third of the distance from the top bound to mid-screen; with screenHeight 208 and
        // boundsY 10 it is (104 - 10) / 3 = 31.
        int verticalTravelRange = (MainMidlet.screenHeight / 2 - boundsY) / 3;
        if (newY < 50) {
            GameState.showHud = true;
        }
        // pick the animation state from the direction and the height on screen
        if (dy >= 0) {
            if (newY + h / 2 > MainMidlet.screenHeight / 2) {
                state = dx >= 0 ? 1 : 0;
            } else if (newY + h / 2 <= MainMidlet.screenHeight / 2 - verticalTravelRange && newY + h / 2 > boundsY + verticalTravelRange) {
                if (newY + h / 2 > boundsY + verticalTravelRange) {
                    state = dx >= 0 ? 9 : 8;
                }
            } else {
                state = dx >= 0 ? 5 : 4;
            }
        } else if (newY + h / 2 < MainMidlet.screenHeight / 2) {
            state = dx >= 0 ? 3 : 2;
        } else if (newY + h / 2 >= MainMidlet.screenHeight / 2 + verticalTravelRange && newY + h / 2 < MainMidlet.screenHeight - boundsY - verticalTravelRange) {
            if (newY + h / 2 < MainMidlet.screenHeight - boundsY - verticalTravelRange) {
                state = dx >= 0 ? 11 : 10;
            }
        } else {
            state = dx >= 0 ? 7 : 6;
        }
        if (mode == 2) {
            boolean flag = false;
            int newDx = dx;
            int newDy = dy;
            // A side hit clamps x to the bound and reverses dx, with no sound or gauge change.
            if (newX <= boundsX) {
                flag = true;
                newX = boundsX;
                newDx = -newDx;
            } else {
                if (newX + w >= boundsX + boundsW) {
                    flag = true;
                    newX = boundsX + boundsW - w;
                    newDx = -newDx;
                }
            }
            if (newY <= boundsY) {
                GameState.sound.play(4, 1);
                GameState.sound.play(3, 1);
                GameState.sound.play(4, 50, 1, 1);
                flag = true;
                newY = boundsY;
                newDy = -newDy;
                wallHit = true;
                // Level 1 costs 20, levels 2–3 cost 10, 4–7 cost 5 and 8–10 cost 4; above level 10
                // the gauge is not lowered.
                if (GameState.level == 1) {
                    GameState.topGauge -= 20;
                } else if (GameState.level <= 3) {
                    GameState.topGauge -= 10;
                } else if (GameState.level <= 7) {
                    GameState.topGauge -= 5;
                } else if (GameState.level <= 10) {
                    GameState.topGauge -= 4;
                }
                if (GameState.topGauge < 0) {
                    GameState.topGauge = 0;
                }
                GameState.score += 10;
                GameState.showHud = true;
            } else if (newY + h >= boundsY + boundsH) {
                GameState.sound.play(4, 1);
                GameState.sound.play(3, 1);
                GameState.sound.play(4, 50, 1, 1);
                flag = true;
                newY = boundsY + boundsH - h;
                newDy = -newDy;
                // The bottom edge costs 10 health and the top edge costs energy; either wall sets
                // wallHit for a spark.
                GameState.bottomGauge -= 10;
                // An already empty top gauge parks the fireball at (80, 80) with no velocity.
                if (GameState.topGauge <= 0) {
                    setVelocity(0, 0);
                    setPosition(80, 80);
                    GameState.topGauge = 0;
                }
                // Emptying the bottom gauge parks the fireball, plays a sound, sets gameOver and
                // restarts frameTick; Enemy.update answers gameOver by returning 1.
                if (GameState.bottomGauge <= 0) {
                    setVelocity(0, 0);
                    setPosition(80, 80);
                    GameState.bottomGauge = 0;
                    GameState.sound.play(1, 50, 1, 1);
                    GameState.gameOver = true;
                    GameState.frameTick = 0;
                }
                wallHit = true;
                GameState.showHud = true;
            }
            // Velocity changes only on a bounce; the clamped position is applied below either way.
            if (flag) {
                setVelocity(newDx, newDy);
            }
        }
        setPosition(newX, newY);
        // Checked after every move, so while either gauge is empty the fireball is put back at
        // (80, 80) on each update.
        if (GameState.bottomGauge <= 0 || GameState.topGauge <= 0) {
            setVelocity(0, 0);
            setPosition(80, 80);
        }
        return 0;
    }

    /**
     * Shrinks the other box by 4 pixels on each side, 6 at the top and 2 at the bottom, and needs
     * strict overlap. For another sprite at x 100 with w 20, the fireball hits only when its right
     * edge passes 104 and its left edge is below 116.
     */
    public final boolean collidesWith(int otherX, int otherY, int otherW, int otherH) {
        if (otherX + 4 < x + w && x < otherX + otherW - 4 && otherY + 6 < y + h && y < otherY + otherH - 2)
            return true;
        else
            return false;
    }
}
