import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MainMidlet once in MicroEmulator's headless host, on the classes the tests see, presses
 * keys on its canvases on the host's event thread, as the handset does, and waits on the game's own
 * state.
 */
public final class Harness {
    public static final int LEFT_SOFT = FullCanvas.KEY_SOFTKEY1;
    public static final int RIGHT_SOFT = -7;

    public interface Condition {
        boolean holds();
    }

    private static MainMidlet midlet;

    // The MIDlet with its title menu loaded.
    public static synchronized MainMidlet midlet() {
        if (midlet == null) {
            // Loads through the system class loader, so the tests and the MIDlet share the same
            // static fields.
            Headless.main(new String[] {"--usesystemclassloader", "MainMidlet"});
            waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof MainMidlet
                    && ((MainMidlet) MIDletBridge.getCurrentMIDlet()).splashScreen.state == 1);
            // Cached only after the game is up; later calls reuse this one instance.
            midlet = (MainMidlet) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    public static void waitFor(Condition condition) {
        // Polls every 20 ms for up to 30 s, then fails the test.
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

    public static void waitForScreen(Displayable screen) {
        waitFor(() -> midlet().display.getCurrent() == screen);
    }

    // Runs the action on the event thread, in turn with paints and keys, and waits for it.
    public static void run(Runnable action) {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially queues the action behind pending paints and key events, so state never
        // changes in the middle of a paint.
        midlet().display.callSerially(() -> {
            try {
                action.run();
            } finally {
                // Counted down even when the action throws, so the caller is not left waiting the
                // full 30 s.
                done.countDown();
            }
        });
        try {
            if (!done.await(30, TimeUnit.SECONDS)) {
                throw new AssertionError("timed out");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void key(Canvas canvas, String method, int keyCode) {
        run(() -> {
            try {
                // keyPressed and keyReleased are protected on Canvas, hence the reflection; invoke
                // still dispatches to the canvas's override.
                Method handler = Canvas.class.getDeclaredMethod(method, int.class);
                handler.setAccessible(true);
                handler.invoke(canvas, keyCode);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    public static void press(Canvas canvas, int keyCode) {
        key(canvas, "keyPressed", keyCode);
    }

    public static void release(Canvas canvas, int keyCode) {
        key(canvas, "keyReleased", keyCode);
    }

    // The key of a game action (LEFT, FIRE, ...) pressed.
    public static void action(Canvas canvas, int gameAction) {
        // Maps through the canvas's own key code, so the test follows whatever keys the emulator
        // assigns.
        press(canvas, canvas.getKeyCode(gameAction));
    }

    // Back to the title menu as the in-game menu's "Main Menu" goes there, with the entries shown.
    public static MenuCanvas title() {
        MenuCanvas menu = midlet().splashScreen;
        run(() -> {
            menu.loadLogo();
            midlet.display.setCurrent(menu);
        });
        waitForScreen(menu);
        // In phase 1 a FIRE press is needed to bring up the entries.
        if (menu.phase == 1) {
            action(menu, Canvas.FIRE);
        }
        // serviceRepaints blocks until the paint is done, so the menu is current on return.
        menu.repaint();
        menu.serviceRepaints();
        return menu;
    }

    // Picks a title menu entry by its label, as left presses would.
    public static void choose(String label) {
        MenuCanvas menu = title();
        // The label must be in the list that is shown, or this loop never ends.
        while (!(menu.menuMode == 1 ? menu.menuItems : menu.menuItemsWithContinue)[menu.selection].equals(label)) {
            action(menu, Canvas.LEFT);
        }
        action(menu, Canvas.FIRE);
    }

    // New Game from the title menu, over any save, through the story and briefing to level 1.
    public static GameState newGame() {
        MainMidlet m = midlet();
        choose("New Game");
        // Screen 20 appears only when a save exists; its left soft key confirms erasing it.
        if (m.menuScreen.screenId == 20) {
            press(m.menuScreen, LEFT_SOFT);
        }
        // Two more presses: past the story, then past the briefing.
        press(m.menuScreen, LEFT_SOFT);
        press(m.menuScreen, LEFT_SOFT);
        waitForScreen(m.gameCanvas);
        return m.gameCanvas;
    }

    // Waits until the ball is launched and keys move the knight.
    public static void waitForPlay() {
        waitFor(() -> midlet().gameCanvas.stage == 1 && GameState.frameTick > 33);
    }
}
