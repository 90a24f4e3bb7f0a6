/*
 * Chooses Exit Game from the title menu and expects the menu screen to show screen 0. It then
 * expects the emulator's current MIDlet to change, no sooner than two seconds after the choice.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitGameThanksThePlayerAndEndsTheMidletTwoSecondsLater() {
        final MainMidlet midlet = Harness.midlet();
        long start = System.currentTimeMillis();
        Harness.choose("Exit Game");
        assertEquals(0, midlet.menuScreen.screenId);
        Harness.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertTrue(System.currentTimeMillis() - start >= 2000);
    }
}
