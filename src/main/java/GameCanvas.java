/*
 * Runs a game's main screen: one thread loops in run(), and paint() draws, sharing nearly all
 * state through static GameState fields. keyPressed and keyReleased only set or clear held-key
 * flags. run() reads those flags, advances the menu, the stage loader or the play field, then
 * calls repaint and serviceRepaints and waits for paint to set needsRepaint before the next
 * update. paint() chooses what to draw from GameState.loading first and then screenMode: 2 splash,
 * 0 menus, 1 play. Both soft keys are handled by hand through a two-slot command table that
 * dispatchCommand maps onto the same flags the menu logic reads.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A full-screen Nokia canvas, so the soft keys arrive as raw key codes -6 and -7 instead of as
 * commands. It is also the Runnable whose run() holds the game loop.
 */
final class GameCanvas extends FullCanvas
    implements Runnable
{

    /**
     * The slot the next addCommand fills: 0 for the left soft key, 1 for the right. It wraps after
     * 1.
     */
    private int commandSlot;
    /**
     * The button bound to the left soft key, or null when that key does nothing.
     */
    private MenuButton leftCommand;
    /**
     * The button bound to the right soft key, or null when that key does nothing.
     */
    private MenuButton rightCommand;
    /**
     * Edge flags for the soft keys. A press clears a flag and its release sets it again, so
     * holding a soft key dispatches its command once, even if the device repeats the press.
     */
    private boolean leftSoftReady;
    private boolean rightSoftReady;
    /**
     * Buttons built once in the constructor. dispatchCommand tells them apart by reference.
     */
    MenuButton startButton;
    MenuButton backButton;
    MenuButton pauseButton;
    MenuButton resumeButton;
    MenuButton exitButton;
    /**
     * True until the first paint, which only blackens the screen. hideNotify and showNotify ignore
     * visibility changes while it is true.
     */
    private boolean firstFrame;
    /**
     * Handshake between the two loops. paint sets it at the end of a drawn frame, and run clears
     * it before asking for the next one, so run makes one update per painted frame.
     */
    private boolean needsRepaint;
    /**
     * Set when the menu's quit item is chosen. run() then leaves its loop and shuts down.
     */
    boolean quitRequested;
    /**
     * While true, paint draws nothing and run sleeps in 100 ms steps instead of updating.
     */
    boolean paused;
    /**
     * Timestamps paint uses to hold each play or menu frame to at least GameState.frameMillis.
     */
    private long frameTime;
    private long lastFrameTime;
    /**
     * The two splash pictures. A null entry means that image failed to load and ends the splash
     * early.
     */
    private Image splashImages[];
    /**
     * Frames the current splash image has been shown.
     */
    private int splashTick;
    /**
     * Which splash image is showing, 0 or 1. It reaches 2 when the splash is over.
     */
    private int splashIndex;
    /**
     * Clip size read on the first frame, then replaced by the game area size when the view is
     * centred.
     */
    private int clipWidth;
    private int clipHeight;
    /**
     * The size of the drawn game area after it is clamped to GameState.screenWidth and
     * screenHeight.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Set when the canvas is larger than the game area. Each frame then shifts drawing by offsetX
     * and offsetY to centre it.
     */
    private boolean needsTranslate;
    private int offsetX;
    private int offsetY;
    /**
     * Per-game parts. background and loader run their script and camera each play frame,
     * battlefield holds the actor grid that is drawn and advanced, and spawner is updated with
     * missionFrame.
     */
    private Background background;
    private Battlefield battlefield;
    private Loader loader;
    private Menu spawner;
    /**
     * steering holds the fly-in step and speed, the steering direction, the position limits and
     * the fire timer.
     */
    private Input steering;
    /**
     * messageBoard holds five timed text lines that paint draws over the play field.
     */
    private HighScoreTable messageBoard;
    /**
     * hud holds the score digits, the health bars and the lives icons that paint draws, plus the
     * load step and rocket state that run uses.
     */
    private TitleScreen hud;
    /**
     * The menu state machine. paint draws it and run drives it while screenMode is 0.
     */
    private MenuController menu;
    private Display display;
    Thread gameThread;
    /**
     * Its paused flag follows the canvas's visibility, and it is passed to WRAPPER.exit on
     * shutdown.
     */
    ampe midlet;
    /**
     * Frame counters that turn a held left or right key into a one-frame pulse every third frame.
     */
    private int leftKeyTick;
    private int rightKeyTick;

    /**
     * Binds a button to the next soft-key slot and then moves the slot on, so two calls fill left
     * then right. A third call overwrites the left button. Nothing checks for a button that is
     * already bound.
     */
    public final void addCommand(MenuButton button)
    {
        if(commandSlot == 0)
            leftCommand = button;
        else
        if(commandSlot == 1)
            rightCommand = button;
        // Advance and wrap, so the slots alternate 0, 1, 0.
        commandSlot++;
        if(commandSlot == 2)
            commandSlot = 0;
    }

    /**
     * Unbinds the button if it sits in either slot, then picks the slot for the next addCommand.
     * Pause in play shows it: exit is on the left and pause on the right. Removing pause leaves
     * only the left filled, so the slot becomes 1 and the resume button added next lands on the
     * right again.
     */
    public final void removeCommand(MenuButton button)
    {
        if(button == leftCommand)
            leftCommand = null;
        else
        if(button == rightCommand)
            rightCommand = null;
        // A free right slot with a filled left is refilled next. Any other case restarts from the
        // left, including both slots full, where the next add replaces the left button.
        if(rightCommand == null && leftCommand != null)
            commandSlot = 1;
        else
            commandSlot = 0;
    }

    /**
     * Builds the game parts, registers itself as GameState.canvas, makes itself the current screen
     * and works out the centring, fonts, buttons and splash. The buttons read their labels from
     * GameState.menuController, so that must already be set when they are created here.
     */
    public GameCanvas(Display display)
    {
        super();
        commandSlot = 0;
        leftSoftReady = true;
        rightSoftReady = true;
        firstFrame = true;
        needsRepaint = true;
        quitRequested = false;
        paused = false;
        splashImages = new Image[2];
        splashTick = 0;
        splashIndex = 0;
        needsTranslate = false;
        offsetX = 0;
        offsetY = 0;
        background = new Background();
        battlefield = new Battlefield();
        new GameData();
        loader = new Loader();
        spawner = new Menu();
        steering = new Input();
        messageBoard = new HighScoreTable();
        hud = new TitleScreen();
        menu = new MenuController();
        new GameSettings();
        leftKeyTick = 0;
        rightKeyTick = 0;
        GameState.canvas = this;
        this.display = display;
        display.setCurrent(this);
        // The canvas size is hard-coded rather than read from getWidth and getHeight. The full
        // size is kept in canvasWidth and canvasHeight for whole-screen clears.
        screenWidth = 176;
        screenHeight = 208;
        GameState.canvasWidth = screenWidth;
        GameState.canvasHeight = screenHeight;
        // Centres the game area when the canvas is wider. For example, if GameState.screenWidth
        // were 160, offsetX would be (176 - 160) / 2 = 8 and the drawn width 160.
        if(screenWidth > GameState.screenWidth)
        {
            offsetX = (screenWidth - GameState.screenWidth) / 2;
            needsTranslate = true;
            screenWidth = GameState.screenWidth;
        }
        // The same centring vertically. For example, a game height of 192 gives offsetY = (208 -
        // 192) / 2 = 8.
        if(screenHeight > GameState.screenHeight)
        {
            offsetY = (screenHeight - GameState.screenHeight) / 2;
            needsTranslate = true;
            screenHeight = GameState.screenHeight;
        }
        // Bold monospace fonts, medium for titles and small for help text, and the metrics the
        // HUD, the help screen and the menus lay out by.
        GameState.titleFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        GameState.smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        GameState.titleBaseline = GameState.titleFont.getBaselinePosition();
        GameState.helpLineHeight = GameState.smallFont.getHeight();
        GameState.menuLineHeight = GameState.titleFont.getHeight();
        // Button labels come from GameState.menuController, so that object has to exist before
        // this canvas is built.
        startButton = new MenuButton(this, GameState.menuController.startLabel);
        backButton = new MenuButton(this, GameState.menuController.optionLabels[3]);
        pauseButton = new MenuButton(this, GameState.menuController.pauseLabel);
        resumeButton = new MenuButton(this, GameState.menuController.resumeLabel);
        exitButton = new MenuButton(this, GameState.menuController.exitLabel);
        splashIndex = 0;
        // A missing or unreadable splash file is not fatal. The slot stays null, and the splash
        // either never starts or stops before that image.
        try
        {
            splashImages[0] = Image.createImage("/title/splash1.png");
        }
        catch(IOException e)
        {
            splashImages[0] = null;
        }
        try
        {
            splashImages[1] = Image.createImage("/title/splash2.png");
        }
        catch(IOException e)
        {
            splashImages[1] = null;
        }
        // Mode 2 is the splash sequence. It runs only if the first splash loaded; otherwise
        // screenMode keeps its prior value.
        if(splashImages[0] != null)
            GameState.screenMode = 2;
    }

    /**
     * Records key state only. The game reacts later in run(), which reads and in menus clears
     * these flags. The exceptions are fire and key 0 during play, which can spawn at once. Keys
     * that have a game action are handled by that action. Keys that have none come back as 0 and
     * are matched by raw key code instead.
     */
    public final void keyPressed(int keyCode)
    {
        switch(getGameAction(keyCode))
        {
        default:
            break;

        case LEFT:
            GameState.keyLeftHeld = true;
            break;

        case RIGHT:
            GameState.keyRightHeld = true;
            break;

        case UP:
            GameState.keyUpHeld = true;
            break;

        case DOWN:
            GameState.keyDownHeld = true;
            break;

        // While in play (mode 1) with fireMode 1, every fire press spawns straight away. With
        // fireMode 0, run() spawns on its fire timer instead.
        case FIRE:
            // In play, fire can spawn at once. That is the same spawn call that run() makes on its
            // fire timer.
            GameState.keyFireHeld = true;
            if(GameState.screenMode == 1)
            {
                if(GameState.fireMode == 1)
                    GameState.playField.spawn(1, 2, 0, 0, 64, 120);
                break;
            }
            break;

        case 0:
            switch(keyCode)
            {
            default:
                break;

            // The left soft key runs its bound command once per press. An empty slot passes null,
            // which matches no button, so nothing happens.
            case -6:
                if(leftSoftReady)
                    dispatchCommand(leftCommand);
                leftSoftReady = false;
                break;

            // The right soft key, handled the same way as the left.
            case -7:
                if(rightSoftReady)
                    dispatchCommand(rightCommand);
                rightSoftReady = false;
                break;

            // The digit keys 2, 4, 6 and 8 act as up, left, right and down.
            case KEY_NUM8:
                GameState.keyDownHeld = true;
                break;

            case KEY_NUM4:
                GameState.keyLeftHeld = true;
                break;

            case KEY_NUM6:
                GameState.keyRightHeld = true;
                break;

            case KEY_NUM2:
                GameState.keyUpHeld = true;
                break;

            // Key 0 in play arms the rockets: the first press sets the player cell's mode to 4. The
            // second, if rocketsFlying is false, spawns a pair at -13 and +13 and disarms them. It
            // returns early, but that has the same effect as the break.
            case KEY_NUM0:
                // Only during play. On the menus key 0 has no effect.
                if(GameState.screenMode == 1)
                {
                    TitleScreen titlescreen;
                    if(!(titlescreen = GameState.titleScreen).rocketsArmed)
                    {
                        GameState.playField.actors[0][0].mode = 4;
                        titlescreen.rocketsArmed = true;
                    } else
                    if(titlescreen.rocketsArmed && !GameState.rocketsFlying)
                    {
                        GameState.playField.spawn(2, 3, -13, 0, 64, 120);
                        GameState.playField.spawn(2, 4, 13, 0, 64, 120);
                        titlescreen.rocketsArmed = false;
                        return;
                    }
                }
                break;
            }
            break;
        }
    }

    /**
     * Undoes what keyPressed set. The soft-key branches re-arm their command for the next press
     * rather than clearing a flag.
     */
    public final void keyReleased(int keyCode)
    {
        switch(getGameAction(keyCode))
        {
        default:
            break;

        case LEFT:
            GameState.keyLeftHeld = false;
            break;

        case RIGHT:
            GameState.keyRightHeld = false;
            break;

        case UP:
            GameState.keyUpHeld = false;
            break;

        case DOWN:
            GameState.keyDownHeld = false;
            break;

        // Releasing fire also resets fireHeldFrames, which paint() counts up while fire is held in play.
        case FIRE:
            // Held fire is cleared here as well as when run() uses up a menu press.
            GameState.keyFireHeld = false;
            GameState.fireHeldFrames = 0;
            break;

        case 0:
            switch(keyCode)
            {
            default:
                break;

            // Releasing the soft key lets its next press dispatch again.
            case -6:
                leftSoftReady = true;
                break;

            case -7:
                rightSoftReady = true;
                break;

            case KEY_NUM4:
                GameState.keyLeftHeld = false;
                break;

            case KEY_NUM6:
                GameState.keyRightHeld = false;
                break;

            case KEY_NUM8:
                GameState.keyDownHeld = false;
                break;

            case KEY_NUM2:
                GameState.keyUpHeld = false;
                break;
            }
            break;
        }
    }

    /**
     * Draws one frame and, outside loading, paces it. The held-key pulses are updated before the
     * paused check, so they stay current while paused. A paused frame returns before needsRepaint
     * is set, so run() stays parked until resumeGame sets it.
     */
    protected final void paint(Graphics g)
    {
        // fireHeldFrames counts the frames fire has been held during play.
        if(GameState.screenMode == 1 && GameState.keyFireHeld)
            GameState.fireHeldFrames++;
        // While left is held, leftKeyTick runs 0, 1, 2, 0 and keyLeftPulse is true only at 0,
        // which is paints 1, 4, 7 and so on. Releasing resets the tick, so the next press pulses
        // straight away.
        if(GameState.keyLeftHeld)
        {
            if(leftKeyTick == 0)
                GameState.keyLeftPulse = true;
            else
                GameState.keyLeftPulse = false;
            leftKeyTick++;
            if(leftKeyTick == 3)
                leftKeyTick = 0;
        } else
        {
            GameState.keyLeftPulse = false;
            leftKeyTick = 0;
        }
        // The same pulse logic for the right key.
        if(GameState.keyRightHeld)
        {
            if(rightKeyTick == 0)
                GameState.keyRightPulse = true;
            else
                GameState.keyRightPulse = false;
            rightKeyTick++;
            if(rightKeyTick == 3)
                rightKeyTick = 0;
        } else
        {
            GameState.keyRightPulse = false;
            rightKeyTick = 0;
        }
        if(paused)
            return;
        g.setFont(GameState.titleFont);
        // Cycles the highlight used for menu arrows and the selected row. From 0x606060 each
        // channel rises by 0x10 per frame up to 0xf0f0f0. The next step carries past 0xff0000, and
        // the frame after that restarts at 0x606060.
        if(GameState.highlightColor > 0xff0000)
            GameState.highlightColor = 0x606060;
        else
            GameState.highlightColor += 0x101010;
        // The first paint only blackens the clip, applies the centring and starts the frame clock.
        // It returns without drawing the game, and sets needsRepaint so run() produces the next
        // frame.
        if(firstFrame)
        {
            if(needsTranslate)
            {
                g.getClipX();
                g.getClipY();
                clipWidth = g.getClipWidth();
                clipHeight = g.getClipHeight();
                g.setColor(0);
                g.fillRect(0, 0, clipWidth, clipHeight);
                g.translate(offsetX, offsetY);
                g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                clipWidth = GameState.screenWidth;
                clipHeight = GameState.screenHeight;
            } else
            {
                g.getClipX();
                g.getClipY();
                clipWidth = g.getClipWidth();
                clipHeight = g.getClipHeight();
                g.setColor(0);
                g.fillRect(0, 0, clipWidth, clipHeight);
            }
            firstFrame = false;
            lastFrameTime = System.currentTimeMillis();
            needsRepaint = true;
            return;
        }
        // The offset is applied again each paint because every paint gets a Graphics whose origin
        // starts at 0,0. The splash is left untranslated: it is drawn at the canvas origin and its
        // end clears the whole canvas.
        if(needsTranslate && GameState.screenMode != 2)
        {
            g.translate(offsetX, offsetY);
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        }
        // Loading or briefing screen shown while run() loads a stage. loadProgress is the load
        // progress.
        if(GameState.loading)
        {
            // The bar sits 34 px above the bottom of the game area, over a brown band 32 px tall
            // with a darker inner band. For example, with a height of 208, barY is 174, the outer
            // band covers y 158 to 189 and the blocks y 162 to 185.
            int width = GameState.screenWidth;
            int barY = GameState.screenHeight - 34;
            g.setColor(GameState.colorTan);
            g.fillRect(0, 0, width, barY + 34);
            g.setColor(GameState.colorBrown);
            g.fillRect(0, barY - 16, width, 32);
            g.setColor(GameState.colorDarkBrown);
            g.fillRect(0, barY - 14, width, 28);
            g.setColor(0);
            // Progress bar: one block per 10 points of loadProgress, blocks 1/12 of the width
            // wide on a 1/10 pitch. run() adds 5+40+10+15+25+5 = 100 in total, so it ends with 10
            // blocks.
            for(int i = 0; i < GameState.loadProgress / 10; i++)
                g.fillRect(i * (width / 10), barY - 12, width / 12, 24);

            g.setColor(GameState.colorTan);
            // Once run() has finished every load step it sets loaded and waits for fire, so the
            // prompt changes from the menu hint to the fire request.
            if(GameState.loaded)
                g.drawString("Press Fire", width / 2, barY - 8, Graphics.HCENTER | Graphics.TOP);
            else
                g.drawString(GameState.menuController.hintText, width / 2, barY - 8, Graphics.HCENTER | Graphics.TOP);
            // Each stage has a 12-entry block of briefing text, so offset is stage * 12 for stages
            // 0 to 7. Any other stage keeps the previous offset and draws no mission title.
            TitleScreen briefing = GameState.titleScreen;
            byte stage = GameState.currentStage;
            if(stage == 0)
                briefing.offset = 0;
            if(stage == 1)
                briefing.offset = 12;
            if(stage == 2)
                briefing.offset = 24;
            if(stage == 3)
                briefing.offset = 36;
            if(stage == 4)
                briefing.offset = 48;
            if(stage == 5)
                briefing.offset = 60;
            if(stage == 6)
                briefing.offset = 72;
            if(stage == 7)
                briefing.offset = 84;
            g.setColor(0);
            if(stage == 0)
                g.drawString("Mission 1", 2, 2, Graphics.TOP | Graphics.LEFT);
            if(stage == 1)
                g.drawString("Mission 2", 2, 2, Graphics.TOP | Graphics.LEFT);
            if(stage == 2)
                g.drawString("Mission 3", 2, 2, Graphics.TOP | Graphics.LEFT);
            if(stage == 3)
                g.drawString("Mission 4", 2, 2, Graphics.TOP | Graphics.LEFT);
            if(stage == 4)
                g.drawString("Mission 5", 2, 2, Graphics.TOP | Graphics.LEFT);
            if(stage == 5)
                g.drawString("Mission 6", 2, 2, Graphics.TOP | Graphics.LEFT);
            if(stage == 6)
                g.drawString("Mission 7", 2, 2, Graphics.TOP | Graphics.LEFT);
            if(stage == 7)
                g.drawString("Mission 8", 2, 2, Graphics.TOP | Graphics.LEFT);
            g.drawString(briefing.texts[briefing.offset], 2, 22, Graphics.TOP | Graphics.LEFT);
            g.drawString(briefing.texts[briefing.offset + 2], 2, 38, Graphics.TOP | Graphics.LEFT);
            g.drawString(briefing.texts[briefing.offset + 4], 2, 54, Graphics.TOP | Graphics.LEFT);
            g.drawString(briefing.texts[briefing.offset + 6], 2, 70, Graphics.TOP | Graphics.LEFT);
            g.drawString(briefing.texts[briefing.offset + 8], 2, 86, Graphics.TOP | Graphics.LEFT);
            g.drawString(briefing.texts[briefing.offset + 10], 2, 102, Graphics.TOP | Graphics.LEFT);
            g.drawString("Destroy the target!", 2, 128, Graphics.TOP | Graphics.LEFT);
            // Anchor 0 counts as top-left in MIDP, so the picture's left edge is 32 px in from the
            // right of the game area.
            g.drawImage(briefing.missionImage, GameState.screenWidth - 32, 0, 0);
        } else
        {
            // Sleep away what is left of the frame time
            frameTime = System.currentTimeMillis();
            long elapsed;
            // For example, with frameMillis 50 and 30 ms gone since the last frame, it sleeps 20
            // ms. The time run() spends updating counts toward the frame, because lastFrameTime is
            // taken here after any sleep.
            if((elapsed = frameTime - lastFrameTime) < GameState.frameMillis)
            {
                try
                {
                    Thread.sleep(GameState.frameMillis - elapsed);
                }
                catch(Exception e) { }
                frameTime = System.currentTimeMillis();
            }
            frameTime = System.currentTimeMillis();
            lastFrameTime = frameTime;
            // Each splash image is shown for splashDelay*3 frames. After the second one, or when the
            // next image is null, the splash ends: both images are released and the whole canvas
            // is blackened before the menu appears.
            if(GameState.screenMode == 2)
            {
                // Index 0 is always loaded here, because the constructor only entered mode 2 when
                // it was. Index 1 is checked for null before it is shown.
                g.drawImage(splashImages[splashIndex], 0, 0, Graphics.TOP | Graphics.LEFT);
                splashTick++;
                if(splashTick == GameState.splashDelay * 3)
                {
                    splashTick = 0;
                    splashIndex++;
                    if(splashIndex == 2)
                    {
                        GameState.screenMode = 0;
                        splashImages[0] = null;
                        splashImages[1] = null;
                        g.setColor(0);
                        g.fillRect(0, 0, GameState.canvasWidth, GameState.canvasHeight);
                    } else
                    if(splashImages[splashIndex] == null)
                    {
                        GameState.screenMode = 0;
                        splashImages[0] = null;
                        splashImages[1] = null;
                        g.setColor(0);
                        g.fillRect(0, 0, GameState.canvasWidth, GameState.canvasHeight);
                    }
                }
            } else
            if(GameState.screenMode == 1)
            {
                // Play frame: the background, then the actors layer by layer, then the timed
                // messages, then the HUD, then the mission fade.
                background.draw(g);
                // Layers are drawn in the order 5, 1, 2, 4, 3, 0
                for(int pass = 0; pass < 6; pass++)
                {
                    int layer = 5;
                    if(pass == 1)
                        layer = 1;
                    if(pass == 2)
                        layer = 2;
                    if(pass == 3)
                        layer = 4;
                    if(pass == 4)
                        layer = 3;
                    if(pass == 5)
                        layer = 0;
                    // Every layer and slot must hold an actor object, because alive is read on
                    // each one. On layer 0 only slot 0, the player cell, is ever drawn.
                    for(int slot = 0; slot < GameState.slotCount; slot++)
                    {
                        if((layer != 0 || slot <= 0) && battlefield.actors[layer][slot].alive != 0)
                        {
                            // The player cell is always drawn while playerHittable is nonzero.
                            // Otherwise it blinks: it is hidden when blinkTick, which cycles 0 to
                            // 3 in run(), is 2 or 3, so it shows for two frames out of four.
                            if(layer == 0 && slot == 0)
                            {
                                if(GameState.playerHittable != 0)
                                {
                                    battlefield.actors[layer][slot].draw(g);
                                    continue;
                                }
                                if(GameState.blinkTick >= 2)
                                    continue;
                            }
                            battlefield.actors[layer][slot].draw(g);
                        }
                    }
                }

                // Each of the five message slots is free when startDelay is -1. Otherwise ticks
                // counts frames and the text shows from startDelay on, for duration frames, after
                // which the slot is freed and its text emptied. For example, startDelay 10 and
                // duration 30 show the text while ticks is 10 to 39 and free it when ticks reaches
                // 40.
                HighScoreTable messages = messageBoard;
                // blinkPhase alternates 0 and 1 each frame and drives the blinking effects below.
                messages.blinkPhase++;
                if(messages.blinkPhase == 2)
                    messages.blinkPhase = 0;
                messages.slot = 0;
                while(messages.slot < 5) 
                {
                    if(messages.startDelay[messages.slot] != -1)
                    {
                        messages.ticks[messages.slot]++;
                        if(messages.ticks[messages.slot] >= messages.startDelay[messages.slot])
                        {
                            if(messages.ticks[messages.slot] - messages.startDelay[messages.slot] >= messages.duration[messages.slot])
                            {
                                messages.startDelay[messages.slot] = -1;
                                messages.messages[messages.slot].delete(0, messages.messages[messages.slot].length());
                            } else
                            {
                                messages.textX = GameState.screenWidth / 2;
                                // Effect 3 slides the text in from the left and stops when it
                                // reaches the centre. For example, with a width of 176 and
                                // slideSpeed 8, textX is -88 + 8 × the frames shown, and it stops
                                // at 88 after 22 frames.
                                if(messages.effect[messages.slot] == 3)
                                {
                                    messages.textX = -GameState.screenWidth / 2 + (messages.ticks[messages.slot] - messages.startDelay[messages.slot]) * messages.slideSpeed;
                                    if(messages.textX > GameState.screenWidth / 2)
                                        messages.textX = GameState.screenWidth / 2;
                                }
                                // A backColor of -1 means no band. The band moves the other way
                                // from the text: at textX -88 it starts at x 176, off the right
                                // edge, and it covers the full width once the text is centred.
                                if(messages.backColors[messages.slot] != -1)
                                {
                                    g.setColor(messages.backColors[messages.slot]);
                                    g.fillRect(-messages.textX + GameState.screenWidth / 2, messages.lineY[messages.slot], GameState.screenWidth, 16);
                                }
                                // Effect 1 blinks between black and the slot's colour, and effect
                                // 2 between textColor and the slot's colour. Each changes every
                                // other frame.
                                if(messages.effect[messages.slot] == 1 && messages.blinkPhase == 0)
                                    g.setColor(0);
                                else
                                if(messages.effect[messages.slot] == 2 && messages.blinkPhase == 0)
                                    g.setColor(GameState.textColor);
                                else
                                    g.setColor(messages.textColors[messages.slot]);
                                g.drawString(messages.messages[messages.slot].toString(), messages.textX, messages.lineY[messages.slot], Graphics.HCENTER | Graphics.TOP);
                            }
                        }
                    }
                    messages.slot++;
                }

                TitleScreen panel = hud;
                g.setColor(GameState.textColor);
                // One star per two missions reached: stages 2 to 3 show one, 4 to 5 two, 6 and
                // above three.
                if(GameState.currentStage >= 2)
                    g.drawImage(panel.starImage, 2, 2, 0);
                if(GameState.currentStage >= 4)
                    g.drawImage(panel.starImage, 18, 2, 0);
                if(GameState.currentStage >= 6)
                    g.drawImage(panel.starImage, 34, 2, 0);
                if(GameState.missionComplete)
                {
                    // Stage 7 has its own closing text. Every other stage gets the single line.
                    if(GameState.currentStage != 7)
                    {
                        g.drawString("Mission accomplished!", GameState.screenWidth / 2, 24, Graphics.HCENTER | Graphics.TOP);
                    } else
                    {
                        g.drawString("Base to Pilot. Well Done!", GameState.screenWidth / 2, 24, Graphics.HCENTER | Graphics.TOP);
                        g.drawString("You should be proud of!", GameState.screenWidth / 2, 40, Graphics.HCENTER | Graphics.TOP);
                        g.drawString("yourself, General!", GameState.screenWidth / 2, 56, Graphics.HCENTER | Graphics.TOP);
                    }
                }
                // Split the score into six decimal digits
                int points = GameState.kills * 150;
                if(points < 0)
                    points = 0;
                panel.leadingDigitFound = false;
                panel.scoreDigits[0] = points / 100000;
                int rest = points - panel.scoreDigits[0] * 100000;
                panel.scoreDigits[1] = rest / 10000;
                rest -= panel.scoreDigits[1] * 10000;
                panel.scoreDigits[2] = rest / 1000;
                rest -= panel.scoreDigits[2] * 1000;
                panel.scoreDigits[3] = rest / 100;
                rest -= panel.scoreDigits[3] * 100;
                panel.scoreDigits[4] = rest / 10;
                rest -= panel.scoreDigits[4] * 10;
                panel.scoreDigits[5] = rest;
                panel.digitCount = 0;
                panel.digitIndex = 0;
                panel.digitPos = 0;
                // Leading zeros are dropped, but the last digit is always kept. So 1050 leaves
                // shownDigits 1, 0, 5, 0 with digitCount 4, and a score of 0 still shows a single
                // 0.
                while(panel.digitPos < 6) 
                {
                    if(panel.leadingDigitFound)
                    {
                        panel.shownDigits[panel.digitIndex] = panel.scoreDigits[panel.digitPos];
                        panel.digitCount++;
                        panel.digitIndex++;
                    } else
                    if(panel.scoreDigits[panel.digitPos] != 0 || panel.digitPos == 5)
                    {
                        panel.leadingDigitFound = true;
                        panel.shownDigits[panel.digitIndex] = panel.scoreDigits[panel.digitPos];
                        panel.digitCount++;
                        panel.digitIndex++;
                    }
                    panel.digitPos++;
                }
                // The digits are drawn from the rightmost one leftward, 8 px apart. For example,
                // with a width of 176, 1050 puts the final 0 at x 165, the 5 at 157, the 0 at 149
                // and the 1 at 141.
                int digitX = GameState.screenWidth - 11;
                int digitY = (GameState.screenHeight - 19) + (GameState.titleBaseline - 8);
                panel.digitPos = panel.digitCount - 1;
                while(panel.digitPos >= 0) 
                {
                    g.drawImage(panel.numberImages[panel.shownDigits[panel.digitPos]], digitX, digitY, Graphics.TOP | Graphics.LEFT);
                    digitX -= 8;
                    panel.digitPos--;
                }
                // Health is scaled to eighths of types[0].hitPoints. For example, health 30 of 60
                // gives 4.
                // Only bars 1 to 6 are drawn: bar 0 is never drawn, and 7 or 8 looks the same as
                // 7.
                panel.healthBars = (GameState.playField.actors[0][0].hitPoints << 3) / GameState.playField.types[0].hitPoints;
                panel.barIndex = 0;
                // The bars form a staircase 4 px apart from x 2: indices 1 and 2 sit lowest, 3 and
                // 4 higher, and 5 and 6 highest, each pair with its own image. For example,
                // healthBars 4 runs indices 0 to 3 and draws bars 1, 2 and 3.
                while(panel.barIndex < 7) 
                {
                    if(panel.barIndex < panel.healthBars)
                    {
                        if(panel.barIndex > 4)
                            g.drawImage(panel.indicatorImage0b, 2 + (panel.barIndex << 2), GameState.screenHeight - 26, 0);
                        else
                        if(panel.barIndex > 2)
                            g.drawImage(panel.indicatorImage1b, 2 + (panel.barIndex << 2), GameState.screenHeight - 20, 0);
                        else
                        if(panel.barIndex > 0)
                            g.drawImage(panel.indicatorImage2, 2 + (panel.barIndex << 2), GameState.screenHeight - 14, 0);
                    }
                    panel.barIndex++;
                }
                panel.barIndex = 0;
                // One icon per remaining life, 16 px apart from x 38, along the bottom row.
                while(panel.barIndex < GameState.lives) 
                {
                    g.drawImage(panel.livesImage, 38 + (panel.barIndex << 4), GameState.screenHeight - 14, 0);
                    panel.barIndex++;
                }
                GameState.fade.draw(g, GameState.missionFrame, 0);
                // When the fade-out that ends the mission has finished, switch to the loading
                // screen for the next stage. Reaching stage missionCount resets the game.
                if(GameState.fadingOut && GameState.fade.update(g, GameState.missionFrame, GameState.fadeOutStart))
                {
                    // Resetting loadProgress and loadStep makes run() start its load steps again
                    // for the next stage. Clearing fadingOut stops this from firing twice. The
                    // stage is counted up before it is compared with missionCount.
                    TitleScreen titlescreen = GameState.titleScreen;
                    GameState.loading = true;
                    GameState.loadProgress = 0;
                    titlescreen.loadStep = 0;
                    GameState.currentStage++;
                    GameState.fadingOut = false;
                    if(GameState.currentStage == GameState.missionCount)
                        TitleScreen.resetGame();
                }
            } else
            if(GameState.screenMode == 0)
            {
                // Menu states drawn here: 0 title, 1 main menu, 2 options, 3 scores menu, 4 help
                // text, 5 score table, 6 name entry, and 99, the fade before a new game. run()
                // handles the input for the same states.
                MenuController mc = menu;
                if(mc.state == 0)
                {
                    Background.clear(g);
                    if(mc.titleImage != null)
                    {
                        g.drawImage(mc.titleImage, GameState.screenWidth / 2, GameState.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                    } else
                    {
                        g.setColor(GameState.textColor);
                        g.drawString(mc.titleText, GameState.screenWidth / 2, GameState.screenHeight / 2 - 8, Graphics.HCENTER | Graphics.TOP);
                    }
                    // The title stays up until its fade-out finishes from step 40. Then the
                    // title image is freed and the start soft key is bound.
                    if(GameState.fade.update(g, mc.stateTimer, 40))
                    {
                        mc.titleImage = null;
                        System.gc();
                        mc.state = 1;
                        mc.stateTimer = -1;
                        // The title ends with the start command on a soft key. Fire is cleared so
                        // a press made during the title does not also pick a menu item.
                        GameState.canvas.addCommand(GameState.canvas.startButton);
                        GameState.keyFireHeld = false;
                    }
                } else
                if(mc.state == 1)
                {
                    if(mc.logoImage != null)
                    {
                        mc.logoX = GameState.screenWidth / 2;
                        mc.logoY = 0;
                        // A logo the exact size of the game area covers every pixel, so the clear
                        // is needed only when its size differs.
                        if(mc.logoWidth != GameState.screenWidth || mc.logoHeight != GameState.screenHeight)
                            Background.clear(g);
                        g.drawImage(mc.logoImage, mc.logoX, 0, Graphics.HCENTER | Graphics.TOP);
                    } else
                    {
                        Background.clear(g);
                    }
                    g.setColor(GameState.textColor);
                    // Item 0 reads as resume once a game has been left through the exit command.
                    // Otherwise the current item's label is shown between the two arrows.
                    if(mc.continueEnabled && mc.selected == 0)
                        g.drawString(mc.resumeLabel, GameState.screenWidth / 2, GameState.screenHeight - 16, Graphics.HCENTER | Graphics.TOP);
                    else
                        g.drawString(mc.menuItems[mc.selected], GameState.screenWidth / 2, GameState.screenHeight - 16, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(GameState.highlightColor);
                    g.drawString("<<", GameState.screenWidth / 2 - 35, GameState.screenHeight - 16, Graphics.HCENTER | Graphics.TOP);
                    g.drawString(">>", GameState.screenWidth / 2 + 35, GameState.screenHeight - 16, Graphics.HCENTER | Graphics.TOP);
                    GameState.fade.draw(g, mc.stateTimer, 0);
                } else
                if(mc.state == 2)
                {
                    // Four rows, highlighted by row. Rows 0 to 2 also show their current value at
                    // the centre plus 14 px. Row 3 has no value; run() uses it to go back.
                    Background.clear(g);
                    mc.lineIndex = 0;
                    while(mc.lineIndex < 4) 
                    {
                        g.setColor(GameState.textColor);
                        if(mc.row == mc.lineIndex)
                            g.setColor(GameState.highlightColor);
                        g.drawString(mc.optionLabels[mc.lineIndex], 2, 2 + mc.lineIndex * GameState.menuLineHeight, Graphics.TOP | Graphics.LEFT);
                        if(mc.lineIndex == 0)
                            g.drawString(mc.difficultyLabels[GameState.difficulty], GameState.screenWidth / 2 + 14, 2 + mc.lineIndex * GameState.menuLineHeight, Graphics.TOP | Graphics.LEFT);
                        if(mc.lineIndex == 1)
                            g.drawString(mc.livesLabels[GameState.livesOption], GameState.screenWidth / 2 + 14, 2 + mc.lineIndex * GameState.menuLineHeight, Graphics.TOP | Graphics.LEFT);
                        if(mc.lineIndex == 2)
                            g.drawString(mc.fireModeLabels[GameState.fireMode], GameState.screenWidth / 2 + 14, 2 + mc.lineIndex * GameState.menuLineHeight, Graphics.TOP | Graphics.LEFT);
                        mc.lineIndex++;
                    }
                } else
                if(mc.state == 3)
                {
                    // Three rows. run() treats row 0 as show, 1 as reset then show, and 2 as back.
                    Background.clear(g);
                    mc.lineIndex = 0;
                    while(mc.lineIndex < 3) 
                    {
                        g.setColor(GameState.textColor);
                        if(mc.row == mc.lineIndex)
                            g.setColor(GameState.highlightColor);
                        g.drawString(mc.scoreMenuItems[mc.lineIndex], 2, 2 + mc.lineIndex * GameState.menuLineHeight, Graphics.TOP | Graphics.LEFT);
                        mc.lineIndex++;
                    }
                } else
                if(mc.state == 4)
                {
                    // The help text uses the small font, which the next frame replaces with the
                    // title font. It shows screenHeight / helpLineHeight lines from topLine down,
                    // and lines past lineCount are skipped. For example, a height of 208 with 13
                    // px lines gives 16 rows.
                    g.setFont(GameState.smallFont);
                    Background.clear(g);
                    g.setColor(GameState.textColor);
                    mc.lineY = 0;
                    mc.lineIndex = mc.topLine;
                    while(mc.lineIndex < mc.topLine + GameState.screenHeight / GameState.helpLineHeight) 
                    {
                        if(mc.lineIndex < mc.lineCount)
                        {
                            g.drawString(mc.helpLines[mc.lineIndex], 2, 2 + mc.lineY, Graphics.TOP | Graphics.LEFT);
                            mc.lineY += GameState.helpLineHeight;
                        }
                        mc.lineIndex++;
                    }
                } else
                if(mc.state == 5)
                {
                    // Five score rows: a label at the left, the value right-aligned at x 70 and
                    // the name 30 px in from the right edge.
                    Background.clear(g);
                    g.setColor(GameState.textColor);
                    mc.lineIndex = 0;
                    while(mc.lineIndex < 5) 
                    {
                        g.drawString(mc.scoreLabels[mc.lineIndex], 2, 2 + mc.lineIndex * GameState.menuLineHeight, Graphics.TOP | Graphics.LEFT);
                        g.drawString(mc.scoreValues[mc.lineIndex], 70, 2 + mc.lineIndex * GameState.menuLineHeight, Graphics.TOP | Graphics.RIGHT);
                        g.drawString(mc.entry.names[mc.lineIndex], GameState.screenWidth - 30, 2 + mc.lineIndex * GameState.menuLineHeight, Graphics.TOP | Graphics.LEFT);
                        mc.lineIndex++;
                    }
                } else
                if(mc.state == 6)
                {
                    Background.clear(g);
                    g.setColor(GameState.textColor);
                    g.drawString(mc.namePrompt, GameState.screenWidth / 2, GameState.screenHeight - 32, Graphics.HCENTER | Graphics.TOP);
                    g.drawString(mc.nameBuffer.toString(), GameState.screenWidth / 2, GameState.screenHeight - 16, Graphics.HCENTER | Graphics.TOP);
                    g.setColor(GameState.highlightColor);
                    g.drawString("<<", GameState.screenWidth / 2 - 25, GameState.screenHeight - 16, Graphics.HCENTER | Graphics.TOP);
                    g.drawString(">>", GameState.screenWidth / 2 + 25, GameState.screenHeight - 16, Graphics.HCENTER | Graphics.TOP);
                    GameState.fade.draw(g, mc.stateTimer, 0);
                } else
                if(mc.state == 99 && GameState.fade.update(g, mc.stateTimer, 0))
                {
                    // Start a new game from the first mission
                    GameState.loading = true;
                    GameState.loadProgress = 0;
                    GameState.titleScreen.loadStep = 0;
                    mc.state = 1;
                    mc.stateTimer = -1;
                    GameState.kills = 0;
                    // livesOption 0, 1 and 2 give 3, 5 and 1 lives. Any other value leaves lives
                    // unchanged.
                    if(GameState.livesOption == 0)
                        GameState.lives = 3;
                    if(GameState.livesOption == 1)
                        GameState.lives = 5;
                    if(GameState.livesOption == 2)
                        GameState.lives = 1;
                    GameState.stageCounter = 0;
                    GameState.stageTimer = 0;
                    GameState.stageEnded = false;
                    GameState.rocketsFlying = false;
                    GameState.missionComplete = false;
                    GameState.gameRunning = true;
                    // Removing start leaves both slots empty, so exit lands on the left soft key
                    // and pause on the right.
                    GameState.canvas.removeCommand(GameState.canvas.startButton);
                    GameState.canvas.addCommand(GameState.canvas.exitButton);
                    GameState.canvas.addCommand(GameState.canvas.pauseButton);
                    GameState.missionFrame = 0;
                    mc.logoImage = null;
                    System.gc();
                }
                // stateTimer advances once per painted menu frame and times the fades.
                mc.stateTimer++;
            }
        }
        // This frame is finished, so run() may do its next update.
        needsRepaint = true;
    }

    /**
     * The game loop. Each pass either quits, runs one stage-load step, sleeps while paused, or,
     * when paint has finished the last frame, updates the current mode and repaints. If none of
     * these applies, it loops straight back. Frame pacing is done in paint, not here.
     */
    public final void run()
    {
        do
        {
            if(!quitRequested)
            {
                // Stage loading is spread over steps counted in loadStep, one per repaint, so the
                // progress bar updates between the slow loads.
                if(GameState.loading)
                {
                    // The load steps add 5, 40, 10, 15, 25 and 5 to the progress, in that order.
                    // After step 6 each pass adds 0 while it waits for fire.
                    int progress = GameState.loadProgress;
                    TitleScreen screen = hud;
                    byte stage = GameState.currentStage;
                    int delta = 0;
                    screen.loadStep++;
                    if(screen.loadStep == 1)
                    {
                        // Every actor is deactivated and its script reset, except the player cell
                        // at layer 0 slot 0, which carries over between stages.
                        Battlefield battlefield = GameState.playField;
                        for(int col = 0; col < 6; col++)
                        {
                            for(int row = 0; row < GameState.slotCount; row++)
                                if(col != 0 || row > 0)
                                {
                                    battlefield.actors[col][row].alive = 0;
                                    battlefield.actors[col][row].script.reset();
                                }

                        }

                        delta = 5;
                    } else
                    if(screen.loadStep == 2)
                    {
                        // A type needs its sheet this stage only when all the bits of masks[stage]
                        // are set in the type's bits: lowBits for stages up to 7, highBits above.
                        // For example, mask 0b0100 and lowBits 0b0110 give 0b0100, which equals
                        // the mask, so the sheet is marked present.
                        SpriteSet spriteset = GameState.playField.sheets;
                        spriteset.mask = spriteset.masks[stage];
                        spriteset.row = 0;
                        while(spriteset.row < GameState.sheetCount) 
                        {
                            spriteset.present[spriteset.row] = false;
                            spriteset.row++;
                        }
                        spriteset.row = 0;
                        while(spriteset.row < GameState.typeCount) 
                        {
                            if(GameState.playField.types[spriteset.row] != null)
                            {
                                if(stage > 7)
                                    spriteset.bits = GameState.playField.types[spriteset.row].highBits & spriteset.mask;
                                else
                                    spriteset.bits = GameState.playField.types[spriteset.row].lowBits & spriteset.mask;
                                if(spriteset.bits == spriteset.mask)
                                    spriteset.present[GameState.playField.types[spriteset.row].sheet] = true;
                            }
                            spriteset.row++;
                        }
                        spriteset.row = 0;
                        // Sheets already loaded and still needed are kept. Needed sheets not yet
                        // loaded get their 16 frames from /chars/img<sheet>a<frame>.png; for
                        // example, sheet 3, frame 12 reads /chars/img3a12.png. Loaded sheets that
                        // are no longer needed drop their images so memory can be reclaimed.
                        while(spriteset.row < GameState.sheetCount) 
                        {
                            if(spriteset.present[spriteset.row])
                            {
                                if(!spriteset.loaded[spriteset.row])
                                {
                                    spriteset.col = 0;
                                    while(spriteset.col < 16) 
                                    {
                                        spriteset.frames[spriteset.row][spriteset.col].load((new StringBuffer("/chars/img")).append(spriteset.row).append("a").append(spriteset.col).append(".png").toString());
                                        spriteset.col++;
                                    }
                                    spriteset.loaded[spriteset.row] = true;
                                }
                            } else
                            if(spriteset.loaded[spriteset.row])
                            {
                                spriteset.col = 0;
                                while(spriteset.col < 16) 
                                {
                                    spriteset.frames[spriteset.row][spriteset.col].image = null;
                                    spriteset.col++;
                                }
                                spriteset.loaded[spriteset.row] = false;
                                System.gc();
                            }
                            spriteset.row++;
                        }
                        System.gc();
                        delta = 40;
                    } else
                    if(screen.loadStep == 3)
                    {
                        Loader loader = GameState.loader;
                        // For example, stage 2 loads /scripts/level2.ame here, level2.map in the
                        // next step and adder2.ame in the one after.
                        String s = (new StringBuffer("level")).append(stage).append(".ame").toString();
                        loader.script.load((new StringBuffer("/scripts/")).append(s).toString());
                        delta = 10;
                    } else
                    if(screen.loadStep == 4)
                    {
                        GameState.board.load((new StringBuffer("level")).append(stage).append(".map").toString());
                        delta = 15;
                    } else
                    if(screen.loadStep == 5)
                    {
                        GameState.spawner.load((new StringBuffer("adder")).append(stage).append(".ame").toString());
                        delta = 25;
                    } else
                    if(screen.loadStep > 5)
                    {
                        // Loading is finished, so the briefing shows the fire prompt until fire is
                        // pressed. That press is used up and play begins: the level script runs
                        // once, the camera resumes, and mode 1 starts with missionFrame 0, fire
                        // interval 4 and the rockets disarmed.
                        GameState.loaded = true;
                        if(GameState.keyFireHeld)
                        {
                            GameState.keyFireHeld = false;
                            GameState.loaded = false;
                            System.gc();
                            GameState.loader.script.run(GameState.board.frame, GameState.board.camera);
                            GameState.board.camera.resume();
                            GameState.loading = false;
                            GameState.screenMode = 1;
                            GameState.missionFrame = 0;
                            GameState.input.setEnabled(false);
                            GameState.fireInterval = 4;
                            screen.row = 0;
                            screen.rocketsArmed = false;
                            GameState.rocketsFlying = false;
                        }
                        // Only the first waiting pass adds 5, so the total stays at 100 however
                        // long the player waits.
                        if(screen.loadStep == 6)
                            delta = 5;
                    }
                    // serviceRepaints does not return until the paint has run, so each step's
                    // progress is on screen before the next slow load starts.
                    GameState.loadProgress = progress + delta;
                    repaint();
                    serviceRepaints();
                    continue;
                }
                // Paused: idle without touching game state until resumeGame or showNotify clears
                // the flag.
                if(paused)
                {
                    try
                    {
                        Thread.sleep(100L);
                    }
                    catch(Exception e)
                    {
                        continue;
                    }
                } else
                if(needsRepaint)
                {
                    if(GameState.screenMode == 1)
                    {
                        // While flyIn is set, a scripted move runs for 60 steps. In the first
                        // 20 steps the player cell moves with a speed that drops by 6 each step:
                        // up for steeringMode 0, right for 1. After that, control is handed back
                        // with steerEnabled and fireEnabled.
                        if(GameState.flyIn != 0)
                        {
                            if(GameState.steeringMode == 0)
                                if(steering.step < 60)
                                {
                                    // Over the 20 moving steps the speed falls by 6 each step.
                                    // With a starting speed S the player moves 20S − 6 × 190 = 20S
                                    // − 1140 in total.
                                    if(steering.step < 20)
                                    {
                                        GameState.playField.actors[0][0].pos[1] -= steering.speed;
                                        steering.speed -= 6;
                                    } else
                                    {
                                        GameState.steerEnabled = 1;
                                        GameState.fireEnabled = 1;
                                    }
                                    steering.step++;
                                } else
                                {
                                    GameState.flyIn = 0;
                                    GameState.playerHittable = 1;
                                }
                            else
                            if(GameState.steeringMode == 1)
                                if(steering.step < 60)
                                {
                                    if(steering.step < 20)
                                    {
                                        GameState.playField.actors[0][0].pos[0] += steering.speed;
                                        steering.speed -= 6;
                                    } else
                                    {
                                        GameState.steerEnabled = 1;
                                        GameState.fireEnabled = 1;
                                    }
                                    steering.step++;
                                } else
                                {
                                    GameState.flyIn = 0;
                                    GameState.playerHittable = 1;
                                }
                        }
                        GameState.steerOffset[0] = 0;
                        GameState.steerOffset[1] = 0;
                        // Steering applies only once control is enabled and the game is not over.
                        // steerOffset is zeroed every frame, so it is nonzero only while a key is
                        // held.
                        if(GameState.steerEnabled != 0 && !GameState.gameOver)
                        {
                            steering.dirX = 0;
                            steering.dirY = 0;
                            // Up beats down, and left beats right, when both keys of a pair are
                            // held. The offset is plus or minus steerSpeed on each axis.
                            if(GameState.keyUpHeld)
                            {
                                steering.dirY = 1;
                                GameState.steerOffset[1] = -GameState.steerSpeed;
                            } else
                            if(GameState.keyDownHeld)
                            {
                                steering.dirY = 2;
                                GameState.steerOffset[1] = GameState.steerSpeed;
                            }
                            if(GameState.keyLeftHeld)
                            {
                                steering.dirX = 1;
                                GameState.steerOffset[0] = -GameState.steerSpeed;
                            } else
                            if(GameState.keyRightHeld)
                            {
                                steering.dirX = 2;
                                GameState.steerOffset[0] = GameState.steerSpeed;
                            }
                            // Keeps the player cell within ±maxX and ±maxY. steerOffset is not
                            // added to pos in this method, so the clamp acts on the position as it
                            // stands now.
                            if(GameState.playField.actors[0][0].pos[0] < -steering.maxX)
                                GameState.playField.actors[0][0].pos[0] = -steering.maxX;
                            if(GameState.playField.actors[0][0].pos[0] > steering.maxX)
                                GameState.playField.actors[0][0].pos[0] = steering.maxX;
                            if(GameState.playField.actors[0][0].pos[1] < -steering.maxY)
                                GameState.playField.actors[0][0].pos[1] = -steering.maxY;
                            if(GameState.playField.actors[0][0].pos[1] > steering.maxY)
                                GameState.playField.actors[0][0].pos[1] = steering.maxY;
                            steering.atCap = false;
                            // steeringMode 0 allows four directions, with vertical taking priority
                            // over horizontal. A move starts only from rest, and it returns to
                            // rest when no key is held.
                            if(GameState.steeringMode == 0)
                            {
                                // dirX is tested first, so when a horizontal and a vertical key
                                // are both held the horizontal animation is chosen.
                                if(steering.dirX == 1)
                                {
                                    if(GameState.playField.actors[0][0].animIndex == 0)
                                        GameState.playField.actors[0][0].setAnimation(GameState.animLeft);
                                } else
                                if(steering.dirX == 2)
                                {
                                    if(GameState.playField.actors[0][0].animIndex == 0)
                                        GameState.playField.actors[0][0].setAnimation(GameState.animRight);
                                } else
                                if(steering.dirY == 1)
                                {
                                    if(GameState.playField.actors[0][0].animIndex == 0)
                                        GameState.playField.actors[0][0].setAnimation(GameState.animUp);
                                } else
                                if(steering.dirY == 2 && GameState.playField.actors[0][0].animIndex == 0)
                                    GameState.playField.actors[0][0].setAnimation(GameState.animDown);
                                if(steering.dirX == 0 && steering.dirY == 0 && GameState.playField.actors[0][0].animIndex != 0)
                                    GameState.playField.actors[0][0].setAnimation((byte)0);
                            } else
                            if(GameState.steeringMode == 1)
                            {
                                if(steering.dirY == 1)
                                {
                                    if(GameState.playField.actors[0][0].animIndex == 0)
                                        GameState.playField.actors[0][0].setAnimation(GameState.animUp);
                                    if(GameState.playField.actors[0][0].animIndex == GameState.animDown)
                                        steering.atCap = true;
                                } else
                                if(steering.dirY == 2)
                                {
                                    if(GameState.playField.actors[0][0].animIndex == 0)
                                        GameState.playField.actors[0][0].setAnimation(GameState.animDown);
                                    if(GameState.playField.actors[0][0].animIndex == GameState.animUp)
                                        steering.atCap = true;
                                }
                                if((steering.dirY == 0 || steering.atCap) && GameState.playField.actors[0][0].animIndex != 0)
                                {
                                    steering.blocked = GameState.playField.actors[0][0].atAnimEnd();
                                    if(steering.blocked)
                                        GameState.playField.actors[0][0].setAnimation((byte)0);
                                }
                            }
                        }
                        // blinkTick cycles 0 to 3. paint() uses it to blink the player cell.
                        if(++GameState.blinkTick >= 4)
                            GameState.blinkTick = 0;
                        // fireTimer counts every play frame. The condition below does not read
                        // keyFireHeld, so in fireMode 0 a shot is spawned every fireInterval
                        // frames whether fire is held or not. For example, interval 4 gives one
                        // shot every fourth frame.
                        steering.fireTimer++;
                        // With fireMode 0, held-fire spawning happens every fireInterval frames once
                        // control is enabled.
                        if(steering.fireTimer >= GameState.fireInterval && GameState.fireEnabled == 1)
                        {
                            if(GameState.fireMode == 0)
                                GameState.playField.spawn(1, 2, 0, 0, 64, 120);
                            steering.fireTimer = 0;
                        }
                        // Advances the world one frame: the level script, the camera and then all
                        // actors.
                        loader.script.run(background.frame, background.camera);
                        background.camera.resume();
                        battlefield.advance();
                        // missionFrame advances the spawner's timeline by one per frame once a game
                        // is running.
                        if(GameState.gameRunning)
                        {
                            spawner.update(GameState.missionFrame);
                            GameState.missionFrame++;
                        }
                    } else
                    if(GameState.screenMode == 0)
                    {
                        // Menu input. Each key flag is cleared once it is used, so a held key
                        // makes only one move until it is pressed again. The main menu has five
                        // items, 0 to 4, and moving left or right wraps around.
                        MenuController mc;
                        if((mc = menu).state == 1)
                        {
                            if(GameState.keyLeftHeld)
                            {
                                mc.selected--;
                                if(mc.selected < 0)
                                    mc.selected = 4;
                                GameState.keyLeftHeld = false;
                            } else
                            if(GameState.keyRightHeld)
                            {
                                mc.selected++;
                                if(mc.selected > 4)
                                    mc.selected = 0;
                                GameState.keyRightHeld = false;
                            } else
                            if(GameState.keyFireHeld)
                            {
                                GameState.keyFireHeld = false;
                                // Item 0 resumes a game left through exit, going straight to play
                                // with the exit and pause commands bound. Otherwise it starts the
                                // state 99 fade that leads to a new game.
                                if(mc.selected == 0)
                                {
                                    if(mc.continueEnabled)
                                    {
                                        mc.logoImage = null;
                                        System.gc();
                                        mc.continueEnabled = false;
                                        GameState.canvas.removeCommand(GameState.canvas.startButton);
                                        GameState.canvas.addCommand(GameState.canvas.exitButton);
                                        GameState.canvas.addCommand(GameState.canvas.pauseButton);
                                        GameState.screenMode = 1;
                                    } else
                                    {
                                        mc.state = 99;
                                        mc.stateTimer = 0;
                                    }
                                } else
                                if(mc.selected == 1)
                                {
                                    mc.state = 2;
                                    mc.row = 0;
                                    mc.stateTimer = 0;
                                    GameState.canvas.addCommand(GameState.canvas.backButton);
                                } else
                                if(mc.selected == 2)
                                {
                                    mc.state = 3;
                                    mc.row = 0;
                                    mc.stateTimer = 0;
                                    GameState.canvas.addCommand(GameState.canvas.backButton);
                                } else
                                if(mc.selected == 3)
                                {
                                    mc.state = 4;
                                    mc.stateTimer = 0;
                                    GameState.canvas.addCommand(GameState.canvas.backButton);
                                    mc.topLine = 0;
                                } else
                                if(mc.selected == 4)
                                {
                                    // Quit: the entry is submitted, then the loop is told to end.
                                    mc.entry.submit();
                                    GameState.canvas.quitRequested = true;
                                }
                            }
                        } else
                        if(mc.state == 2)
                        {
                            // Options: up and down move the row (0 to 3, with 3 meaning back).
                            // Fire or right raises the value, and left
                            // lowers it. Values wrap at 3 options for rows 0 and 1 and at 2 for
                            // row 2. On the back row, only fire leaves.
                            if(GameState.keyUpHeld)
                            {
                                mc.row--;
                                if(mc.row < 0)
                                    mc.row = 3;
                                GameState.keyUpHeld = false;
                            } else
                            if(GameState.keyDownHeld)
                            {
                                mc.row++;
                                if(mc.row > 3)
                                    mc.row = 0;
                                GameState.keyDownHeld = false;
                            } else
                            if(GameState.keyFireHeld || GameState.keyRightHeld)
                            {
                                GameState.keyRightHeld = false;
                                // Right arrives here as well, but only fire leaves from row 3.
                                // Right on row 3 just clears the flag.
                                if(mc.row == 3 && GameState.keyFireHeld)
                                {
                                    mc.state = 1;
                                    GameState.canvas.removeCommand(GameState.canvas.backButton);
                                } else
                                if(mc.row == 0)
                                {
                                    GameState.difficulty++;
                                    // difficulty and livesOption wrap over 0 to 2 and fireMode
                                    // over 0 to 1, matching the label arrays that paint indexes.
                                    if(GameState.difficulty == 3)
                                        GameState.difficulty = 0;
                                } else
                                if(mc.row == 1)
                                {
                                    GameState.livesOption++;
                                    if(GameState.livesOption == 3)
                                        GameState.livesOption = 0;
                                } else
                                if(mc.row == 2)
                                {
                                    GameState.fireMode++;
                                    if(GameState.fireMode == 2)
                                        GameState.fireMode = 0;
                                }
                                GameState.keyFireHeld = false;
                            } else
                            if(GameState.keyLeftHeld)
                            {
                                GameState.keyLeftHeld = false;
                                if(mc.row == 0)
                                {
                                    GameState.difficulty--;
                                    if(GameState.difficulty == -1)
                                        GameState.difficulty = 2;
                                } else
                                if(mc.row == 1)
                                {
                                    GameState.livesOption--;
                                    if(GameState.livesOption == -1)
                                        GameState.livesOption = 2;
                                } else
                                if(mc.row == 2)
                                {
                                    GameState.fireMode--;
                                    if(GameState.fireMode == -1)
                                        GameState.fireMode = 1;
                                }
                            }
                        } else
                        if(mc.state == 3)
                        {
                            if(GameState.keyUpHeld)
                            {
                                mc.row--;
                                if(mc.row < 0)
                                    mc.row = 2;
                                GameState.keyUpHeld = false;
                            } else
                            if(GameState.keyDownHeld)
                            {
                                mc.row++;
                                if(mc.row > 2)
                                    mc.row = 0;
                                GameState.keyDownHeld = false;
                            } else
                            if(GameState.keyFireHeld)
                            {
                                GameState.keyFireHeld = false;
                                if(mc.row == 2)
                                {
                                    mc.state = 1;
                                    GameState.canvas.removeCommand(GameState.canvas.backButton);
                                } else
                                if(mc.row == 0)
                                {
                                    mc.state = 5;
                                    mc.entry.show(mc.scoreValues);
                                } else
                                if(mc.row == 1)
                                {
                                    mc.entry.reset();
                                    mc.state = 5;
                                    mc.entry.show(mc.scoreValues);
                                }
                            }
                        } else
                        if(mc.state == 4)
                        {
                            // maxTop is recomputed only when the help text fills the screen;
                            // otherwise it keeps its previous value. For example, 40 lines with 16
                            // visible give 24. Fire is checked apart from the arrows, so a scroll
                            // and leaving can happen in the same frame.
                            if(mc.lineCount >= GameState.screenHeight / GameState.helpLineHeight)
                                mc.maxTop = mc.lineCount - GameState.screenHeight / GameState.helpLineHeight;
                            if(GameState.keyUpHeld)
                            {
                                mc.topLine--;
                                if(mc.topLine < 0)
                                    mc.topLine = 0;
                                GameState.keyUpHeld = false;
                            } else
                            if(GameState.keyDownHeld)
                            {
                                mc.topLine++;
                                if(mc.topLine > mc.maxTop)
                                    mc.topLine = mc.maxTop;
                                GameState.keyDownHeld = false;
                            }
                            if(GameState.keyFireHeld)
                            {
                                GameState.keyFireHeld = false;
                                mc.state = 1;
                                GameState.canvas.removeCommand(GameState.canvas.backButton);
                            }
                        } else
                        if(mc.state == 5)
                        {
                            // Fire closes the score table and returns to the scores menu.
                            if(GameState.keyFireHeld)
                            {
                                GameState.keyFireHeld = false;
                                mc.state = 3;
                            }
                        } else
                        if(mc.state == 6)
                        {
                            // The left and right pulses, at most once every third frame while
                            // held, step charIndex through 38 characters, 0 to 37, wrapping at
                            // both ends.
                            if(GameState.keyLeftPulse)
                            {
                                mc.charIndex--;
                                if(mc.charIndex < 0)
                                    mc.charIndex = 37;
                            } else
                            if(GameState.keyRightPulse)
                            {
                                mc.charIndex++;
                                if(mc.charIndex > 37)
                                    mc.charIndex = 0;
                            }
                            // Fire moves to the next of three positions, keeping the current
                            // character for the next one. The third press stores the name and
                            // returns to the main menu. On frames without fire, the chosen
                            // character is written at charPos, so nameBuffer must be at least
                            // three characters long.
                            if(GameState.keyFireHeld)
                            {
                                GameState.keyFireHeld = false;
                                mc.charPos++;
                                if(mc.charPos == 3)
                                {
                                    mc.entry.setName(mc.nameBuffer.toString());
                                    mc.state = 1;
                                    mc.stateTimer = 0;
                                    mc.selected = 0;
                                }
                            } else
                            {
                                mc.nameBuffer.setCharAt(mc.charPos, mc.chars[mc.charIndex]);
                            }
                        }
                    }
                    // Cleared before the repaint, so the loop waits until that paint sets it
                    // again.
                    needsRepaint = false;
                    repaint();
                    serviceRepaints();
                }
                continue;
            }
            // Reached only when quitRequested is set.
            break;
        } while(true);
        try
        {
            // Shutdown: leave the display, drop the large game objects, then hand the exit to
            // WRAPPER. Any exception on the way is swallowed.
            display.setCurrent(null);
            battlefield = null;
            background = null;
            System.gc();
            WRAPPER.exit(midlet);
        }
        catch(Exception e) { }
    }

    /**
     * Besides clearing paused, this sets needsRepaint, because paused paints return before setting
     * it and run() would otherwise never update again.
     */
    public final void resumeGame()
    {
        needsRepaint = true;
        paused = false;
    }

    /**
     * Before the first frame is painted, visibility changes are ignored. After it, being hidden
     * pauses both the canvas and the midlet.
     */
    public final void hideNotify()
    {
        if(firstFrame)
        {
            return;
        } else
        {
            midlet.paused = true;
            paused = true;
            return;
        }
    }

    /**
     * Being shown again resumes the game even if the player had paused with the soft key before it
     * was hidden. The soft keys keep whatever binding they had.
     */
    public final void showNotify()
    {
        if(firstFrame)
        {
            return;
        } else
        {
            midlet.paused = false;
            resumeGame();
            return;
        }
    }

    /**
     * Turns a soft-key command into game input. Start and back pretend fire was pressed, so the
     * menu code in run() handles them as it handles fire. Null or unknown buttons match no branch
     * and do nothing.
     */
    private void dispatchCommand(MenuButton button)
    {
        if(button == startButton)
        {
            GameState.keyFireHeld = true;
            return;
        }
        if(button == backButton)
        {
            System.out.println("Back");
            // Back first moves to the row that fire treats as back: row 3 in options and row 2 in
            // the scores menu. In help and the score table, fire alone leaves.
            if(GameState.menuController.state != 4 && GameState.menuController.state != 5)
            {
                if(GameState.menuController.state == 2)
                    GameState.menuController.row = 3;
                else
                if(GameState.menuController.state == 3)
                    GameState.menuController.row = 2;
            }
            GameState.keyFireHeld = true;
            return;
        }
        // Pause swaps its right soft key for resume in the same slot, as removeCommand traces, and
        // stops updates.
        if(button == pauseButton)
        {
            removeCommand(pauseButton);
            addCommand(resumeButton);
            try
            {
                paused = true;
            }
            catch(Exception e) { }
            return;
        }
        // Resume swaps the buttons back and restarts updates.
        if(button == resumeButton)
        {
            removeCommand(resumeButton);
            addCommand(pauseButton);
            try
            {
                resumeGame();
            }
            catch(Exception e) { }
            return;
        }
        // Leaves play for the main menu with every play command removed, so start returns to the
        // left soft key. continueEnabled makes item 0 resume this game. A paused game is resumed
        // so the menu loop runs.
        if(button == exitButton)
        {
            removeCommand(exitButton);
            removeCommand(pauseButton);
            removeCommand(resumeButton);
            addCommand(startButton);
            GameState.menuController.row = 0;
            GameState.menuController.selected = 0;
            GameState.menuController.state = 1;
            GameState.menuController.continueEnabled = true;
            GameState.screenMode = 0;
            if(paused)
                try
                {
                    resumeGame();
                }
                catch(Exception e) { }
        }
    }
}
