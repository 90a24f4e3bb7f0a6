/*
 * Plays levels through Harness and checks ball, knight, enemy, spark and level-end behaviour. Most
 * tests start from pausedLevel, where the update timer idles and each tick comes only from the
 * test's own updateAll calls. The tests then place the ball and set its velocity for one scenario
 * and read gauges, score, velocities and states afterwards. The level-end tests clear paused again
 * so the timer carries the win or loss through to the next screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {
    private final MainMidlet midlet = Harness.midlet();

    // A level in play, held still: the update timer skips its ticks while paused.
    private GameState pausedLevel() {
        GameState game = Harness.newGame();
        Harness.waitForPlay();
        game.paused = true;
        // Puts both knights at known spots to the right; the wall tests put the ball at x 20, left
        // of them.
        GameState.topPaddle.setPosition(140, 40);
        GameState.bottomPaddle.setPosition(120, 148);
        return game;
    }

    /**
     * Counts the Spark instances in the list, to see hit flashes appear and then remove
     * themselves.
     */
    private static int sparks() {
        int n = 0;
        for (int i = 0; i < GameState.gameObjects.size(); i++) {
            n += GameState.gameObjects.elementAt(i) instanceof Spark ? 1 : 0;
        }
        return n;
    }

    /**
     * Checks the list is non-decreasing in depth, the order addSprite and refresh keep and draw
     * relies on.
     */
    private static void assertDepthOrder() {
        for (int i = 1; i < GameState.gameObjects.size(); i++) {
            assertTrue(((Sprite) GameState.gameObjects.elementAt(i - 1)).depth <= ((Sprite) GameState.gameObjects.elementAt(i)).depth);
        }
    }

    @Test
    public void levelLaunchesTheBallAndTheKnightMovesWhileAKeyIsHeld() {
        final GameState game = Harness.newGame();
        assertEquals(1, GameState.level);
        Harness.waitForPlay();
        // Level 1 launches the ball with speed 4 on each axis, in either direction.
        assertEquals(4, Math.abs(GameState.ball.dx));
        assertEquals(4, Math.abs(GameState.ball.dy));

        final BottomPaddle knight = GameState.bottomPaddle;
        // The key stays held with no release, so the knight moves until BottomPaddle.update clamps
        // it at boundsW - w and zeroes its velocity; boundsX is 0 for the knight, so that is its
        // right edge.
        Harness.action(game, Canvas.RIGHT);
        Harness.waitFor(() -> knight.x == knight.boundsW - knight.w && knight.dx == 0);
        Harness.action(game, Canvas.LEFT);
        Harness.waitFor(() -> knight.x < knight.boundsW - knight.w);
        // Once the key is released the knight's velocity must be zero, so a paint, which moves
        // sprites by their velocity, leaves x unchanged.
        Harness.release(game, game.getKeyCode(Canvas.LEFT));
        int x = knight.x;
        game.repaint();
        game.serviceRepaints();
        assertEquals(x, knight.x);
    }

    @Test
    public void aPaintMovesTheBallByItsVelocityUnlessTheMenuIsOpen() throws InterruptedException {
        GameState game = Harness.newGame();
        Harness.waitForPlay();
        // The update timer is held, so only paints move the ball.
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // java.util.Timer runs its tasks one at a time on one thread, so this blocking task keeps
        // every update tick from running until release is counted down.
        game.updateTimer.schedule(new TimerTask() {
            public void run() {
                held.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                }
            }
        }, 0);
        // Waits until the blocker is running; from here on only paints move the ball.
        held.await();
        try {
            Fireball ball = GameState.ball;
            int x = ball.x;
            int y = ball.y;
            game.repaint();
            game.serviceRepaints();
            // One paint moves the ball by exactly one step of its velocity.
            assertEquals(x + ball.dx, ball.x);
            assertEquals(y + ball.dy, ball.y);
            x = ball.x;
            // Left soft opens the in-game menu; a paint then leaves the ball in place but keeps
            // its velocity, so play can resume at the same speed.
            Harness.press(game, Harness.LEFT_SOFT);
            game.repaint();
            game.serviceRepaints();
            assertEquals(x, ball.x);
            assertTrue(ball.dx != 0);
        } finally {
            // Freed in finally so a failed assertion doesn't leave the timer thread blocked for
            // later tests.
            release.countDown();
        }
    }

    @Test
    public void wallHitsCostTheGaugesByLevelAndTheSparkGoesAway() {
        pausedLevel();
        Fireball ball = GameState.ball;
        // Each row pairs a level with the top gauge loss from one top-wall hit, e.g. level 3 costs
        // 10, leaving 90.
        int[][] levelLoss = {{1, 20}, {3, 10}, {7, 5}, {10, 4}};
        for (int i = 0; i < levelLoss.length; i++) {
            GameState.level = levelLoss[i][0];
            GameState.topGauge = 100;
            int score = GameState.score;
            // From y 2 moving up by 4, one tick takes the ball past the top wall: the gauge drops,
            // the score gains 10, and dy turns to +4.
            ball.setPosition(20, 2);
            ball.setVelocity(4, -4);
            GameState.gameObjects.updateAll();
            assertEquals(100 - levelLoss[i][1], GameState.topGauge);
            assertEquals(score + 10, GameState.score);
            assertEquals(4, ball.dy);
        }
        // The hits leave at least one spark behind.
        assertTrue(sparks() > 0);
        // Spark.update lowers state each tick and asks for removal once it goes below 0, so a
        // spark made with state 3 goes on the fourth tick: 2, 1, 0, then -1.
        for (int i = 0; i < 4; i++) {
            GameState.gameObjects.updateAll();
        }
        assertEquals(0, sparks());

        // With level still 10, a bottom-wall hit costs the bottom gauge 10 and turns dy to -4.
        GameState.bottomGauge = 100;
        ball.setPosition(20, 154);
        ball.setVelocity(4, 4);
        GameState.gameObjects.updateAll();
        assertEquals(90, GameState.bottomGauge);
        assertEquals(-4, ball.dy);

        // At x 170 with dx 4 the ball passes the right side, so dx is reversed.
        ball.setPosition(170, 100);
        GameState.gameObjects.updateAll();
        assertEquals(-4, ball.dx);
    }

    @Test
    public void theBallBouncesOffAKnightAndStunsIt() {
        pausedLevel();
        BottomPaddle knight = GameState.bottomPaddle;
        knight.setPosition(80, 148);
        // The ball at 76, 140, moving 4, 4, reaches the knight at 80, 148 on this tick. It bounces
        // up with dx unchanged, and the knight takes stun state 6.
        GameState.ball.setPosition(76, 140);
        GameState.ball.setVelocity(4, 4);
        GameState.gameObjects.updateAll();
        assertEquals(4, GameState.ball.dx);
        assertEquals(-4, GameState.ball.dy);
        assertEquals(6, knight.state);
        // BottomPaddle passes animDelay 3, so the stun counter runs 2, 1, 0 and the third update
        // puts state back to 0; later updates would only alternate 0 and 1.
        for (int i = 0; i < knight.animDelay; i++) {
            knight.update();
        }
        assertTrue(knight.state < 2);
    }

    @Test
    public void theEnemyStaysInsideItsBoundsAndFromLevelEightSnapsOntoTheBall() {
        pausedLevel();
        Enemy enemy = GameState.topPaddle;
        GameState.ball.setPosition(64, 80);
        // At level 7 the enemy stays at x 60; from level 8 its update puts it on the ball's x, 64.
        for (int level = 7; level <= 8; level++) {
            GameState.level = level;
            enemy.setVelocity(0, 0);
            enemy.setPosition(60, 40);
            enemy.update();
            assertEquals(level == 8 ? 64 : 60, enemy.x);
        }
        // Past the right and bottom edges the enemy is pulled back to boundsW - w and boundsH - h;
        // past the top-left it goes to 0, 0, and its velocity is zeroed.
        enemy.setVelocity(0, 0);
        enemy.setPosition(170, 60);
        enemy.update();
        assertEquals(enemy.boundsW - enemy.w, enemy.x);
        assertEquals(enemy.boundsH - enemy.h, enemy.y);
        enemy.setPosition(-10, -5);
        enemy.update();
        assertEquals(0, enemy.x);
        assertEquals(0, enemy.y);
        assertEquals(0, enemy.dx);
        assertEquals(0, enemy.dy);
    }

    @Test
    public void theListKeepsItsSpritesInDepthOrder() {
        pausedLevel();
        // After a tick near the bottom the ball must sort last, and near the top first, so update
        // changes its depth and refresh re-sorts the list.
        GameState.ball.setVelocity(4, 4);
        GameState.ball.setPosition(20, 150);
        GameState.gameObjects.updateAll();
        GameState.gameObjects.refresh();
        assertDepthOrder();
        assertEquals(GameState.ball, GameState.gameObjects.lastElement());
        GameState.ball.setVelocity(4, -4);
        GameState.ball.setPosition(20, 30);
        GameState.gameObjects.updateAll();
        GameState.gameObjects.refresh();
        assertDepthOrder();
        assertEquals(GameState.ball, GameState.gameObjects.firstElement());
        // addSprite returns the index it inserted at, so the spark must be found there with the
        // order kept.
        Spark spark = new Spark(0, 0, 176, 168, 2, 35);
        assertEquals(spark, GameState.gameObjects.elementAt(GameState.gameObjects.addSprite(spark)));
        assertDepthOrder();
    }

    @Test
    public void restartingWithCodeTwoKeepsTheSpritesInPlay() {
        final GameState game = pausedLevel();
        // initGame runs on the event thread, in turn with paints; with code 2 the ball and both
        // knights stay in the list.
        Harness.run(() -> game.initGame(2));
        assertTrue(GameState.gameObjects.contains(GameState.ball));
        assertTrue(GameState.gameObjects.contains(GameState.bottomPaddle));
        assertTrue(GameState.gameObjects.contains(GameState.topPaddle));
    }

    // A top hit that empties the enemy's gauge at any level, then play goes on by itself.
    private void winLevel(GameState game, int level) {
        GameState.level = level;
        // A gauge of 4 is no more than the smallest top-hit cost in the table above, so this hit
        // empties it at any level.
        GameState.topGauge = 4;
        GameState.bottomGauge = 73;
        GameState.ball.setPosition(20, 2);
        GameState.ball.setVelocity(4, -4);
        GameState.gameObjects.updateAll();
        // Unpausing lets the update timer carry out the win.
        game.paused = false;
    }

    @Test
    public void winningAnOddLevelStartsTheNextAtOnce() {
        GameState game = pausedLevel();
        int score = GameState.score;
        winLevel(game, 1);
        Harness.waitFor(() -> GameState.level == 2 && GameState.levelWon == 0);
        // Winning level 1 raises the score by 55 in all, saves level 2 and refills the enemy's
        // gauge, with the game canvas still shown.
        assertEquals(score + 10 + 10 + 35, GameState.score);
        assertEquals(2, midlet.saveData.level);
        assertEquals(100, GameState.topGauge);
        assertTrue(midlet.display.getCurrent() == game);
    }

    @Test
    public void winningAnEvenLevelShowsTheBriefingOfTheNextKingdom() {
        GameState game = pausedLevel();
        winLevel(game, 2);
        Harness.waitForScreen(midlet.menuScreen);
        // Screen 22 is the briefing; the save already holds level 3 before the player goes on.
        assertEquals(22, midlet.menuScreen.screenId);
        assertEquals(3, GameState.level);
        assertEquals(3, midlet.saveData.level);
        Harness.press(midlet.menuScreen, Harness.LEFT_SOFT);
        Harness.waitForScreen(game);
        assertEquals(3, GameState.level);
        // Left soft on the briefing returns to the game, running, with the enemy's gauge refilled.
        assertFalse(game.paused);
        assertEquals(100, GameState.topGauge);
    }

    @Test
    public void winningTheLastLevelEndsTheGameAndClearsTheSave() {
        GameState game = pausedLevel();
        winLevel(game, 10);
        Harness.waitFor(() -> GameState.gameOver);
        // After the last level the player's gauge is still above 0, and the save is back to the
        // fresh state.
        assertTrue(GameState.bottomGauge > 0);
        assertFalse(midlet.saveData.hasSave());
        Harness.waitForScreen(midlet.menuScreen);
    }

    @Test
    public void losingEndsTheGameAndOpensTheNameEntry() {
        GameState game = pausedLevel();
        GameState.bottomGauge = 10;
        GameState.ball.setPosition(20, 154);
        GameState.ball.setVelocity(4, 4);
        // At level 1 a bottom hit takes the remaining 10, ending the game; screen 40 is the name
        // entry.
        game.paused = false;
        Harness.waitFor(() -> GameState.gameOver);
        assertEquals(0, GameState.bottomGauge);
        Harness.waitForScreen(midlet.menuScreen);
        assertEquals(40, midlet.menuScreen.screenId);
        assertFalse(midlet.saveData.hasSave());
    }
}
