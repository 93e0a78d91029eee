/*
 * Runs the game's screen flow as a state machine on one full-screen canvas. The static byte state
 * picks what paint draws each frame and how keyPressed reacts, and setState switches it, saving
 * previousState and zeroing the shared counter. counter means something different in each state: a
 * frame count on logo and loading screens, a cursor on menus, a page on text screens, or a choice
 * on prompts. Most drawing is queued through Canvas2 and flushed by handleBatchDraw at the end of
 * paint, while dialogs draw some parts straight onto the Graphics. Purchases send through
 * MessageSender on a new thread that state 19 polls, and progress persists through saveRecord and
 * loadRecord.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Nearly all fields are static, so the session, the state, counter and the flags are shared
 * through the class. This lets static helpers such as setState, drawTutorial and checkTutorialStep
 * use them without a canvas instance.
 */
public final class GameCanvas extends Canvas {

    /**
     * Set to 176 in the constructor rather than read from the canvas. Layouts such as the option
     * labels at x 3 and 3 + 142 = 145 depend on this width.
     */
    public static int screenWidth;
    /**
     * Set to 220 in the constructor. Vertical centring in the dialogs and the story arrows at 220
     * - 22 = 198 depend on it.
     */
    public static int screenHeight;
    /**
     * Becomes the drawing font in the constructor, so charWidth and fontHeight are measured on it.
     */
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    }

    /**
     * Screen codes used in this class: -3 to 0 logos, 2 main menu, 3 in-game menu, 4 sound, 5
     * help, 6 about, 7 play, 9 pause, 10 level select, 11 loading, 12 a redirect to 16, 13 exit
     * confirm, 14 service form, and 15 to 23 the offers and send results.
     */
    public static byte state;
    /**
     * Written by every setState call, including a call that goes back to previousState, so going
     * back twice in a row does not walk further back. The sound, help, about, exit and
     * return-to-menu screens use it as their way back.
     */
    public static byte previousState;
    /**
     * Reset to 0 by setState. Each state then uses it as its own frame count, cursor, page or
     * choice, so code that seeds counter must do so after calling setState, not before.
     */
    public static int counter = 0;
    /**
     * The single GameSession created in the constructor. paint, the key handlers and the tutorial
     * checks all read and change it.
     */
    public static GameSession world;
    /**
     * Width of one wide glyph, measured in the constructor. drawSoundMenu offsets its marker by
     * three of these.
     */
    public static int charWidth;
    /**
     * Height of the drawing font. The dialogs space their lines fontHeight + 1 apart.
     */
    public static int fontHeight;
    public static Font font;
    /**
     * Holds the MessageSender from the last purchase. Each send runs it on a new Thread.
     */
    public MessageSender sender;
    public static Font defaultFont;
    /**
     * Obtained and set up each time state 14 is entered. paint and keyPressed then delegate to it
     * while state is 14.
     */
    public static SendMessageForm serviceScreen;
    /**
     * Passed to SendMessageForm.getInstance when state 14 is entered.
     */
    public static GameMIDlet midlet;
    /**
     * Destination of every purchase and upload message; it is also passed to the service form.
     */
    public static String serviceNumber = "10660000000";
    /**
     * Passed to the service form's setup in state 14.
     */
    public static String gameName = "\u6574\u86ca\u4e13\u5bb6";
    /**
     * Index 0 starts the skip-level, add-time and unlock messages; index 1 starts the score upload
     * message.
     */
    private static final String[] productCodes = new String[] { "PRODUCT_CODE_1", "PRODUCT_CODE_2" };
    /**
     * Zeroed in the constructor and passed to the service form's setup.
     */
    public static int serviceFlag;
    /**
     * Set true by state 19 when an add-time purchase (purchase 1) succeeds; nothing in this class
     * clears it.
     */
    public static boolean timeAdded = false;
    /**
     * Frames counted in state 19 once the send has a result. The outcome is applied when the
     * post-increment sees 30, which is the 31st such frame, and the count is then reset to 0.
     */
    public int waitFrames = 0;
    /**
     * The purchase that state 19 is waiting on: 1 add time, 2 unlock the selected level, 3 upload
     * score, 4 skip the current level.
     */
    public byte purchase = 0;
    /**
     * One flag per level-select slot, indexed by selectedLevel. saveRecord writes every entry and
     * loadRecord fills the existing array, so the array must be allocated first.
     */
    public static boolean[] unlocked;
    /**
     * Where the send-failed screen goes on confirm: 1 loading, 2 play, 3 level select. Any other
     * value, such as the initial 0, keeps it on the failure screen.
     */
    private byte returnTo;
    /**
     * Background of the sound, help, about, exit and return-to-menu screens.
     */
    public int bgColor = 0x322222;
    /**
     * Text colour of most screens and of the sound menu marker.
     */
    public int textColor = 0xf8dc08;
    /**
     * Image id returned by loadLogo for the current logo state, drawn on every logo frame.
     */
    public byte logoImage = 0;
    /**
     * Passed to the player's entrance animation and used by paint as the loading threshold. State
     * 11 moves to 7 once counter reaches loadFrames + 1, which is 31 with the default.
     */
    public byte loadFrames = 30;
    /**
     * Written by drawPagedStrings on every paged frame. Key handlers clamp counter with the value
     * from the last frame drawn, so it follows the text that was shown, not any text about to be
     * shown.
     */
    public static int pageCount;
    /**
     * Rows of image 39 that label the menu entries, rebuilt by drawMainMenu each frame. Its length
     * also sets where the menu cursor wraps: 7 in the main menu and 5 in the in-game menu.
     */
    public byte[] menuItems = new byte[7];
    /**
     * In level select, true shows the story pages of selectedLevel instead of the slot grid.
     * setState(10) clears it.
     */
    public static boolean showingStory;
    /**
     * Slot 0 to 6 picked in level select. It indexes unlocked and the three story strings per slot
     * in drawStory.
     */
    public byte selectedLevel;
    /**
     * Name of the record store that holds saved progress.
     */
    public static String recordName = "gameHell20";
    /**
     * Highest saved level. The level-select keys move the cursor at most to slot maxLevel + 1, and
     * drawLevelSlot draws later slots from the second row.
     */
    public static byte maxLevel;
    /**
     * Set by showNotify so that the first game frame after resuming switches straight back to
     * pause; the pause screen clears it.
     */
    public boolean resumePaused = false;
    /**
     * True while a tutorial text box waits for the player. It stops checkTutorialStep and routes
     * game keys to handleTutorialKey.
     */
    public static boolean tutorialWaiting;
    /**
     * Index 0 to 6 of the current tutorial text and condition. Reaching 7 after the level is
     * finished ends the tutorial.
     */
    public static byte tutorialStep;
    /**
     * Set during loading and when the tutorial slot is picked. Tutorial checks and keys act only
     * when it is true and Progress.level is 6.
     */
    public static boolean tutorialActive;

    /**
     * Sets up the fonts and the session, then enters logo state -1. States -3 and -2 are never
     * entered from here, so the logo chain runs -1, then 0, then the main menu.
     */
    public GameCanvas() {
        this.setFullScreenMode(true);
        screenWidth = 176;
        screenHeight = 220;
        serviceFlag = 0;
        defaultFont = Font.getDefaultFont();
        font = smallFont;
        charWidth = font.stringWidth("\u5bbd");
        fontHeight = font.getHeight();
        // Created before setState runs, because its cases use world.
        world = new GameSession();
        new SoundManager();
        setState((byte) -1);
    }

    // Switches the screen state and prepares resources for the new one.
    public static final void setState(byte newState) {
        // Zeroed before the switch, so the cases that seed counter (sound and level select)
        // overwrite it and every other state starts at 0.
        counter = 0;
        // Saved even when newState equals the current state.
        previousState = state;
        state = newState;
        switch (newState) {
        case 2: // menu
            SoundManager.stop();
            Canvas2.reset();
            // world.counter is also zeroed on every return to the main menu.
            world.counter = 0;
            return;
        case 4: // sound set
            // The cursor starts on the current setting: muted 0 puts it on the first entry (sound
            // on), and muted 1 puts it on the second.
            counter = SoundManager.muted;
            return;
        case 10: // level select
            SoundManager.stop();
            Canvas2.reset();
            // Tutorial flags and the story view are cleared so that level select always opens on
            // the slot grid.
            tutorialWaiting = false;
            tutorialActive = false;
            showingStory = false;
            tutorialStep = 0;
            // This is the inverse of the slot mapping used on selection. Progress.level 6 (the
            // tutorial) puts the cursor on slot 0, and Progress.level 0 puts it on slot 1.
            counter = (Progress.level + 1) % 7;
            return;
        case 11: // level loading
            Canvas2.reset();
            if (previousState == 10) {
                // Track per level: levels 0 and 1 use track 0, 2 and 3 use 1, 4 and 5 use 2, and
                // the tutorial (6) uses 0. Music is started only when loading from level select.
                // Loading from any other state calls no SoundManager method.
                SoundManager.play(Progress.level == 6 ? 0 : Progress.level / 2);
                return;
            }
            break;
        case 14:
            // The form is fetched and configured on every entry, so each visit to state 14 sets it
            // up again with the current screen size, codes and service number.
            serviceScreen = SendMessageForm.getInstance(midlet);
            serviceScreen.setup(screenWidth, screenHeight, GameMIDlet.codePrefix, GameMIDlet.codeSuffix,
                    serviceNumber, gameName, serviceFlag);
            serviceScreen.configure(defaultFont, 0xffffff, true);
            break;
        default:
            break;
        }
    }

    /**
     * Queues a filled rectangle over the whole 176 by 220 screen. It is drawn with the other
     * queued items in handleBatchDraw, not at once.
     */
    public final void fillScreen(int color) {
        Canvas2.addRect((byte) (1), 0, 0, screenWidth, screenHeight, true, 20, color, 0);
    }

    /**
     * Each logo state draws for 16 frames. At counter 0 its image is loaded, counter rises from 1
     * to 16 while drawing, and the frame that finds 16 moves on without drawing, giving -3, -2,
     * -1, 0 and then state 2.
     */
    public final void drawLogo() {
        // Runs once per logo state because setState zeroes counter.
        if (counter == 0) {
            logoImage = loadLogo(state);
        }
        if (counter >= 16) {
            switch (state) {
            case -3:
                setState((byte) -2);
                return;
            case -2:
                setState((byte) -1);
                return;
            case -1:
                setState((byte) 0);
                return;
            case 0:
                setState((byte) 2);
                break;
            default:
                break;
            }
            return;
        }
        counter++;
        fillScreen(0xffffff);
        Canvas2.addImage(logoImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER,
                (byte) 0, 100);
    }

    /**
     * Each step unloads the previous logo's image before loading its own, so only one logo image
     * is held. Any other value loads nothing and returns 0.
     */
    public final byte loadLogo(int logo) {
        int ret = 0;
        switch (logo) {
        case -3:
            ret = 0;
            Canvas2.loadImage(0);
            break;
        case -2:
            ret = 67;
            Canvas2.unloadImage(0);
            Canvas2.loadImage(67);
            break;
        case -1:
            ret = 12;
            Canvas2.unloadImage(67);
            Canvas2.loadImage(12);
            break;
        case 0:
            ret = 28;
            Canvas2.unloadImage(12);
            Canvas2.loadImage(28);
            break;
        default:
            break;
        }
        return (byte) ret;
    }

    // Draws the queued items ordered by depth and empties the queue.
    public final void handleBatchDraw(Graphics graphics) {
        // Sorting first lets callers queue items in any order during the frame.
        sortDrawQueue();
        for (int i = 0; i < Canvas2.spriteCount; i++) {
            Canvas2.drawSprite(graphics, Canvas2.drawOrder[i]);
        }
        // Zeroing the count empties the queue, so each paint draws only what that frame queued.
        Canvas2.spriteCount = 0;
    }

    // Insertion sort of the draw order by depth.
    private void sortDrawQueue() {
        // Stable insertion sort of Canvas2.drawOrder by depth. The strict < keeps items of equal
        // depth in the order they were queued, so among equals the later call draws on top. For
        // example, depths [100, 1, 100, 2] in queue order come out as [1, 2, 100, 100], with the
        // two 100s still in their original order.
        for (int i = 1; i < Canvas2.spriteCount; i++) {
            if (Canvas2.depth[Canvas2.drawOrder[i]] < Canvas2.depth[Canvas2.drawOrder[i - 1]]) {
                int item = Canvas2.drawOrder[i];
                int j = i - 1;
                do {
                    Canvas2.drawOrder[j + 1] = Canvas2.drawOrder[j];
                } while (--j >= 0 && Canvas2.depth[item] < Canvas2.depth[Canvas2.drawOrder[j]]);
                Canvas2.drawOrder[j + 1] = item;
            }
        }
    }

    /**
     * Each frame first applies timed transitions, then draws the current state, then flushes the
     * draw queue. A state set inside the switch is drawn from the next frame on, apart from what
     * that frame has already queued.
     */
    public final void paint(Graphics g) {
        // In play, world.advanceLevel runs at the start of every frame, before update and render.
        if (state == 7) {
            world.advanceLevel();
        } else if (state == 11 && counter >= loadFrames + 1) {
            setState((byte) 7);
        }
        switch (state) {
        case -3: // logo
            drawLogo();
            break;
        case -2:
            drawLogo();
            break;
        case -1:
            drawLogo();
            break;
        case 0:
            drawLogo();
            break;
        case 2: // menu
        // The in-game menu shares this drawing, and drawMainMenu picks its shorter label list from
        // state.
        case 3:
            fillScreen(0);
            drawMainMenu();
            break;
        case 4: // sound set
            fillScreen(bgColor);
            drawSoundMenu();
            break;
        case 5: // help
            fillScreen(bgColor);
            drawRulesPage();
            break;
        case 6: // about
            fillScreen(bgColor);
            drawAboutPage();
            break;
        case 7: // game
            fillScreen(0);
            // The world is updated before it is rendered, so this frame shows the moved state.
            world.update();
            world.render();
            // Tutorial conditions are checked only after render and only while no text box is
            // waiting.
            if (Progress.level == 6 && tutorialActive && !tutorialWaiting) {
                checkTutorialStep();
            }
            // The translation is applied before handleBatchDraw, so the items queued this frame
            // are drawn shifted by the camera.
            g.translate(-Progress.cameraX, -Progress.cameraY);
            // Assigned directly rather than through setState, so counter and previousState keep
            // the values they had while resuming.
            if (resumePaused) state = 9;
            break;
        case 9: // game pause
            // The pause screen queues only this label; no fill is queued in this state.
            Canvas2.addText((byte) 4, "\u6682 \u505c", screenWidth / 2, screenHeight / 2,
                    Graphics.HCENTER | Graphics.BOTTOM, 0xff0000, 100);
            resumePaused = false;
            break;
        case 10: // level select
            drawLevelSelect();
            break;
        case 11: // level loading
            fillScreen(0);
            drawStageIntro();
            break;
        case 12:
            // State 12 never draws; it turns into the upload offer on the frame it is seen.
            setState((byte) 16);
            break;
        case 13: // exit confirm
            drawExitConfirm(g);
            break;
        case 14:
            // When update returns false the main menu is entered, but the form still paints once
            // in this frame.
            if (!serviceScreen.update()) {
                setState((byte) 2);
            }
            serviceScreen.paint(g);
            break;
        case 15: // skip level offer
            drawSkipOffer(g);
            break;
        case 16: // upload score offer
            drawScoreUpload(g);
            break;
        case 17: // add time offer
            drawAddTimeOffer(g);
            break;
        case 18: // key hint
            drawKeyHint(g);
            break;
        case 19: // sending
            // The success and failure branches are exclusive. waitFrames counts only while one of
            // them holds, and because of the && it does not move while the send is still pending.
            if (MessageSender.succeeded()) {
                if (waitFrames++ == 30) {
                    if (purchase == 1) {
                        // An add-time purchase returns to play with timeAdded set.
                        timeAdded = true;
                        setState((byte) 7);
                        waitFrames = 0;
                    } else if (purchase == 2) {
                        waitFrames = 0;
                        setState((byte) 10);
                        // setState(10) clears showingStory and puts counter on the slot, so both
                        // are set after that call for the newly unlocked level's story to open at
                        // its first page. The unlock is then saved at once.
                        showingStory = true;
                        counter = 0;
                        unlocked[selectedLevel] = true;
                        saveRecord();
                    } else if (purchase == 3) {
                        // A score upload goes to the success screen, which then leads to level
                        // select.
                        setState((byte) 21);
                        waitFrames = 0;
                    } else if (purchase == 4) {
                        waitFrames = 0;
                        // finished is set before returning to state 7, so the game resumes as a
                        // finished level.
                        world.finished = true;
                        if (selectedLevel != 6) {
                            // The following slot is unlocked, except from slot 6, which has none
                            // after it. Unlike the unlock purchase, this change is not saved here.
                            unlocked[selectedLevel + 1] = true;
                        }
                        setState((byte) 7);
                    }
                }
            } else if (MessageSender.failed() && waitFrames++ == 30) {
                // After the same 30-frame wait, a failure moves to the send-failed screen, whose
                // keys follow returnTo.
                setState((byte) 20);
                waitFrames = 0;
            }
            // The sending text is drawn on every frame of state 19, including the frame on which
            // it leaves.
            drawSending(g);
            break;
        case 20: // send failed
            drawSendFailed(g);
            break;
        case 21: // send succeeded
            drawSendSucceeded(g);
            break;
        case 22: // unlock level offer
            drawUnlockOffer(g);
            break;
        case 23: // back to menu confirm
            drawReturnConfirm(g);
            break;
        default:
            break;
        }
        handleBatchDraw(g);
    }

    public final void drawSoundMenu() {
        Canvas2.addText((byte) 4, "\u58f0\u97f3\u8bbe\u7f6e", screenWidth >>> 1, screenHeight / 8,
                Graphics.HCENTER | Graphics.TOP, textColor, 1);
        Canvas2.addText((byte) 4, "\u58f0\u97f3\u5f00", screenWidth / 2, (screenHeight >>> 1) - 5,
                Graphics.HCENTER | Graphics.BOTTOM, textColor, 2);
        Canvas2.addText((byte) 4, "\u58f0\u97f3\u5173", screenWidth / 2, (screenHeight >>> 1) + 5,
                Graphics.HCENTER | Graphics.TOP, textColor, 3);
        // With screenHeight 220 and fontHeight 14, the marker top is 110 - 5 - 7 - 5 = 93. This
        // centres the 10-pixel marker on the first entry, which ends at y 105. Choice 1 gives 110
        // + 5 + 7 - 5 = 117, which centres it on the second entry starting at y 115.
        int selectIconY = (screenHeight >>> 1) - 5 - fontHeight / 2 - 5;
        if (counter == 1) {
            selectIconY = (screenHeight >>> 1) + 5 + fontHeight / 2 - 5;
        }
        // x is 88 - 3 * charWidth - 5, three glyph widths left of centre.
        Canvas2.drawShape((byte) 2, screenWidth / 2 - charWidth * 3 - 5, selectIconY, 10, 10, 0, 360, true,
                Graphics.TOP | Graphics.LEFT, textColor, 4);
    }

    /**
     * Spreads loading over frames so that the entrance animation keeps drawing. Each numbered step
     * runs once because counter rises by one per call, and at 25 the screen hands over to the key
     * hint.
     */
    public final void drawStageIntro() {
        world.player.drawEntrance(counter, loadFrames, screenWidth >>> 1, screenHeight >>> 1);
        // Incremented before the checks, so the first frame tests counter 1.
        counter++;
        if (counter == 5) {
            // Tutorial flags are reset for every level, but paint and keyPressed use them only
            // when Progress.level is 6.
            tutorialWaiting = false;
            tutorialActive = true;
            tutorialStep = 0;
            // The session is reset before the images and the map layer are loaded on later frames.
            world.reset();
        } else if (counter == 10) {
            Canvas2.loadImage(44);
            Canvas2.loadImage(43);
            Canvas2.loadImage(64);
        } else if (counter == 15) {
            // The layer is loaded into world.stage before it is passed to Canvas2.
            world.stage.loadLayer("mapLayer_0");
            Canvas2.addMapLayer(world.stage.layer, 1);
        } else if (counter == 25) {
            // Column 2 of each Collision.items row is an image id, and it is loaded for every
            // item.
            for (int loop = 0; loop < Collision.items.length; loop++) {
                Canvas2.loadImage(Collision.items[loop][2]);
            }
            setState((byte) 18); // key hint
        }
    }

    /**
     * Draws straight onto the Graphics, so anything queued is drawn over it later in
     * handleBatchDraw.
     */
    public final void drawExitConfirm(Graphics g) {
        g.setColor(bgColor);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(textColor);
        g.drawString("\u9000\u51fa\u6e38\u620f\u5417?", screenWidth >>> 1, screenHeight >>> 1, Graphics.HCENTER
                | Graphics.BASELINE);
        String[] options = new String[] { "\u786e\u5b9a", "\u53d6\u6d88" };
        g.setColor(0xffffff);
        for (int i = 0; i < options.length; i++) {
            // Labels sit at x 3 and x 145 on the bottom line. In keyPressed, key -6 calls
            // GameMIDlet.exit and key -7 returns to previousState.
            g.drawString(options[i], 3 + 71 * 2 * i, screenHeight - 20, Graphics.LEFT
                    | Graphics.TOP);
        }
    }

    public final void drawRulesPage() {
        String[] lines = new String[] { "\u6e38\u620f\u89c4\u5219\uff1a           ",
                "\u5728\u89c4\u5b9a\u65f6\u95f4\u5185\u5b8c\u6210        ",
                "\u6240\u6709\u7684\u6574\u4eba\u4e8b\u4ef6\u5373        ",
                "\u53ef\u8fc7\u5173\u3002\u65f6\u95f4\u4e3a\u96f6        ",
                "\u6216\u88ab\u4f2f\u4f2f\u6293\u4f4f          ", "\u5747\u4e3a\u5931\u8d25\u3002           ",
                "\u64cd\u4f5c\u8bf4\u660e\uff1a           ", "\u65b9\u5411\u952e\u5de6\u53f3\uff1a         ",
                "\u63a7\u5236\u4eba\u7269\u79fb\u52a8", "\u65b9\u5411\u952e\u4e0a:\u8fdb\u95e8",
                "\u4e2d\u952e:\u62fe\u53d6/\u6446\u653e\u9053\u5177", "\u53f3\u8f6f\u952e:\u6682\u505c",
                "\u5de6\u8f6f\u952e\uff1a\u8fd4\u56de\u83dc\u5355" };
        // paging
        pageCount = drawPagedStrings(lines, lines.length,
                20, screenWidth >>> 1, 20, (byte) 8, 0xffff00, screenHeight - 5,
                100, counter);
    }

    // Draws one page of lines with arrows for further pages and returns the page count.
    public static final int drawPagedStrings(final String[] lines, final int lineCount, int lineHeight, int x,
            int y, byte perPage, int color, int arrowY, int priority, int page) {
        // Integer division gives the page count. lineCount 0 yields (0 - 1) / perPage + 1 = 1,
        // which is one empty page. The result is also stored in the static pageCount that the key
        // handlers read.
        pageCount = (lineCount - 1) / perPage + 1;
        // A page out of range wraps: with 2 pages, page 2 becomes 0 and page -1 becomes 1.
        if (page >= pageCount || page < 0) page = (page + pageCount) % pageCount;
        int first = page * perPage;
        // The last page may be short, because line i is drawn only while first + i is below
        // lineCount.
        for (int i = 0; i < perPage && first + i < lineCount; i++) {
            Canvas2.addText((byte) 4, lines[first + i].trim(), x, y + i * lineHeight,
                    Graphics.HCENTER | Graphics.TOP, color, priority);
        }
        // The arrows placed on either side of x show which directions have more pages; a single
        // page shows neither arrow.
        if (page != pageCount - 1) {
            Canvas2.addText((byte) 4, ">>", x + 1, arrowY, Graphics.LEFT | Graphics.BOTTOM, color, priority);
        }
        if (page != 0) {
            Canvas2.addText((byte) 4, "<<", x - 1, arrowY, Graphics.RIGHT | Graphics.BOTTOM, color, priority);
        }
        return pageCount;
    }

    public final void drawAboutPage() {
        String[] text = { "\u5ba2\u670d\u7535\u8bdd:", "010-12345678", "\u5ba2\u670dEMAIL:",
                "hotline@support.example", "\u5f00\u53d1\u5546:", "Example\u516c\u53f8" };
        int lineHeight = fontHeight + 1;
        // Centres the title and the lines as one block. With fontHeight 14 the title is at (220 -
        // 7 * 15) / 2 + 3 = 60, and the six lines are at 75 through 150.
        int height = (screenHeight - ((text.length + 1) * lineHeight)) / 2 + 3;

        Canvas2.addText((byte) 4, "\u5173      \u4e8e", screenWidth >>> 1, height,
                Graphics.HCENTER | Graphics.TOP, textColor, 1);

        for (int i = 0; i < text.length; i++) {
            Canvas2.addText((byte) 4, text[i], screenWidth >>> 1, height + (i + 1) * lineHeight,
                    Graphics.HCENTER | Graphics.TOP, textColor, 100);
        }
    }

    public final void drawMainMenu() {
        // Rebuilt every frame so that the label list matches state. counter must stay below the
        // list's length, which the key handlers enforce by wrapping.
        if (state == 2) {
            menuItems = new byte[] { 0, 2, 3, 4, 5, 6, 7 };
        } else if (state == 3) {
            menuItems = new byte[] { 1, 2, 3, 5, 7 };
        }
        Canvas2.addImage(28, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER, (byte) 0, 100);
        int x = screenWidth / 2 + 30;
        int y = screenHeight - 15;
        Canvas2.addImage(38, x, y, Graphics.HCENTER | Graphics.VCENTER, (byte) 0, 100);
        // Each label is a 64 by 16 region of image 39 at row menuItems[counter]. Main-menu cursor
        // 2 picks row 3 (source y 48), while in the in-game menu cursor 2 picks row 3 and cursor 3
        // picks row 5.
        Canvas2.drawRegion(39, x, y, 0, 16 * menuItems[counter], 64, 16, Graphics.HCENTER | Graphics.VCENTER,
                (byte) 0, 100);
    }

    /**
     * Fills the Graphics at once and then queues the text lines, which handleBatchDraw draws over
     * the fill. The option labels are drawn directly.
     */
    private void drawSkipOffer(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        String[] lines = new String[] { "\u6e38\u620f\u592a\u96be\u4e86\uff1f\u60a8\u53ef\u9009\u62e9",
                "\u76f4\u63a5\u8fc7\u5173\u54e6\uff0c\u66f4\u591a\u7684\u4e50",
                "\u8da3\u90fd\u9690\u85cf\u5728\u540e\u9762\u7684\u5173\u5361",
                "\u4e2d\u54e6\uff0c\u8bd5\u8bd5\u5427\uff01", "\u76f4\u63a5\u901a\u8fc7\u672c\u51732\u5143\uff01" };
        int lineHeight = fontHeight + 1;
        // Centres lines + 1 rows and leaves the first row blank. Five lines with fontHeight 14
        // start at (220 - 90) / 2 + 3 = 68 and are drawn at 83 to 143.
        int startY = (screenHeight - ((lines.length + 1) * lineHeight)) / 2 + 3;
        for (int i = 0; i < lines.length; i++) {
            Canvas2.addText((byte) 4, lines[i], screenWidth >>> 1, startY + (i + 1)
                    * lineHeight, Graphics.HCENTER | Graphics.TOP, textColor, 100);
        }
        String[] options = new String[] { "\u786e\u5b9a", "\u53d6\u6d88" };
        g.setColor(0xffffff);
        for (int i = 0; i < options.length; i++) {
            // In keyPressed, -6 buys the skip, and -7 or # returns to play.
            g.drawString(options[i], 3 + 71 * 2 * i, screenHeight - 20, Graphics.LEFT
                    | Graphics.TOP);
        }
    }

    /**
     * Uses the same layout as the skip offer. Key -6 sends the unlock purchase while the slot is
     * still locked, and -7 returns to level select.
     */
    private void drawUnlockOffer(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        String[] lines = new String[] { "\u60f3\u8981\u7ee7\u7eed\u6311\u6218\u5417\uff1f",
                "\u540e\u9762\u7684\u5173\u5361\u66f4\u7cbe\u5f69\uff0c\u5b83\u5c06",
                "\u5e26\u7ed9\u60a8\u65e0\u7a77\u7684\u5feb\u4e50\uff0c\u8bd5\u8bd5\u5427\uff01",
                "\u5f00\u542f\u672c\u51732\u5143\uff01" };
        int lineHeight = fontHeight + 1;
        int startY = (screenHeight - ((lines.length + 1) * lineHeight)) / 2 + 3;
        for (int i = 0; i < lines.length; i++) {
            Canvas2.addText((byte) 4, lines[i], screenWidth >>> 1, startY + (i + 1)
                    * lineHeight, Graphics.HCENTER | Graphics.TOP, textColor, 100);
        }
        String[] options = new String[] { "\u786e\u5b9a", "\u53d6\u6d88" };
        g.setColor(0xffffff);
        for (int i = 0; i < options.length; i++) {
            g.drawString(options[i], 3 + 71 * 2 * i, screenHeight - 20, Graphics.LEFT
                    | Graphics.TOP);
        }
    }

    /**
     * The score header is drawn directly at 90, 70 and 50 pixels above the middle, which is y 20,
     * 40 and 60 with height 220. The queued text block follows.
     */
    private void drawScoreUpload(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.setColor(textColor);
        g.drawString("\u5f53\u524d\u5206\u6570\uff1a", screenWidth >>> 1, (screenHeight >>> 1) - 90, Graphics.HCENTER
                | Graphics.BASELINE);
        g.drawString(String.valueOf(world.score), screenWidth >>> 1, (screenHeight >>> 1) - 70, Graphics.HCENTER
                | Graphics.BASELINE);
        g.drawString("\u662f\u5426\u8981\u4e0a\u4f20\uff1f", screenWidth >>> 1, (screenHeight >>> 1) - 50,
                Graphics.HCENTER | Graphics.BASELINE);

        String[] lines = new String[] { "\u9009\u62e9\u2018\u4e0a\u4f20\u79ef\u5206\u2019\uff0c\u60a8\u7684",
                "\u6210\u7ee9\u5c06\u8fdb\u884c\u79ef\u5206\u7d2f\u52a0\u5e76",
                "\u53c2\u52a0\u7f51\u7ad9\u6392\u540d\uff0c\u6709\u673a\u4f1a",
                "\u53c2\u52a0\u5404\u79cd\u6d3b\u52a8\uff1b\u9009\u62e9",
                "\u2018\u53d6\u6d88\u2019\uff0c\u8be5\u79ef\u5206\u4e0d\u505a",
                "\u7d2f\u52a0\uff0c\u7ee7\u7eed\u6e38\u620f\u3002", "\u4e0a\u4f20\u79ef\u52062\u5143\u3002" };
        int lineHeight = fontHeight + 1;
        int startY = (screenHeight - ((lines.length + 1) * lineHeight)) / 2 + 3;
        for (int i = 0; i < lines.length; i++) {
            Canvas2.addText((byte) 4, lines[i], screenWidth >>> 1, startY + (i + 1)
                    * lineHeight, Graphics.HCENTER | Graphics.TOP, textColor, 100);
        }
        String[] options = new String[] { "\u4e0a\u4f20\u79ef\u5206", "\u53d6\u6d88" };
        g.setColor(0xffffff);
        for (int i = 0; i < options.length; i++) {
            // Key -6 sends the upload with the score, and -7 goes to level select.
            g.drawString(options[i], 3 + 71 * 2 * i, screenHeight - 20, Graphics.LEFT
                    | Graphics.TOP);
        }
    }

    /**
     * Key -6 buys extra time. Both -6 and -7 clear Enemy.active before leaving this screen.
     */
    private void drawAddTimeOffer(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        String[] lines = new String[] { "\u65f6\u95f4\u597d\u7d27\u5f20\u554a\uff0c\u603b\u662f\u6ca1",
                "\u6709\u5145\u8db3\u7684\u65f6\u95f4\u5b8c\u6210\u4efb\u52a1\uff0c",
                "\u8bd5\u8bd5\u589e\u52a0\u5173\u5361\u65f6\u95f4\u5427\uff0c",
                "\u60a8\u5c06\u4f1a\u6709\u5145\u8db3\u7684\u65f6\u95f4\u53bb",
                "\u5b8c\u6210\u4efb\u52a1\uff0c\u6d88\u706d\u654c\u4eba\u54e6\uff0c",
                "\u589e\u52a0\u65f6\u95f4120\u79d2\uff0c2\u5143\u3002" };
        int lineHeight = fontHeight + 1;
        int startY = (screenHeight - ((lines.length + 1) * lineHeight)) / 2 + 3;
        for (int i = 0; i < lines.length; i++) {
            Canvas2.addText((byte) 4, lines[i], screenWidth >>> 1, startY + (i + 1)
                    * lineHeight, Graphics.HCENTER | Graphics.TOP, textColor, 100);
        }
        String[] options = new String[] { "\u786e\u5b9a", "\u53d6\u6d88" };
        g.setColor(0xffffff);
        for (int i = 0; i < options.length; i++) {
            g.drawString(options[i], 3 + 71 * 2 * i, screenHeight - 20, Graphics.LEFT
                    | Graphics.TOP);
        }
    }

    /**
     * Shown after loading. Keys -7, -6, -5 and 5 all start play, so both labels lead to the game.
     */
    private void drawKeyHint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);

        String[] lines = new String[] { "\u6e38\u620f\u4e2d\u6309#\u952e\u6216\uff0a\u952e\u53ef\u4ee5",
                "\u83b7\u5f97\u7279\u522b\u7684\u529f\u80fd\uff0c\u8bd5\u8bd5\u54e6\uff5e\uff01" };
        int lineHeight = fontHeight + 1;
        int startY = (screenHeight - ((lines.length + 1) * lineHeight)) / 2 + 3;
        for (int i = 0; i < lines.length; i++) {
            Canvas2.addText((byte) 4, lines[i], screenWidth >>> 1, startY + (i + 1)
                    * lineHeight, Graphics.HCENTER | Graphics.TOP, textColor, 100);
        }
        String[] options = new String[] { "\u786e\u5b9a", "\u53d6\u6d88" };
        g.setColor(0xffffff);
        for (int i = 0; i < options.length; i++) {
            g.drawString(options[i], 3 + 71 * 2 * i, screenHeight - 20, Graphics.LEFT
                    | Graphics.TOP);
        }
    }

    /**
     * Text only; state 19 in paint decides when to leave.
     */
    private void drawSending(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(textColor);
        g.drawString("\u6b63\u5728\u53d1\u9001\u4e2d...", screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER
                | Graphics.TOP);
    }

    /**
     * On confirm, the next screen depends on returnTo.
     */
    private void drawSendFailed(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(textColor);
        g.drawString("\u53d1\u9001\u5931\u8d25", screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER
                | Graphics.TOP);

        String[] options = new String[] { "\u786e\u5b9a", "\u53d6\u6d88" };
        g.setColor(0xffffff);
        for (int i = 0; i < options.length; i++) {
            g.drawString(options[i], 3 + 71 * 2 * i, screenHeight - 20, Graphics.LEFT
                    | Graphics.TOP);
        }
    }

    /**
     * Reached only after a score upload. Any of the listed keys goes to level select.
     */
    private void drawSendSucceeded(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(textColor);
        g.drawString("\u53d1\u9001\u6210\u529f", screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER
                | Graphics.TOP);

        String[] options = new String[] { "\u786e\u5b9a", "\u53d6\u6d88" };
        g.setColor(0xffffff);
        for (int i = 0; i < options.length; i++) {
            g.drawString(options[i], 3 + 71 * 2 * i, screenHeight - 20, Graphics.LEFT
                    | Graphics.TOP);
        }
    }

    /**
     * Key -6 goes to the main menu, and -7 goes back to previousState, which is the in-game menu
     * when the screen is opened from there.
     */
    public final void drawReturnConfirm(Graphics g) {
        g.setColor(bgColor);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(textColor);
        g.drawString("\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355\u5417?", screenWidth >>> 1, screenHeight >>> 1,
                Graphics.HCENTER | Graphics.BASELINE);
        String[] options = new String[] { "\u786e\u5b9a", "\u53d6\u6d88" };
        g.setColor(0xffffff);
        for (int i = 0; i < options.length; i++) {
            g.drawString(options[i], 3 + 71 * 2 * i, screenHeight - 20, Graphics.LEFT
                    | Graphics.TOP);
        }
    }

    // Level select screen, or the story of the chosen level.
    public final void drawLevelSelect() {
        // Seven x, y pairs, one per slot. Every slot is drawn 10 pixels below its listed y, so
        // slot 0 sits at 66, 41.
        short[] slotPositions = new short[] { 66, 31, 115, 56, 45, 79, 66, 125, 134, 102, 115, 150, 45, 173 };

        Canvas2.addImage(59, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER, (byte) 0, 100);
        if (!showingStory) {
            for (int i = 0; i < slotPositions.length / 2; i++) {
                // Passing counter as selected leaves the badge off the slot under the cursor.
                drawLevelSlot(slotPositions[i * 2 + 0], 10 + slotPositions[i * 2 + 1], i, counter);
            }

            // Image 60 marks the cursor slot at the same point.
            Canvas2.addImage(60, slotPositions[counter * 2 + 0], 10 + slotPositions[counter * 2 + 1],
                    Graphics.HCENTER | Graphics.VCENTER, (byte) 0, 100);
            return;
        }
        // With showingStory set, a locked slot is handed to the unlock offer instead of showing
        // its story.
        if (unlocked[selectedLevel]) {
            drawStory();
            return;
        }
        setState((byte) 22);
    }

    public final void drawStory() {
        // Three strings per slot, in the order title, subtitle and story. Slot 0 has three empty
        // strings, so its story splits into one empty line.
        String[] levelText = new String[] {
            "",
            "",
            "",
            "\u7b2c\u4e00\u5173\uff1a",
            "\u7b2c\u4e00\u6b21\u6076\u4f5c\u5267",
            "\u90bb\u5c45\u662f\u4e00\u4e2a\u975e\u5e38\u8ba8\u538c\u7684\u5bb6\u4f19 \uff0c\u968f\u7740\u65f6\u95f4\u7684\u63a8\u79fb \uff0c\u5c06\u8d8a\u53d1\u660e\u663e \uff0c\u5b89\u5b89\u9759\u9759\u7684\u5ea7\u5728\u6c99\u53d1\u4e0a\u5bf9\u4ed6\u6765\u8bf4\u662f\u5f88\u5c11\u6709\u7684 \uff0c\u800c\u6211\u4eec\u5219\u5f88\u4e86\u89e3\u80fd\u8bc1\u660e\u8fd9\u6761\u89c4\u5219\u7684\u4f8b\u5916 \uff0c\u4e0d\u8fc7 \uff0c\u5047\u5982\u4ed6\u53ea\u662f\u4e3a\u4e86\u8b66\u60d5\u5468\u56f4\u7684\u4e00\u5207\u624d\u5047\u88c5\u5982\u6b64\u5b89\u9759\u5462 \uff1f\u4f0d\u8fea\u4f5c\u4e3a\u4ed6\u7684\u90bb\u5c45 \uff0c\u5f88\u8ba8\u538c\u4ed6\u7684\u884c\u4e3a \uff0c\u6240\u4ee5 \uff0c\u4f0d\u8fea\u51b3\u5b9a\u62dc\u8bbf\u4e00\u4e0b\u4ed6\u7684\u90bb\u5c45",
            "\u7b2c\u4e8c\u5173 \uff1a",
            "\u5348\u540e\u7535\u89c6",
            "\u5c31\u50cf\u6bcf\u4e2a\u5468\u65e5\u7684\u4e0b\u5348\u4e00\u6837\uff0c\u6211\u4eec\u53ef\u4ee5\u53d1\u73b0\u90bb\u5c45\u61d2\u6d0b\u6d0b\u7684\u5750\u5728\u7535\u89c6\u673a\u524d\u770b\u90a3\u4e9b\u65e0\u804a\u7684\u80a5\u7682\u5267\u3002\u4ed6\u6765\u5f80\u4e8e\u51b0\u7bb1\uff0c\u559d\u7740\u4e00\u74f6\u53c8\u4e00\u74f6\u7684\u5564\u9152\uff0c\u4f0d\u8fea\u600e\u4e48\u4f1a\u60f3\u8d77\u6765\u5728\u4ed6\u8eab\u4e0a\u6076\u4f5c\u5267\u7684\u5462?\u968f\u7740\u65f6\u95f4\u7684\u63a8\u79fb\uff0c\u6211\u4eec\u5f88\u5feb\u5c31\u4f1a\u77e5\u9053\u7b54\u6848\u4e86",
            "\u7b2c\u4e09\u5173 \uff1a",
            "\u751f\u65e5\u60ca\u559c",
            "\u90bb\u5c45\u7684\u751f\u65e5\u5230\u4e86 \uff0c\u800c\u4ed6\u548c\u4ed6\u7684\u670b\u53cb\u4e00\u8d77\u5e86\u795d\u8fd9\u5feb\u4e50\u7684\u65e5\u5b50 \uff0c\u5176\u5b9e----\u53ea\u6709\u4ed6\u81ea\u5df1\u800c\u5df2 \uff0c\u4ed6\u5439\u706d\u8721\u70db \uff0c\u5e76\u7ed9\u81ea\u5df1\u8bb8\u613f \uff0c\u5076\u5c14\u4e5f\u4f1a\u53bb\u4fe1\u7bb1\u4e2d\u770b\u770b \uff0c\u770b\u6709\u6ca1\u6709\u90ae\u5bc4\u7ed9\u81ea\u5df1\u7684\u751f\u65e5\u5361 \uff0c\u751a\u81f3\u662f\u4e00\u4e2a\u5305\u88f9 \uff0c\u8fd9\u6837\u8fc7\u751f\u65e5\u5b9e\u5728\u592a\u53ef\u601c\u4e86 \uff0c\u6240\u4ee5\u4f0d\u8fea\u51b3\u5b9a \uff0c\u7ed9\u81ea\u5df1\u7684\u90bb\u5c45\u8fc7\u4e00\u6b21 \u201c\u96be\u5fd8 \u201d\u7684\u751f\u65e5",
            "\u7b2c\u56db\u5173 \uff1a",
            "\u82f9\u679c\u6d3e",
            "\u591a\u597d\u5403\u7684\u82f9\u679c\u6d3e\u554a \uff0c\u90bb\u5c45\u4e00\u8fb9\u60f3\u7740 \uff0c\u4e00\u8fb9\u5403\u7740\u5fae\u6ce2\u7089\u4e2d\u7684\u53e6\u4e00\u5757\u6d3e \uff0c\u4e0d\u8fc7 \uff0c\u5c31\u7b97\u5728\u5403\u7f8e\u5473\u7684\u65f6\u5019 \uff0c\u5982\u679c\u5929\u6027\u53ec\u5524 \uff0c\u4f60\u4e5f\u4e0d\u5f97\u4e0d\u53bb \uff0c\u73b0\u5728 \uff0c\u5230\u5395\u6240\u53bb\u4e00\u8d9f\u7684\u8981\u6c42\u88ab\u53d1\u51fa\u4e86 \u3002\u800c\u4f0d\u8fea\u5219\u6ce8\u610f\u5230\u8fd9\u4ef6\u4e8b\u60c5 \uff0c\u4ed6\u5c06\u5728\u6ca1\u6709\u4efb\u4f55\u6253\u6270\u7684\u60c5\u51b5\u4e0b\u987a\u5229\u5730\u5b8c\u6210\u4ed6\u60f3\u8981\u5b8c\u6210\u7684\u4e8b\u60c5",
            "\u7b2c\u4e94\u5173 \uff1a",
            "\u626b\u5174\u7684\u8001\u5bb6\u4f19",
            "\u90bb\u5c45\u662f\u4e00\u4e2a\u8db3\u7403\u8ff7 \uff0c\u4f46 \uff0c\u5982\u679c\u6709\u5b69\u5b50\u5c06\u8db3\u7403\u8e22\u5165\u4ed6\u7684\u53a8\u623f\u7684\u65f6\u5019\u5012\u662f\u4e2a\u4f8b\u5916 \uff0c\u4ed6\u53ea\u60f3\u7528\u8c08\u94a2\u7434\u7684\u65b9\u5f0f\u8fdb\u884c\u653e\u677e \uff0c\u552f\u4e00\u80fd\u8ba9\u4ed6\u7d27\u5f20\u5f97\u5230\u7f13\u89e3\u7684 \uff0c\u5c31\u662f\u82cf\u73ca \uff0c\u4ed6\u6700\u7231\u7684\u82b1\u7684\u9999\u5473 \u3002\u800c\u4f0d\u8fea\u5219\u53c8\u4e00\u6b21\u8fdb\u5165\u4e86\u90bb\u5c45\u7684\u623f\u95f4",
            "\u7b2c\u516d\u5173 \uff1a",
            "\u6c90\u6d74\u65f6\u95f4",
            "\u6e05\u6d01\u51e0\u4e4e\u662f\u4e00\u79cd\u4fe1\u4ef0 \uff0c\u9694\u58c1\u7684\u90a3\u4e2a\u8001\u81ed\u9b3c\u6b63\u9ad8\u5174\u7684\u51c6\u5907\u4eab\u53d7\u4e00\u6b21\u653e\u677e\u7684\u6c90\u6d74 \u3002\u5728\u6d17\u6fa1\u7684\u540c\u65f6 \uff0c\u4ed6\u4e00\u8fb9\u7ffb\u7740\u4e00\u672c\u6ee1\u662f\u4eb2\u7231\u5988\u5988\u7684\u65e7\u76f8\u518c \uff0c\u4e00\u8fb9\u5927\u53e3\u5927\u53e3\u7684\u5403\u7740\u7cd6\u679c\u548c\u5e03\u4e01 \u3002\u4e0d\u8fc7\u4f0d\u8fea\u5219\u5df2\u7ecf\u5728\u4ed6\u7684\u8896\u5b50\u91cc \uff0c\u85cf\u4e86\u66f4\u591a\u7684\u6076\u4f5c\u5267"
            };
        // The pairs give the slot badge at 40, 40 and the two heading anchors at 112, 32 and 112,
        // 55; the last value is the story's top y, 70. Each y is drawn 10 pixels lower.
        byte[] layout = { 40, 40, 112, 32, 112, 55, 70 };
        // A highlighted index of -1 never matches a level, so drawLevelSlot always adds the image
        // 62 badge here.
        drawLevelSlot(layout[0], 10 + layout[1], selectedLevel, -1);
        for (int i = 0; i < 2; i++) {
            // selectedLevel * 3 + i picks the title (i 0) and the subtitle (i 1); slot 2 uses
            // entries 6 and 7.
            Canvas2.addText((byte) 4, levelText[selectedLevel * 3 + i], layout[2 * (i + 1) + 0],
                    10 + layout[2 * (i + 1) + 1], Graphics.HCENTER | Graphics.BOTTOM, textColor, 100);
        }
        // split the story into lines of 10 characters
        int len = 0;
        int strLines = 0;
        String[] textLines = new String[30];
        // The do-while runs at least once, so an empty text still yields one empty line and a
        // single page. textLines has room for 30 lines, which is 300 characters.
        do {
            int start = strLines * 10;
            // The last line takes whatever is left. A 95-character story gives nine full lines and
            // one line of 5, so ten lines make two pages at five per page.
            int end = Math.min((strLines + 1) * 10, levelText[selectedLevel * 3 + 2].length());

            textLines[strLines] = levelText[selectedLevel * 3 + 2].substring(start, end);

            strLines++;
            len += (end - start);
        } while (len < levelText[selectedLevel * 3 + 2].length());

        pageCount = drawPagedStrings(textLines, strLines,
                20, screenWidth >>> 1, 10 + layout[6], (byte) 5, 0xffff00,
                screenHeight - 12 - 10, 100, counter);
    }

    /**
     * Draws one level slot: the frame, then the slot-th 34-pixel column of image 63. The column
     * comes from the second row when the slot is beyond maxLevel + 1, which slot 0 never is. With
     * maxLevel 2, slots 4 to 6 use the second row. The 14-pixel badge from image 62 is added for
     * every slot except the one equal to selected. Anchor 40 is BOTTOM | RIGHT.
     */
    private void drawLevelSlot(final int px, final int py, final int slot, final int selected) {
        // select grid
        Canvas2.addImage(61, px, py, Graphics.HCENTER | Graphics.VCENTER, (byte) 0, 100);

        // level icon, locked levels use the second row
        Canvas2.drawRegion(63, px, py, slot * 34, (slot != 0 && slot > maxLevel + 1) ? 34 : 0, 34, 34,
                Graphics.HCENTER | Graphics.VCENTER, (byte) 0, 100);

        if (selected != slot)
            Canvas2.drawRegion(62, px - 4, py - 8, slot * 14, 0, 14, 14, 40,
                    (byte) 0, 100);
    }

    /**
     * Dispatches first on state, then on the key code. Negative codes are device key codes and the
     * KEY_ constants are the Canvas digit and symbol keys. On most prompts -6 confirms and -7 goes
     * back.
     */
    public final void keyPressed(final int KeyCode) {
        switch (state) {
        case 2:
        case 3:
            // Each negative device key code is handled together with a MIDP digit key.
            switch (KeyCode) {
            case -6:
            case -5:
            case KEY_NUM5:
                if (state == 2) {
                    // counter + 1 selects the entry: 1 level select, 2 sound, 3 help, 4 about, 5 a
                    // web address through platformRequest, 6 the service form, 7 exit confirm.
                    // This matches the seven labels that drawMainMenu builds.
                    switch (counter + 1) {
                    case 1:
                        setState((byte) 10); // level select
                        return;
                    case 2:
                        setState((byte) 4); // sound set
                        return;
                    case 3:
                        setState((byte) 5); // help
                        return;
                    case 4:
                        setState((byte) 6); // about
                        return;
                    case 5:
                        try {
                            // Any failure of the platform request is caught, and the menu stays as
                            // it is.
                            GameMIDlet.instance.platformRequest("http://wap.game.example");
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    case 6:
                        setState((byte) 14);
                        return;
                    case 7:
                        setState((byte) 13); // exit confirm
                        break;
                    default:
                        break;
                    }
                    return;
                }
                if (state == 3) {
                    // In-game entries: 1 unloads the three menu images and resumes play, 2 sound,
                    // 3 help, 4 platform request, 5 return-to-menu confirm. Sound and help come
                    // back here because previousState is 3.
                    switch (counter + 1) {
                    case 1:
                        Canvas2.unloadImage(28);
                        Canvas2.unloadImage(38);
                        Canvas2.unloadImage(39);
                        setState((byte) 7);
                        return;
                    case 2:
                        setState((byte) 4); // sound set
                        return;
                    case 3:
                        setState((byte) 5); // help
                        return;
                    case 4:
                        try {
                            GameMIDlet.instance.platformRequest("http://wap.game.example");
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    case 5:
                        setState((byte) 23); // back to menu confirm
                        return;
                    default:
                        return;
                    }
                }
                return;
            case -4:
            case KEY_NUM6:
                counter++;
                // The cursor wraps within the menu length that drawMainMenu built.
                if (counter == menuItems.length) counter = 0;
                return;
            case -3:
            case KEY_NUM4:
                counter--;
                // Moving up from entry 0 wraps to the last entry.
                if (counter == -1) counter = menuItems.length - 1;
                return;
            default:
                break;
            }
            return;
        case 4: // sound set
            switch (KeyCode) {
            case -6:
            case -5:
            case KEY_NUM5:
                // Entry 0 turns sound on and restarts the level's track only if it was muted.
                // Entry 1 stops playback only if sound was on.
                if (counter == 0) {
                    if (SoundManager.muted == 1) {
                        SoundManager.muted = 0;
                        SoundManager.play(Progress.level == 6 ? 0 : Progress.level / 2);
                    }
                    SoundManager.muted = 0;
                } else {
                    if (SoundManager.muted == 0) SoundManager.stop();
                    SoundManager.muted = 1;
                }
                // Either way the screen returns to the state it was opened from.
                setState(previousState);
                break;
            case -2:
            case KEY_NUM8:
                counter++;
                // There are two entries, so the cursor wraps between 0 and 1 in both directions.
                if (counter == 2) counter = 0;
                return;
            case -1:
            case KEY_NUM2:
                counter--;
                if (counter == -1) counter = 1;
                return;
            default:
                break;
            }
            return;
        case 5: // help
            switch (KeyCode) {
            case -7:
                setState(previousState);
                break;
            case -4:
            case KEY_NUM6:
                counter++;
                // Clamped with the pageCount from the last drawn help frame. That count is 2 for
                // the rules text, so counter stops at 1.
                if (counter >= pageCount) counter = pageCount - 1;
                return;
            case -3:
            case KEY_NUM4:
                counter--;
                // Clamped at the first page, without wrapping.
                if (counter <= 0) counter = 0;
                return;
            default:
                break;
            }
            return;
        case 6: // about
            switch (KeyCode) {
            // Any of these keys leaves the about page.
            case -11:
            case -7:
            case -6:
            case -5:
                setState(previousState);
                break;
            default:
                break;
            }
            return;
        case 7: // game
            // While a tutorial text is waiting, keys go only to handleTutorialKey and not to the
            // world. The soft-key, * and # handling below still runs.
            if (Progress.level == 6 && tutorialActive && tutorialWaiting) {
                handleTutorialKey(KeyCode);
            } else if (world.bonusShown) {
                switch (KeyCode) {
                case -6:
                case -5:
                case KEY_NUM5:
                    if (counter == 0) {
                        setState((byte) 11);
                        break;
                    }
                    if (counter == 1) {
                        setState((byte) 16); // upload score offer
                    }
                    break;
                case -2:
                case KEY_NUM8:
                    counter = 1;
                    break;
                case -1:
                case KEY_NUM2:
                    counter = 0;
                    break;
                default:
                    break;
                }
            } else {
                // Keys not used by the tutorial box or the bonus choice go to the player. Key
                // releases go to shootPlayer through keyReleased.
                world.steerPlayer(KeyCode);
            }
            // The soft keys, # and * act only while the world is neither timed out nor finished.
            // Each offer sets returnTo 2, so a failed send goes back to the game.
            if (!world.timedOut && !world.finished) {
                switch (KeyCode) {
                case -7:
                    setState((byte) 9); // game paused
                    return;
                case -6:
                    // Key -6 opens the in-game menu, state 3.
                    setState((byte) 3);
                    return;
                case KEY_POUND:
                    setState((byte) 15); // skip level offer
                    returnTo = 2;
                    return;
                case KEY_STAR:
                    setState((byte) 17); // add time offer
                    returnTo = 2;
                    break;
                default:
                    break;
                }
                return;
            }
            return;
        case 9: // paused
            switch (KeyCode) {
            case -7:
                setState((byte) 7);
                break;
            default:
                break;
            }
            return;
        case 10: // level select
            switch (KeyCode) {
            case -7:
                // Leaving a story returns to the grid with the cursor on the slot of the current
                // Progress.level.
                if (showingStory) {
                    showingStory = false;
                    counter = (Progress.level + 1) % 7;
                    return;
                }
                setState((byte) 2);
                return;
            case -6:
            case -5:
            case KEY_NUM5:
                // From a story, confirm starts loading. setState(11) leaves showingStory true, so
                // the block below is skipped.
                if (showingStory) {
                    setState((byte) 11);
                }
                // Set on every confirm, so a failed unlock send made from state 22 comes back to
                // level select.
                returnTo = 3;
                if (!showingStory) {
                    // The tutorial slot is never locked. It sets Progress.level 6 and loads at
                    // once, with no story and selectedLevel left unchanged.
                    if (counter == 0) {
                        tutorialActive = true;
                        Progress.level = 6;
                        setState((byte) 11);
                        return;
                    }
                    selectedLevel = (byte) (counter);
                    // Slot 0 is the tutorial, stored as Progress.level 6. Slot n from 1 to 6
                    // becomes Progress.level n - 1, so slot 1 gives 0 and slot 6 gives 5.
                    Progress.level = (byte) ((counter + 7 - 1) % 7);
                    // counter becomes page 0 of the story when it opens.
                    counter = 0;
                    if (unlocked[selectedLevel]) {
                        showingStory = true;
                        return;
                    }
                    setState((byte) 22); // unlock level offer
                    break;
                }
                return;
            case -4:
            case KEY_NUM6:
                if (showingStory) {
                    // Story pages stop at the last page, using pageCount from the last drawn story
                    // frame.
                    counter++;
                    if (counter >= pageCount) {
                        counter = pageCount - 1;
                        return;
                    }
                }
                return;
            case -3:
            case KEY_NUM4:
                if (showingStory && counter > 0) {
                    counter--;
                    return;
                }
                return;
            case -2:
            case KEY_NUM8:
                // The cursor reaches at most slot maxLevel + 1, so with maxLevel 0 only the
                // tutorial and slot 1 can be picked.
                if (!showingStory && counter < maxLevel + 1) {
                    counter++;
                    return;
                }
                return;
            case -1:
            case KEY_NUM2:
                if (!showingStory && counter > 0) {
                    counter--;
                    return;
                }
                return;
            default:
                break;
            }
            return;
        case 13: // exit confirm
            switch (KeyCode) {
            case -7:
                // Key -7 goes back, and -6 calls GameMIDlet.exit.
                setState(previousState);
                break;
            case -6:
                GameMIDlet.exit();
                return;
            default:
                break;
            }
            return;
        case 14:
            serviceScreen.onKeyPressed(KeyCode);
            return;
        case 15: // skip level offer
            switch (KeyCode) {
            case -7:
            // Both -7 and # decline and return to play.
            case KEY_POUND:
                setState((byte) 7);
                return;
            case -6: {
                // Each purchase sends through the shared MessageSender on a new thread so paint
                // keeps running, and state 19 polls the result every frame. purchase is set after
                // setState, which does not touch it.
                sender = MessageSender.getInstance();
                // The message is the product code, a space, codePrefix and codeSuffix joined
                // together, and a fixed trailing token.
                sender.setMessage(serviceNumber, productCodes[0]
                    + " " + GameMIDlet.codePrefix + GameMIDlet.codeSuffix + " IF12");
                Thread thread = new Thread(sender);
                thread.start();
                // world.advanceLevel runs as soon as the purchase is sent, before its result is
                // known. Success later marks the world finished in state 19.
                world.advanceLevel();
                setState((byte) 19); // sending
                purchase = 4;
                break;
            }
            default:
                break;
            }
            return;
        case 16: // upload score offer
            switch (KeyCode) {
            case -7:
                setState((byte) 10);
                // Declining the upload goes to level select and sets returnTo to 1.
                returnTo = 1;
                break;
            case -6: {
                sender = MessageSender.getInstance();
                sender.setMessage(serviceNumber, productCodes[1]
                    + " " + GameMIDlet.codePrefix + GameMIDlet.codeSuffix + " " + world.score);
                Thread thread = new Thread(sender);
                thread.start();
                setState((byte) 19); // sending
                purchase = 3;
                // A failed upload returns to level select.
                returnTo = 3;
                return;
            }
            default:
                break;
            }
            return;
        case 17: // add time offer
            switch (KeyCode) {
            case -7:
                Enemy.active = false;
                setState((byte) 7);
                break;
            case -6: {
                sender = MessageSender.getInstance();
                sender.setMessage(serviceNumber, productCodes[0]
                    + " " + GameMIDlet.codePrefix + GameMIDlet.codeSuffix + " IF12");
                Thread thread = new Thread(sender);
                thread.start();
                Enemy.active = false;
                purchase = 1;
                setState((byte) 19); // sending
                // waitFrames is also zeroed here, so state 19 counts from a fresh start.
                waitFrames = 0;
                return;
            }
            default:
                break;
            }
            return;
        case 18: // key hint
            switch (KeyCode) {
            case -7:
            case -6:
            case -5:
            case KEY_NUM5:
                setState((byte) 7);
                break;
            default:
                break;
            }
            return;
        case 19: // sending
            // No key acts while a send is pending; paint leaves state 19 on its own.
            break;
        case 20: // send failed
            switch (KeyCode) {
            case -7:
            case -6:
            case -5:
            case KEY_NUM5:
                // The values are tried in the order 3, 2, 1: level select, play, loading.
                if (returnTo == 3) {
                    setState((byte) 10);
                    return;
                }
                if (returnTo == 2) {
                    setState((byte) 7);
                    return;
                }
                if (returnTo == 1) {
                    setState((byte) 11);
                    break;
                }
                return;
            default:
                break;
            }
            return;
        case 21: // send succeeded
            switch (KeyCode) {
            case -7:
            case -6:
            case -5:
            case KEY_NUM5:
                // Both labels lead to level select.
                setState((byte) 10);
                break;
            default:
                break;
            }
            return;
        case 22: // unlock level offer
            switch (KeyCode) {
            case -7:
                setState((byte) 10);
                return;
            case -6:
                // A message is sent only while the slot is locked. Otherwise nothing is sent, and
                // selectedLevel, Progress.level, counter and showingStory are set from counter
                // using the grid's slot mapping.
                if (!unlocked[selectedLevel]) {
                    sender = MessageSender.getInstance();
                    sender.setMessage(serviceNumber, productCodes[0]
                        + " " + GameMIDlet.codePrefix + GameMIDlet.codeSuffix
                        + " IF12");
                    Thread thread = new Thread(sender);
                    thread.start();
                    purchase = 2;
                    setState((byte) 19); // sending
                    return;
                }
                selectedLevel = (byte) (counter);
                Progress.level = (byte) ((counter + 7 - 1) % 7);
                counter = 0;
                showingStory = true;
                return;
            default:
                return;
            }
        case 23: // back to menu confirm
            switch (KeyCode) {
            case -7:
                // Key -7 returns to previousState, and -6 leaves play for the main menu.
                setState(previousState);
                return;
            case -6:
                setState((byte) 2); // menu
                return;
            default:
                return;
            }
        default:
            return;
        }
    }

    public final void keyReleased(int KeyCode) {
        switch (state) {
        case 7:
            // Only play reacts to key releases, passing them to the player's shoot handling; every
            // other state ignores them.
            world.shootPlayer(KeyCode);
            break;
        default:
            break;
        }
    }

    // Stores the highest level and the unlocked levels.
    public static final void saveRecord() {
        try {
            // The layout is one byte for maxLevel followed by one boolean byte per unlocked entry,
            // so seven slots give an eight-byte record.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeByte(maxLevel);
            for (int i = 0; i < unlocked.length; i++) {
                out.writeBoolean(unlocked[i]);
            }

            // The bytes are copied out before the streams are closed.
            byte[] data = buffer.toByteArray();
            buffer.close();
            out.close();

            RecordStore record = RecordStore.openRecordStore(recordName, true);
            // The store holds one record. In an existing store record 1 is overwritten; a new
            // store gets its first record added, which RMS numbers 1.
            if (record.getNumRecords() > 0) {
                record.setRecord(1, data, 0, data.length);
            } else {
                record.addRecord(data, 0, data.length);
            }
            record.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
            System.out.println("record store write error ");
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("io error");
        }
    }

    /**
     * unlocked must already be allocated. With no record, maxLevel and Progress.level become 0 and
     * unlocked is left unchanged. Otherwise Progress.level starts at maxLevel.
     */
    public static final void loadRecord() {
        try {
            RecordStore record = RecordStore.openRecordStore(recordName, true);
            if (record.getNumRecords() > 0) {
                // Record 1 is the record that saveRecord writes.
                byte[] data = record.getRecord(1);

                ByteArrayInputStream bis = new ByteArrayInputStream(data);

                DataInputStream dis = new DataInputStream(bis);

                maxLevel = dis.readByte();
                // Reads exactly unlocked.length booleans after the level byte. A shorter record
                // throws EOFException, an IOException that is caught below, and the values read so
                // far stay in place.
                for (int i = 0; i < unlocked.length; i++) {
                    unlocked[i] = dis.readBoolean();
                }
                // Progress.level starts at the saved maxLevel, which setState(10) turns into
                // cursor slot (maxLevel + 1) % 7.
                Progress.level = maxLevel;

                bis.close();
                dis.close();

            } else {
                Progress.level = 0;
                maxLevel = 0;
            }

            record.closeRecordStore();

        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("io read error ");
        } catch (RecordStoreException e) {
            e.printStackTrace();
            System.out.println("record store read error ");
        }
    }

    /**
     * Only a paused game reacts. It switches to play, sets resumePaused and repaints, so one game
     * frame is drawn before paint puts state back to 9. The game stays paused until -7 is pressed,
     * while the level's music restarts at once.
     */
    public final void showNotify() {
        if (state == 9) {
            setState((byte) 7);
            resumePaused = true;
            repaint();
            SoundManager.play(Progress.level == 6 ? 0 : Progress.level / 2);
        }
    }

    /**
     * Only play reacts: it pauses, repaints to show the pause label and stops the music.
     */
    public final void hideNotify() {
        if (state == 7) {
            setState((byte) 9); // game paused
            repaint();
            SoundManager.stop();
        }
    }

    // Draws the text box of the current tutorial step.
    public static final void drawTutorial(int x, int y) {
        // Holds seven texts, one for each tutorialStep from 0 to 6, indexed directly by the step.
        String[] text = { "\u6b22\u8fce\u6765\u5230\u6559\u5b66\u5173\u5361\uff0c\u5728\u8fd9\u91cc\uff0c\u4f60\u53ef\u4ee5\u5b66\u5230\u6240\u6709\u6e38\u620f\u6700\u57fa\u672c\u7684\u64cd\u4f5c\u3002\u9996\u5148\uff0c\u8bf7\u8bd5\u7740\u7528\u5de6\u53f3\u65b9\u5411\u952e\u6216\u6570\u5b57\u952e4/6\u63a7\u5236\u4f0d\u8fea\u5411\u5de6/\u5411\u53f3\u79fb\u52a8",
                "\u5c0f\u5fc3\uff01\u4f60\u5df2\u7ecf\u6765\u5230\u522b\u4eba\u7684\u623f\u5b50\u91cc\u4e86\u3002\u4e0d\u8981\u88ab\u90a3\u4e2a\u7c97\u9c81\u7684\u4f2f\u4f2f\u53d1\u73b0\u4f60\uff01\u88ab\u4ed6\u902e\u4f4f\u80af\u5b9a\u4e0d\u662f\u4e00\u4ef6\u6109\u5feb\u7684\u4e8b\u60c5\u3002\u5934\u9876\u4e0a\u7684\u5c0f\u5730\u56fe\u663e\u793a\u4f60\u548c\u4ed6\u4e24\u4e2a\u4eba\u7684\u4f4d\u7f6e\uff0c\u4f60\u53ef\u4ee5\u89c2\u5bdf\u5de6\u4e0b\u89d2\u5f97\u77e5\u4f2f\u4f2f\u60f3\u8981\u5e72\u4ec0\u4e48\u3002\u6b64\u5916\uff0c\u6309\u4e0b\u6570\u5b57\u952e9\u53ef\u4ee5\u8fdb\u5165\u89c2\u5bdf\u6a21\u5f0f\uff0c\u5728\u8be5\u6a21\u5f0f\u4e0b\u4f60\u53ef\u4ee5\u8ddf\u968f\u4f2f\u4f2f\u5f53\u524d\u7684\u884c\u52a8",
                "\u5728\u8fd9\u91cc\u6709\u4e2a\u95e8\uff0c\u4f60\u6ce8\u610f\u4e86\u5417\uff1f\u5728\u95e8\u7684\u4e0b\u65b9\u6309\u65b9\u5411\u952e\u4e0a\u6216\u6570\u5b57\u952e2\u53ef\u4ee5\u5f00\u95e8\u4e0a\u697c",
                "\u7eff\u8272\u7bad\u5934\u8868\u793a\u8be5\u4f4d\u7f6e\u6709\u9053\u5177\u53ef\u4ee5\u62ff\uff0c\u8d70\u5230\u7bad\u5934\u4f4d\u7f6e\u6309\u65b9\u5411\u952e\u4e0a\u6216\u6570\u5b57\u952e2\u5c31\u53ef\u4ee5\u62ff\u5230\u6076\u641e\u7684\u9053\u5177\u5566",
                "\u7ea2\u8272\u7bad\u5934\u8868\u793a\u5728\u8be5\u4f4d\u7f6e\u53ef\u4ee5\u6446\u653e\u9053\u5177\u3002\u7528\u6570\u5b57\u952e1\u62163\u9009\u62e9\u9700\u8981\u6446\u653e\u7684\u9053\u5177\u3002\u6309\u6570\u5b57\u952e5\u6446\u653e\u9053\u5177",
                "\u54c8\uff0c\u4f2f\u4f2f\u88ab\u4f60\u6076\u641e\u4e86\u4e00\u6b21\u3002\u5728\u4f2f\u4f2f\u88ab\u6076\u641e\u65f6\u955c\u5934\u4f1a\u5f3a\u5236\u5207\u6362\u5230\u89c2\u5bdf\u6a21\u5f0f\uff0c\u4f60\u53ef\u4ee5\u6309\u4e0b\u4efb\u610f\u952e\u8fd4\u56de\u5230\u6b63\u5e38\u6a21\u5f0f\u4e2d\u6765",
                "\u5728\u5c4f\u5e55\u53f3\u4e0a\u89d2\u4f60\u53ef\u4ee5\u77e5\u9053\u8fd9\u4e00\u5173\u9700\u8981\u6076\u641e\u7684\u6b21\u6570\u53ca\u4f60\u5df2\u7ecf\u5b8c\u6210\u7684\u6076\u641e\u6b21\u6570\u3002\u53ea\u6709\u5728\u89c4\u5b9a\u65f6\u95f4\u5185\u5b8c\u6210\u6240\u6709\u7684\u6076\u641e\u624d\u80fd\u901a\u8fc7\u8fd9\u4e00\u5173\u3002\u6211\u4eec\u7684\u57fa\u7840\u6559\u5b66\u5230\u6b64\u4e5f\u5168\u90e8\u7ed3\u675f\u4e86\u3002\u4f46\u5728\u6e38\u620f\u4e2d\u8fd8\u6709\u5f88\u591a\u6280\u5de7\u9700\u8981\u4f60\u81ea\u5df1\u53bb\u53d1\u6398\u54e6\uff01\u795d\u4f60\u6076\u641e\u6210\u529f" };

        // One clip rectangle, 52, 13, 122, 20, from image 33, used for every band of the box.
        byte[][] textBox = { { 52, 13, 122, 20 } };

        // Three bands 16 pixels apart are stacked upward from y - 2 to form the box.
        for (int i = 0; i < 3; i++) {
            Canvas2.drawClip(33, x + textBox[0][0], y - 2 - 16 * i, textBox[0], 36,
                    (byte) 0, 100);
        }
        // The text is centred in the box at x + 52 + 122 / 2 = x + 113.
        int textX = x + textBox[0][0] + textBox[0][2] / 2;
        int textY = y - 50;
        // split the text into lines of 6 characters
        String[] lines = new String[20];
        int len = 0;
        int strLines = 0;
        // Six characters per line: a 40-character text gives six full lines and one line of 4,
        // which is seven lines.
        do {
            int start = strLines * 6;
            int end = Math.min((strLines + 1) * 6, text[tutorialStep].length());
            lines[strLines] = text[tutorialStep].substring(start, end);
            strLines++;
            len += (end - start);
        } while (len < text[tutorialStep].length());
        // One line per page, so the left and right keys in handleTutorialKey step through the text
        // a line at a time.
        pageCount = drawPagedStrings(lines, strLines, 20, textX, textY, (byte) 1,
                0xffff00, y - 5, 100, counter);
    }

    // Checks whether the player has done what the current tutorial step asks for.
    public static final void checkTutorialStep() {
        // Each step waits for its condition, then sets tutorialWaiting and resets counter to page
        // 0 of that step's text. paint stops calling this while waiting, and handleTutorialKey
        // clears the flag and moves to the next step. Most steps also give the player action 10
        // with expression 14.
        switch (tutorialStep) {
        case 0:
            // Step 0 opens on the first session tick, right at the start of play.
            if (world.ticks == 1) {
                tutorialWaiting = true;
                counter = 0;
                world.player.expression = 14;
                world.player.setAction((byte) 10);
                return;
            }
            break;
        case 1:
            // Step 1 waits until the player is in zone 3 and in state 7.
            if (Collision.zoneAt(world.player.x, world.player.y) == 3
                    && world.player.state == 7) {
                tutorialWaiting = true;
                counter = 0;
                world.player.expression = 14;
                world.player.setAction((byte) 10);
                return;
            }
            break;
        case 2:
            // The player must be on floor 1, inside a 30-unit window from stage.x[6] - 25 to
            // stage.x[6] + 5.
            if (Collision.rowOf(world.player.y) == 1
                    && world.player.x > world.stage.x[6] - 25
                    && world.player.x < world.stage.x[6] + 5) {
                tutorialWaiting = true;
                counter = 0;
                world.player.expression = 14;
                world.player.setAction((byte) 10);
                // Step 2 also stops the player's movement.
                world.player.moving = false;
                return;
            }
            break;
        case 3:
            // The player must be in room 1 with action 2, between stage.x[2] + 70 and stage.x[2] +
            // 100.
            if (Collision.zoneAt(world.player.x, world.player.y) == 1
                    && world.player.action == 2
                    && world.player.x > world.stage.x[2] + 70
                    && world.player.x < world.stage.x[2] + 100) {
                tutorialWaiting = true;
                counter = 0;
                world.player.expression = 14;
                world.player.setAction((byte) 10);
                return;
            }
            break;
        case 4:
            // The player must be in room 1, between stage.x[2] - 100 and stage.x[2] - 65.
            if (Collision.zoneAt(world.player.x, world.player.y) == 1
                    && world.player.x > world.stage.x[2] - 100
                    && world.player.x < world.stage.x[2] - 65) {
                tutorialWaiting = true;
                counter = 0;
                world.player.expression = 14;
                world.player.setAction((byte) 10);
                return;
            }
            break;
        case 5:
            // Step 5 waits for an active enemy in action 5 and leaves the player's expression and
            // action untouched.
            if (Enemy.active
                    && world.enemy.action == 5) {
                tutorialWaiting = true;
                counter = 0;
                return;
            }
            break;
        case 6:
            // Once the level is finished, step 6 waits until more than 10 ticks have passed since
            // stopTick.
            if (world.finished
                    && world.ticks - world.stopTick > 10) {
                tutorialWaiting = true;
                counter = 0;
                world.player.expression = 14;
                world.player.setAction((byte) 10);
            }
            break;
        default:
            break;
        }
    }

    // Keys while a tutorial text box is waiting.
    public final void handleTutorialKey(int keyCode) {
        // Confirm closes the text box, advances the step and restarts the player's lastTick. When
        // a finished tutorial reaches step 7 (past the last text), the game returns to level select
        // with Progress.level 0, so the cursor lands on slot 1. Left and right page through the
        // text, clamped to 0..pageCount - 1.
        switch (keyCode) {
        case -5:
        case KEY_NUM5:
            tutorialWaiting = false;
            tutorialStep++;
            // lastTick is set to the current tick as the box closes.
            world.player.lastTick = world.ticks;
            // Leaving needs both a finished world and step 7, so only closing the last text of a
            // finished tutorial returns to level select.
            if (world.finished && tutorialStep == 7) {
                Progress.level = 0;
                setState((byte) 10);
            }
            break;
        case -4:
        case KEY_NUM6:
            counter++;
            if (counter >= pageCount) {
                counter = pageCount - 1;
                return;
            }
            break;
        case -3:
        case KEY_NUM4:
            counter--;
            if (counter <= 0) {
                counter = 0;
                return;
            }
            break;
        default:
            break;
        }
    }
}
