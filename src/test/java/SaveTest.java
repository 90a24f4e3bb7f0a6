/*
 * Checks SaveData through the title menu and directly: continuing a saved game, the prompt before
 * a new game erases a save, the Hall of Knights, name entry, and reading progress and hall back
 * from the record store. Every test starts from a deleted store, so results never depend on an
 * earlier test's saves.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class SaveTest {
    private final MainMidlet midlet = Harness.midlet();
    private final GameCanvas screens = midlet.menuScreen;

    // Nothing saved and an empty hall, as on a first start.
    @Before
    public void clearStore() throws Exception {
        RecordStore.deleteRecordStore(SaveData.STORE);
        // The constructor reopens the store, which is now created empty, finds no record and keeps
        // the defaults.
        midlet.saveData = new SaveData();
    }

    @Test
    public void continueGameResumesTheSavedLevel() {
        // Any value that differs from the fresh state makes hasSave true, so the title menu uses
        // the list with Continue Game first, menuMode 2.
        midlet.saveData.saveProgress(3, 60, 70, 120);
        assertEquals("Continue Game", Harness.title().menuItemsWithContinue[0]);
        assertEquals(2, midlet.splashScreen.menuMode);
        Harness.choose("Continue Game");
        // Screen 52 shows the saved level before play; left soft then enters the game with the
        // saved score and gauges.
        assertEquals(52, screens.screenId);
        assertEquals(3, GameState.level);
        Harness.press(screens, Harness.LEFT_SOFT);
        Harness.waitForScreen(midlet.gameCanvas);
        assertEquals(3, GameState.level);
        assertEquals(120, GameState.score);
        assertEquals(60, GameState.topGauge);
        assertEquals(70, GameState.bottomGauge);
    }

    @Test
    public void newGameAsksBeforeErasingASave() {
        // With nothing saved New Game goes straight to the story, screen 21; with a save it first
        // asks on screen 20.
        Harness.choose("New Game");
        assertEquals(1, midlet.splashScreen.menuMode);
        assertEquals(21, screens.screenId);

        midlet.saveData.saveProgress(2, 100, 100, 40);
        Harness.choose("New Game");
        assertEquals(20, screens.screenId);
        // Right soft declines and returns to the title; left soft accepts and goes on to the
        // story.
        Harness.press(screens, Harness.RIGHT_SOFT);
        Harness.waitForScreen(midlet.splashScreen);
        Harness.choose("New Game");
        Harness.press(screens, Harness.LEFT_SOFT);
        assertEquals(21, screens.screenId);
    }

    @Test
    public void hallOfKnightsListsTheEntriesAndGoesBack() {
        // addEntry puts higher scores first: BOB at 90 is placed at index 0 above ANN at 50,
        // though added later.
        midlet.saveData.addEntry(50, "ANN");
        midlet.saveData.addEntry(90, "BOB");
        Harness.choose("Hall Of Knights");
        Harness.waitForScreen(screens);
        assertEquals(11, screens.screenId);
        assertArrayEquals(new String[] {"BOB", "ANN"}, midlet.saveData.names);
        Harness.press(screens, Harness.RIGHT_SOFT);
        Harness.waitForScreen(midlet.splashScreen);
    }

    @Test
    public void nameEntryAddsTheNameToTheHall() {
        GameState.score = 150;
        // Screen 40 enters a name for GameState.score; left soft adds it and opens the hall,
        // screen 11.
        Harness.run(() -> screens.showScreen(40));
        Harness.press(screens, Canvas.KEY_NUM2);
        Harness.press(screens, Canvas.KEY_NUM2);
        Harness.action(screens, Canvas.RIGHT);
        Harness.press(screens, Canvas.KEY_NUM0);
        Harness.press(screens, Harness.LEFT_SOFT);
        assertEquals(11, screens.screenId);
        assertEquals("B AYER", midlet.saveData.names[0]);
        assertEquals(150, midlet.saveData.scores[0]);

        Harness.run(() -> screens.showScreen(40));
        for (int i = 0; i < 6; i++) {
            Harness.press(screens, Canvas.KEY_NUM0);
            Harness.action(screens, Canvas.RIGHT);
        }
        Harness.press(screens, Harness.LEFT_SOFT);
        // The second 150 goes below the first, since addEntry places a new score after equal ones:
        // at stops at 1 because scores[0] is not below 150.
        assertEquals("PLAYER", midlet.saveData.names[1]);
    }

    @Test
    public void progressAndHallSurviveInTheRecordStore() {
        // Six entries into a five-place hall: when 60 arrives the hall is full, so 60 goes first
        // and 10 falls off the end.
        midlet.saveData.saveProgress(4, 30, 20, 210);
        for (int score = 10; score <= 60; score += 10) {
            midlet.saveData.addEntry(score, "K" + score);
        }
        SaveData read = new SaveData();
        assertEquals(4, read.level);
        assertEquals(30, read.topGauge);
        assertEquals(20, read.bottomGauge);
        assertEquals(210, read.score);
        assertEquals(5, read.count);
        assertArrayEquals(new int[] {60, 50, 40, 30, 20}, read.scores);
        assertArrayEquals(new String[] {"K60", "K50", "K40", "K30", "K20"}, read.names);
        // 20 only ties the lowest entry and earns no place; 21 beats it.
        assertFalse(read.isHighScore(20));
        assertTrue(read.isHighScore(21));
        assertTrue(read.hasSave());
        // Level 1, full gauges and no score is the fresh state, so a fresh read reports no save
        // while the hall remains.
        read.saveProgress(1, 100, 100, 0);
        assertFalse(new SaveData().hasSave());
    }
}
