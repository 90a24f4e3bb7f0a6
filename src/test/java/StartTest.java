/*
 * Checks that the first fire key moves the title menu from phase 1 to phase 2 with the first item
 * selected.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {
    @Test
    public void titleMenuOpensOnFirstKeyAndWrapsLeft() {
        MainMidlet midlet = Harness.midlet();
        MenuCanvas menu = midlet.splashScreen;
        assertEquals(1, menu.phase);
        Harness.action(menu, Canvas.FIRE);
        assertEquals(2, menu.phase);
        assertEquals(0, menu.selection);
        // Pressing left at index 0 wraps to the last index, which holds "Exit Game".
        Harness.action(menu, Canvas.LEFT);
        assertEquals(menu.menuItems.length - 1, menu.selection);
        assertEquals("Exit Game", menu.menuItems[menu.selection]);
    }
}
