/**
 * Updates every sprite in the list each frame and removes those whose update returns an odd
 * result. After a fireball in states 0–3 updates, a wall hit adds a Spark at the fireball's
 * position. The fireball is then tested against the other non-spark sprites. On the first hit it
 * is bounced off that sprite, which is put into state 6, and three sounds play. Sprite kinds are
 * told apart by comparing Class objects captured in the constructor.
 */
public final class SpriteManager extends SpriteList {
    private Class fireballClass;
    private Class sparkClass;

    public SpriteManager(GameArea game) {
        super(game);
        // Instances are built only to obtain Class objects; those of Wraith and Enemy are not
        // kept, while the fireball and spark classes are stored for the comparisons in updateAll
        // and findCollider.
        new Wraith().getClass();
        new Enemy().getClass();
        fireballClass = new Fireball().getClass();
        sparkClass = new Spark().getClass();
    }

    public final void updateAll() {
        int i = 0;
        // size() is read on every pass because removals and inserted sparks change it.
        while (i < size()) {
            try {
                Sprite sprite;
                int result;
                // bit 0 of the update result marks the sprite for removal
                if (((result = (sprite = (Sprite) elementAt(i)).update()) & 1) == 1) {
                    // No increment after removal, because the next sprite has moved into index i.
                    removeElementAt(i);
                    continue;
                }
                if (sprite.getClass() == fireballClass) {
                    if (sprite.state <= 3) {
                        if (Fireball.wallHit) {
                            // spark at the fireball; shift the index if it was inserted before the current sprite
                            if (addSprite(new Spark(GameState.ball.x, GameState.ball.y, GameState.ball.boundsW, GameState.ball.boundsH, 2, 15)) <= i) {
                                i++;
                            }
                            Fireball.wallHit = false;
                        }
                        int collider;
                        boolean resolved;
                        // resolveCollision always returns true, so the sounds play whenever a
                        // collider is found.
                        if ((collider = findCollider(sprite)) >= 0 && (resolved = resolveCollision(i, collider))) {
                            GameState.sound.play(3, 1);
                            GameState.sound.play(4, 1);
                            GameState.sound.play(3, 50, 1, 1);
                        }
                    }
                }
                i++;
            } catch (Exception e) {
                // When anything in this pass throws, the loop simply moves on to the next index.
                i++;
            }
        }
    }

    /**
     * Returns the index of the first sprite in list order that the given sprite overlaps by its
     * own collidesWith test, skipping itself and sparks, or -1 when none does.
     */
    public final int findCollider(Sprite sprite) {
        for (int i = 0; i < size(); i++) {
            Sprite spriteCollisions;
            if ((spriteCollisions = (Sprite) elementAt(i)) != sprite) {
                if (spriteCollisions.getClass() != sparkClass) {
                    if (sprite.collidesWith(spriteCollisions.x, spriteCollisions.y, spriteCollisions.w, spriteCollisions.h))
                        return i;
                }
            }
        }
        return -1;
    }

    // bounces the sprite at index i off the sprite at index j and stuns the latter
    public final boolean resolveCollision(int i, int j) {
        Sprite spriteCollisions = (Sprite) elementAt(i);
        Sprite spriteCollisions1 = (Sprite) elementAt(j);
        int xMovement = spriteCollisions.dx;
        int yMovement = spriteCollisions.dy;
        int spriteCollision1X = spriteCollisions.x;
        int spriteCollision1Y = spriteCollisions.y;
        // The insets match the 4- and 6-pixel margins of Fireball.collidesWith; the bounce maths
        // uses fixed extents of 15 for the moving sprite and 16 for the other rather than w and h.
        int otherLeft = spriteCollisions1.x + 4;
        int otherTop = spriteCollisions1.y + 6;
        int overlapLeft = 0;
        int overlapRight = 0;
        int overlapTop = 0;
        int overlapBottom = 0;
        // Set before any branch, so the other sprite is stunned even when no branch matches.
        spriteCollisions1.state = 6;
        // Each direction has a pair of branches. The vertical penetration is compared with the
        // horizontal one, and the smaller side decides whether dy or dx is reversed and which edge
        // the sprite is placed just past. Moving down-right from (100, 100) into a sprite at (108,
        // 104) gives otherLeft 112 and otherTop 110, so 5 down against 3 across. The first test
        // fails, and the second places the sprite at x 96 and reverses dx.
        if (spriteCollision1X + 15 > otherLeft && spriteCollision1Y + 15 - otherTop <= spriteCollision1X + 15 - otherLeft && yMovement > 0 && xMovement > 0) {
            spriteCollisions.setPosition(spriteCollision1X + 1, otherTop - 15 - 1);
            spriteCollisions.setVelocity(xMovement, -yMovement);
        } else if (spriteCollision1Y + 15 > otherTop && spriteCollision1Y + 15 - otherTop > spriteCollision1X + 15 - otherLeft && yMovement > 0 && xMovement > 0) {
            spriteCollisions.setPosition(otherLeft - 15 - 1, spriteCollision1Y + 1);
            spriteCollisions.setVelocity(-xMovement, yMovement);
        } else if (spriteCollision1X < otherLeft + 16 && spriteCollision1Y + 15 - otherTop <= otherLeft + 16 - spriteCollision1X && xMovement < 0 && yMovement > 0) {
            spriteCollisions.setPosition(spriteCollision1X - 1, otherTop - 15 - 1);
            spriteCollisions.setVelocity(xMovement, -yMovement);
        } else if (spriteCollision1Y + 15 > otherTop && spriteCollision1Y + 15 - otherTop > otherLeft + 16 - spriteCollision1X && xMovement < 0 && yMovement > 0) {
            spriteCollisions.setPosition(otherLeft + 16 + 1, spriteCollision1Y + 1);
            spriteCollisions.setVelocity(-xMovement, yMovement);
        } else if (spriteCollision1X + 15 > otherLeft && otherTop + 16 - spriteCollision1Y <= spriteCollision1X + 15 - otherLeft && yMovement < 0 && xMovement > 0) {
            spriteCollisions.setPosition(spriteCollision1X + 1, otherTop + 16 + 1);
            spriteCollisions.setVelocity(xMovement, -yMovement);
        } else if (spriteCollision1Y < otherTop + 16 && otherTop + 16 - spriteCollision1Y > spriteCollision1X + 15 - otherLeft && yMovement < 0 && xMovement > 0) {
            spriteCollisions.setPosition(otherLeft - 15 - 1, spriteCollision1Y - 1);
            spriteCollisions.setVelocity(-xMovement, yMovement);
        } else if (spriteCollision1X < otherLeft + 16 && otherTop + 16 - spriteCollision1Y <= otherLeft + 16 - spriteCollision1X && yMovement < 0 && xMovement < 0) {
            spriteCollisions.setPosition(spriteCollision1X - 1, otherTop + 16 + 1);
            spriteCollisions.setVelocity(xMovement, -yMovement);
        } else if (spriteCollision1Y < otherTop + 16 && otherTop + 16 - spriteCollision1Y > otherLeft + 16 - spriteCollision1X && yMovement < 0 && xMovement < 0) {
            spriteCollisions.setPosition(otherLeft + 16 + 1, spriteCollision1Y - 1);
            spriteCollisions.setVelocity(-xMovement, yMovement);
        }
        // A sprite with dx or dy of zero matches no branch and keeps its position and velocity,
        // yet true is still returned.
        return true;
    }
}
