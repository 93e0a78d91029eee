/*
 * Runs a two-screen MIDP form that collects a digit-only recipient number of up to 11 characters,
 * then sends two text messages through MessageSender on background threads. The host calls
 * configure before setup, because setup reads the line height from the current font. On each frame
 * it then calls update and paint, while onKeyPressed records one pending key between frames.
 * update drives a state machine: state 2 shows the wrapped prompt and number entry, state 4 sends
 * and polls, and state 99 makes update return false. Most data sits in static fields behind the
 * single instance from getInstance.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class SendMessageForm
{
    /**
     * Logical key set by onKeyPressed and cleared by dispatchKey on every update, so one key is
     * handled per frame and a later press before the next update overwrites an earlier one.
     */
    private byte pendingKey = 0;
    /**
     * 2 is number entry, 4 is sending, 99 ends the form; any other value draws nothing
     * state-specific.
     */
    private byte screenState;
    private byte nextState;
    /**
     * Written by key handlers during one update and copied into nextState at its end, so the
     * switch takes effect on the following update.
     */
    private byte command;
    private int padding = 10;
    private int marginX = 16;
    /**
     * Height of the number box drawn at the top; setup sets it to height / 8, e.g. 26 for a
     * 208-pixel screen.
     */
    private int footerHeight = 20;
    private int contentWidth = 120;
    private int cursorPos;
    private int inputLength;
    /**
     * Picks the entry of promptTexts and channelCodes; nothing in this class assigns it, so it
     * stays 0.
     */
    private static int langIndex = 0;
    private int scrollOffset;
    private int lineCount;
    private int visibleLines;
    private int width;
    private int height;
    private Font font;
    private int textColor;
    private int lineHeight;
    private static MessageSender sender;
    /**
     * 0 while sending, 1 once every message is sent, 2 after a failure; paintSendResult reads it.
     */
    private static int sendResult;
    private static SendMessageForm instance = null;
    private static boolean animated = false;
    /**
     * Checkerboard shift, moving from 0 down toward -50 before paintTiles wraps it back.
     */
    private int bgOffsetX = 0;
    private int bgOffsetY = 0;
    private static String[] promptTexts =
    {
        "推荐朋友一起来《整蛊邻居》吧，*号键删除（会有两条信息发送，一条直接发送给你的朋友，另一条由服务器生成链接后发送给你的朋友以方便下载，不收取信息费）。"
    };
    private static String promoText =
        "强烈推荐手机游戏《整蛊邻居》看似简单，乐趣无穷。进http://wap.example，或等会打开帮你申请的链接下载。";
    private static final String[] channelCodes =
    {
        "BXRK20",
        "",
        "BXTJ00"
    };
    private static StringBuffer input;
    private static String currentText;
    /**
     * Parallel with recipients: slot i holds the text of message i, and count is 2.
     */
    private static String[] contents;
    private static String[] recipients;
    private static int count;
    private static int index;
    /**
     * Wrapped prompt lines from wrapText, with room for 30 entries.
     */
    private static String[] lines;
    private static String gameName;
    private static String extraInfo;
    private static String senderId = "1060000000";

    /**
     * Falls back to a 120 x 120 screen and the default font until setup and configure run.
     */
    private SendMessageForm(MIDlet midlet)
    {
        width = 120;
        height = 120;
        font = Font.getDefaultFont();
        lineHeight = font.getHeight();
        textColor = 0xffffff;
        scrollOffset = 0;
        sendResult = 0;
        cursorPos = 0;
    }

    /**
     * Message 0 is the promo text; message 1 is the channel code, a space, gameName, extraInfo and
     * a space. Both go to senderId until commitInput stores the typed number in recipients[0] and
     * appends it to message 1. Rebuilding contents[1] here keeps repeated visits from stacking
     * numbers.
     */
    private void openSendPage()
    {
        count = 2;
        contents = new String[count];
        recipients = new String[count];
        currentText = promptTexts[langIndex];
        contents[0] = promoText;
        recipients[0] = senderId;
        contents[1] = (new StringBuffer())
            .append(channelCodes[langIndex])
            .append(" ")
            .append(gameName)
            .append(extraInfo)
            .append(" ")
            .toString();
        recipients[1] = senderId;
        // For a 208-pixel screen with footerHeight 26 and padding 10, the text gets 172 pixels of
        // height.
        wrapText(currentText, width, height - footerHeight - padding);
        // delete(0, 11) empties the buffer, because insertChar never lets it grow past 11
        // characters.
        if(input == null)
            input = new StringBuffer(11);
        else
            input.delete(0, 11);
        inputLength = 0;
        cursorPos = 0;
    }

    private void paintContent(Graphics graphics)
    {
        if(lines == null)
            return;
        int row = 0;
        graphics.setColor(0x333333);
        // Two nested rectangles, one pixel apart, frame the number box.
        graphics.drawRect(marginX >> 1, padding >> 1, contentWidth - (marginX >> 1), footerHeight - (padding >> 1) + 3);
        graphics.drawRect((marginX >> 1) + 1, (padding >> 1) + 1, contentWidth - (marginX >> 1) - 2, footerHeight - (padding >> 1) + 1);
        graphics.setColor(0xffffff);
        // Shows at most visibleLines lines starting at scrollOffset, moving down by lineHeight per
        // row; anchor 20 is TOP | LEFT.
        for(; row < visibleLines && scrollOffset + row < lineCount; row++)
            graphics.drawString(lines[scrollOffset + row], 3, footerHeight + padding + 10 + 3 + row * lineHeight - 2, 20);

        // Arrows appear only when the wrapped text has more lines than fit.
        if(lineCount > visibleLines)
        {
            drawScrollArrow(graphics, 10, true, footerHeight + padding);
            drawScrollArrow(graphics, 10, false, footerHeight + padding);
        }
        graphics.drawString(input.toString(), (marginX >> 1) + 2, (padding >> 1) + 2, 20);
        // The caret x is the box edge plus the pixel width of the first cursorPos characters.
        graphics.drawLine((marginX >> 1) + 2 + font.substringWidth(input.toString(), 0, cursorPos), (padding >> 1) + 4, (marginX >> 1) + 2 + font.substringWidth(input.toString(), 0, cursorPos), footerHeight - (padding >> 1));
    }

    /**
     * Runs when state 2 is left, so the number is captured before startSending reads
     * recipients[0].
     */
    private void commitInput()
    {
        recipients[0] = input.toString();
        contents[1] = contents[1] + input.toString();
    }

    /**
     * Keys 10 to 19 insert digits 0 to 9, 7 deletes left of the cursor, 5 and 6 move the cursor, 3
     * and 4 scroll, 1 requests sending and 2 requests leaving.
     */
    private void handleKey(int key)
    {
        switch(key)
        {
        case 18: // '\022'
            insertChar(8);
            return;

        case 19: // '\023'
            insertChar(9);
            break;

        case 10: // '\n'
            insertChar(0);
            return;

        case 11: // '\013'
            insertChar(1);
            return;

        case 12: // '\f'
            insertChar(2);
            return;

        case 13: // '\r'
            insertChar(3);
            return;

        case 14: // '\016'
            insertChar(4);
            return;

        case 15: // '\017'
            insertChar(5);
            return;

        case 16: // '\020'
            insertChar(6);
            return;

        case 17: // '\021'
            insertChar(7);
            return;

        case 7: // '\007'
            if(cursorPos > 0)
            {
                input.deleteCharAt(--cursorPos);
                inputLength--;
            }
            return;

        case 5: // '\005'
            if(cursorPos > 0)
            {
                cursorPos--;
                return;
            }
            break;

        case 6: // '\006'
            if(cursorPos < inputLength && cursorPos < 11)
            {
                cursorPos++;
                return;
            }
            break;

        case 3: // '\003'
            if(scrollOffset > 0)
            {
                scrollOffset--;
                return;
            }
            break;

        case 4: // '\004'
            // With 12 lines and 9 visible, scrollOffset stops at 3.
            if(scrollOffset + visibleLines < lineCount)
            {
                scrollOffset++;
                return;
            }
            break;

        case 2: // '\002'
            command = 99;
            return;

        case 1: // '\001'
            command = 4;
            return;

        case 8: // '\b'
            break;
        }
    }

    /**
     * StringBuffer.insert(int, int) adds the digit's decimal text, a single character for 0 to 9;
     * input past 11 characters is ignored.
     */
    private void insertChar(int digit)
    {
        if(inputLength < 11)
        {
            input.insert(cursorPos, digit);
            cursorPos++;
            inputLength++;
        }
    }

    /**
     * Runs on entering state 4: it loads message 0 into the shared MessageSender and runs it on a
     * new thread, which pollSending then watches.
     */
    private void startSending()
    {
        sender = MessageSender.getInstance();
        sendResult = 0;
        index = 0;
        sender.setMessage(recipients[index], contents[index]);
        Thread thread;
        (thread = new Thread(sender)).start();
        System.out.println("init");
    }

    /**
     * Runs every update in state 4 using MessageSender's static status. On success it starts a new
     * thread for the next message, or sets 1 after the last one. On failure it sets 2 and sends
     * nothing more. Otherwise it sleeps 10 ms, which slows the frame loop while waiting.
     */
    private void pollSending()
    {
        if(MessageSender.succeeded())
        {
            System.out.println("DoSuccessfully");
            index++;
            if(index < count)
            {
                sender = MessageSender.getInstance();
                sendResult = 0;
                sender.setMessage(recipients[index], contents[index]);
                Thread thread;
                (thread = new Thread(sender)).start();
            } else
            {
                sendResult = 1;
            }
        } else
        if(MessageSender.failed())
        {
            System.out.println("ErrorOccured");
            sendResult = 2;
        } else
        {
            sendResult = 0;
            try
            {
                Thread.sleep(10L);
            }
            catch(Exception e1) { }
        }
    }

    /**
     * The y value parses as (height - lineHeight) >> 1, and anchor 17 is TOP | HCENTER; for 208
     * and 16 the text sits at y 96, centered horizontally.
     */
    private void paintSendResult(Graphics graphics)
    {
        if(sendResult == 0)
        {
            graphics.drawString("\u6B63\u5728\u53D1\u9001\u4E2D...", width >> 1, height - lineHeight >> 1, 17);
            return;
        }
        if(sendResult == 1)
        {
            graphics.drawString("\u53D1\u9001\u6210\u529F", width >> 1, height - lineHeight >> 1, 17);
            return;
        }
        if(sendResult == 2)
            graphics.drawString("\u53D1\u9001\u5931\u8D25", width >> 1, height - lineHeight >> 1, 17);
    }

    private void closeSending()
    {
        System.out.println("close");
        index = 0;
    }

    /**
     * In state 4, either key 1 or key 2 ends the form, whether or not sending has finished.
     */
    private void handleSendKey(int key)
    {
        switch(key)
        {
        case 2: // '\002'
            command = 99;
            return;

        case 1: // '\001'
            command = 99;
            return;
        }
    }

    /**
     * Runs the leave action of the old state before enterNextState overwrites screenState, so
     * commitInput fills recipients before startSending uses them.
     */
    private void exitCurrentState()
    {
        if(nextState == screenState)
            return;
        switch(screenState)
        {
        default:
            return;

        case 4: // '\004'
            closeSending();
            break;

        case 2: // '\002'
            commitInput();
            break;
        }
    }

    private void enterNextState()
    {
        if(nextState == screenState)
            return;
        screenState = nextState;
        switch(screenState)
        {
        default:
            return;

        case 4: // '\004'
            startSending();
            break;

        case 2: // '\002'
            openSendPage();
            break;
        }
    }

    private void updateState()
    {
        switch(screenState)
        {
        default:
            return;

        case 4: // '\004'
            pollSending();
            break;

        case 2: // '\002'
            return;
        }
    }

    /**
     * Runs after the state actions, so a key lands in the state entered this frame.
     */
    private void dispatchKey()
    {
        switch(screenState)
        {
        default:
            break;

        case 4: // '\004'
            handleSendKey(pendingKey);
            break;

        case 2: // '\002'
            handleKey(pendingKey);
            break;
        }
        pendingKey = 0;
    }

    /**
     * Fills a triangle with shrinking horizontal lines, then outlines it in white. The top arrow's
     * apex is at y and points up; the bottom arrow starts at height - size and points down. For
     * width 176 and size 10, centerX is 83.
     */
    private void drawScrollArrow(Graphics graphics, int size, boolean top, int y)
    {
        if(graphics == null)
            return;
        if(size < 1)
            return;
        int arrowY;
        if(top)
            arrowY = y;
        else
            arrowY = height - size;
        int centerX = (width >> 1) - (size >> 1);
        graphics.setColor(0x7facfd);
        if(top)
        {
            int rowY = arrowY + size;
            // Each row is one pixel higher and one pixel narrower on each side, going from
            // half-width size at the base to 1 at the tip.
            for(int w = size; w > 0; w--)
            {
                graphics.drawLine(centerX - w, rowY, centerX + w, rowY);
                rowY--;
            }

        } else
        {
            for(int rowY = size; rowY > 0; rowY--)
            {
                graphics.drawLine(centerX - rowY, arrowY, centerX + rowY, arrowY);
                arrowY++;
            }

        }
        int baseY;
        if(top)
            baseY = y;
        else
            baseY = height - size;
        graphics.setColor(0xffffff);
        if(top)
        {
            graphics.drawLine(centerX + size, baseY + size, centerX - size, baseY + size);
            graphics.drawLine(centerX + size, baseY + size, centerX, baseY);
            graphics.drawLine(centerX - size, baseY + size, centerX, baseY);
        } else
        {
            graphics.drawLine(centerX + size, baseY, centerX - size, baseY);
            graphics.drawLine(centerX + size, baseY, centerX, baseY + size);
            graphics.drawLine(centerX - size, baseY, centerX, baseY + size);
        }
    }

    // Splits text into lines that fit the width; "/n" in the text forces a line break
    private void wrapText(String text, int maxWidthIn, int maxHeight)
    {
        if(text == null)
            return;
        int length = text.length();
        int lineWidth = 0;
        int pos = 0;
        int lineStart = 0;
        if(length == 0)
            return;
        // Keeps a 6-pixel width and 14-pixel height margin; for example, 158 pixels at 16 per line
        // gives 9 visible lines.
        maxWidthIn -= 6;
        maxHeight -= 14;
        lines = null;
        lines = new String[30];
        visibleLines = maxHeight / lineHeight;
        lineCount = 0;
        int maxWidth = maxWidthIn;
        while(pos < length) 
        {
            String ch;
            if(!(ch = text.substring(pos, pos + 1)).equals("/"))
            {
                // Once the running width reaches the limit, the line is cut at pos, which is
                // stepped back one if the limit was exceeded, and the next line starts there with
                // zero width.
                if((lineWidth += font.stringWidth(ch)) >= maxWidth)
                {
                    if(lineWidth > maxWidth)
                        pos--;
                    lines[lineCount] = text.substring(lineStart, pos);
                    lineCount++;
                    lineStart = pos;
                    lineWidth = 0;
                }
                pos++;
                continue;
            }
            String next;
            // A '/' not followed by 'n' adds no width but stays in the line's text.
            if(++pos >= length || !(next = text.substring(pos, pos + 1)).equals("n"))
                continue;
            // A "/n" as the last two characters ends the scan, with pos stepped back so the final
            // line leaves it out.
            if(pos == length - 1)
            {
                pos--;
                break;
            }
            // The line ends before the '/', and the next one starts after the 'n'.
            lines[lineCount] = text.substring(lineStart, pos - 1);
            lineCount++;
            lineStart = pos + 1;
            lineWidth = 0;
            pos++;
        }
        // Flushes the unfinished line; text that ends exactly at a cut adds no empty line.
        if(lineWidth != 0)
        {
            lines[lineCount] = text.substring(lineStart, pos);
            lineCount++;
        }
    }

    /**
     * Only the first occurrence of token changes. For "[GAME_NAME]!" with "X", insert gives "X!"
     * and no insert gives "!". Text without the token comes back as is.
     */
    private String replaceToken(String text, String replacement, String token, boolean insert)
    {
        int found;
        if((found = text.indexOf(token)) == -1)
            return text;
        int end = found + token.length();
        if(insert)
            return (new StringBuffer(String.valueOf(text.substring(0, found))))
                .append(replacement)
                .append(text.substring(end, text.length()))
                .toString();
        else
            return (new StringBuffer(String.valueOf(text.substring(0, found))))
                .append(text.substring(end, text.length()))
                .toString();
    }

    /**
     * The midlet argument matters only on the first call, which creates the instance.
     */
    public static final synchronized SendMessageForm getInstance(MIDlet midlet)
    {
        if(instance == null)
            instance = new SendMessageForm(midlet);
        return instance;
    }

    /**
     * Stores the screen size and derives the layout, for example contentWidth 160 for a 176-pixel
     * width. It requests state 2 for the next update. The token replacement rewrites the static
     * texts, so once the token is gone, later calls leave them unchanged.
     */
    public final void setup(int width, int height, String gameName, String extraInfo, String senderId, String gameLabel, int unused)
    {
        this.width = width;
        this.height = height;
        scrollOffset = 0;
        cursorPos = 0;
        lineHeight = font.getHeight();
        contentWidth = width - marginX;
        footerHeight = height >> 3;
        nextState = 2;
        pendingKey = 0;
        SendMessageForm.gameName = gameName;
        SendMessageForm.extraInfo = extraInfo;
        SendMessageForm.senderId = senderId;
        for(int idx = 0; idx < promptTexts.length; idx++)
            promptTexts[idx] = replaceToken(promptTexts[idx], gameLabel, "[GAME_NAME]", true);

        promoText = replaceToken(promoText, gameLabel, "[GAME_NAME]", true);
    }

    /**
     * The new font's height is read only by setup, so calling this after setup leaves lineHeight
     * stale.
     */
    public final void configure(Font font, int textColor, boolean animated)
    {
        this.font = font;
        this.textColor = textColor;
        SendMessageForm.animated = animated;
    }

    /**
     * The order is: leave the old state, enter the new one, run its per-frame action, then apply
     * the key. It returns false in the same update that enters 99, and any command becomes the
     * next state.
     */
    public final boolean update()
    {
        command = 0;
        exitCurrentState();
        enterNextState();
        updateState();
        dispatchKey();
        if(screenState == 99)
            return false;
        if(command != 0)
            nextState = command;
        return true;
    }

    /**
     * Draws the background, then the state view, then the two soft-key labels at the bottom
     * corners (anchor 36 is BOTTOM | LEFT, anchor 40 is BOTTOM | RIGHT).
     */
    public final void paint(Graphics graphics)
    {
        if(animated)
            paintBackground(graphics);
        graphics.setColor(textColor);
        graphics.setFont(font);
        switch(screenState)
        {
        default:
            break;

        case 4: // '\004'
            paintSendResult(graphics);
            break;

        case 2: // '\002'
            paintContent(graphics);
            break;
        }
        graphics.drawString("\u786E\u5B9A", 3, height, 36);
        graphics.drawString("\u8FD4\u56DE", width - 3, height, 40);
    }

    /**
     * Maps Canvas key codes to logical keys: -1 and -2 scroll, -3 and -4 move the cursor, -5 and
     * -6 become 1, and -7 becomes 2. Other codes leave pendingKey as it was.
     */
    public final synchronized void onKeyPressed(int keyCode)
    {
        switch(keyCode)
        {
        default:
            break;

        case Canvas.KEY_NUM2:
            pendingKey = 12;
            break;

        case Canvas.KEY_NUM3:
            pendingKey = 13;
            break;

        case Canvas.KEY_NUM4:
            pendingKey = 14;
            break;

        case Canvas.KEY_NUM5:
            pendingKey = 15;
            break;

        case Canvas.KEY_NUM6:
            pendingKey = 16;
            break;

        case Canvas.KEY_NUM7:
            pendingKey = 17;
            break;

        case Canvas.KEY_NUM8:
            pendingKey = 18;
            break;

        case Canvas.KEY_NUM9:
            pendingKey = 19;
            break;

        case Canvas.KEY_STAR:
            pendingKey = 7;
            break;

        case Canvas.KEY_NUM0:
            pendingKey = 10;
            break;

        case Canvas.KEY_NUM1:
            pendingKey = 11;
            break;

        case Canvas.KEY_POUND:
            pendingKey = 8;
            break;

        case -1:
            pendingKey = 3;
            break;

        case -2:
            pendingKey = 4;
            break;

        case -7:
            pendingKey = 2;
            break;

        case -3:
            pendingKey = 5;
            break;

        case -4:
            pendingKey = 6;
            break;

        case -5:
            pendingKey = 1;
            break;

        case -6:
            pendingKey = 1;
            break;
        }
    }

    private void paintBackground(Graphics graphics)
    {
        paintTiles(graphics, true);
    }

    /**
     * Fills 25-pixel tiles in two blues chosen by the parity of row plus column. When scrolling,
     * the offsets drift one pixel up and left per paint and wrap by 50 pixels, which is two tiles,
     * so the pattern repeats without a seam.
     */
    private void paintTiles(Graphics graphics, boolean scrolling)
    {
        int startY = scrolling ? bgOffsetY : 0;
        int rowIndex = 0;
        while(startY < height)
        {
            int startX = scrolling ? bgOffsetX : 0;
            int column = 0;
            while(startX < width)
            {
                if((column + rowIndex & 1) == 0)
                    graphics.setColor(134, 155, 197);
                else
                    graphics.setColor(155, 176, 218);
                graphics.fillRect(startX, startY, 25, 25);
                startX += 25;
                column++;
            }
            startY += 25;
            rowIndex++;
        }
        if(scrolling)
        {
            bgOffsetX--;
            bgOffsetY--;
            if(bgOffsetX < -50)
                bgOffsetX += 50;
            if(bgOffsetY < -50)
                bgOffsetY += 50;
        }
    }
}
