/*
 * Runs a round of the paddle game on a full-screen canvas. initGame builds the sprites, the
 * pre-tiled ground image and a fixed-rate update timer, and resetLevel re-arms the same sprites
 * for the next level. Each timer tick advances frameTick and winTimer, updates the sprites through
 * gameObjects and forces a repaint. paint both draws and runs the game logic: the countdown, the
 * ball launch, paddle movement, win and game-over checks, saving progress and the switch to the
 * menu screen. keyPressed and keyReleased steer the paddle and drive the in-game menu, and
 * initGame must run before the timer or paint touch ball and the paddles.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState
extends FullCanvas {


    /**
     * Created only when it is still null in initGame, so one timer serves every game; destroyApp
     * cancels it.
     */
    public Timer updateTimer;
    /**
     * Milliseconds between update ticks, so 83 gives about 12 ticks per second.
     */
    private int timerPeriod = 83;

    public MainMidlet midlet;
    public boolean paused;

    public static SpriteManager gameObjects;
    public static SoundPlayer sound;

    /**
     * 0 while playing and 1 while the in-game menu is open; paint draws the menu box only for 1,
     * and keyPressed routes keys to the menu while it is above 0.
     */
    public int menuMode;
    public int menuIndex;
    /**
     * 0 during the countdown, 1 once paint has launched the ball (steering is only accepted then)
     * and 2 after a win.
     */
    public int stage ;
    public int ballDx;
    public int ballDy;
    /**
     * Pixels kept clear at the top and bottom of the field; it sets the player's start height and
     * the ball's vertical bounds.
     */
    public int margin=20;

    public static int score;
    public static int level;
    /**
     * Update ticks since the level started; paint shows the countdown for 0 to 29 and moves the
     * ball and paddle only above 33.
     */
    public static int frameTick;
    /**
     * 1 from the frame a win is detected until resetLevel or initGame clears it; while set, the
     * ball stays still and the timer counts winTimer.
     */
    public static int levelWon = 0;
    /**
     * Enemy and player health from 0 to 100, drawn as bar widths in pixels; topGauge 0 means a win
     * and bottomGauge at or below 0 a loss.
     */
    public static int topGauge;
    public static int bottomGauge;
    /**
     * Ticks the win message has been shown; at 30, about 2.5 seconds, the next level starts.
     */
    public static int winTimer;    

    public String[] menuItems;
    public int[] crackX;

    public static boolean gameOver;
    /**
     * When set, the next paint redraws the top 50 pixels with the level, score and enemy gauge and
     * then clears it, so that strip is repainted once per reset rather than every frame.
     */
    public static boolean showHud;

    public static Enemy topPaddle;
    public static BottomPaddle bottomPaddle;
    public static Fireball ball;

    public Random random=new Random();

    /**
     * 180 by 150 off-screen picture of the tiled ground and the river, drawn at y 40 at the start
     * of every frame.
     */
    public Graphics backGraphics;
    public Image backImage;

    public GameState(MainMidlet midlet) {
        this.midlet=midlet;
        menuItems=new String[]{"Main Menu","Sound Off","Exit Game"};
        crackX=new int[]{0,0,0};            
    }

    public final void paint(final Graphics graphics){
        // Every frame starts from the full clip and the prepared ground picture, which paints over
        // last frame's sprites.
        MainMidlet.backBufferGraphics.setClip(0,0,MainMidlet.screenWidth,MainMidlet.screenHeight);
        MainMidlet.backBufferGraphics.drawImage(backImage,0,40,0);

        // The background image is drawn only inside a clip: the whole top 50 pixels when the HUD
        // must be redrawn, otherwise just the band from y 40 to 50 that the ground picture
        // overlapped, so the earlier HUD stays in the back buffer.
        if(showHud)
            MainMidlet.backBufferGraphics.setClip(0,0,MainMidlet.screenWidth,50);
        else
        MainMidlet.backBufferGraphics.setClip(0,40,MainMidlet.screenWidth,10);
        MainMidlet.backBufferGraphics.drawImage(MainMidlet.backgroundImage,0,0,Graphics.TOP|Graphics.LEFT);
        if(!gameOver){
            if(stage == 0){
                // Each countdown word lasts 10 ticks, under a second each; ticks 30 to 32 show
                // nothing.
                if(frameTick < 10 )
                    BitmapFont.drawText(MainMidlet.backBufferGraphics,"LEVEL"+level,MainMidlet.screenWidth/2,(MainMidlet.screenHeight/2-4),3,1);
                else if(frameTick < 20 )
                    BitmapFont.drawText(MainMidlet.backBufferGraphics,"READY",MainMidlet.screenWidth/2,(MainMidlet.screenHeight/2-4),3,1);
                else if(frameTick < 30 )
                    BitmapFont.drawText(MainMidlet.backBufferGraphics,"GO!!!",MainMidlet.screenWidth/2,(MainMidlet.screenHeight/2-4),3,1);
                else if(frameTick >= 33){
                    // The launch runs only while the ball is at rest, and setting stage to 1 stops
                    // this block from repeating.
                    if(ball.dy == 0 && ball.dx == 0){
                        // nextInt can be negative, so % 4 yields -3 to 3 and Math.abs folds that
                        // to 0 to 3. In screen coordinates case 0 sends the ball right and down, 1
                        // left and down, 2 left and up, 3 right and up.
                        int temp=Math.abs(random.nextInt()%4);
                        if(temp == 0){
                            // Speed rises by one every three levels: level 1 gives (1+2)/3+3 = 4,
                            // level 4 gives 5, level 10 gives 7; both parts share that size, so
                            // the start is always a 45 degree diagonal.
                            ballDx=(level+2)/3+3;
                            ballDy=ballDx;
                        }
                        else if(temp == 1){
                            ballDx=-((level+2)/3+3);
                            ballDy=-ballDx;
                        }
                        else if(temp == 2){
                            ballDx=-((level+2)/3+3);
                            ballDy=ballDx;
                        }
                        else if(temp == 3){
                            ballDx=(level+2)/3+3;
                            ballDy=-ballDx;
                        }
                        ball.setVelocity(ballDx,ballDy);
                        stage = 1;
                    }
                }
            }
            // The ball moves only after the countdown, while unpaused and while no win is pending.
            if(!paused && frameTick > 33 && levelWon == 0){                
                ball.move();
            }else
                ball.idle();
            if(showHud){
                // Cracks appear as topGauge drops to 70, 40 and 10. Their x positions come from
                // crackX, which resetLevel and initGame randomise.
                if(topGauge<=70)
                    MainMidlet.backBufferGraphics.drawImage(MainMidlet.crackImage,crackX[0],20,Graphics.TOP|Graphics.LEFT);
                if(topGauge<=40)
                    MainMidlet.backBufferGraphics.drawImage(MainMidlet.crackImage,crackX[1],15,Graphics.TOP|Graphics.LEFT);
                if(topGauge<=10)
                    MainMidlet.backBufferGraphics.drawImage(MainMidlet.crackImage,crackX[2],25,Graphics.TOP|Graphics.LEFT);
            }
            // Sprites are drawn after the ground and cracks so they appear on top of them.
            gameObjects.draw(MainMidlet.backBufferGraphics);
            // The bottom 30 pixels get rows 50 to 79 of the background image, since it is drawn 80
            // pixels above the bottom edge.
            MainMidlet.backBufferGraphics.setClip(0,MainMidlet.screenHeight-30,MainMidlet.screenWidth,30);
            MainMidlet.backBufferGraphics.drawImage(MainMidlet.backgroundImage,0,MainMidlet.screenHeight-80,Graphics.TOP|Graphics.LEFT);
            
            if(showHud){
                BitmapFont.drawText(MainMidlet.backBufferGraphics,"Level",18,3,1, 1);
                BitmapFont.drawText(MainMidlet.backBufferGraphics,String.valueOf(level),18,12,2, 1);
                BitmapFont.drawText(MainMidlet.backBufferGraphics,"Score",MainMidlet.screenWidth-18,3,1, 1);
                BitmapFont.drawText(MainMidlet.backBufferGraphics,String.valueOf(score),MainMidlet.screenWidth-18,12,2, 1);
            MainMidlet.backBufferGraphics.setClip(0,0,MainMidlet.screenWidth,MainMidlet.screenHeight);
            // Colour runs from yellow to red as the gauge drops: 100 gives green 255-255/11 = 232,
            // 50 gives 213 and anything under 10 gives 255-255/1 = 0, pure red.
            MainMidlet.backBufferGraphics.setColor(255,255-255/((topGauge/10)+1),0) ;
            // The bar starts 50 pixels left of centre, so a full gauge of 100 is 100 pixels wide
            // and centred.
            MainMidlet.backBufferGraphics.fillRect((MainMidlet.screenWidth/2)-50,7,topGauge,6);
            showHud=false;
            }
                // The player's gauge is drawn every frame, over the bottom strip just repainted.
                MainMidlet.backBufferGraphics.setColor(255,255-255/((bottomGauge/10)+1),0) ;
                MainMidlet.backBufferGraphics.fillRect((MainMidlet.screenWidth/2)-50,MainMidlet.screenHeight-13,bottomGauge,6);
            if(!paused && frameTick>33){                
                MainMidlet.backBufferGraphics.setClip(0,0,MainMidlet.screenWidth,MainMidlet.screenHeight);
                // The paddle is advanced here by the velocity keyPressed set and keyReleased
                // cleared.
                bottomPaddle.setPosition(bottomPaddle.x+bottomPaddle.dx,bottomPaddle.y+bottomPaddle.dy);
                // The levelWon check makes the win fire on one frame only.
                if(topGauge==0 && bottomGauge!=0 && levelWon == 0 ){  // player won
                    // The bonus is 10 plus 5 per full 10 points of player health: bottomGauge 73
                    // gives 10 + 7*5 = 45.
                    score+=10+(bottomGauge/10)*5;
                    stage=2;
                    bottomPaddle.state = 4;
                    topPaddle.state = 2;
                    // The next level is saved with full gauges, so continuing resumes at its
                    // start.
                    midlet.saveData.saveProgress(level+1,100,100,score);
                    // Levels below 10 show the win message; winning level 10 or later ends the
                    // game in the victory branch and resets the saved progress to level 1 with
                    // score 0.
                    if(level<10){
                        levelWon = 1;
                    sound.play(6,50,1,1);
                    }                    
                    else{
                        sound.play(2,50,1,1);
                        midlet.saveData.saveProgress(1,100,100,0);
                        gameOver=true;
                    // frameTick restarts so the end screen is held for 20 ticks before the menu.
                    frameTick=0;                        
                    }
                }
                if(levelWon == 1 ){ // level won: show the message, then advance
                    // For 30 ticks the ball is parked at rest at 80,80 behind the message.
                    if(winTimer<30){
                        ball.setVelocity(0,0);
                        ball.setPosition(80,80);
                        BitmapFont.drawText(MainMidlet.backBufferGraphics,"You have won",MainMidlet.screenWidth/2,(MainMidlet.screenHeight/2-8),2,1);
                        BitmapFont.drawText(MainMidlet.backBufferGraphics,"Level "+level,MainMidlet.screenWidth/2,(MainMidlet.screenHeight/2+8),3,1);
                    } else {
                        // Even levels end in the menu screen 22 instead. setGameState starts the
                        // main repaint timer on it every tick, level is raised first so the next
                        // game starts there, and paused stops this canvas's timer.
                        if(level%2 == 0){    // kingdom won                            
                            level++;
                            midlet.setGameState(false,22,1);
                            midlet.menuScreen.showScreen( 22 );
                            midlet.menuScreen.introShown = true;
                            // No serviceRepaints from inside paint: the host would paint this
                            // canvas again within it, before paused is set, and win twice.
                            midlet.menuScreen.repaint();
                            midlet.display.setCurrent(midlet.menuScreen);                            
                            paused = true;
                        }else{ // normal level won
                            // Odd levels go straight on in this canvas; resetLevel clears levelWon
                            // and winTimer.
                            level++;
                            resetLevel();
                        }                        
                    }                    
                }
            }
            if(level > 10 && paused && menuMode == 0)
                BitmapFont.drawText(MainMidlet.backBufferGraphics,"Pause",MainMidlet.screenWidth/2,MainMidlet.screenHeight/2,3,1);
        }else {  // game over
            // After the game ends the sprites are still drawn but idle, with the enemy gauge and
            // the bottom strip redrawn.
            bottomPaddle.idle();
            topPaddle.idle();
            ball.idle();
            gameObjects.draw(MainMidlet.backBufferGraphics);
            MainMidlet.backBufferGraphics.setClip(0,0,MainMidlet.screenWidth,MainMidlet.screenHeight);
            MainMidlet.backBufferGraphics.setColor(255,255-255/((this.topGauge/10)+1),0) ;
            MainMidlet.backBufferGraphics.fillRect((MainMidlet.screenWidth/2)-50,7,this.topGauge,6);
            MainMidlet.backBufferGraphics.setClip(0,MainMidlet.screenHeight-30,MainMidlet.screenWidth,30);
            MainMidlet.backBufferGraphics.drawImage(MainMidlet.backgroundImage,0,MainMidlet.screenHeight-80,Graphics.TOP|Graphics.LEFT);
            // A player gauge at or below 0 means a loss; otherwise the game ended by winning the
            // final level.
            if(this.bottomGauge<=0){
                bottomPaddle.state = 2;
        topPaddle.state = 4;
                BitmapFont.drawText(MainMidlet.backBufferGraphics,"Game Over!!!",MainMidlet.screenWidth/2-1,(MainMidlet.screenHeight/2-10),3,1);
                BitmapFont.drawText(MainMidlet.backBufferGraphics,"You have lose.",MainMidlet.screenWidth/2-1,(MainMidlet.screenHeight/2+8),2,1);                
                midlet.saveData.saveProgress(1,100,100,0);
                BitmapFont.drawText(MainMidlet.backBufferGraphics,"Level "+level+" Score "+score,MainMidlet.screenWidth/2,(MainMidlet.screenHeight/2+25),1, 1);
            } else {
                BitmapFont.drawText(MainMidlet.backBufferGraphics,"Congratulations",MainMidlet.screenWidth/2,(MainMidlet.screenHeight/2-20),3, 1);
                BitmapFont.drawText(MainMidlet.backBufferGraphics,"You have defeated the",MainMidlet.screenWidth/2,(MainMidlet.screenHeight/2+4),2, 1);
                BitmapFont.drawText(MainMidlet.backBufferGraphics,"Kingdom of Nazaroth",MainMidlet.screenWidth/2,(MainMidlet.screenHeight/2+20),2, 1);
            }
            // After 20 ticks, about 1.7 seconds, control passes to the menu screen: 40 when the
            // score is a high score, else 11. Setting paused stops the update timer from painting
            // this canvas again.
            if(frameTick>20){
                if(midlet.saveData.isHighScore(score)){
                    midlet.menuScreen.showScreen(40);
                }else {
                    midlet.menuScreen.showScreen(11);
                }
                // No serviceRepaints from inside paint, as above: here it would recurse.
                midlet.menuScreen.repaint();
                midlet.display.setCurrent(midlet.menuScreen);                
                midlet.splashScreen.selection=0;
                midlet.saveData.saveProgress(1,100,100,0);                
                paused = true;
            }
        }        
        // The in-game menu is drawn last, over the game: a 100 by 74 box centred on screen with
        // three nested frames. The cursor clip is a 10 by 8 cell moved 15 pixels per menuIndex,
        // matching the item rows.
        if(menuMode == 1){
            MainMidlet.backBufferGraphics.setClip(0,0,MainMidlet.screenWidth,MainMidlet.screenHeight);
            MainMidlet.backBufferGraphics.setColor(244,214,214);
            MainMidlet.backBufferGraphics.fillRect((MainMidlet.screenWidth/2)-50,(MainMidlet.screenHeight/2)-30,100,74);
            MainMidlet.backBufferGraphics.setColor(113,15,15);
            MainMidlet.backBufferGraphics.drawRect((MainMidlet.screenWidth/2)-50,(MainMidlet.screenHeight/2)-30,99,73);
            MainMidlet.backBufferGraphics.drawRect((MainMidlet.screenWidth/2)-49,(MainMidlet.screenHeight/2)-29,97,71);
            MainMidlet.backBufferGraphics.drawRect((MainMidlet.screenWidth/2)-46,(MainMidlet.screenHeight/2)-26,91,65);
            MainMidlet.backBufferGraphics.setClip((MainMidlet.screenWidth/2)-40,(MainMidlet.screenHeight/2)-12+menuIndex*15,10,8);
            MainMidlet.backBufferGraphics.drawImage(MainMidlet.cursorImage,(MainMidlet.screenWidth/2)-40,(MainMidlet.screenHeight/2)-12+menuIndex*15,Graphics.TOP|Graphics.LEFT);
            for(int i=0;i<menuItems.length;i++)
                BitmapFont.drawText(MainMidlet.backBufferGraphics,menuItems[i],(MainMidlet.screenWidth/2)-25,(MainMidlet.screenHeight/2)-13+15*i, 2, 0);
        }
        // Soft key labels: a question mark on the left while playing, Select and Cancel while the
        // menu is open.
        if(!paused){
            BitmapFont.drawText(MainMidlet.backBufferGraphics,"?",3,MainMidlet.screenHeight-11,1, 0);
        }else{
            if(menuMode>0){
                BitmapFont.drawText(MainMidlet.backBufferGraphics,"Cancel",MainMidlet.screenWidth-34,(MainMidlet.screenHeight-11),1, 0);
                BitmapFont.drawText(MainMidlet.backBufferGraphics,"Select",3,(MainMidlet.screenHeight-11),1, 0);
            }
        }
        // A 1-pixel black border is added, then the whole back buffer is copied to the screen in
        // one draw.
        MainMidlet.backBufferGraphics.setClip(0,0,MainMidlet.screenWidth,MainMidlet.screenHeight);
        MainMidlet.backBufferGraphics.setColor(0,0,0);
        MainMidlet.backBufferGraphics.drawRect(0,0,MainMidlet.screenWidth-1,MainMidlet.screenHeight-1);
        graphics.drawImage(MainMidlet.backBuffer,0,0,0);
    }
    
    /**
     * Re-arms the existing sprites for the current level without creating new ones, so initGame
     * must already have built ball, the paddles and backGraphics. Static state is reset to the
     * countdown with full gauges before the level's images, the ground picture and start positions
     * are set, and then progress is saved.
     */
    public final void resetLevel() { 
        showHud = true;
        menuMode = 0;
        menuIndex = 0;
        frameTick = 0;
        paused = false;
        stage = 0;
        topGauge = 100;
        bottomGauge = 100;
        levelWon = 0;
        winTimer = 0;
        ball.setVelocity(0,0) ;
        bottomPaddle.state = 0;
        topPaddle.loadEnemyImage(level);
        topPaddle.state = 0;

        // Abs of the remainder keeps each x in 0 to screenWidth-16, 0 to 160 for a 176-pixel
        // screen.
        for(int i=0;i<3;i++)
            crackX[i]=Math.abs(random.nextInt()%(MainMidlet.screenWidth-15));

        // Images change only on odd levels: levels 2k-1 and 2k share set k, so levels 3 and 4 both
        // use Back2 and Ground2. A failed load keeps the previous images.
        if (level % 2 == 1) {
            try {
                MainMidlet.backgroundImage=Image.createImage("/Back"+((level+1)/2)+".png");
                MainMidlet.groundImage=Image.createImage("/Ground"+((level+1)/2)+".png");
            } catch(Exception e) {}
        }

        // The ground image is tiled six across and five down in 30-pixel cells to fill the 180 by
        // 150 picture; each tile is clipped to its cell, so only its top-left 30 by 30 shows.
        for(int i = 0; i < 5; i++){
            for( int j = 0; j < 6; j++){
                backGraphics.setClip(j*30,i*30,30,30);
                backGraphics.drawImage(MainMidlet.groundImage ,j*30,i*30,Graphics.TOP|Graphics.LEFT);
            }
        }

        backGraphics.setClip(0,0,180,150);
        // The river sits at screenHeight/2-40 inside the picture, which is drawn at y 40, so on
        // screen it lands at screenHeight/2, 104 for a 208-pixel screen.
        backGraphics.drawImage(MainMidlet.riverImage,0,(MainMidlet.screenHeight/2-40),Graphics.TOP|Graphics.LEFT);
        sound.play(5,50,1,1);
        // The enemy is centred at y 40 and the player centred margin*3, 60 pixels, above the
        // bottom.
        topPaddle.setPosition(MainMidlet.screenWidth/2-topPaddle.w/2,40);
        bottomPaddle.setPosition(MainMidlet.screenWidth/2-bottomPaddle.w/2,MainMidlet.screenHeight-margin*3);
        // The ball gets a random x from 0 to screenWidth-13, just above the middle, and waits at
        // rest for the countdown.
        int temp = Math.abs(random.nextInt() % (MainMidlet.screenWidth -12));
        ball.setPosition(temp,(MainMidlet.screenHeight/2-6));
        
        midlet.saveData.saveProgress(level,topGauge,bottomGauge,score);
        System.gc();        
    }

    /**
     * Loads the sounds and the sprite images. It must run before initGame, which plays sounds
     * through the static sound field that only this method sets. Sound load failures are ignored
     * and image failures only logged.
     */
    public final void loadResources(){
        sound = createSound();
        new SoundIds();
        try{
            sound.load(SoundIds.sounds);
        }catch(Exception ex){}

        try{
            Enemy.loadImages();
            BottomPaddle.loadImages();
            Fireball.loadImage();
            ImageLoader.loadImages();
        } catch (IOException exception) {
            System.err.println("Failed loading images!");
        }
    }

    /**
     * Only repaints. paused stays set until the player leaves the menu that hideNotify opened.
     */
    public final void showNotify() {
        repaint();
    }

    /**
     * Pausing on hide stops the update timer from advancing the game while it is not visible. The
     * in-game menu opens with it, so the player can resume with Cancel when the game shows again.
     */
    public final void hideNotify() {
        paused = true;
        menuMode = 1;
        repaint();
    }   
   
    /**
     * Keys are handled in order of priority: opening the menu, navigating the open menu, then
     * steering. The canvas repaints after every key.
     */
    public final void keyPressed(int keyCode){
        int action = getGameAction(keyCode);
        // -6 is the left soft key, -7 the right soft key
        if (keyCode == KEY_SOFTKEY1 && paused == false && menuMode < 1){
            menuMode = 1;
            paused = true;
        }else if(paused && menuMode > 0){
            if (menuMode > 0){
                if((action == UP) || (keyCode == KEY_NUM2)){
                    menuIndex--;
                    if(menuIndex < 0)
                        menuIndex = menuItems.length - 1;
                } else if((action == DOWN) || (keyCode == KEY_NUM8)){
                    menuIndex++;
                    if(menuIndex > (menuItems.length - 1))
                        menuIndex = 0;
                } else if((keyCode == KEY_SOFTKEY1) || (action == FIRE) || (keyCode == KEY_NUM5)){                                         
                    // Main Menu saves level, gauges and score before the splash screen is shown.
                    if(menuIndex == 0){
                        midlet.saveData.saveProgress(level,topGauge,bottomGauge,score);                            
                        midlet.splashScreen.selection=0;
                        midlet.splashScreen.loadLogo();
                        midlet.display.setCurrent(midlet.splashScreen);
                    }else if(menuIndex == 1){
                        // The sound toggle keeps the label in both splash menus and this menu in
                        // step; sound is stopped before it is disabled.
                        try{
                            if( sound.enabled ){
                                sound.stop(0,0);
                                sound.enabled=false;
                                midlet.splashScreen.menuItems[2]="Sound On";
                                midlet.splashScreen.menuItemsWithContinue[3]="Sound On";
                                midlet.gameCanvas.menuItems[1]="Sound On";
                            }
                            else if( !sound.enabled ) {
                                sound.enabled=true;
                                midlet.splashScreen.menuItems[2]="Sound Off";
                                midlet.splashScreen.menuItemsWithContinue[3]="Sound Off";
                                midlet.gameCanvas.menuItems[1]="Sound Off";
                            }   
                        }catch(Exception ex){}
                    }else {
                        // Exit Game saves progress and shows menu screen 0; serviceRepaints is
                        // used here since this is not inside paint.
                        midlet.saveData.saveProgress(level,topGauge,bottomGauge,score);
                        midlet.menuScreen.showScreen( 0 );
                        midlet.menuScreen.repaint();
                        midlet.menuScreen.serviceRepaints();
                        midlet.display.setCurrent(midlet.menuScreen);                         
                    }
                } else if(keyCode == -7 && paused && menuMode > 0){
                    menuMode = 0;
                    paused = false;
                    menuIndex = 0;
                }
            }
        } else if( !gameOver ) {
            // Steering works only after the launch: each direction key sets a speed of 4 pixels
            // per tick on one axis, and keyReleased stops it.
            if(menuMode == 0 && stage == 1){
                    if (action == LEFT || keyCode == KEY_NUM4 ) {
                        bottomPaddle.setVelocity(-4,0);
                    } else if(action == RIGHT || keyCode == KEY_NUM6){
                        bottomPaddle.setVelocity(4,0);
                    } else if(action == UP || keyCode == KEY_NUM2) {
                        bottomPaddle.setVelocity(0,-4) ;
                    } else if(action == DOWN || keyCode == KEY_NUM8) {
                        bottomPaddle.setVelocity(0,4) ;
                    }
            }
        }
        repaint();
    }

    /**
     * Releasing any key stops the paddle and sets state 1, the state initGame gives it.
     */
    public final void keyReleased(int keyCode) {
        bottomPaddle.setVelocity(0,0) ;
        bottomPaddle.state = 1;
    }

    /**
     * An actionCode of 0 starts at level 1. Any other value takes level, score and gauges from
     * saveData. Only values other than 2 create the sprite list and the sprites and load the
     * images; 2 keeps them.
     */
    public final void initGame(int actionCode){
        if(actionCode!=2)
            gameObjects=new SpriteManager(new GameArea(MainMidlet.screenWidth,MainMidlet.screenHeight));
        stage = 0; // start stage
        showHud=true;
        menuMode=0;
        menuIndex=0;

        frameTick=0;
        paused=false;
        gameOver=false;
        levelWon=0;
        winTimer=0;

        // The ground picture is allocated once and redrawn by each initGame and resetLevel.
        if (backGraphics == null) {
            backImage = Image.createImage(180,150);
            backGraphics = backImage.getGraphics();
        }

        if(actionCode==0){
            level=1;
            score =0;
            topGauge=100;
            bottomGauge=100 ;
        } else {
            level = midlet.saveData.level;
            score  = midlet.saveData.score;
            topGauge = midlet.saveData.topGauge;
            bottomGauge = midlet.saveData.bottomGauge;
        }
        if(actionCode!=2){
            for(int i=0;i<3;i++)
                crackX[i]=Math.abs(random.nextInt()%(MainMidlet.screenWidth-15));
            int temp=Math.abs(random.nextInt()%(MainMidlet.screenWidth-12));                
            ball = new Fireball(temp,(MainMidlet.screenHeight/2-6),MainMidlet.screenWidth,(MainMidlet.screenHeight - 2 * margin),12,30,margin,0,0);
            topPaddle=new Enemy(MainMidlet.screenWidth/2-12,40,MainMidlet.screenWidth,(MainMidlet.screenHeight/2-margin-4-6),7,20,26);
            topPaddle.state = 1;
            bottomPaddle=new BottomPaddle(MainMidlet.screenWidth/2-12,MainMidlet.screenHeight-margin*3,MainMidlet.screenWidth,(MainMidlet.screenHeight/2-margin),7,40,(MainMidlet.screenHeight/2+4));
            bottomPaddle.state = 1;

            gameObjects.add(ball);
            gameObjects.add(bottomPaddle);
            gameObjects.add(topPaddle);

            // Image sets follow the level as in resetLevel, ((level+1)/2); load failures are
            // ignored.
            try{
                MainMidlet.groundImage=Image.createImage("/Ground"+((level+1)/2)+".png");
                topPaddle.loadEnemyImage(level);
                MainMidlet.crackImage=Image.createImage("/Crack.png");
                MainMidlet.backgroundImage=Image.createImage("/Back"+((level+1)/2)+".png");
                MainMidlet.riverImage = Image.createImage("/River.png");
            }catch(Exception exception){
            }                
            sound.play( 5,50,1,1 ) ;                 
        }
        // The ground picture is retiled for every actionCode, including 2, which reuses the images
        // already loaded.
        for(int i=0;i<5;i++){
            for(int j=0;j<6;j++){
                backGraphics.setClip(j*30,i*30,30,30);
                backGraphics.drawImage(MainMidlet.groundImage,j*30,i*30,Graphics.TOP|Graphics.LEFT);
            }
        }
        
        backGraphics.setClip(0,0,180,150);
        backGraphics.drawImage(MainMidlet.riverImage,0,(MainMidlet.screenHeight/2-40),Graphics.TOP|Graphics.LEFT);

        // The timer is created only once; later games reuse it, and ticks are gated by paused
        // rather than cancelled.
        if(updateTimer==null){
            updateTimer=new Timer();
            updateTimer.schedule(
                new TimerTask() {
                    public final void run(){
                        if(!paused){
                            frameTick++;
                            // Wrapping to 34 keeps frameTick above 33, so play continues without
                            // the countdown and the count stays small.
                            if(frameTick==1200)
                                frameTick=34;
                            if(levelWon==1) // counts ticks while the win message is shown
                                winTimer++;
                            gameObjects.updateAll();
                            // Sprites are refreshed only when the ball's depth has changed since
                            // the last update.
                            if(ball.depth != ball.prevDepth){
                                gameObjects.refresh() ;
                            }
                            repaint();
                            // serviceRepaints blocks until the pending paint has run, so paint's
                            // game logic for this tick finishes before the task returns.
                            serviceRepaints();
                        }
                    }
                }
            ,0L,timerPeriod);
        }
    }


    // Uses the Nokia sound implementation (class "m") when the Nokia sound API is present.
    private static SoundPlayer createSound() {
        // Loading the sound class serves as a test for the API; any failure falls back to a plain
        // SoundPlayer.
        try {
            Class.forName("com.nokia.mid.sound.Sound");
            Class class1=Class.forName("m");
            return (SoundPlayer)class1.newInstance();
        } 
        catch (Exception exception) {}
        return new SoundPlayer();
    }

}
