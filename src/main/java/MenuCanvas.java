/*
 * Draws the loading and title screens into MainMidlet's shared back buffer and then copies that
 * buffer to the display. run() does the loading in state 0, creates the game objects and the save
 * data, then switches to state 1. After that, the first key press only moves phase from 1 to 2,
 * replacing the blinking prompt with a one-item menu. Left and right cycle through the items, and
 * fire opens the chosen screen on midlet.menuScreen or toggles sound. Whether a Continue item
 * leads the list is decided on each paint from whether a save exists.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Title screen showing the logo and the main menu
public final class MenuCanvas extends FullCanvas implements Runnable {
    /**
     * 0 while run() is loading, 1 afterwards; keyPressed ignores keys until it is 1.
     */
    public int state;
    // 1: menu without "Continue Game", 2: menu with "Continue Game"
    public int menuMode = 0;
    /**
     * Index into whichever list menuMode selects; it wraps at both ends.
     */
    public int selection;
    /**
     * 1 shows the "Press Any Key" prompt; 2 shows the selected item between two sword cursors.
     */
    public int phase = 1;
    public Thread thread;
    public MainMidlet midlet;
    public String[] menuItems;
    public String[] menuItemsWithContinue;

    public MenuCanvas(MainMidlet midlet) {
        this.midlet = midlet;
        state = 0;
        // The sound label sits at index 2 here and at index 3 in the list with Continue; the sound
        // toggle rewrites those entries.
        menuItems = new String[]{"New Game", "Hall Of Knights", "Sound Off", "Instructions", "Exit Game"};
        menuItemsWithContinue = new String[]{"Continue Game", "New Game", "Hall Of Knights", "Sound Off", "Instructions", "Exit Game"};

    }

    /**
     * A failed load is ignored, leaving whatever logoImage held before; the sound plays either
     * way.
     */
    public final void loadLogo() {
        midlet.setGameState(false, 1, 2);
        try {
            MainMidlet.logoImage = Image.createImage("/MainLogo.png");
            System.gc();
        } catch (Exception e) {
        }
        GameState.sound.play(0, 50, 1, 1);
    }

    public final void paint(Graphics g) {
        // Resets the clip, since the previous paint may have ended with a small cursor clip.
        MainMidlet.backBufferGraphics.setClip(0, 0, MainMidlet.screenWidth, MainMidlet.screenHeight);

        if (state == 0) {
            MainMidlet.backBufferGraphics.setColor(255, 255, 255);
            MainMidlet.backBufferGraphics.fillRect(0, 0, getWidth(), getHeight());
            if (midlet.loadingImage != null) {
                // Bottom-anchored half the image height below centre, which centres the image
                // vertically.
                MainMidlet.backBufferGraphics.drawImage(midlet.loadingImage, MainMidlet.screenWidth / 2, MainMidlet.screenHeight / 2 + midlet.loadingImage.getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
            }
            BitmapFont.drawText(MainMidlet.backBufferGraphics, "Loading ...", MainMidlet.screenWidth - 3, MainMidlet.screenHeight - 10, 1, 2);
        } else {
            if (MainMidlet.logoImage != null) {
                MainMidlet.backBufferGraphics.drawImage(MainMidlet.logoImage, MainMidlet.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
            }
            // Recomputed on every paint; selection is not adjusted, so the same index can name a
            // different item when the mode changes.
            if (!midlet.saveData.hasSave()) {
                menuMode = 1;
            } else {
                menuMode = 2;
            }
            // Cycles 0–9; the prompt is drawn on frames 0–4 only, so it blinks with a 10-frame
            // period.
            int frame = MainMidlet.frameCounter % 10;
            if (phase == 1) {
                MainMidlet.backBufferGraphics.setClip(MainMidlet.screenWidth / 2 - frame, MainMidlet.screenHeight - 49, 7, 7);
                if (frame < 5) {
                    BitmapFont.drawText(MainMidlet.backBufferGraphics, "Press Any Key", MainMidlet.screenWidth / 2, MainMidlet.screenHeight - 35, 2, 1);
                }
            }
            if (phase == 2) {
                // Offset 0–2 pushes both cursors outward and back, giving a small shake.
                int offset = MainMidlet.frameCounter % 3;
                MainMidlet.backBufferGraphics.setClip(MainMidlet.screenWidth / 2 - 60 - offset, MainMidlet.screenHeight - 34, 10, 8);
                MainMidlet.backBufferGraphics.drawImage(MainMidlet.cursorImage, MainMidlet.screenWidth / 2 - 60 - offset, MainMidlet.screenHeight - 34, Graphics.TOP | Graphics.LEFT);
                // The right clip starts 10 pixels into the image drawn at +40, so the left cursor
                // shows image columns 0–9 and the right cursor columns 10–19.
                MainMidlet.backBufferGraphics.setClip(MainMidlet.screenWidth / 2 + 60 - 10 + offset, MainMidlet.screenHeight - 34, 10, 8);
                MainMidlet.backBufferGraphics.drawImage(MainMidlet.cursorImage, MainMidlet.screenWidth / 2 + 60 - 20 + offset, MainMidlet.screenHeight - 34, Graphics.TOP | Graphics.LEFT);
                if (menuMode == 1) {
                    BitmapFont.drawText(MainMidlet.backBufferGraphics, menuItems[selection], MainMidlet.screenWidth / 2 - 1, MainMidlet.screenHeight - 35, 2, 1);
                } else if (menuMode == 2) {
                    BitmapFont.drawText(MainMidlet.backBufferGraphics, menuItemsWithContinue[selection], MainMidlet.screenWidth / 2 - 1, MainMidlet.screenHeight - 35, 2, 1);
                }
            }
        }
        // The full clip is restored so the border is not cut down to the last cursor clip.
        MainMidlet.backBufferGraphics.setClip(0, 0, MainMidlet.screenWidth, MainMidlet.screenHeight);
        MainMidlet.backBufferGraphics.setColor(0, 0, 0);
        MainMidlet.backBufferGraphics.drawRect(0, 0, MainMidlet.screenWidth - 1, MainMidlet.screenHeight - 1);
        g.drawImage(MainMidlet.backBuffer, 0, 0, 0);
    }

    /**
     * The first key after loading reaches handleKey while phase is still 1, so handleKey ignores
     * it and only the switch to phase 2 takes effect; later keys operate the menu.
     */
    public final void keyPressed(int keyCode) {
        if (state == 1) {
            handleKey(keyCode);
            phase = 2;
        }
    }

    public final void handleKey(int keyCode) {
        int keyAction = getGameAction(keyCode);
        if (phase == 2) {
            if (state == 1) {
                if (menuMode > 0) {
                    // Moving left from 0 wraps to the last item, index 5 when Continue is listed.
                    if ((keyAction == LEFT) || (keyCode == KEY_NUM4)) {
                        selection--;
                        if (selection < 0) {
                            selection = (menuMode == 1) ? menuItems.length - 1 : menuItemsWithContinue.length - 1;
                        }
                    } else if ((keyAction == RIGHT) || (keyCode == KEY_NUM6)) {
                        selection++;
                        if (selection > ((menuMode == 1) ? menuItems.length - 1 : menuItemsWithContinue.length - 1)) {
                            selection = 0;
                        }
                    } else if ((keyAction == FIRE) || (keyCode == KEY_NUM5) || (keyCode == KEY_SOFTKEY1)) {
                        // With Continue present, every later item sits one index higher, so each
                        // action tests both modes.
                        if (menuMode == 2 && selection == 0) {
                            midlet.setGameState(false, 52, 1);
                            midlet.menuScreen.showScreen(52);
                            midlet.display.setCurrent(midlet.menuScreen);
                            selection = 0;
                        } else if ((menuMode == 1 && selection == 0)
                                || (menuMode == 2 && selection == 1)) {
                            midlet.setGameState(true, 1, 2);
                            // The save check is repeated here, choosing screen 20 when a save
                            // exists and 21 otherwise.
                            if (midlet.saveData.hasSave()) {
                                midlet.menuScreen.showScreen(20);
                            } else {
                                midlet.menuScreen.showScreen(21);
                            }
                            midlet.display.setCurrent(midlet.menuScreen);
                        } else if ((menuMode == 1 && selection == 1)
                                || (menuMode == 2 && selection == 2)) {
                            midlet.setGameState(true, 1, 2);
                            midlet.menuScreen.showScreen(11);
                            midlet.display.setCurrent(midlet.menuScreen);
                        } else if ((menuMode == 1 && selection == 2)
                                || (menuMode == 2 && selection == 3)) {
                            // Turning sound off first calls play(0, 0). Either way, the toggle
                            // rewrites the label in both title lists and in item 1 of
                            // gameCanvas.menuItems, so each menu names what the next toggle will
                            // do.
                            try {
                                // Any exception here is swallowed and the toggle is skipped.
                                if (GameState.sound.enabled) {
                                    GameState.sound.play(0, 0);
                                    GameState.sound.enabled = false;
                                    midlet.splashScreen.menuItems[2] = "Sound On";
                                    midlet.splashScreen.menuItemsWithContinue[3] = "Sound On";
                                    midlet.gameCanvas.menuItems[1] = "Sound On";
                                } else if (!GameState.sound.enabled) {
                                    GameState.sound.enabled = true;
                                    midlet.splashScreen.menuItems[2] = "Sound Off";
                                    midlet.splashScreen.menuItemsWithContinue[3] = "Sound Off";
                                    midlet.gameCanvas.menuItems[1] = "Sound Off";
                                }
                            } catch (Exception e) {
                            }
                        } else if ((menuMode == 1 && selection == 3)
                                || (menuMode == 2 && selection == 4)) {
                            midlet.setGameState(true, 1, 2);
                            midlet.menuScreen.showScreen(30);
                            midlet.display.setCurrent(midlet.menuScreen);
                        } else {
                            midlet.setGameState(true, 1, 2);
                            midlet.menuScreen.showScreen(0);
                            midlet.display.setCurrent(midlet.menuScreen);
                        }
                    }
                }
            }
        }
        // Repaints after every key, including keys ignored above.
        repaint();
    }

    /**
     * Runs the loading sequence; paint shows the loading screen because state is 0, and image
     * failures are printed while loading goes on without them.
     */
    public final void run() {
        state = 0;
        menuMode = 0;
        selection = 0;
        try {
            MainMidlet.logoImage = Image.createImage("/MainLogo.png");
            MainMidlet.cursorImage = Image.createImage("/Sword.png");
        } catch (Exception e) {
            System.out.println("Image not found\n" + e);
        }
        // midlet.gameCanvas receives a GameState and midlet.menuScreen a GameCanvas. Both, and
        // saveData, exist before state becomes 1, which paint and handleKey rely on outside state
        // 0.
        midlet.gameCanvas = new GameState(midlet);
        midlet.gameCanvas.loadResources();
        midlet.menuScreen = new GameCanvas(midlet);
        midlet.saveData = new SaveData();
        try {
            // Keeps the loading screen up for at least half a second.
            Thread.sleep(500);
        } catch (Exception e) {
        }
        GameState.sound.play(0, 50, 1, 1);
        midlet.setGameState(false, 1, 2);
        state = 1;
        repaint();
        // serviceRepaints makes the title paint happen now; loadingImage is then dropped, which
        // paint's null check already allows.
        serviceRepaints();
        midlet.loadingImage = null;
        System.gc();
    }
}
