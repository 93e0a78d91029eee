/*
 * A single full-screen canvas drives every screen through a byte state machine: setState switches
 * between the intro transitions, the menus, play, pause, level select, the tutorial and a family
 * of offer and sending screens. paint() first handles automatic state changes, then dispatches on
 * state. Most draw methods queue entries through Canvas2, and flushSprites sorts and draws those
 * entries once at the end of each paint. keyPressed dispatches on the same state and mostly moves
 * the stateFrame cursor or calls setState. Unlock progress is written to and read from one
 * RecordStore record.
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

public final class GameScreen extends Canvas {
    // 常用静态实例
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Logical screen size, fixed to 128 by 160 in the constructor rather than read from the
     * canvas; every layout below is computed from these two values.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Current screen id. Other code reads it, and paint writes it directly in one place (state 9)
     * without going through setState.
     */
    public static byte state;
    /**
     * Only one level of history: setState copies the old state here, so setState(previousState)
     * steps back exactly one screen.
     */
    public static byte previousState;
    public static GameSession game;
    /**
     * Counts paints in sending state 19. A result is acted on only when the post-increment sees
     * 30, so the screen changes on the 31st paint after the result is first observed.
     */
    public int timer = 0;
    /**
     * Chosen by the offer that started a send: 1 adds time, 2 unlocks a level, 3 uploads the
     * score, 4 skips the level. State 19 reads it when the send succeeds.
     */
    public byte pendingAction = 0;

    /**
     * Width of one full-width CJK character in the current font. drawSoundMenu uses it to place
     * the selection marker left of the three-character labels.
     */
    public static int charWidth;
    public static int fontHeight;
    public static Font font;
    public MessageSender uploader;

    public static Font defaultFont;
    public static SendMessageForm subScreen;
    public static GameMIDlet midlet;
    /**
     * Unlock flags indexed by level-select slot (0 to 6). saveProgress writes one boolean per
     * entry, so the array's length also sets the record's length.
     */
    public static boolean[] unlocked;
    public static String appCode = "1066000000";
    public static String appLabel = "整蛊专家";
    public static int selectedItem;
    public static boolean inSubMenu;
    /**
     * Set by showNotify when play resumes from pause. The next state-7 paint draws one game frame
     * and then drops straight back to state 9.
     */
    public boolean pausePending = false;
    private static final String[] uploadTags = new String[]{"BXBY20","BXSC20"};
    /**
     * Page total from the last drawPagedText call. The right-key handlers clamp stateFrame to it,
     * so it must come from the page that is currently drawn.
     */
    public static int pageCount;
    public static boolean replayFlag = false;
    /**
     * Highest level reached, the first byte of the saved record. Level select lets the cursor move
     * up to maxLevel + 1, and drawLevelSlot greys out slots beyond that.
     */
    public static byte maxLevel;
    public static String recordStoreName = "gameHell102";
    /**
     * True once checkGoal sees the current tutorial step done. While it is set, keys in play go to
     * handleTutorialKey instead of the player.
     */
    public static boolean goalReached;
    /**
     * Shared, multi-use counter that setState resets to 0: a frame count in the transitions and
     * the stage intro, a cursor in the menus, a page index in text screens, and 0 or 1 for sound
     * on/off.
     */
    public static int stateFrame = 0;
    /**
     * Where a failed send returns (state 20): 3 goes to level select, 2 to play, 1 to the stage
     * intro.
     */
    private byte nextAction;
    /**
     * Marks that a stage is running. checkGoal only runs when this is true, the level is 6 (the
     * tutorial) and the current goal is not yet reached.
     */
    public static boolean inStage;

    static {
        // Requests the medium and large system fonts once when the class loads. The returned fonts
        // are not stored.
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    }

    /**
     * Fixes the layout size, sets up fonts and metrics, creates the game session and sound
     * manager, and then enters transition state -1. From there drawTransition goes to 0 and then
     * to the main menu (2).
     */
    public GameScreen() {
        setFullScreenMode(true);
        screenWidth = 128;
        screenHeight = 160;
        selectedItem = 0;
        defaultFont = Font.getDefaultFont();
        font = smallFont;
        // Measured on one wide CJK glyph because every menu string is Chinese. fontHeight below
        // sets the line spacing of the offer screens.
        charWidth = font.stringWidth("宽");
        fontHeight = font.getHeight();
        //load game session
        game = new GameSession();
        new SoundManager();
        //进入开场过渡画面
        setState((byte) -1);
    }

    /**
     * 设置状态
     *
     * @param state 状态值
     */
    public static final void setState(byte state) {
        // Resetting stateFrame here gives each screen a fresh cursor, page or frame count.
        // previousState must be captured before state is overwritten so that "back" keys can
        // return.
        stateFrame = 0;
        previousState = GameScreen.state;
        GameScreen.state = state;
        switch (state) {
            case 2:
                //停止音乐播放
                SoundManager.stop();
                Canvas2.reset();
                GameScreen.game.counter = 0;
                break;
            case 4:
                //这里设置音效状态
                stateFrame = SoundManager.muted;
                break;
            case 10:
                //停止音乐播放
                SoundManager.stop();
                Canvas2.reset();
                goalReached = false;
                inStage = false;
                inSubMenu = false;
                stageIndex = 0;
                // Puts the cursor on the slot for the current level. Slots map to levels by (slot
                // + 6) % 7, so slot = (level + 1) % 7. For example, level 6 (the tutorial) gives
                // slot 0 and level 2 gives slot 3.
                stateFrame = (Progress.level + 1) % 7;
                break;
            case 11:
                Canvas2.reset();
                // Music for the stage starts only when the intro is entered from level select, so
                // re-entering state 11 from a failed send does not restart the track. Level 6 uses
                // track 0; other levels use level / 2, so level 3 uses track 1.
                if (previousState == 10) {
                    SoundManager.play(Progress.level == 6 ? 0 : Progress.level / 2);
                }
                break;
            case 14:
                // The form is fetched and configured again on every entry. In paint, state 14
                // returns to the main menu once its update() returns false. 16777215 is 0xFFFFFF,
                // white.
                subScreen = SendMessageForm.getInstance(midlet);
                subScreen.setup(screenWidth, screenHeight, GameMIDlet.codePrefix, GameMIDlet.codeSuffix, appCode, appLabel, selectedItem);
                subScreen.configure(defaultFont, 16777215, true);
                break;
            default:
        }
    }

    /**
     * Queues a filled rectangle that covers the whole logical screen in the given color. Most menu
     * screens call it before queuing their own content.
     */
    public final void drawOverlay(int color) {
        Canvas2.addRect((byte) 1, 0, 0, screenWidth, screenHeight, true, 20, color, 0);
    }

    /**
     * Shows each intro image for 16 paints. Frame 0 loads the image, frames 0 to 15 draw it on
     * white and count up, and the paint that sees 16 moves to the next state: -3, -2, -1, 0, then
     * the main menu 2.
     */
    public final void drawTransition() {
        //当前过度图片id
        if (stateFrame == 0) {
            // iconFor also swaps the loaded images, so this must run only once per state, on the
            // first frame.
            iconId = iconFor(GameScreen.state);
        }

        // That switch paint calls setState, which resets stateFrame to 0, so the next state starts
        // its own 16-frame run.
        if (stateFrame >= 16) {
            switch (GameScreen.state) {
                case -3 -> setState((byte) -2);
                case -2 -> setState((byte) -1);
                case -1 -> setState((byte) 0);
                case 0 -> setState((byte) 2);
            }
        } else {
            ++stateFrame;
            drawOverlay(16777215);
            Canvas2.addImage(iconId, screenWidth / 2, screenHeight / 2, 3, (byte) 0, 100);
        }
    }

    /**
     * Maps a transition state to its image id and keeps only one transition image loaded. Each
     * case unloads the previous state's image before loading its own, for example state -1 unloads
     * 66 and loads 12. Other states return 0 and load nothing.
     */
    public final byte iconFor(int state) {
        int icon = 0;
        switch (state) {
            case -3 -> {
                icon = 0;
                Canvas2.loadImage(0);
            }
            case -2 -> {
                icon = 66;
                Canvas2.unloadImage(0);
                Canvas2.loadImage(66);
            }
            case -1 -> {
                icon = 12;
                Canvas2.unloadImage(66);
                Canvas2.loadImage(12);
            }
            case 0 -> {
                icon = 28;
                Canvas2.unloadImage(12);
                Canvas2.loadImage(28);
            }
        }

        return (byte) icon;
    }

    /**
     * Runs once at the end of every paint. It sorts the queued entries by depth, draws them in
     * that order, then sets the count to zero so the next frame queues from empty.
     */
    public final void flushSprites(Graphics graphics) {
        sortSprites();

        for (int i = 0; i < Canvas2.spriteCount; ++i) {
            Canvas2.drawSprite(graphics, Canvas2.drawOrder[i]);
        }

        Canvas2.spriteCount = 0;
    }

    // 按深度对绘制顺序做插入排序
    private void sortSprites() {
        // Insertion sort over the drawOrder indexes, ascending by depth. The strict < comparisons
        // keep entries of equal depth in the order they were queued. For depths [5, 2, 5] the
        // result is [2, 5, 5] with the two 5s in their original order. The outer if skips entries
        // already in order.
        for (int i = 1; i < Canvas2.spriteCount; ++i) {
            if (Canvas2.depth[Canvas2.drawOrder[i]] < Canvas2.depth[Canvas2.drawOrder[i - 1]]) {
                int key = Canvas2.drawOrder[i];
                int j = i - 1;

                do {
                    Canvas2.drawOrder[j + 1] = Canvas2.drawOrder[j];
                    --j;
                } while (j >= 0 && Canvas2.depth[key] < Canvas2.depth[Canvas2.drawOrder[j]]);

                Canvas2.drawOrder[j + 1] = key;
            }
        }
    }

    /**
     * 左右按键文字显示
     *
     * @param left  左软按键
     * @param right 右软按键
     */
    public final void drawSoftKeys(String left, String right) {
        // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so the left label starts 3 px from the
        // left edge and the right label ends 3 px from the right edge, both 5 px above the bottom.
        int color = 0xFF0000;
        Canvas2.addText((byte) 4, left, 3, this.screenHeight - 5, 36, color, 100);
        Canvas2.addText((byte) 4, right, this.screenWidth - 3, this.screenHeight - 5, 40, color, 100);
    }

    @Override
    public final void paint(Graphics graphics) {
        // State changes made before drawing. In play, the game session's advanceLevel runs every
        // frame. The stage intro hands over to play once stateFrame passes animLength (30), that
        // is, at 31.
        if (GameScreen.state == 7) {
            //游戏进行
            this.game.advanceLevel();
        } else if (GameScreen.state == 11 && stateFrame >= this.animLength + 1) {
            // drawStageIntro also calls setState(18) at frame 25, which resets stateFrame, so this
            // path depends on how the intro ran.
            setState((byte) 7);
        }

        switch (GameScreen.state) {
            case -3:
                drawTransition();
                break;
            case -2:
                drawTransition();
                break;
            case -1:
                drawTransition();
                break;
            case 0:
                drawTransition();
                break;
            // State 2 is the main menu and state 3 is the in-game menu. drawMainMenu picks the
            // item list from the state.
            case 2, 3:
                drawOverlay(0);
                drawMainMenu();
                break;
            case 4:
                drawOverlay(this.bgColor);
                drawSoundMenu();
                drawSoftKeys("确认", "");
                break;
            case 5:
                drawOverlay(this.bgColor);
                drawRulesPage();
                drawSoftKeys("", "返回");
                break;
            case 6:
                drawOverlay(this.bgColor);
                drawAboutPage();
                drawSoftKeys("", "返回");
                break;
            case 7:
                drawOverlay(0);
                this.game.update();
                this.game.render();

                //教学关卡目标检测
                if (Progress.level == 6 && inStage && !goalReached) {
                    checkGoal();
                }
                // Shifts the origin by the camera so that the world-coordinate entries queued by
                // update and render are drawn relative to the view when flushSprites runs at the
                // end of this paint.
                graphics.translate(-Progress.cameraX, -Progress.cameraY);
                // Assigned directly, not through setState, so stateFrame and previousState stay as
                // they were during play.
                if (this.pausePending) {
                    GameScreen.state = 9;
                }
                break;
            case 9:
                // Anchor 33 is BOTTOM|HCENTER. Nothing clears the screen in this state; only the
                // pause text is queued.
                Canvas2.addText((byte) 4, "暂 停", this.screenWidth / 2, this.screenHeight / 2, 33, 0xFF0000, 100);
                this.pausePending = false;
                break;
            case 10:
                drawOverlay(0x41A580);
                drawLevelSelect();
                drawSoftKeys("确认", "返回");
                break;
            case 11:
                drawOverlay(0);
                drawStageIntro();
                break;
            case 12:
                setState((byte) 16);
                break;
            case 13:
                drawOverlay(this.bgColor);
                drawExitConfirm();
                drawSoftKeys("确认", "返回");
                break;
            case 14:
                // Delegates the whole frame to the form. Once update() returns false, control goes
                // back to the main menu, and the form is still painted on this last frame.
                if (!subScreen.update()) {
                    setState((byte) 2);
                }

                subScreen.paint(graphics);
                break;
            case 15:
                this.drawSkipOffer(graphics);
                break;
            case 16:
                this.drawScoreUpload(graphics);
                break;
            case 17:
                this.drawAddTimeOffer(graphics);
                break;
            case 18:
                this.drawKeyHint(graphics);
                break;
            case 19:
                // Polls the sender's result every paint. Keys are ignored in state 19, so this is
                // the only way out of the sending screen.
                if (MessageSender.succeeded()) {
                    // Post-increment: the branch fires when timer was 30 before the increment, and
                    // timer is then reset to 0 for the next send.
                    if (this.timer++ == 30) {
                        if (this.pendingAction == 1) {
                            GameScreen.replayFlag = true;
                            setState((byte) 7);
                            this.timer = 0;
                        } else if (this.pendingAction == 2) {
                            this.timer = 0;
                            setState((byte) 10);
                            GameScreen.inSubMenu = true;
                            GameScreen.stateFrame = 0;
                            // Unlocks the slot that was chosen in level select and saves it at
                            // once, then shows that level's story page (inSubMenu).
                            GameScreen.unlocked[this.selectedLevel] = true;
                            saveProgress();
                        } else if (this.pendingAction == 3) {
                            setState((byte) 21);
                            this.timer = 0;
                        } else if (this.pendingAction == 4) {
                            this.timer = 0;
                            this.game.finished = true;
                            // Skipping unlocks the next slot, except from slot 6, which has no
                            // next slot in the 7-entry layout.
                            if (this.selectedLevel != 6) {
                                GameScreen.unlocked[this.selectedLevel + 1] = true;
                            }
                            setState((byte) 7);
                        }
                    }
                } else if (MessageSender.failed() && this.timer++ == 30) {
                    // A failed send also waits 31 paints, then shows the failure screen, whose
                    // keys follow nextAction.
                    setState((byte) 20);
                    this.timer = 0;
                }

                this.drawSending(graphics);
                break;
            case 20:
                this.drawSendFailed(graphics);
                break;
            case 21:
                this.drawSendSucceeded(graphics);
                break;
            case 22:
                this.drawUnlockOffer(graphics);
                break;
            case 23:
                this.drawReturnConfirm(graphics);
                break;
            default:
                break;
        }

        // Always the last step of paint, so queued entries land on top of anything drawn directly
        // to graphics earlier in the same paint.
        this.flushSprites(graphics);
    }

    /**
     * 音效设置页面
     */
    public final void drawSoundMenu() {
        // Half the screen height (80 for 160). "On" sits 5 px above this midline (bottom-anchored)
        // and "off" 5 px below it (top-anchored).
        int verticalSpacing = (screenHeight >>> 1);

        //音效设置
        Canvas2.addText((byte) 4, "声音设置", screenWidth >>> 1, screenHeight / 8, Graphics.TOP | Graphics.HCENTER, this.textColor, 1);
        //enable sound: 声音开
        Canvas2.addText((byte) 4, "声音开", this.screenWidth / 2, verticalSpacing - 5, Graphics.BOTTOM | Graphics.HCENTER, this.textColor, 2);
        //disable sound: 声音关
        Canvas2.addText((byte) 4, "声音关", this.screenWidth / 2, verticalSpacing + 5, Graphics.TOP | Graphics.HCENTER, this.textColor, 3);

        //音效开关 选中 图标
        int selectIconY = ((verticalSpacing - 5) - fontHeight / 2) - 5;
        // stateFrame 1 moves the marker from the "on" line to the "off" line: both positions are
        // the line's vertical middle minus 5, the marker's half height.
        if (stateFrame == 1) {
            selectIconY = (verticalSpacing + 5 + fontHeight / 2) - 5;
        }
        // The marker is a filled 10 by 10 full circle (0 to 360 degrees). Its left edge sits three
        // character widths left of centre, minus 5 px, to sit just left of the centred labels.
        Canvas2.drawShape((byte) 2, (this.screenWidth / 2 - charWidth * 3) - 5, selectIconY, 10, 10, 0, 360, true, Graphics.TOP | Graphics.LEFT, this.textColor, 4);
    }

    /**
     * Draws straight to graphics rather than queuing through Canvas2. The two option labels sit at
     * x 3 and x 95, 20 px above the bottom, above the soft keys that state 23 handles.
     */
    public final void drawReturnConfirm(Graphics graphics) {
        graphics.setColor(this.bgColor);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(this.textColor);
        //确定返回主菜单吗?
        graphics.drawString("确定返回主菜单吗?", screenWidth >>> 1, screenHeight >>> 1, Graphics.BASELINE | Graphics.HCENTER);

        String[] options = new String[]{"确定", "取消"};
        graphics.setColor(0xFFFFFF);

        for (int i = 0; i < options.length; ++i) {
            graphics.drawString(options[i], 3 + i * 92, this.screenHeight - 20, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * 关卡开场动画
     */
    public final void drawStageIntro() {
        // Runs once per paint while state is 11. The player's entrance animation is drawn on every
        // frame, and the level's resources are loaded at fixed frames so that no single frame does
        // all the loading.
        game.player.drawEntrance(stateFrame, animLength, screenWidth >>> 1, screenHeight >>> 1);
        ++stateFrame;

        // Frame 5 resets the session and tutorial step, 10 loads images, 15 builds the first map
        // layer, and 25 loads each item image and goes to the key-hint screen 18.
        switch (stateFrame) {
            case 5 -> {
                goalReached = false;
                inStage = true;
                //进度索引重置为0
                stageIndex = 0;
                game.reset();
            }
            case 10 -> {
                Canvas2.loadImage(44);
                Canvas2.loadImage(43);
                Canvas2.loadImage(63);
            }
            case 15 -> {
                //载入地图层
                game.stage.loadLayer("mapLayer_0");
                Canvas2.addMapLayer(game.stage.layer, 1);
            }
            case 25 -> {
                for (int i = 0; i < Collision.items.length; ++i) {
                    Canvas2.loadImage(Collision.items[i][2]);
                }
                // Collision.items rows hold the image id in column 2. All of them must be loaded
                // before play begins.
                setState((byte) 18);
            }
        }

    }

    public final void drawExitConfirm() {
        //退出游戏吗?
        Canvas2.addText((byte) 4, "退出游戏吗?", this.screenWidth >>> 1, this.screenHeight >>> 1, 33, this.textColor, 100);
    }

    /**
     * 游戏规则
     */
    public final void drawRulesPage() {
        String[] rules = new String[]{
                "游戏规则：           ",
                "在规定时间内完成        ",
                "所有的整人事件即        ",
                "可过关。时间为零        ",
                "或被伯伯抓住          ",
                "均为失败。           ",
                "操作说明：           ",
                "方向键左右/          ",
                "数字键4、6：         ",
                "向左/向右移动         ",
                "方向键上/数字         ",
                "键2：进门/到达        ",
                "特定地点,中键/         ",
                "数字键5：拾取         ",
                "道具/摆放道具,         ",
                "数字键1、3:移动",
                "道具,选择道具",
                "数字键7:切换行走",
                "动作，数字键9:镜头", "切换到邻居身上",
                "并打开小地图", "右软键:返回主菜单",
                "左软键:暂停"};

        int color = 0xFFFF00;
        int arrowY = screenHeight - 5;

        // Five lines per page. The 23 rule lines give (23 - 1) / 5 + 1 = 5 pages, and the last
        // page holds 3 lines. Lines are trimmed, so the trailing padding in the strings does not
        // shift the centred text.
        pageCount = drawPagedText(rules, rules.length, 20, screenWidth >>> 1, 20, (byte) 5, color, arrowY, 100, stateFrame);
    }

    /**
     * 分页绘制文字，返回总页数
     */
    public static final int drawPagedText(String[] lines, int lineCount, int lineSpacing, int x, int y, byte linesPerPage, int color, int arrowY, int layer, int page) {
        // Ceiling division: 23 lines at 5 per page gives 22 / 5 + 1 = 5. The result is also stored
        // in the static pageCount used by the key handlers.
        pageCount = (lineCount - 1) / linesPerPage + 1;
        // Wraps a page that is just out of range. With 5 pages, page -1 becomes 4 and page 5
        // becomes 0. The wrap assumes page lies within one page count of the valid range.
        if (page >= pageCount || page < 0) {
            page = (page + pageCount) % pageCount;
        }

        int first = page * linesPerPage;

        for (int i = 0; i < linesPerPage && first + i < lineCount; ++i) {
            Canvas2.addText((byte) 4, lines[first + i].trim(), x, y + i * lineSpacing, 17, color, layer);
        }

        // ">>" is anchored BOTTOM|LEFT just right of x and "<<" BOTTOM|RIGHT just left of it. Each
        // appears only when there is a page in that direction.
        if (page != pageCount - 1) {
            Canvas2.addText((byte) 4, ">>", x + 1, arrowY, 36, color, layer);
        }

        if (page != 0) {
            Canvas2.addText((byte) 4, "<<", x - 1, arrowY, 40, color, layer);
        }

        return pageCount;
    }

    public final void drawAboutPage() {
        String[] about = new String[]{"客服电话:", "021-00000000", "客服EMAIL:", "service@", "mail.example", "开发商:", "EXAMPLE公司"};
        int lineSpace = this.fontHeight + 1;
        // Centres the title plus seven lines vertically. If fontHeight were 12, lineSpace would be
        // 13 and baseY = (160 - 8 * 13) / 2 + 3 = 31. The title would be drawn at 11 and the lines
        // from 24, all lifted by 20.
        int baseY = (this.screenHeight - (about.length + 1) * lineSpace) / 2 + 3;
        //关      于
        Canvas2.addText((byte) 4, "关      于", this.screenWidth >>> 1, baseY - 20, 17, this.textColor, 1);

        for (int i = 0; i < about.length; ++i) {
            Canvas2.addText((byte) 4, about[i], this.screenWidth >>> 1, (baseY + (i + 1) * lineSpace - 20), 17, this.textColor, 100);
        }
    }

    /**
     * Maps cursor positions to row indexes in the menu-text strip (image 39), where each row is 16
     * px tall. drawMainMenu replaces it according to the menu state.
     */
    public byte[] sequence = new byte[7];

    /**
     * 主菜单
     */
    public final void drawMainMenu() {
        // The main menu shows seven items and the in-game menu five. keyPressed wraps the cursor
        // at sequence.length, so the array must be set before keys are handled.
        if (GameScreen.state == 2) {
            this.sequence = new byte[]{0, 2, 3, 4, 5, 6, 7};
        } else if (GameScreen.state == 3) {
            this.sequence = new byte[]{1, 2, 3, 5, 7};
        }
        Canvas2.addImage(28, screenWidth / 2, screenHeight / 2, 3, (byte) 0, 100);

        int centerX = screenWidth / 2;
        int bottomY = screenHeight - 15;
        // Image 39 is a vertical strip of 64 by 16 labels. The region's y offset is
        // sequence[cursor] * 16, so in state 3 cursor 3 selects row 5, offset 80.
        Canvas2.addImage(38, centerX, bottomY, 3, (byte) 0, 100);
        //当前菜单项文字
        Canvas2.drawRegion(39, centerX, bottomY, 0, this.sequence[stateFrame] * 16, 64, 16, 3, (byte) 0, 100);
    }

    /**
     * 关卡选择菜单
     */
    public final void drawLevelSelect() {
        // Each slot position is an x, y pair for the icon's top-left corner. The +17 (half of the
        // 34 px icon) converts it to the centre point the HCENTER|VCENTER anchor expects, so slot
        // 0 is drawn centred at (63, 39).
        Canvas2.addImage(59, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER, (byte) 0, 100);

        //关卡图标 X Y 坐标
        short[] itemPositions = new short[]{46, 22, 10, 63, 46, 63, 84, 63, 10, 105, 46, 105, 84, 105};
        // The grid draws all seven slots, then the cursor image on the slot stateFrame points at.
        // Inside a slot, an unlocked level shows its story and a locked one switches to the unlock
        // offer, state 22.
        if (!inSubMenu) {
            for (int i = 0; i < 7; ++i) {
                this.drawLevelSlot(17 + itemPositions[i * 2], 17 + itemPositions[i * 2 + 1], i, stateFrame);
            }

            Canvas2.addImage(60, 17 + itemPositions[stateFrame * 2], 17 + itemPositions[stateFrame * 2 + 1], Graphics.HCENTER | Graphics.VCENTER, (byte) 0, 100);
        } else if (GameScreen.unlocked[this.selectedLevel]) {
            this.drawStoryPage();
        } else {
            setState((byte) 22);
        }
    }

    //关卡介绍页
    public final void drawStoryPage() {
        // Three entries per slot: title, subtitle, body. The entries are read at selectedLevel *
        // 3, so slot 0 maps to three empty strings and slot 1 to level one.
        String[] levelText = new String[]{
                "", "", "", "第一关：",
                "第一次恶作剧",
                "邻居是一个非常讨厌的家伙 ，随着时间的推移 ，将越发明显 ，安安静静的座在沙发上对他来说是很少有的 ，而我们则很了解能证明这条规则的例外 ，不过 ，假如他只是为了警惕周围的一切才假装如此安静呢 ？伍迪作为他的邻居 ，很讨厌他的行为 ，所以 ，伍迪决定拜访一下他的邻居",
                "第二关 ：",
                "午后电视",
                "就像每个周日的下午一样，我们可以发现邻居懒洋洋的坐在电视机前看那些无聊的肥皂剧。他来往于冰箱，喝着一瓶又一瓶的啤酒，伍迪怎么会想起来在他身上恶作剧的呢?随着时间的推移，我们很快就会知道答案了",
                "第三关 ：",
                "生日惊喜",
                "邻居的生日到了 ，而他和他的朋友一起庆祝这快乐的日子 ，其实----只有他自己而已 ，他吹灭蜡烛 ，并给自己许愿 ，偶尔也会去信箱中看看 ，看有没有邮寄给自己的生日卡 ，甚至是一个包裹 ，这样过生日实在太可怜了 ，所以伍迪决定 ，给自己的邻居过一次 “难忘 ”的生日",
                "第四关 ：",
                "苹果派",
                "多好吃的苹果派啊 ，邻居一边想着 ，一边吃着微波炉中的另一块派 ，不过 ，就算在吃美味的时候 ，如果天性召唤 ，你也不得不去 ，现在 ，到厕所去一趟的要求被发出了 。而伍迪则注意到这件事情 ，他将在没有任何打扰的情况下顺利地完成他想要完成的事情",
                "第五关 ：",
                "扫兴的老家伙",
                "邻居是一个足球迷 ，但 ，如果有孩子将足球踢入他的厨房的时候倒是个例外 ，他只想用谈钢琴的方式进行放松 ，唯一能让他紧张得到缓解的 ，就是苏珊 ，他最爱的花的香味 。而伍迪则又一次进入了邻居的房间",
                "第六关 ：",
                "沐浴时间",
                "清洁几乎是一种信仰 ，隔壁的那个老臭鬼正高兴的准备享受一次放松的沐浴 。在洗澡的同时 ，他一边翻着一本满是亲爱妈妈的旧相册 ，一边大口大口的吃着糖果和布丁 。不过伍迪则已经在他的袖子里 ，藏了更多的恶作剧"};
        // Pairs of x, y positions: the slot icon at (22, 30), the title at (80, 25), the subtitle
        // at (80, 42), then the y where the body text starts (57).
        byte[] layout = new byte[]{22, 30, 80, 25, 80, 42, 57};
        this.drawLevelSlot(layout[0], layout[1], this.selectedLevel, -1);

        for (int i = 0; i < 2; ++i) {
            int index = this.selectedLevel * 3;
            Canvas2.addText((byte) 4, levelText[index + i], layout[2 * (i + 1)], layout[2 * (i + 1) + 1], 33, this.textColor, 100);
        }

        // 每 8 个字切成一行
        int lineCount = 0;
        String[] textLines = new String[30];

        int endIndex;
        // Cuts the body into 8-character lines. The loop always runs at least once, so an empty
        // body still gives one empty line. A 20-character body gives lines of 8, 8 and 4.
        do {
            int start = lineCount * 8;
            endIndex = Math.min((lineCount + 1) * 8, levelText[this.selectedLevel * 3 + 2].length());
            textLines[lineCount] = levelText[this.selectedLevel * 3 + 2].substring(start, endIndex);
            ++lineCount;
        } while (endIndex < levelText[this.selectedLevel * 3 + 2].length());

        int color = 0xFFFF00;
        int arrowY = screenHeight - 12;
        // Four body lines per page. The page comes from stateFrame, which level select resets to 0
        // when a slot is opened.
        pageCount = drawPagedText(textLines, lineCount, 20, screenWidth >>> 1, layout[6], (byte) 4, color, arrowY, 100, stateFrame);
    }

    private void drawLevelSlot(int x, int y, int itemIndex, int selectedIndex) {
        final int itemWidth = 34;
        final int itemSpacing = 34;
        final int itemAnchor = Graphics.VCENTER | Graphics.HCENTER;
        // Slot i's icon is column i (x = i * 34) of image 62. Row 1 (y = 34) is used for slots
        // beyond maxLevel + 1, other than slot 0. With maxLevel 2, slots 0 to 3 use row 0 and
        // slots 4 to 6 use row 1.
        Canvas2.drawRegion(62, x, y, itemIndex * itemWidth, itemIndex != 0 && itemIndex > GameScreen.maxLevel + 1 ? itemSpacing : 0, itemWidth, 34, itemAnchor, (byte) 0, 100);
        // Adds slot i's 14 px badge from image 61, except on the slot equal to selectedIndex. The
        // story page passes -1, so its badge is always drawn.
        if (selectedIndex != itemIndex) {
            Canvas2.drawRegion(61, x - 4, y - 8, itemIndex * 14, 0, 14, 14, 40, (byte) 0, 100);
        }
    }

    /**
     * Dispatches on the current screen. Most cases either move stateFrame as a cursor or page, or
     * call setState. Soft keys -6 and -7 confirm and go back on most screens.
     */
    public final void keyPressed(int keyCode) {
        switch (this.state) {

            case 2, 3 -> {
                switch (keyCode) {
                    // Here the negative codes are paired with the digit keys 5, 6, 4, 2 and 8, so
                    // they act as select, right, left, up and down. -6 and -7 are the left and
                    // right soft keys.
                    case -6, -5, KEY_NUM5 -> {
                        // The cursor positions map in order to: level select, sound, rules, about,
                        // the link request, the form (14) and exit confirmation (13).
                        if (GameScreen.state == 2) {
                            // In the in-game menu the positions map to: resume play (after freeing
                            // the three menu images), sound, rules, the link request and return to
                            // the main menu (23).
                            switch (this.stateFrame + 1) {
                                case 1 -> setState((byte) 10);
                                case 2 -> setState((byte) 4);
                                case 3 -> setState((byte) 5);
                                case 4 -> setState((byte) 6);
                                case 5 -> {
                                    try {
                                        GameMIDlet.instance.platformRequest("http://wap.game.example");
                                    } catch (Exception ignored) {
                                    }
                                }
                                case 6 -> setState((byte) 14);
                                case 7 -> this.setState((byte) 13);
                            }
                        } else if (GameScreen.state == 3) {
                            switch (this.stateFrame + 1) {
                                case 1 -> {
                                    Canvas2.unloadImage(28);
                                    Canvas2.unloadImage(38);
                                    Canvas2.unloadImage(39);
                                    setState((byte) 7);
                                }
                                case 2 -> setState((byte) 4);
                                case 3 -> setState((byte) 5);
                                case 4 -> {
                                    try {
                                        GameMIDlet.instance.platformRequest("http://wap.game.example");
                                    } catch (Exception ignored) {
                                    }
                                }
                                case 5 -> setState((byte) 23);
                            }
                        }
                    }
                    // Left and right wrap around the item count. On the 7-item main menu, right
                    // from position 6 goes to 0 and left from 0 goes to 6.
                    case -4, KEY_NUM6 -> {
                        ++this.stateFrame;
                        if (this.stateFrame == this.sequence.length) {
                            this.stateFrame = 0;
                        }
                    }
                    case -3, KEY_NUM4 -> {
                        --this.stateFrame;
                        if (this.stateFrame == -1) {
                            this.stateFrame = this.sequence.length - 1;
                        }
                    }
                }
            }
            case 4 -> {
                switch (keyCode) {
                    case -6, -5, KEY_NUM5 -> {
                        // Row 0 turns sound on and restarts the level's track only if it was
                        // muted. Row 1 stops playback only if it was playing. Either way the flag
                        // is then set.
                        if (this.stateFrame == 0) {
                            if (SoundManager.muted == 1) {
                                SoundManager.muted = 0;
                                //播放当前关卡音乐
                                SoundManager.play(Progress.level == 6 ? 0 : Progress.level / 2);
                            }

                            SoundManager.muted = 0;
                        } else {
                            if (SoundManager.muted == 0) {
                                SoundManager.stop();
                            }

                            SoundManager.muted = 1;
                        }

                        // Returns to the screen the sound menu was opened from, which is the main
                        // or in-game menu.
                        setState(this.previousState);
                    }
                    // Down and up toggle between the two rows, wrapping 1 to 0 and 0 to 1.
                    case -2, KEY_NUM8 -> {
                        ++this.stateFrame;
                        if (this.stateFrame == 2) {
                            this.stateFrame = 0;
                        }
                    }
                    case -1, KEY_NUM2 -> {
                        --this.stateFrame;
                        if (this.stateFrame == -1) {
                            this.stateFrame = 1;
                        }
                    }
                }
            }
            case 5 -> {
                switch (keyCode) {
                    case -7 -> setState(this.previousState);
                    case -4, KEY_NUM6 -> {
                        ++stateFrame;
                        // Paging here clamps at both ends instead of wrapping, so the right key on
                        // the last page stays on it.
                        if (this.stateFrame >= pageCount) {
                            this.stateFrame = pageCount - 1;
                        }
                    }
                    case -3, KEY_NUM4 -> {
                        --stateFrame;
                        if (this.stateFrame <= 0) {
                            this.stateFrame = 0;
                        }
                    }
                }
            }
            // -11, -7 and -5 all leave the about page and return to the previous screen.
            case 6 -> {
                switch (keyCode) {
                    case -11, -7, -5 -> this.setState(this.previousState);
                }
            }
            case 7 -> {
                // During a tutorial step with its goal reached, keys go to handleTutorialKey
                // instead of steering the player.
                if (Progress.level == 6 && inStage && goalReached) {
                    handleTutorialKey(keyCode);
                } else if (game.bonusShown) {
                    switch (keyCode) {
                        case -6, -5, KEY_NUM5 -> {
                            if (this.stateFrame == 0) {
                                this.setState((byte) 11);
                            } else if (stateFrame == 1) {
                                setState((byte) 16);
                            }
                        }
                        case -2, KEY_NUM8 -> this.stateFrame = 1;
                        case -1, KEY_NUM2 -> this.stateFrame = 0;
                    }
                } else {
                    game.steerPlayer(keyCode);
                }

                // Checked after the key has already gone to the player, so these keys are still
                // seen by steerPlayer. They open the in-game menu, pause, the skip offer (#) or
                // the add-time offer (*).
                if (!game.timedOut && !game.finished) {
                    switch (keyCode) {
                        case -7 -> this.setState((byte) 3);
                        case -6 -> setState((byte) 9);
                        case -4 -> {
                            // 左右方向键在此不切换状态
                        }
                        case -3 -> {
                        }
                        case KEY_POUND -> {
                            //跳关提示
                            this.setState((byte) 15);
                            // nextAction 2 makes a failed send from either offer return to play.
                            this.nextAction = 2;
                        }
                        case KEY_STAR -> {
                            this.setState((byte) 17);
                            this.nextAction = 2;
                        }
                    }
                }
            }
            case 9 -> {
                switch (keyCode) {
                    case -6 -> this.setState((byte) 7);
                }
            }
            case 10 -> {
                switch (keyCode) {
                    // Inside a story page, the back key returns to the grid with the cursor on the
                    // current level's slot. On the grid it goes back to the main menu.
                    case -7 -> {
                        if (inSubMenu) {
                            inSubMenu = false;
                            stateFrame = (Progress.level + 1) % 7;
                        } else {
                            setState((byte) 2);
                        }
                    }
                    // On a story page, the confirm key starts the level's intro. nextAction 3
                    // makes a failed send from the following screens return to level select.
                    case -6, -5, KEY_NUM5 -> {
                        if (inSubMenu) {
                            setState((byte) 11);
                        }

                        this.nextAction = 3;
                        if (!inSubMenu) {
                            // Slot 0 is the tutorial (level 6) and starts at once. Any other slot
                            // records selectedLevel, derives the level as (slot + 6) % 7 (slot 1
                            // gives level 0), and opens the story page or the unlock offer.
                            if (this.stateFrame == 0) {
                                inStage = true;
                                Progress.level = 6;
                                setState((byte) 11);
                            } else {
                                this.selectedLevel = (byte) this.stateFrame;
                                Progress.level = (byte) ((this.stateFrame + 7 - 1) % 7);
                                this.stateFrame = 0;
                                if (GameScreen.unlocked[this.selectedLevel]) {
                                    GameScreen.inSubMenu = true;
                                } else {
                                    setState((byte) 22);
                                }
                            }
                        }
                    }

                    case -4, KEY_NUM6 -> {
                        if (inSubMenu) {
                            ++stateFrame;
                            // On a story page, right pages forward and clamps. On the grid, the
                            // cursor can reach one slot past maxLevel: with maxLevel 2 it stops at
                            // slot 3.
                            if (this.stateFrame >= pageCount) {
                                this.stateFrame = pageCount - 1;
                            }
                        } else if (!inSubMenu && this.stateFrame < GameScreen.maxLevel + 1) {
                            ++stateFrame;
                        }
                    }
                    case -3, KEY_NUM4 -> {
                        if (inSubMenu) {
                            if (this.stateFrame > 0) {
                                --stateFrame;
                            }
                        } else if (!inSubMenu && this.stateFrame > 0) {
                            --this.stateFrame;
                        }

                    }
                }
            }
            case 13 -> {
                switch (keyCode) {
                    case -7 -> setState(this.previousState);
                    // Left soft key exits the application; right soft key goes back.
                    case -6 -> GameMIDlet.exit();
                }
            }
            case 14 -> {
                subScreen.onKeyPressed(keyCode);
            }
            case 15 -> {
                switch (keyCode) {
                    case -7, KEY_POUND -> {
                        //取消
                        setState((byte) 7);
                    }
                    case -6 -> {
                        //跳过本关2元！
                        uploader = MessageSender.getInstance();
                        uploader.setMessage(appCode, uploadTags[0] + " " + GameMIDlet.codePrefix + GameMIDlet.codeSuffix + " IF12");
                        Thread thread;
                        (thread = new Thread(this.uploader)).start();
                        // advanceLevel is called as soon as the send starts, before the result is
                        // known. pendingAction 4 marks the session finished only on success.
                        this.game.advanceLevel();
                        this.setState((byte) 19);
                        this.pendingAction = 4;
                        this.timer = 0;
                    }
                }
            }
            case 16 -> {
                switch (keyCode) {
                    // Declining the upload goes to level select and sets nextAction 1.
                    case -7 -> {
                        //取消
                        setState((byte) 10);
                        nextAction = 1;
                    }
                    case -6 -> {
                        //上传积分
                        uploader = MessageSender.getInstance();
                        // The score upload message ends with the current score instead of the
                        // fixed suffix. Success leads to state 21, and failure returns to level
                        // select through nextAction 3.
                        uploader.setMessage(appCode, this.uploadTags[1] + " " + GameMIDlet.codePrefix + GameMIDlet.codeSuffix + " " + this.game.score);
                        Thread thread;
                        (thread = new Thread(this.uploader)).start();
                        setState((byte) 19);
                        this.pendingAction = 3;
                        this.nextAction = 3;
                        this.timer = 0;
                    }
                }
            }
            case 17 -> {
                switch (keyCode) {
                    // Both answers clear Enemy.active before anything else. Confirming also starts
                    // a send whose success sets replayFlag and resumes play.
                    case -7 -> {
                        //取消
                        Enemy.active = false;
                        setState((byte) 7);
                    }
                    case -6 -> {//增加时间2元！
                        uploader = MessageSender.getInstance();
                        uploader.setMessage(appCode, uploadTags[0] + " " + GameMIDlet.codePrefix + GameMIDlet.codeSuffix + " IF12");
                        Thread thread;
                        (thread = new Thread(this.uploader)).start();
                        Enemy.active = false;
                        this.pendingAction = 1;
                        this.setState((byte) 19);
                        this.timer = 0;
                    }
                }
            }
            case 18 -> {
                switch (keyCode) {
                    case -7, -6, -5, KEY_NUM5 -> setState((byte) 7);
                }
            }
            // Keys are ignored while sending; paint alone leaves this state.
            case 19 -> {
            }
            case 20 -> {
                switch (keyCode) {
                    case -7, -6, -5, KEY_NUM5 -> {
                        // Routes by where the failed offer was opened: 3 goes to level select, 2
                        // to play, 1 to the stage intro. Any other value leaves the screen
                        // unchanged.
                        if (this.nextAction == 3) {
                            setState((byte) 10);
                        } else if (this.nextAction == 2) {
                            setState((byte) 7);
                        } else if (this.nextAction == 1) {
                            this.setState((byte) 11);
                        }
                    }
                }
            }
            case 21 -> {
                switch (keyCode) {
                    case -7, -6, -5, KEY_NUM5 -> setState((byte) 10);
                }
            }
            case 22 -> {
                switch (keyCode) {
                    case -7 -> setState((byte) 10);
                    case -6 -> {
                        // A locked slot starts the unlock send, and success (pendingAction 2)
                        // marks the slot unlocked and saves it. For an unlocked slot, the slot is
                        // taken from stateFrame using the same mapping as level select.
                        if (!GameScreen.unlocked[this.selectedLevel]) {
                            uploader = MessageSender.getInstance();
                            uploader.setMessage(appCode, uploadTags[0] + " " + GameMIDlet.codePrefix + GameMIDlet.codeSuffix + " IF12");
                            Thread thread;
                            (thread = new Thread(this.uploader)).start();
                            this.pendingAction = 2;
                            this.setState((byte) 19);
                        } else {
                            this.selectedLevel = (byte) this.stateFrame;
                            Progress.level = (byte) ((this.stateFrame + 7 - 1) % 7);
                            this.stateFrame = 0;
                            GameScreen.inSubMenu = true;
                        }
                    }
                }
            }
            case 23 -> {
                switch (keyCode) {
                    case -7 -> setState(this.previousState);
                    case -6 -> setState((byte) 2);
                }
            }
        }
    }

    /**
     * Only play reacts to key release, handing the key to the session.
     */
    public final void keyReleased(int keyCode) {
        switch (this.state) {
            case 7 -> this.game.shootPlayer(keyCode);
        }

    }

    /**
     * Record layout: one byte maxLevel, then one boolean per unlocked entry. The first save adds
     * the record. Later saves overwrite record id 1, which is the id RecordStore gives the first
     * record added to a new store.
     */
    public static final void saveProgress() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(maxLevel);

            for (int i = 0; i < GameScreen.unlocked.length; ++i) {
                out.writeBoolean(GameScreen.unlocked[i]);
            }

            byte[] data = bytes.toByteArray();
            bytes.close();
            out.close();
            RecordStore rs = RecordStore.openRecordStore(GameScreen.recordStoreName, true);
            // Errors from either the stream or the store are printed and swallowed, so a failed
            // save leaves the game running with the old stored data.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }

            rs.closeRecordStore();
        } catch (RecordStoreException r) {
            r.printStackTrace();
            System.out.println("record store write error ");
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("io error");
        }

    }

    /**
     * Reads the layout saveProgress writes and starts play at maxLevel. A record shorter than the
     * unlocked array ends in an IOException that is caught and logged, with the entries read
     * before it kept. A store with no records resets level and maxLevel to 0.
     */
    public static final void loadProgress() {
        try {
            RecordStore rs = RecordStore.openRecordStore(GameScreen.recordStoreName, true);
            if (rs.getNumRecords() > 0) {
                byte[] record = rs.getRecord(1);
                ByteArrayInputStream bytes = new ByteArrayInputStream(record);
                DataInputStream in = new DataInputStream(bytes);
                maxLevel = in.readByte();
                Progress.level = maxLevel;

                for (int i = 0; i < GameScreen.unlocked.length; ++i) {
                    GameScreen.unlocked[i] = in.readBoolean();
                }

                bytes.close();
                in.close();
            } else {
                Progress.level = 0;
                maxLevel = 0;
            }

            rs.closeRecordStore();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("io read error ");
        } catch (RecordStoreException r) {
            r.printStackTrace();
            System.out.println("record store read error ");
        }

    }


    /**
     * Coming back from pause resumes play with pausePending set, so one game frame is rendered
     * before the pause screen returns. The stage intro and key-hint screens only repaint and
     * restart the level's music.
     */
    public final void showNotify() {
        if (GameScreen.state == 9) {
            this.setState((byte) 7);
            this.pausePending = true;
            this.repaint();
            SoundManager.play(Progress.level == 6 ? 0 : Progress.level / 2);
        } else if (GameScreen.state == 11 || GameScreen.state == 18) {
            this.repaint();
            SoundManager.play(Progress.level == 6 ? 0 : Progress.level / 2);
        }

    }

    public final void hideNotify() {
        // Leaving the screen during play or pause forces the pause state and stops music. During
        // the stage intro or the key hint only the music stops.
        if (GameScreen.state != 7 && GameScreen.state != 9) {
            if (GameScreen.state == 11 || GameScreen.state == 18) {
                this.repaint();
                SoundManager.stop();
            }
        } else {
            this.setState((byte) 9);
            this.repaint();
            SoundManager.stop();
        }

    }

    /**
     * 教学关卡提示文字
     */
    public static final void drawTutorial(int x, int y) {
        // Seven tips, one per tutorial step, indexed by stageIndex. stageIndex must stay within 0
        // to 6 while this is called.
        String[] tips = new String[]{"欢迎来到教学关卡，在这里，你可以学到所有游戏最基本的操作。首先，请试着用左右方向键或数字键4/6控制伍迪向左/向右移动", "小心！你已经来到别人的房子里了。不要被那个粗鲁的伯伯发现你！被他逮住肯定不是一件愉快的事情。头顶上的小地图显示你和他两个人的位置，你可以观察左下角得知伯伯想要干什么。此外，按下数字键9可以进入观察模式并打开小地图，在该模式下你可以跟随伯伯当前的行动", "在这里有个门，你注意了吗？在门的下方按方向键上或数字键2可以开门上楼", "绿色箭头表示该位置有道具可以拿，走到箭头位置按方向键上或数字键2就可以拿到恶搞的道具啦", "红色箭头表示在该位置可以摆放道具。用数字键1或3选择需要摆放的道具。按数字键5摆放道具", "哈，伯伯被你恶搞了一次。在伯伯被恶搞时镜头会强制切换到观察模式，你可以按下任意键返回到正常模式中来", "在屏幕右上角你可以知道这一关需要恶搞的次数及你已经完成的恶搞次数。只有在规定时间内完成所有的恶搞才能通过这一关。我们的基础教学到此也全部结束了。但在游戏中还有很多技巧需要你自己去发掘哦！祝你恶搞成功"};
        // The tip box is placed relative to the caller's point: text starts 88 px right of x and
        // 26 px above y, and the page arrows sit 4 px above y.
        int textX = x + 88;
        int textY = y - 26;

        // 每 5 个字切成一行
        int lineCount = 0;
        String[] lines = new String[50];
        int end;
        // Cuts the tip into 5-character lines shown one per page, so stateFrame selects the line.
        // A 23-character tip gives 5 pages: four of 5 characters and one of 3.
        do {
            int start = lineCount * 5;
            end = Math.min((lineCount + 1) * 5, tips[stageIndex].length());
            lines[lineCount] = tips[stageIndex].substring(start, end);
            ++lineCount;
        } while (end < tips[stageIndex].length());

        pageCount = drawPagedText(lines, lineCount, 20, textX, textY, (byte) 1, 0xFFFF00, y - 4, 100, stateFrame);
    }

    /**
     * Current tutorial step, 0 to 6. It is reset by setState(10) and at stage-intro frame 5, and
     * handleTutorialKey advances it.
     */
    public static byte stageIndex;

    /**
     * 教学关卡，目标检测
     */
    public static final void checkGoal() {
        // Each step waits for one condition. When it holds, the step sets goalReached and resets
        // the tip page. Every step except 5 also puts the player in expression 14 and action 10.
        switch (stageIndex) {
            case 0 -> {
                // Step 0 completes on the game's first tick, so the opening tip shows at once.
                if (game.ticks == 1) {
                    goalReached = true;
                    stateFrame = 0;
                    game.player.expression = 14;
                    game.player.setAction((byte) 10);
                }
            }
            case 1 -> {
                // Step 1 needs the player in zone 3 while in player state 7.
                if (Collision.zoneAt(game.player.x, game.player.y) == 3 && game.player.state == 7) {
                    goalReached = true;
                    stateFrame = 0;
                    game.player.expression = 14;
                    game.player.setAction((byte) 10);
                }
            }
            case 2 -> {
                // Step 2 needs the player on row 1 within the window (x[6] - 25, x[6] + 5), and
                // also stops the player's movement.
                if (Collision.rowOf(game.player.y) == 1 && game.player.x > game.stage.x[6] - 25 && game.player.x < game.stage.x[6] + 5) {
                    goalReached = true;
                    stateFrame = 0;
                    game.player.expression = 14;
                    game.player.setAction((byte) 10);
                    game.player.moving = false;
                }
            }
            case 3 -> {
                // Step 3 needs zone 1, player action 2, and x strictly between x[2] + 70 and x[2]
                // + 100, a 29 px window.
                if (Collision.zoneAt(game.player.x, game.player.y) == 1 && game.player.action == 2 && game.player.x > game.stage.x[2] + 70 && game.player.x < game.stage.x[2] + 100) {
                    goalReached = true;
                    stateFrame = 0;
                    game.player.expression = 14;
                    game.player.setAction((byte) 10);
                }
            }
            case 4 -> {
                // Step 4 uses a window on the other side of the same stage point: strictly between
                // x[2] - 100 and x[2] - 65.
                if (Collision.zoneAt(game.player.x, game.player.y) == 1 && game.player.x > game.stage.x[2] - 100 && game.player.x < game.stage.x[2] - 65) {
                    goalReached = true;
                    stateFrame = 0;
                    game.player.expression = 14;
                    game.player.setAction((byte) 10);
                }
            }
            case 5 -> {
                // Step 5 completes while the enemy is active and in action 5. It leaves the
                // player's expression and action as they are.
                if (Enemy.active && game.enemy.action == 5) {
                    goalReached = true;
                    stateFrame = 0;
                }
            }
            case 6 -> {
                // Step 6 waits more than 10 ticks after the game stopped, so the finish is visible
                // before the last tip appears.
                if (game.finished && game.ticks - game.stopTick > 10) {
                    goalReached = true;
                    stateFrame = 0;
                    game.player.expression = 14;
                    game.player.setAction((byte) 10);
                }
            }
        }
    }

    /**
     * Used in play while a tutorial goal is reached. Confirm moves to the next step, and left and
     * right page through the current tip, clamped to 0 and pageCount - 1.
     */
    public final void handleTutorialKey(int keyCode) {
        switch (keyCode) {
            case -5:
            case KEY_NUM5:
                goalReached = false;
                // Clearing goalReached hands keys back to the player, and checkGoal starts
                // watching the next step.
                ++stageIndex;
                //记录当前时间
                game.player.lastTick = game.ticks;
                // Only after the seventh tip is dismissed with the game finished does the tutorial
                // end: level 0 is selected and level select opens.
                if (game.finished && stageIndex == 7) {
                    Progress.level = 0;
                    setState((byte) 10);
                }
                break;
            case -4:
            case KEY_NUM6:
                ++stateFrame;
                if (this.stateFrame >= pageCount) {
                    this.stateFrame = pageCount - 1;
                }
                break;
            case -3:
            case KEY_NUM4:
                --stateFrame;
                if (this.stateFrame <= 0) {
                    this.stateFrame = 0;
                }
        }

    }

    /**
     * 跳关提示界面
     *
     * @param graphics 绘图支持
     */
    private void drawSkipOffer(Graphics graphics) {
        //设置背景颜色
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);

        String[] lines = new String[]{
                "游戏太难了?您可选择",
                "直接过关哦,更多的",
                "乐趣都隐藏在后面的",
                "关卡中哦,试试吧！",
                "直接通过本关2元！"};

        int lineHeight = this.fontHeight + 1;
        // Centres the lines plus one spare line vertically. With five lines and an assumed
        // lineHeight of 13, startY = (160 - 78) / 2 + 3 = 44, and the first line is drawn at 57.
        int startY = (this.screenHeight - (lines.length + 1) * lineHeight) / 2 + 3;

        // These lines are queued and drawn by flushSprites after the background fill above, so
        // they appear on top. The option labels are drawn directly.
        for (int i = 0; i < lines.length; ++i) {
            Canvas2.addText((byte) 4, lines[i], this.screenWidth >>> 1, startY + (i + 1) * lineHeight, 17, this.textColor, 100);
        }

        String[] options = new String[]{"确定", "取消"};
        graphics.setColor(0xFFFFFF);

        for (int i = 0; i < options.length; ++i) {
            graphics.drawString(options[i], 3 + i * 92, this.screenHeight - 20, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * 开启后续关卡提示
     *
     * @param graphics 绘图对象
     */
    private void drawUnlockOffer(Graphics graphics) {
        // Same layout as the skip offer, with four lines. keyPressed state 22 handles the two soft
        // keys.
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        String[] lines = new String[]{"想要继续挑战吗?后", "面的关卡更精彩,它将", "带给您无穷的快乐,试", "试吧！开启本关2元！"};
        int lineHeight = this.fontHeight + 1;
        int startY = (this.screenHeight - (lines.length + 1) * lineHeight) / 2 + 3;

        int i;
        for (i = 0; i < lines.length; ++i) {
            Canvas2.addText((byte) 4, lines[i], this.screenWidth >>> 1, startY + (i + 1) * lineHeight, 17, this.textColor, 100);
        }

        String[] options = new String[]{"确定", "取消"};
        graphics.setColor(16777215);

        for (i = 0; i < options.length; ++i) {
            graphics.drawString(options[i], 3 + i * 92, this.screenHeight - 20, 20);
        }

    }

    /**
     * Shows the score near the top and the explanatory lines centred. The labels "upload" and
     * "cancel" sit over the left and right soft keys, which state 16 maps to upload and cancel.
     */
    private void drawScoreUpload(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(this.textColor);
        graphics.drawString("当前分数：", this.screenWidth >>> 1, (this.screenHeight >>> 1) - 90, 65);
        graphics.drawString(String.valueOf(this.game.score), this.screenWidth >>> 1, (this.screenHeight >>> 1) - 70, 65);
        graphics.drawString("是否要上传？", this.screenWidth >>> 1, (this.screenHeight >>> 1) - 50, 65);
        String[] lines = new String[]{"选择‘上传积分’,您的", "成绩将进行积分累加", "并参加网站排名,有", "机会参加各种活动;", "选择‘取消’,该积分", "不做累加,继续游戏。", "上传积分2元。"};
        int lineHeight = this.fontHeight + 1;
        int startY = (this.screenHeight - (lines.length + 1) * lineHeight) / 2 + 3;

        int i;
        for (i = 0; i < lines.length; ++i) {
            Canvas2.addText((byte) 4, lines[i], this.screenWidth >>> 1, startY + (i + 1) * lineHeight, 17, this.textColor, 100);
        }

        String[] options = new String[]{"上传积分", "取消"};
        graphics.setColor(16777215);

        for (i = 0; i < options.length; ++i) {
            graphics.drawString(options[i], 3 + i * 92, this.screenHeight - 20, 20);
        }

    }

    /**
     * Add-time offer for state 17. The left soft key starts the send and the right one returns to
     * play, both after clearing Enemy.active.
     */
    private void drawAddTimeOffer(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        String[] lines = new String[]{"时间好紧张啊,总是没", "有充足的时间完成任务", "试试增加关卡时间吧", "您将会有充足的时间去", "完成任务,消灭敌人哦,", "增加时间120秒,2元."};
        int lineHeight = this.fontHeight + 1;
        int startY = (this.screenHeight - (lines.length + 1) * lineHeight) / 2 + 3;

        int i;
        for (i = 0; i < lines.length; ++i) {
            Canvas2.addText((byte) 4, lines[i], this.screenWidth >>> 1, startY + (i + 1) * lineHeight, 17, this.textColor, 100);
        }

        String[] options = new String[]{"确定", "取消"};
        graphics.setColor(16777215);

        for (i = 0; i < options.length; ++i) {
            graphics.drawString(options[i], 3 + i * 92, this.screenHeight - 20, 20);
        }

    }

    /**
     * Shown after the stage intro loads. The three lines are lifted 20 px above the centred
     * position, and every confirm or back key in state 18 starts play.
     */
    private void drawKeyHint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        String[] lines = new String[]{"游戏中按#键或", "＊键可以获得特", "别的功能,试试哦～"};
        int lineHeight = this.fontHeight + 1;
        int startY = (this.screenHeight - (lines.length + 1) * lineHeight) / 2 + 3;

        int i;
        for (i = 0; i < lines.length; ++i) {
            Canvas2.addText((byte) 4, lines[i], this.screenWidth >>> 1, startY + (i + 1) * lineHeight - 20, 17, this.textColor, 100);
        }

        String[] options = new String[]{"确定", "取消"};
        graphics.setColor(16777215);

        for (i = 0; i < options.length; ++i) {
            graphics.drawString(options[i], 3 + i * 92, this.screenHeight - 20, 20);
        }

    }

    /**
     * Only the status text is drawn. State 19's paint logic decides when to leave.
     */
    private void drawSending(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(this.textColor);
        graphics.drawString("正在发送中...", this.screenWidth >> 1, this.screenHeight >> 1, 17);
    }

    /**
     * Drawn directly with no queued text. The keys of state 20 route by nextAction.
     */
    private void drawSendFailed(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(this.textColor);
        graphics.drawString("发送失败", this.screenWidth >> 1, this.screenHeight >> 1, 17);
        String[] options = new String[]{"确定", "取消"};
        graphics.setColor(16777215);

        for (int i = 0; i < options.length; ++i) {
            graphics.drawString(options[i], 3 + i * 92, this.screenHeight - 20, 20);
        }

    }

    /**
     * Any confirm or back key in state 21 goes to level select.
     */
    private void drawSendSucceeded(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(this.textColor);
        graphics.drawString("发送成功", this.screenWidth >> 1, this.screenHeight >> 1, 17);
        String[] options = new String[]{"确定", "取消"};
        graphics.setColor(16777215);

        for (int i = 0; i < options.length; ++i) {
            graphics.drawString(options[i], 3 + i * 92, this.screenHeight - 20, 20);
        }

    }

    /**
     * Background color of the sound, rules, exit-confirm and return-confirm screens.
     */
    public int bgColor = 0x322222;
    /**
     * Color of most menu and offer text.
     */
    public int textColor = 0xF8DC08;
    /**
     * Image id of the current transition screen, set on its first frame by iconFor.
     */
    public byte iconId = 0; // 图标id
    /**
     * Frame count of the stage-entrance animation. paint leaves the stage intro once stateFrame
     * exceeds it.
     */
    public byte animLength = 30; // 动画帧数
    /**
     * Level-select slot (0 to 6) last chosen. It indexes unlocked and the story text and is the
     * slot unlocked by a successful unlock send.
     */
    public byte selectedLevel;
}
