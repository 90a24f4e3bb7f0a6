/*
 * Entry point that owns the display, the screens, the save data and the back buffer that all
 * canvases draw into. Its constructor creates the splash canvas, the back buffer and a repaint
 * timer ticking every 83 ms. setGameState chooses which screen that timer repaints and how often,
 * and stopped switches it off. startApp runs the splash screen on its own thread and shows it.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet
extends MIDlet
implements CommandListener {

    public Display display;
    public GameState gameCanvas;
    public GameCanvas menuScreen;
    public MenuCanvas splashScreen;
    public Image loadingImage;
    public SaveData saveData;
    
    /**
     * While true the repaint timer skips its work; only setGameState changes it.
     */
    public boolean stopped = true;
    /**
     * 1 makes the timer repaint splashScreen, and 22, 52 or 40 repaint menuScreen; other values
     * repaint nothing.
     */
    public int screenState;

    public static int screenWidth=176;
    public static int screenHeight=208;
    public static Graphics backBufferGraphics;
    // The same Graphics as backBufferGraphics, under the name GameCanvas draws with.
    public static Graphics bufferGraphics;
    /**
     * One shared off-screen image, created once thanks to the null check, that canvases copy to
     * the screen at the end of paint.
     */
    public static Image backBuffer;

    // The title logo; the instance loadingImage is the company logo shown while loading.
    public static Image logoImage;
    public static Image groundImage;
    public static Image cursorImage;
    public static Image backgroundImage;
    public static Image riverImage;
    public static Image flagImage;
    public static Image crackImage;

    public static int frameCounter = 0;

    /**
     * Repaint every nth tick; it must be non-zero before a repainting state is set with stopped
     * false, since the modulus would throw on zero.
     */
    public static int repaintInterval;
    public static Timer repaintTimer;


    public MainMidlet() {
        display = Display.getDisplay(this);
        splashScreen = new MenuCanvas(this);
        try{
            loadingImage=Image.createImage("/CompanyLogo.png");
        }catch (IOException e){
            System.out.println("logo image not found\n"+e);
        }
        if(backBufferGraphics==null){
            backBuffer=Image.createImage(screenWidth, screenHeight);
            backBufferGraphics=bufferGraphics=backBuffer.getGraphics();
        }
        repaintTimer = new Timer();
        repaintTimer.schedule(
            new TimerTask(){
                public final void run(){
                    if(!stopped){
                        frameCounter++;
                        if(frameCounter==1000)
                            frameCounter = 0;
                        // With interval 1 a screen repaints on every tick, about 12 times a
                        // second; with 3, every third tick.
                        if((screenState == 1) && ((frameCounter % repaintInterval) == 0)) {
                            splashScreen.repaint();
                            splashScreen.serviceRepaints();
                        }else if(((screenState == 22) || (screenState == 52) || (screenState == 40)) && ((frameCounter % repaintInterval) == 0)) {
                            menuScreen.repaint();
                            menuScreen.serviceRepaints();
                        }
                    }   
                }
            }
        ,0L,83L);
    }

    public final void startApp()
    throws MIDletStateChangeException{
        // A new thread runs the splash screen each time startApp is called.
        splashScreen.thread = new Thread(splashScreen);
        splashScreen.thread.start();
        display.setCurrent(splashScreen);
    }

    public final void pauseApp(){
        //unused
    }

    public final void destroyApp(boolean unconditional){
        // Exceptions from cancelling the timers are ignored. The repaint timer goes first, as the
        // game canvas's update timer is null until a game has been played.
        try{
            repaintTimer.cancel();
            gameCanvas.updateTimer.cancel();
        }catch (Exception ex){}
        
        System.gc();
    }

    public final void commandAction(Command command,Displayable displayable){
        //unused
    }

    /**
     * frameCounter is reset so the first repaint comes exactly interval ticks later.
     */
    public final void setGameState(boolean stopped,int state,int interval){
        this.stopped = stopped;
        this.screenState = state;
        frameCounter = 0;
        repaintInterval=interval;
    }


}
