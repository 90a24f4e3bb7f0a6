/*
 * Moves one enemy sprite each frame. It first advances the enemy's animation state: two-frame
 * cycles, a timed stun in state 6, and alternate pairs once a gauge in GameState is empty. Once
 * GameState.frameTick passes 33, it steers the velocity toward GameState.ball at a level-dependent
 * speed. It then clamps the new position to the enemy's bounds, and returns 1 once the game is
 * over so the sprite list removes it. The new position comes from the velocity held at the start
 * of the call, so a velocity chosen here moves the enemy only on the following update.
 */
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Chasing enemy; update() moves it toward the fireball and clamps it to its bounds.
 */
public final class Enemy extends Sprite {
    public static Image enemyImage;

    public Enemy() {
    }

    public Enemy(int x, int y, int boundsW, int boundsH, int state, int type, int depth) {
        // Uses the static enemyImage as it stands when the constructor runs, so the image loaded
        // by loadImages reaches only enemies built after that call.
        super(enemyImage, 0, 1, 3, state, x, y, 0, 0, type, boundsW, boundsH, 0, depth, 0);
    }

    public static final void loadImages() throws IOException {
        enemyImage = Image.createImage("/Enemy1.png");
    }

    /**
     * Builds the resource path from the number, so 3 gives "/Enemy3.png"; if loading throws,
     * setImage is never reached and the exception is dropped.
     */
    public final void loadEnemyImage(int i) {
        try {
            setImage(Image.createImage("/Enemy" + i + ".png"));
        } catch (Exception e) {
        }
    }

    public final int update() {
        int curX = x;
        int curY = y;
        int ballX = GameState.ball.x;
        int ballY = GameState.ball.y;
        int ballW = GameState.ball.w;
        int floorY = GameState.bottomPaddle.y;
        // Computed from the velocity at entry; the setVelocity calls further down do not change
        // these two values.
        int newX = curX + dx;
        int newY = curY + dy;
        if (newY < 50) {
            GameState.showHud = true;
        }
        // movement speed grows with the level
        int moveSpeed;
        // Levels 1–2 give 5, 3–4 give 7, 5–7 give 8, and 8 or more give 9 pixels per update; level
        // 4 fails the first test and passes the second, giving 7.
        if (GameState.level < 3) {
            moveSpeed = 5;
        } else {
            if (GameState.level < 5) {
                moveSpeed = 7;
            } else {
                if (GameState.level < 8) {
                    moveSpeed = 8;
                } else {
                    moveSpeed = 9;
                }
            }
        }
        // States 0 and 1 swap on every update. State 6, set by SpriteManager.resolveCollision,
        // counts animCounter down and returns to 0 when it runs out, but only while animDelay is
        // positive; with animDelay zero the state stays 6 here.
        if (state == 0) {
            state = 1;
        } else {
            if (state == 1) {
                state = 0;
            } else {
                if (state == 6) {
                    if (animDelay > 0) {
                        animCounter--;
                        if (animCounter <= 0) {
                            animCounter = animDelay;
                            state = 0;
                        }
                    }
                } else {
                    // With the bottom gauge empty, states 4 and 5 alternate; otherwise, with the
                    // top gauge empty, states 2 and 3 alternate; any other state is left as it is.
                    if (GameState.bottomGauge == 0) {
                        if (state == 4) {
                            state = 5;
                        } else {
                            if (state == 5) {
                                state = 4;
                            }
                        }
                    } else {
                        if (GameState.topGauge == 0) {
                            if (state == 2) {
                                state = 3;
                            } else {
                                if (state == 3) {
                                    state = 2;
                                }
                            }
                        }
                    }
                }
            }
        }
        // chase the fireball once the timer has run long enough
        if (GameState.frameTick > 33) {
            // More than 80 pixels above the fireball: line up horizontally first, then adjust height
            // against the floor.
            if (ballY - (y + h) > 80) {
                // The enemy overlaps the fireball horizontally. It descends while its bottom is
                // more than 90 pixels above the floor paddle, rises when the gap is under 45, and
                // stops in between; with floorY 180 and a bottom edge at 100 the gap is 80, so it
                // stops.
                if (x <= ballX + ballW && x + w >= ballX) {
                    if (floorY - (y + h) > 90) {
                        setVelocity(0, moveSpeed);
                    } else {
                        if (floorY - (y + h) < 45) {
                            setVelocity(0, -moveSpeed);
                        } else {
                            setVelocity(0, 0);
                        }
                    }
                } else {
                    // Not lined up: move toward the fireball when the gap exceeds 2 pixels; within
                    // 2 pixels the previous velocity is kept.
                    if (x - (ballX + ballW) > 2) {
                        setVelocity(-moveSpeed, 0);
                    }
                    if (ballX - (x + w) > 2) {
                        setVelocity(moveSpeed, 0);
                    }
                }
            } else {
                // Near or below the fireball, track it with a 5-pixel margin on each side instead
                // of the 2-pixel gap used above.
                if (x + 5 > ballX + ballW) {
                    setVelocity(-moveSpeed, 0);
                } else {
                    if (x + w - 5 < ballX) {
                        setVelocity(moveSpeed, 0);
                    }
                }
                if (ballX - x < 10 && x - (ballX + ballW) < 10) {
                    if (GameState.level > 7) {
                        // From level 8 on, an enemy within 10 pixels snaps onto the fireball's x.
                        newX = ballX;
                    }
                }
            }
            // Overrides any horizontal velocity chosen above whenever the fireball is higher.
            if (ballY < y) {
                setVelocity(0, -moveSpeed);
            }
        }
        // keep the enemy inside its bounds
        if (newX < boundsX) {
            newX = Math.max(boundsX, Math.min(newX, boundsX + boundsW - w));
            setPosition(newX, newY);
            setVelocity(0, 0);
        } else {
            if (newX > boundsX + boundsW - w) {
                newX = Math.max(boundsX, Math.min(newX, boundsX + boundsW - w));
                setPosition(newX, newY);
                setVelocity(0, 0);
            }
        }
        if (newY < boundsY) {
            newY = Math.max(boundsY, Math.min(newY, boundsY + boundsH - h));
            setPosition(newX, newY);
            setVelocity(0, 0);
        } else {
            if (newY > boundsY + boundsH - h) {
                newY = Math.max(boundsY, Math.min(newY, boundsY + boundsH - h));
                setPosition(newX, newY);
                setVelocity(0, 0);
            }
        }
        // Returning 1 sets bit 0, which SpriteManager.updateAll takes as a removal request; the
        // final setPosition is then skipped, though a clamp above may already have moved the
        // sprite.
        if (GameState.gameOver) {
            return 1;
        } else {
            setPosition(newX, newY);
            return 0;
        }
    }
}
