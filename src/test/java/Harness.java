import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MainMidlet once in MicroEmulator's headless host, on the classes the tests see, drives its
 * canvases with keys and waits on the game's own state.
 */
public final class Harness {
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;

    public interface Condition {
        boolean holds();
    }

    private static MainMidlet midlet;

    // The MIDlet with its title menu loaded.
    public static synchronized MainMidlet midlet() {
        if (midlet == null) {
            Headless.main(new String[] {"--usesystemclassloader", "MainMidlet"});
            waitFor(new Condition() {
                public boolean holds() {
                    return MIDletBridge.getCurrentMIDlet() instanceof MainMidlet
                            && ((MainMidlet) MIDletBridge.getCurrentMIDlet()).splashScreen.state == 1;
                }
            });
            midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    public static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void waitForScreen(final Canvas canvas) {
        waitFor(new Condition() {
            public boolean holds() {
                return midlet().display.getCurrent() == canvas;
            }
        });
    }

    public static int key(Canvas canvas, int gameAction) {
        return canvas.getKeyCode(gameAction);
    }

    // Back to the title menu as the in-game menu's "Main Menu" goes there, with the entries shown.
    public static MenuCanvas title() {
        MainMidlet m = midlet();
        m.splashScreen.loadLogo();
        m.display.setCurrent(m.splashScreen);
        waitForScreen(m.splashScreen);
        m.splashScreen.phase = 2;
        m.splashScreen.selection = 0;
        m.splashScreen.repaint();
        m.splashScreen.serviceRepaints();
        return m.splashScreen;
    }

    // Picks a title menu entry by its label, as left presses would.
    public static void choose(String label) {
        MenuCanvas menu = title();
        String[] items = menu.menuMode == 1 ? menu.menuItems : menu.menuItemsWithContinue;
        while (!items[menu.selection].equals(label)) {
            menu.keyPressed(key(menu, Canvas.LEFT));
        }
        menu.keyPressed(key(menu, Canvas.FIRE));
    }

    // New Game from the title menu, over any save, through the story and briefing to level 1.
    public static GameState newGame() {
        MainMidlet m = midlet();
        choose("New Game");
        if (m.menuScreen.screenId == 20) {
            m.menuScreen.keyPressed(LEFT_SOFT);
        }
        m.menuScreen.keyPressed(LEFT_SOFT);
        m.menuScreen.keyPressed(LEFT_SOFT);
        waitForScreen(m.gameCanvas);
        return m.gameCanvas;
    }

    // Waits until the ball is launched and keys move the knight.
    public static void waitForPlay() {
        waitFor(new Condition() {
            public boolean holds() {
                return midlet().gameCanvas.stage == 1 && GameState.frameTick > 33;
            }
        });
    }
}
