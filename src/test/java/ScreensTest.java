/*
 * Drives the menu screens with key presses. It covers story and instruction scrolling, the in-game
 * menu and returning to the title, and pausing when another screen covers the game. It also checks
 * that the sound labels follow the setting in both menus and that the map flags show the kingdoms
 * taken in both animation frames. Keys go through Harness on the event thread, so each assertion
 * sees the state after the key's handler has finished.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ScreensTest {
    private final MainMidlet midlet = Harness.midlet();
    private final GameCanvas screens = midlet.menuScreen;

    private void scroll(int gameAction, int times) {
        for (int i = 0; i < times; i++) {
            Harness.action(screens, gameAction);
        }
    }

    @Test
    public void storyScrollsAndLeadsThroughTheBriefingToLevelOne() {
        // Saving the fresh state clears any save, so New Game skips the erase prompt and opens the
        // story.
        midlet.saveData.saveProgress(1, 100, 100, 0);
        Harness.choose("New Game");
        assertEquals(21, screens.screenId);
        // One DOWN scrolls the story to -60 and one UP brings it back to 0.
        scroll(Canvas.DOWN, 1);
        assertEquals(-60, screens.scrollY);
        scroll(Canvas.UP, 1);
        assertEquals(0, screens.scrollY);
        Harness.press(screens, Harness.LEFT_SOFT);
        assertEquals(22, screens.screenId);
        assertEquals(1, GameState.level);
        // Left soft on the briefing, screen 22, starts level 1 on the game canvas.
        Harness.press(screens, Harness.LEFT_SOFT);
        Harness.waitForScreen(midlet.gameCanvas);
        assertEquals(1, GameState.level);
    }

    @Test
    public void instructionsScrollWithinTheirPagesAndGoBack() {
        Harness.choose("Instructions");
        assertEquals(30, screens.screenId);
        // Three DOWNs reach -120 and three UPs return to 0; right soft goes back to the title.
        scroll(Canvas.DOWN, 3);
        assertEquals(-120, screens.scrollY);
        scroll(Canvas.UP, 3);
        assertEquals(0, screens.scrollY);
        Harness.press(screens, Harness.RIGHT_SOFT);
        Harness.waitForScreen(midlet.splashScreen);
    }

    @Test
    public void inGameMenuWrapsCancelsAndReturnsToTheTitle() {
        GameState game = Harness.newGame();
        // Left soft opens the in-game menu and pauses. UP from entry 0 wraps to the last, 2, and
        // DOWN wraps back to 0. Right soft closes the menu and resumes.
        Harness.press(game, Harness.LEFT_SOFT);
        assertEquals(1, game.menuMode);
        assertTrue(game.paused);
        Harness.action(game, Canvas.UP);
        assertEquals(2, game.menuIndex);
        Harness.action(game, Canvas.DOWN);
        assertEquals(0, game.menuIndex);
        Harness.press(game, Harness.RIGHT_SOFT);
        assertEquals(0, game.menuMode);
        assertFalse(game.paused);

        Harness.press(game, Harness.LEFT_SOFT);
        GameState.score = 30;
        // FIRE on the first entry saves the progress, including score 30, and returns to the
        // title.
        Harness.action(game, Canvas.FIRE);
        Harness.waitForScreen(midlet.splashScreen);
        assertEquals(30, midlet.saveData.score);
    }

    @Test
    public void anotherScreenOverTheGameLeavesItPausedWithTheMenuThatResumesIt() {
        GameState game = Harness.newGame();
        Harness.waitForPlay();
        Form call = new Form("Call");
        // Covering the game with another screen pauses it; once shown again, right soft resumes it
        // and frame ticks advance.
        Harness.run(() -> midlet.display.setCurrent(call));
        Harness.waitFor(() -> game.paused);
        Harness.run(() -> midlet.display.setCurrent(game));
        Harness.waitForScreen(game);
        int tick = GameState.frameTick;
        Harness.press(game, Harness.RIGHT_SOFT);
        Harness.waitFor(() -> GameState.frameTick > tick);
    }

    @Test
    public void soundSettingFlipsFromBothMenusAndAllLabelsFollow() {
        Harness.choose("Sound Off");
        assertFalse(GameState.sound.enabled);
        // One setting feeds the labels of all three lists, at index 2 in the plain title list, 3
        // in the list with Continue, and 1 in the in-game menu.
        assertEquals("Sound On", midlet.splashScreen.menuItems[2]);
        assertEquals("Sound On", midlet.splashScreen.menuItemsWithContinue[3]);
        assertEquals("Sound On", midlet.gameCanvas.menuItems[1]);

        GameState game = Harness.newGame();
        Harness.press(game, Harness.LEFT_SOFT);
        // DOWN moves to the in-game sound entry, and FIRE turns sound back on.
        Harness.action(game, Canvas.DOWN);
        Harness.action(game, Canvas.FIRE);
        assertTrue(GameState.sound.enabled);
        assertEquals("Sound Off", midlet.splashScreen.menuItems[2]);
        assertEquals("Sound Off", midlet.splashScreen.menuItemsWithContinue[3]);
        assertEquals("Sound Off", midlet.gameCanvas.menuItems[1]);
    }

    @Test
    public void mapFlagsShowTheKingdomsTakenInBothFrames() {
        // A 52 by 15 sheet of four 13-pixel cells, each one solid colour, so one sampled pixel
        // tells which cell was drawn.
        int[] colours = {0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00};
        int[] sheet = new int[52 * 15];
        for (int i = 0; i < sheet.length; i++) {
            // i % 52 is the column and / 13 the cell, e.g. column 30 falls in cell 2, blue.
            sheet[i] = 0xFF000000 | colours[i % 52 / 13];
        }
        int[][] flags = {{33, 80}, {102, 91}, {56, 35}, {128, 51}, {112, 19}};
        // With the title menu shown, no other canvas paints the shared back buffer meanwhile.
        Harness.title();
        // The pixels are read back from MainMidlet.backBuffer, which the paint draws into; this
        // image only receives the paint.
        Image screen = Image.createImage(176, 208);
        Image sheetImage = Image.createRGBImage(sheet, 52, 15, false);
        int[] pixel = new int[1];
        for (int level = 1; level <= 10; level++) {
            int taken = level;
            Harness.run(() -> {
                GameState.level = taken;
                screens.showScreen(22);
                midlet.setGameState(true, 100, 1);
                MainMidlet.flagImage = sheetImage;
            });
            for (int frame = 0; frame < 4; frame += 2) {
                int shown = frame;
                Harness.run(() -> {
                    MainMidlet.frameCounter = shown;
                    screens.paint(screen.getGraphics());
                });
                for (int k = 0; k < flags.length; k++) {
                    MainMidlet.backBuffer.getRGB(pixel, 0, 1, flags[k][0] + 6, flags[k][1] + 7, 1, 1);
                    // Flag k shows taken, cells 2 or 3, once level exceeds 2k, and frame / 2 picks
                    // the animation cell. For example, level 3, flag 1, frame 2 gives 2 + 1 = 3,
                    // yellow.
                    int cell = (level > 2 * k ? 2 : 0) + frame / 2;
                    assertEquals("level " + level + " frame " + frame + " flag " + k, colours[cell], pixel[0] & 0xFFFFFF);
                }
            }
        }
    }
}
