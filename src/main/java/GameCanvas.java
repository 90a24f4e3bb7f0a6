/*
 * Drives a set of full-screen text and menu screens, picked by the integer screenId: intro story,
 * mission briefings drawn over a map with animated flags, instructions, the hall of knights, an
 * erase confirmation, high-score name entry and an exit screen. showScreen must run before a
 * screen is painted, because it loads that screen's text lines and background image and resets the
 * scroll, cursor and transition state. paint draws the current screen through the shared
 * MainMidlet.bufferGraphics and then copies MainMidlet.backBuffer to the display. handleKey
 * changes this state and forces an immediate repaint. Leaving most screens takes two steps: a soft
 * key sets transitionPending, and the next paint makes the switch to the splash screen or the game
 * canvas.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs its own thread only on the exit screen, where run waits two seconds and then shuts the
 * MIDlet down.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

	/**
	 * Owner that supplies the display, saved data, splash screen, game canvas and setGameState.
	 */
	public MainMidlet midlet;

	// Current screen: 0 exit, 11 hall of knights, 20 erase confirmation, 21 intro story,
	// 22 and 52 mission briefing, 30 instructions, 40 name entry.
	public int screenId;
	// Set when the player asked to leave the current screen.
	public boolean transitionPending;

	// Name entry (40)
	public String [] nameChars;
	/**
	 * Index of the name letter being edited; handleKey keeps it in the range 0 to 5.
	 */
	public int cursorPos;

	// Text screens
	public String [] textLines;
	/**
	 * Vertical offset of the text in pixels, either 0 or a negative multiple of
	 * linesPerPage*lineHeight, so -scrollY/lineHeight is always the index of the first visible
	 * line.
	 */
	public int scrollY;
	public int lineHeight = 12;
	/**
	 * Overwritten by showScreen: 5 for the map screens 21, 22 and 52, and 10 for the rest.
	 */
	public int linesPerPage = 10;

	// Mission briefing (22)
	public boolean introShown;

	// Exit screen (0)
	public Thread thread;


/*==========================================================================
****************************************************************************
**																		  **
** --===<<< PUBLIC METHODS >>===--										  **
**																		  **
****************************************************************************
==========================================================================*/

	////////////////////////////////////////////////////////////////////////
	// GameCanvas
	public GameCanvas(MainMidlet midlet) {
		this.midlet = midlet;
		// Six letters by default, which matches the cursor limit of 5 in handleKey.
		nameChars = new String[] { "P", "L", "A", "Y", "E", "R" };
	}

	////////////////////////////////////////////////////////////////////////
	// showScreen
	public final void showScreen(int screen) {

		// screenId has to be set before loadTextLines runs, because loadTextLines picks its text
		// from this field and not from its argument.
		this.screenId = screen;

		// On these screens the text sits in the panel under the map, which starts at y 129, so a
		// page holds five lines instead of ten.
		if (this.screenId == 21 || this.screenId == 22 || this.screenId == 52)
			linesPerPage = 5; //linesPerPage for text screen.
		else
			linesPerPage = 10;

		if (this.screenId == 22 || this.screenId == 52)
		{
			if (this.screenId == 52)
			{
				// Screen 52 takes its mission index from the saved level, the level that
				// Continue resumes.
				GameState.level = midlet.saveData.level;
			}
			// Briefing text depends on the mission level and not on the screen id; for example,
			// level 3 selects the second briefing.
			loadTextLines(GameState.level);
		}
		else
			loadTextLines(this.screenId);

		// Each new screen starts at the top of its text, with the cursor on the first letter and
		// no pending transition.
		cursorPos = 0;
		scrollY = 0;
		transitionPending = false;
		introShown = false;

		// If an image fails to load, the exception is swallowed and the field keeps whatever image
		// it held before.
		try {
			MainMidlet.flagImage = Image.createImage("/Flag.png");

			if (this.screenId == 21 || this.screenId == 22 || this.screenId == 52)
				MainMidlet.backgroundImage = Image.createImage("/GameMap.png");
			else
				MainMidlet.backgroundImage = Image.createImage("/InfoBack.png");
		} catch (Exception e) { }

		// Only name entry and the two briefing screens pass their own id to setGameState; every
		// other screen passes (true, 100, 1).
		if (this.screenId == 40 || this.screenId == 22 || this.screenId == 52)
			midlet.setGameState(false,this.screenId,1);
		else
			midlet.setGameState(true, 100, 1);
	}

	////////////////////////////////////////////////////////////////////////
	// paint
	public final void paint(Graphics g) {

		// Widens the clip again, because the flag and arrow drawing of the previous frame left it
		// narrowed to a 13x15 or 7x7 cell.
		MainMidlet.bufferGraphics.setClip(0, 0, MainMidlet.screenWidth, MainMidlet.screenHeight);

		if (MainMidlet.backgroundImage != null)
			MainMidlet.bufferGraphics.drawImage(MainMidlet.backgroundImage, MainMidlet.screenWidth / 2, 0, Graphics.TOP|Graphics.HCENTER);

		//Main Body.
		if (this.screenId == 21 || this.screenId == 22 || this.screenId == 52)
		{
			MainMidlet.bufferGraphics.setColor(244, 214, 214);
			// Pale panel with a triple dark-red frame under the map; text lines start at y 141,
			// inside it.
			MainMidlet.bufferGraphics.fillRect(0, 129, MainMidlet.screenWidth, MainMidlet.screenHeight - 129);
			MainMidlet.bufferGraphics.setColor(113, 15, 15);
			MainMidlet.bufferGraphics.drawRect(0, 129, MainMidlet.screenWidth-1, MainMidlet.screenHeight-129-1);
			MainMidlet.bufferGraphics.drawRect(1, 130, MainMidlet.screenWidth-3, MainMidlet.screenHeight-129-3);
			MainMidlet.bufferGraphics.drawRect(4, 133, MainMidlet.screenWidth-9, MainMidlet.screenHeight-129-9);
		}
		else
		{
			// On full-page screens only the triple frame is drawn, over the whole background.
			MainMidlet.bufferGraphics.setColor(244, 214, 214);
			MainMidlet.bufferGraphics.drawRect(0, 0, MainMidlet.screenWidth-1, MainMidlet.screenHeight-1);
			MainMidlet.bufferGraphics.drawRect(1, 1, MainMidlet.screenWidth-3, MainMidlet.screenHeight-3);
			MainMidlet.bufferGraphics.drawRect(4, 4, MainMidlet.screenWidth-9, MainMidlet.screenHeight-9);
		}

		if (this.screenId == 22 || this.screenId == 52)
		{//Draw the flag.
			// The flags alternate between two frames every two frames of MainMidlet.frameCounter. Each
			// flag is drawn through a 13x15 clip with the image shifted left, so only one cell of
			// the flag strip shows at a time.
			if ((MainMidlet.frameCounter % 4) < 2)
			{
				MainMidlet.bufferGraphics.setClip(33, 80, 13, 15);
				// With the clip at x 33 and the image drawn at x 7, image column 26 falls at the
				// clip edge, so the third 13-pixel cell (cell 2) shows; the first flag is always
				// drawn this way. For example, at level 5 the flags at 102,91 and 56,35 show cell
				// 2, while those at 128,51 and 112,19 are drawn at their own x and show cell 0.
				MainMidlet.bufferGraphics.drawImage(MainMidlet.flagImage, 7, 80, Graphics.TOP|Graphics.LEFT);

				// Each further flag position is drawn at its shifted cell once GameState.level
				// passes 2, 4, 6 or 8. Otherwise the branches below draw it at its unshifted or
				// other cell. The two sets of tests are complements, so every position is drawn
				// exactly once per frame.
				if (GameState.level > 2)
				{
					MainMidlet.bufferGraphics.setClip(102,91,13,15);
					MainMidlet.bufferGraphics.drawImage(MainMidlet.flagImage, 76, 91, Graphics.TOP|Graphics.LEFT);
				}

				if (GameState.level > 4)
				{
					MainMidlet.bufferGraphics.setClip(56, 35, 13, 15);
					MainMidlet.bufferGraphics.drawImage(MainMidlet.flagImage, 30, 35, Graphics.TOP|Graphics.LEFT);
				}

				if (GameState.level > 6)
				{
					MainMidlet.bufferGraphics.setClip(128,51,13,15);
					MainMidlet.bufferGraphics.drawImage(MainMidlet.flagImage, 102, 51, Graphics.TOP|Graphics.LEFT);
				}

				if (GameState.level > 8)
				{
					MainMidlet.bufferGraphics.setClip(112,19,13,15);
					MainMidlet.bufferGraphics.drawImage(MainMidlet.flagImage, 86, 19, Graphics.TOP|Graphics.LEFT);
				}

				if (GameState.level <= 2)
				{
					MainMidlet.bufferGraphics.setClip(102,91,13,15);
					MainMidlet.bufferGraphics.drawImage(MainMidlet.flagImage, 102, 91, Graphics.TOP|Graphics.LEFT);
				}

				if (GameState.level <= 4)
				{
					MainMidlet.bufferGraphics.setClip(56, 35, 13, 15);
					MainMidlet.bufferGraphics.drawImage(MainMidlet.flagImage, 56, 35, Graphics.TOP|Graphics.LEFT);
				}

				if (GameState.level <= 6)
				{
					MainMidlet.bufferGraphics.setClip(128,51,13,15);
					MainMidlet.bufferGraphics.drawImage(MainMidlet.flagImage, 128, 51, Graphics.TOP|Graphics.LEFT);
				}

				if (GameState.level <= 8)
				{
					MainMidlet.bufferGraphics.setClip(112,19,13,15);
					MainMidlet.bufferGraphics.drawImage(MainMidlet.flagImage, 112, 19, Graphics.TOP|Graphics.LEFT);
				}
			}
			else
			{
				// The same rule as the first frame, from cell 3 (captured) and cell 1 (free).
				MainMidlet.bufferGraphics.setClip(33, 80, 13, 15);
				// Drawing at x -6 moves column 39 to the clip edge, which shows cell 3.
				MainMidlet.bufferGraphics.drawImage(MainMidlet.flagImage, -6, 80, Graphics.TOP|Graphics.LEFT);

				if (GameState.level > 2)
				{
					MainMidlet.bufferGraphics.setClip(102,91,13,15);
					MainMidlet.bufferGraphics.drawImage(MainMidlet.flagImage, 63, 91, Graphics.TOP|Graphics.LEFT);
				}

				if (GameState.level > 4)
				{
					MainMidlet.bufferGraphics.setClip(56, 35, 13, 15);
					MainMidlet.bufferGraphics.drawImage(MainMidlet.flagImage, 17, 35, Graphics.TOP|Graphics.LEFT);
				}

				if (GameState.level > 6)
				{
					MainMidlet.bufferGraphics.setClip(128,51,13,15);
					MainMidlet.bufferGraphics.drawImage(MainMidlet.flagImage, 89, 51, Graphics.TOP|Graphics.LEFT);
				}

				if (GameState.level > 8)
				{
					MainMidlet.bufferGraphics.setClip(112,19,13,15);
					MainMidlet.bufferGraphics.drawImage(MainMidlet.flagImage, 73, 19, Graphics.TOP|Graphics.LEFT);
				}

				if (GameState.level <= 2)
				{
					MainMidlet.bufferGraphics.setClip(102,91,13,15);
					MainMidlet.bufferGraphics.drawImage(MainMidlet.flagImage, 89, 91, Graphics.TOP|Graphics.LEFT);
				}

				if (GameState.level <= 4)
				{
					MainMidlet.bufferGraphics.setClip(56, 35, 13, 15);
					MainMidlet.bufferGraphics.drawImage(MainMidlet.flagImage, 43, 35, Graphics.TOP|Graphics.LEFT);
				}

				if (GameState.level <= 6)
				{
					MainMidlet.bufferGraphics.setClip(128,51,13,15);
					MainMidlet.bufferGraphics.drawImage(MainMidlet.flagImage, 115, 51, Graphics.TOP|Graphics.LEFT);
				}

				if (GameState.level <= 8)
				{
					MainMidlet.bufferGraphics.setClip(112,19,13,15);
					MainMidlet.bufferGraphics.drawImage(MainMidlet.flagImage, 99, 19, Graphics.TOP|Graphics.LEFT);
				}
			}
		}

		// Screen changes requested in handleKey are carried out here, and because handleKey calls
		// serviceRepaints this happens before the key handler returns.
		if (transitionPending)
		{
			midlet.setGameState(true, 100, 1);
			transitionPending = false;

			// The hall of knights and the instructions return to the splash screen, whose logo is
			// reloaded first.
			if (screenId == 11 || screenId == 30)
			{
				// Draw menu screen after screen transition effect.
				midlet.splashScreen.loadLogo();
				midlet.display.setCurrent(midlet.splashScreen);
				midlet.splashScreen.serviceRepaints();
			}
			else if (screenId == 22 || screenId == 52)
			{
				// Swap screens after screen transition effect.
				MainMidlet.bufferGraphics.setClip(0, 0, MainMidlet.screenWidth, MainMidlet.screenHeight);
				// Clears the shared buffer to white so that the game canvas does not start from
				// the briefing image.
				MainMidlet.bufferGraphics.setColor(255, 255, 255);
				MainMidlet.bufferGraphics.fillRect(0, 0, MainMidlet.screenWidth, MainMidlet.screenHeight);

				if (screenId == 52)
				{
					// Screen 52 starts the game through initGame(1). A first exit from screen 22
					// starts it through initGame(0). resetLevel is reached only when a second
					// transition happens on screen 22 with no showScreen call in between, since
					// showScreen clears introShown.
					midlet.gameCanvas.initGame(1);
				}
				else if (screenId == 22 && !introShown)
				{
					introShown = true;
					midlet.gameCanvas.initGame(0);
				}
				else
				{
					midlet.gameCanvas.resetLevel();
				}
				midlet.display.setCurrent(midlet.gameCanvas);
				midlet.gameCanvas.repaint();
				midlet.gameCanvas.serviceRepaints();
			}
		}
		else if (screenId == 0)
		{
			// Only the first paint of the exit screen plays the sounds and starts the exit thread.
			if (thread == null)
			{
				GameState.sound.play(0, 0);
				GameState.sound.play(1, 0);
				thread = new Thread(this);
				thread.start();
			}
			BitmapFont.drawText(MainMidlet.bufferGraphics, "Thanks for playing", MainMidlet.screenWidth/2-1, MainMidlet.screenHeight/2-35, 2, 1);
			BitmapFont.drawText(MainMidlet.bufferGraphics, "Battle Of", MainMidlet.screenWidth/2-1, MainMidlet.screenHeight/2-16, 3, 1);
			BitmapFont.drawText(MainMidlet.bufferGraphics, "Knights", MainMidlet.screenWidth/2-1, MainMidlet.screenHeight/2, 3, 1);
			BitmapFont.drawText(MainMidlet.bufferGraphics, "Powered by Kestrelsoft", MainMidlet.screenWidth/2, MainMidlet.screenHeight/2+21, 1, 1);
			BitmapFont.drawText(MainMidlet.bufferGraphics, "www.kestrelsoft.example", MainMidlet.screenWidth/2, MainMidlet.screenHeight/2+34, 2, 1);
		}
		else if (screenId == 11)
		{
			BitmapFont.drawText(MainMidlet.bufferGraphics, "Hall Of Knights", MainMidlet.screenWidth/2, MainMidlet.screenHeight/2-45, 3, 1);
			// names and scores are read as parallel arrays, one row per entry, 13 pixels apart,
			// starting at screenHeight/2-15.
			for (int i=0; i<midlet.saveData.names.length; i++)
				BitmapFont.drawText(MainMidlet.bufferGraphics, midlet.saveData.names[i]+ "   "+ midlet.saveData.scores[i], MainMidlet.screenWidth/2, (MainMidlet.screenHeight/2-15)+(i*13), 2, 1);

			BitmapFont.drawText(MainMidlet.bufferGraphics, "Back", MainMidlet.screenWidth - 7, MainMidlet.screenHeight - 14, 1, 2);
		}
		else if (screenId == 20)
		{
			MainMidlet.bufferGraphics.setClip(0, 0, MainMidlet.screenWidth, MainMidlet.screenHeight);
			BitmapFont.drawText(MainMidlet.bufferGraphics, "PREVIOUS DATA", MainMidlet.screenWidth / 2, MainMidlet.screenHeight / 2 - 25, 3, 1);
			BitmapFont.drawText(MainMidlet.bufferGraphics, "WILL BE ERASED.", MainMidlet.screenWidth / 2, MainMidlet.screenHeight / 2 - 5, 3, 1);
			BitmapFont.drawText(MainMidlet.bufferGraphics, "Continue?", MainMidlet.screenWidth / 2, MainMidlet.screenHeight / 2 + 20, 2, 1);
			BitmapFont.drawText(MainMidlet.bufferGraphics, "Yes", 7, MainMidlet.screenHeight - 14, 1, 0);
			BitmapFont.drawText(MainMidlet.bufferGraphics, "No", MainMidlet.screenWidth - 7, MainMidlet.screenHeight - 14, 1, 2);
		}
		else if (screenId == 21 || screenId == 51 || screenId == 22 || screenId == 52)
		{
			int maxLines = -scrollY/lineHeight + linesPerPage;
			if (maxLines > textLines.length)
				maxLines = textLines.length;

			// A line that follows an empty line is drawn one pixel higher in font 2, while other
			// lines use font 1.
			for (int i=-scrollY/lineHeight; i<maxLines; i++)
				if(i==0 || !textLines[i-1].equals(""))
					BitmapFont.drawText(MainMidlet.bufferGraphics, textLines[i], MainMidlet.screenWidth/2, 141+(i*lineHeight)+scrollY, 1 ,1);
				else
					BitmapFont.drawText(MainMidlet.bufferGraphics, textLines[i], MainMidlet.screenWidth/2, 141+(i*lineHeight)+scrollY-1, 2 ,1);

			// The up arrow appears whenever the text has been scrolled down at all.
			if (scrollY < 0)
			{
				MainMidlet.bufferGraphics.setClip(MainMidlet.screenWidth-4-12, 141, 7, 7);
				MainMidlet.bufferGraphics.drawImage(MainMidlet.cursorImage, MainMidlet.screenWidth-20-4-12,141,Graphics.TOP|Graphics.LEFT);
			}

			// The down arrow appears while the last line is off the page. With 8 lines and scrollY
			// 0: 5-1-0 = 4 < 7, so it is shown; after scrolling to -60: 4+5 = 9, and it is hidden.
			if (linesPerPage - 1 - scrollY/lineHeight < textLines.length-1)
			{
				MainMidlet.bufferGraphics.setClip(MainMidlet.screenWidth-4-12, 190, 7, 7);
				MainMidlet.bufferGraphics.drawImage(MainMidlet.cursorImage, MainMidlet.screenWidth-12-4-27,190,Graphics.TOP|Graphics.LEFT);
			}

			BitmapFont.drawText(MainMidlet.bufferGraphics, "Next", 7, MainMidlet.screenHeight - 14, 1, 0);
		}
		else if (screenId == 30)
		{
			BitmapFont.drawText(MainMidlet.bufferGraphics, "Instructions", MainMidlet.screenWidth/2, MainMidlet.screenHeight/2-75, 3, 1);

			int maxLines = -scrollY/lineHeight + linesPerPage;
			if (maxLines > textLines.length)
				maxLines = textLines.length;

			for (int i=-scrollY/lineHeight; i<maxLines; i++)
				if(i==0 || !textLines[i-1].equals(""))
					BitmapFont.drawText(MainMidlet.bufferGraphics, textLines[i], MainMidlet.screenWidth/2, 60+(i*lineHeight)+scrollY, 2 ,1);
				else
					BitmapFont.drawText(MainMidlet.bufferGraphics, textLines[i], MainMidlet.screenWidth/2, 60+(i*lineHeight)+scrollY-1, 3 ,1);

			if (scrollY < 0)
			{
				MainMidlet.bufferGraphics.setClip(MainMidlet.screenWidth/2-4, 48, 7, 7);
				MainMidlet.bufferGraphics.drawImage(MainMidlet.cursorImage, MainMidlet.screenWidth/2-4-20, 48,Graphics.TOP|Graphics.LEFT);
			}

			if (linesPerPage - 1 - scrollY/lineHeight < textLines.length-1)
			{
				MainMidlet.bufferGraphics.setClip(MainMidlet.screenWidth/2-4, MainMidlet.screenHeight-25, 7, 7);
				MainMidlet.bufferGraphics.drawImage(MainMidlet.cursorImage, MainMidlet.screenWidth/2-4-27,MainMidlet.screenHeight-25,Graphics.TOP|Graphics.LEFT);
			}

			BitmapFont.drawText(MainMidlet.bufferGraphics, "Back", MainMidlet.screenWidth - 7, MainMidlet.screenHeight - 14, 1, 2);
		}
		else if (screenId == 40)
		{
			BitmapFont.drawText(MainMidlet.bufferGraphics, "Congratulations", MainMidlet.screenWidth/2, MainMidlet.screenHeight/2-75, 3, 1);
			BitmapFont.drawText(MainMidlet.bufferGraphics, "You have earn your", MainMidlet.screenWidth/2-1, MainMidlet.screenHeight/2-42, 2, 1);
			BitmapFont.drawText(MainMidlet.bufferGraphics, "place in the Hall", MainMidlet.screenWidth/2-1, MainMidlet.screenHeight/2-27, 2, 1);
			BitmapFont.drawText(MainMidlet.bufferGraphics, "of Knights", MainMidlet.screenWidth/2-1, MainMidlet.screenHeight/2-12, 2, 1);
			BitmapFont.drawText(MainMidlet.bufferGraphics, "Please enter your name", MainMidlet.screenWidth/2-1, MainMidlet.screenHeight/2+3, 2, 1);
			BitmapFont.drawText(MainMidlet.bufferGraphics, "Rise Sir....", MainMidlet.screenWidth/2-1, MainMidlet.screenHeight/2+25, 3, 1);
			BitmapFont.drawText(MainMidlet.bufferGraphics, "(Press Ok to accept)", MainMidlet.screenWidth/2, MainMidlet.screenHeight/2+42, 1, 1);

			MainMidlet.bufferGraphics.setClip(0, 0, MainMidlet.screenWidth, MainMidlet.screenHeight);
			// The red box behind the current letter blinks, lit for five of every ten counter
			// ticks; at cursorPos 2 it starts at screenWidth/2-16.
			if ((MainMidlet.frameCounter % 10)<5)
			{
				MainMidlet.bufferGraphics.setColor(255,0,0);
				MainMidlet.bufferGraphics.fillRect(MainMidlet.screenWidth/2-46+(cursorPos*15), MainMidlet.screenHeight/2+55, 15, 17);
			}
			// Draws every entry of nameChars, so after the blank-name fallback the four empty
			// strings draw nothing.
			int len = nameChars.length;
			for (int i=0; i<len; i++)
				BitmapFont.drawText(MainMidlet.bufferGraphics, nameChars[i], MainMidlet.screenWidth/2-45+(i*15), MainMidlet.screenHeight/2+56, 3, 0);

			BitmapFont.drawText(MainMidlet.bufferGraphics, "Ok", 7, MainMidlet.screenHeight - 14, 1, 0);
		}

		// Resets the clip again after the cursor and flag cells, so that the one-pixel black outer
		// border is not cut off.
		MainMidlet.bufferGraphics.setClip(0, 0, MainMidlet.screenWidth, MainMidlet.screenHeight);
		MainMidlet.bufferGraphics.setColor(0, 0, 0);
		MainMidlet.bufferGraphics.drawRect(0,0,MainMidlet.screenWidth-1,MainMidlet.screenHeight-1);

		// Shows the finished frame in one copy from the back buffer.
		g.drawImage(MainMidlet.backBuffer, 0, 0, 0);

		System.gc();
	}

	////////////////////////////////////////////////////////////////////////
	// keyPressed
	public final void keyPressed(int code) {
		handleKey(code);
	}

	////////////////////////////////////////////////////////////////////////
	// handleKey
	public final void handleKey(int code) {

		// Computed up front but used only on the scroll and name-entry screens, and there only
		// after the raw key codes have been checked.
		int action = getGameAction(code);

		if (code == -7) // right soft key
		{
			// On the erase prompt, the right soft key means No and goes straight back to the
			// splash screen, with no transition flag.
			if (screenId == 20)
			{
				midlet.splashScreen.loadLogo();
				midlet.display.setCurrent(midlet.splashScreen);
			}
			else if (screenId != 21 && screenId != 22 && screenId != 51 && screenId != 52)
				transitionPending = true;
		}
		else if (code == KEY_SOFTKEY1) // left soft key
		{
			if (screenId == 20)
			{
				linesPerPage = 5;
				screenId = 21;
				// Yes on the erase prompt moves on to the intro story.
				showScreen(21);
			}
			else if (screenId == 21)
			{
				linesPerPage = 5;
				midlet.setGameState(false,22,1);
				screenId = 22;
				// Set before showScreen(22), because showScreen loads the briefing text from
				// GameState.level; level 1 selects the first briefing.
				GameState.level = 1;
				showScreen(22);
			}
			else if (screenId == 22 || screenId == 52)
				transitionPending = true;
			else if (screenId == 40)
			{
				// Confirming a name switches straight to the hall of knights (screen 11) without
				// calling showScreen, so the text, background and cursor from name entry stay as
				// they were.
				midlet.setGameState(true, 100, 1);
				screenId = 11;
				boolean ok = true;
				for (int i=0; i<nameChars.length; i++)
				{
					// A position counts as filled unless it is empty or a space. A name of six
					// spaces therefore leaves ok true and gets the default.
					if (nameChars[i].equals("") == false && nameChars[i].equals(" ") == false)
					{
						ok = false;
						break;
					}
				}
				// A blank name falls back to the default one.
				if (ok == true)
				{
					nameChars = new String[] { "P", "L", "A", "Y", "E", "R", "", "", "", ""};
				}

				// The entry is saved only after the blank check, so the default name is what gets
				// stored.
				midlet.saveData.addEntry(GameState.score, getName());
			}
		}
		else if (screenId == 21 || screenId == 30 || screenId == 52)
		{
			switch (action)
			{
				case UP:
					// Scrolling moves one full page, 60 pixels with a page of 5 and 120 pixels
					// with a page of 10; UP stops at 0.
					if (scrollY < 0)
						scrollY += linesPerPage*lineHeight;	//lineheight = height of font.
					break;
				case DOWN:
					// DOWN moves only while the first line of the next page exists. For 8 lines
					// and a page of 5: 5 < 8 allows one step, then 10 < 8 stops further steps.
					if ((linesPerPage - scrollY/lineHeight) < textLines.length)
						scrollY -= linesPerPage*lineHeight;
					break;
			}
		}
		else if (screenId == 40)
		{

			// Raw key codes are tested before the game actions, so keys 2, 4, 6 and 8 always
			// change the letter. Only keys that are not number keys but report LEFT or RIGHT move
			// the cursor.
			if (code == Canvas.KEY_NUM0)
				nameChars[cursorPos] = " ";
			else if (code == Canvas.KEY_NUM2)
			{
				// Each number key cycles through its own group of letters, and a letter from
				// another group jumps to the first letter of the group. For example, 2 on "B"
				// gives "C", and 2 on "X" gives "A".
				if (nameChars[cursorPos].equals("A"))
					nameChars[cursorPos] = "B";
				else if (nameChars[cursorPos].equals("B"))
					nameChars[cursorPos] = "C";
				else
					nameChars[cursorPos] = "A";
			}
			else if (code == Canvas.KEY_NUM3)
			{
				if (nameChars[cursorPos].equals("D"))
					nameChars[cursorPos] = "E";
				else if (nameChars[cursorPos].equals("E"))
					nameChars[cursorPos] = "F";
				else
					nameChars[cursorPos] = "D";
			}
			else if (code == Canvas.KEY_NUM4)
			{
				if (nameChars[cursorPos].equals("G"))
					nameChars[cursorPos] = "H";
				else if (nameChars[cursorPos].equals("H"))
					nameChars[cursorPos] = "I";
				else
					nameChars[cursorPos] = "G";
			}
			else if (code == Canvas.KEY_NUM5)
			{
				if (nameChars[cursorPos].equals("J"))
					nameChars[cursorPos] = "K";
				else if (nameChars[cursorPos].equals("K"))
					nameChars[cursorPos] = "L";
				else
					nameChars[cursorPos] = "J";
			}
			else if (code == Canvas.KEY_NUM6)
			{
				if (nameChars[cursorPos].equals("M"))
					nameChars[cursorPos] = "N";
				else if (nameChars[cursorPos].equals("N"))
					nameChars[cursorPos] = "O";
				else
					nameChars[cursorPos] = "M";
			}
			else if (code == Canvas.KEY_NUM7)
			{
				// Keys 7 and 9 cycle four letters; for example, 7 goes P, Q, R, S and then back to
				// P.
				if (nameChars[cursorPos].equals("P"))
					nameChars[cursorPos] = "Q";
				else if (nameChars[cursorPos].equals("Q"))
					nameChars[cursorPos] = "R";
				else if (nameChars[cursorPos].equals("R"))
					nameChars[cursorPos] = "S";
				else
					nameChars[cursorPos] = "P";
			}
			else if (code == Canvas.KEY_NUM8)
			{
				if (nameChars[cursorPos].equals("T"))
					nameChars[cursorPos] = "U";
				else if (nameChars[cursorPos].equals("U"))
					nameChars[cursorPos] = "V";
				else
					nameChars[cursorPos] = "T";
			}
			else if (code == Canvas.KEY_NUM9)
			{
				if (nameChars[cursorPos].equals("W"))
					nameChars[cursorPos] = "X";
				else if (nameChars[cursorPos].equals("X"))
					nameChars[cursorPos] = "Y";
				else if (nameChars[cursorPos].equals("Y"))
					nameChars[cursorPos] = "Z";
				else
					nameChars[cursorPos] = "W";
			}
			else if (action == LEFT)
			{
				if (cursorPos > 0)
					cursorPos -= 1;
			}
			else if (action == RIGHT)
			{
				// Stops at position 5, the last of the six letters the name starts with.
				if (cursorPos < 5)
					cursorPos += 1;
			}
		}

		// serviceRepaints makes paint run now, which carries out any transition requested above.
		repaint();
		serviceRepaints();
	}

	////////////////////////////////////////////////////////////////////////
	// run
	public final void run() {
		try {
			// Keeps the thank-you screen up for two seconds; an interrupt only shortens the wait,
			// and the shutdown still follows.
			Thread.currentThread().sleep(2000);
		} catch (Exception e) {
		}
		// destroyApp is called before notifyDestroyed so that the MIDlet can release its resources
		// before the platform is told that it has ended.
		midlet.destroyApp(false);
		midlet.notifyDestroyed();
	}

	////////////////////////////////////////////////////////////////////////
	// loadTextLines
	public final void loadTextLines(int index) {
		if (screenId == 21)
		{
			textLines = new String[] { "The Kingdom of Nazaroth", "has declared war on the", "Kingdom of Heliconia.",
			"The King of Heliconia has", "requested help from his", "allies and you have been",
			"sent by your king, King", "John IV to aid Heliconia."};
		}
		else if (screenId == 30)
		{
			textLines = new String[] { "Try to destroy your", "opponent's drawbridge", "and at the same time",
			"defend yours.", "Use your magic shield to", "deflect the fireball",
			"back to your", "opponent's drawbridge.","Press 2(up), 4(left),", "6(right) or 8(down)", "to move your knight."};
		}
		else if (screenId == 22 || screenId == 52)
		{
			// The mission levels are taken in pairs: levels up to 2 give the first text, up to 4
			// the second, and so on up to 10. For a level above 10 no branch matches and textLines
			// keeps its earlier contents.
			if ((screenId == 52)? index <= 2 : index <= 2)
			{
				textLines = new String[] { "The good people of Heliconia", "are starving. Food supplies",
				"to Heliconia has been cut off", "by the evil Knight Sir Grimli." };
			}
			else if ((screenId == 52)? index <= 4 : index <= 4)
			{
				textLines = new String[] { "Reinforcements has been sent", "by one of Nazaroth nation's", "ally. However, the",
				"reinforcements has been", "held up." };
			}
			else if ((screenId == 52)? index <= 6 : index <= 6)
			{
				textLines = new String[] { "Sir Francix of Nazaroth is", "preparing his army for a",
				"siege on Heliconia. Defeat", "him before he can launch the", "assault." };
			}
			else if ((screenId == 52)? index <= 8 : index <= 8)
			{
				textLines = new String[] { "Sir Killalot is a knight", "of many skills. Defeat him",
				"and turn him into an ally,", "thus turning the tide of", "the war." };
			}
			else if ((screenId == 52)? index <= 10 : index <= 10)
			{
				textLines = new String[] { "The final duel. Force", "Nazaroth to surrender", "and end the war by winning",
				"this battle." };
			}
		}
	}

	////////////////////////////////////////////////////////////////////////
	// getName
	public final String getName() {
		// Joins the letters in order, where empty strings add nothing and spaces are kept; for
		// example, the fallback array gives "PLAYER".
		StringBuffer name = new StringBuffer();

		int len = nameChars.length;
		for (int i=0; i<len; i++)
			name.append(nameChars[i]);

		return name.toString();
	}

}
