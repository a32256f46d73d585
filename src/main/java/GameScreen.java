/**
 * Runs the menu-side screens as one scene whose integer mode picks the behaviour: 0 is the title
 * screen and wrapping main menu, 1 and 2 scroll a fixed text, 5, 6 and 8 are two-choice prompts,
 * and 7 shows the text numbered by levelIndex. A caller sets the mode through runMode or
 * runModeAtLevel and, once show() returns, receives selectedIndex as the result. runLoop loads the
 * sprites, lays out the geometry in enterMode, then calls update and render once per frame until a
 * key handler sets finished. The key handlers only change state (mode, scrollState, cursorItem,
 * keyHeld, finished), and the per-frame update turns that state into movement. Sprites and margins
 * are static, so they outlive one instance, and SplashScreen uses the static drawProgressBar while
 * loading.
 */
public final class GameScreen extends BaseScene
{
    /**
     * Selects update, drawing and key handling; enterMode sets it, and handleKey also switches it
     * directly.
     */
    private int mode;
    /**
     * Frame count, wrapped to 0 past 50000; the title screen toggles its blinking text every 10
     * frames from it.
     */
    private int tickCounter;
    /**
     * Static text id for mode 7, so a level set by runModeAtLevel stays in place for later runMode
     * calls.
     */
    private static int levelIndex;
    private boolean blinkOn = true;
    // UI sprites
    private static Sprite panelImage;
    private static Sprite titleImage;
    private static Sprite manoImage;
    /**
     * Public and never cleared by releaseAssets, so once loaded it stays available after this
     * screen ends.
     */
    public static Sprite symbolImage;
    // Layout geometry
    private static int panelWidth;
    private static int panelHeight;
    private static int halfPanelWidth;
    private static int halfPanelHeight;
    /**
     * Insets from the screen corners for the bottom corner symbols.
     */
    public static int marginX;
    public static int marginY;
    /**
     * Top edge of the clip window for scrolling text; enterMode sets it from scrollAreaHeight.
     */
    private int scrollTop;
    private int textWidth;
    /**
     * Height of the scrolling text window: 10 lines on screens up to 300 pixels tall, 13
     * otherwise.
     */
    private int scrollAreaHeight;
    private int paddingX;
    private int paddingY;
    private int baseY;
    /**
     * Y of the second prompt choice, one line plus 5 pixels below baseY, where the first choice
     * sits.
     */
    private int secondItemY;
    private int lineHeight;
    /**
     * Menu entries are text ids firstItem to firstItem + visibleCount - 1, which is 0 to 5 after
     * resetMenu.
     */
    private int firstItem;
    private int visibleCount;
    /**
     * Both the menu cursor and the value runMode returns.
     */
    private int selectedIndex;
    private int lastSelected;
    private int firstVisible;
    /**
     * Pixel offset of the menu rows during a one-step animation; it returns to 0 when a step
     * completes.
     */
    private int scrollOffset;
    private int scrollSpeed;
    /**
     * Set to 16 in drawList and used by updateList as the step size for the row animation.
     */
    private int itemHeight;
    private int rowCount;
    /**
     * Recomputed on every updateScroll; they decide whether the arrows above and below the text
     * window are drawn.
     */
    private boolean canScrollUp;
    private boolean canScrollDown;
    private int listTop;
    private int listHeight;
    private int contentHeight;
    /**
     * Pixels the text has moved up, with 0 as the top of the text.
     */
    private int scrollY;
    /**
     * Frame numbers cycled for the pointing hand; with one entry, frameIndex always falls back to
     * 0, so frame 2 is drawn.
     */
    private byte[] animFrames = {2};
    private int frameIndex;
    /**
     * 0 is idle, 1 and 2 are the two movement directions; the menu and the scrolling text share
     * this field.
     */
    private int scrollState;
    private boolean finished;
    private String infoText;
    /**
     * Set on every key press and cleared on release, so text scrolls only while a key is down.
     */
    private boolean keyHeld;
    /**
     * Text id of the highlighted prompt choice, 14 or 15; the two choices are drawn from those
     * same ids.
     */
    private int cursorItem;
    private int promptTextId;

    /**
     * Returns whatever selectedIndex holds once show() returns, which the key handlers set before
     * they set finished.
     */
    public final int runMode(int mode) throws Exception
    {
        this.mode = mode;
        show();
        return this.selectedIndex;
    }

    /**
     * Stores the level as the static text id that mode 7 displays, then runs like runMode.
     */
    public final int runModeAtLevel(int mode, int level) throws Exception
    {
        levelIndex = level;
        this.mode = mode;
        show();
        return this.selectedIndex;
    }

    /**
     * Rendering stays off while assets load and the mode is laid out, and is off again before the
     * assets are released.
     */
    public final void runLoop() throws Exception
    {
        finished = false;
        painting = false;
        loadAssets();
        // Must follow loadAssets, because enterMode reads the panel sprite's frame size.
        enterMode(mode);
        painting = true;
        do
        {
            this.tickCounter++;
            // Keeps the counter bounded; because 50000 is a multiple of 10, the blink rhythm is
            // unbroken at the wrap.
            if (this.tickCounter > 50000)
            {
                this.tickCounter = 0;
            }
            // Each frame is timed from here to elapsedTime, and waitFrame is then called with 100.
            SoundHelper.resetTimer();
            update();
            render();
            SoundHelper.elapsedTime();
            SoundHelper.waitFrame(100);
        } while (!finished);
        painting = false;
        // Runs after finished ends the loop, so the next visit reloads the sprites that were
        // released.
        releaseAssets();
    }

    /**
     * Each sprite is created only if its static field is null, so repeat visits reuse what is
     * still loaded.
     */
    public final void loadAssets() throws Exception
    {
        if (panelImage == null)
        {
            panelImage = new Sprite("panel");
        }
        if (manoImage == null)
        {
            manoImage = new Sprite("mano.ibs");
        }
        if (symbolImage == null)
        {
            symbolImage = new Sprite("simbolosSistema.ibs");
        }
        // Modes 5 and 8 are prompts that never show the title picture, so the title sprite is
        // loaded only for the other modes.
        if ((mode != 8) && (mode != 5))
        {
            if (titleImage == null)
            {
                titleImage = new Sprite("titulo");
            }
        }
    }

    /**
     * Needs lineHeight, so enterMode must have run first; it also restarts the menu music on every
     * return to the menu.
     */
    private void resetMenu()
    {
        selectedIndex = 0;
        firstItem = 0;
        visibleCount = 6;
        lastSelected = 0;
        scrollOffset = 0;
        scrollSpeed = 4;
        frameIndex = 0;
        rowCount = 4;
        // The list is four text lines tall and centred; for example, a lineHeight of 12 gives
        // listHeight 48 and listTop centerY - 24.
        listHeight = lineHeight * rowCount;
        listTop = Screen.centerY - listHeight / 2;
        scrollState = 0;
        SoundHelper.playMusic("menu.mid", true);
    }

    private void reset()
    {
        resetMenu();
    }

    /**
     * Derives all layout from the panel frame size and the font's line height, then sets the state
     * that the chosen mode starts from.
     */
    public final void enterMode(int mode)
    {
        finished = false;
        panelWidth = panelImage.frameWidth(0);
        panelHeight = panelImage.frameHeight(0);
        halfPanelWidth = panelWidth / 2;
        halfPanelHeight = panelHeight / 2;
        lineHeight = TextRenderer.lineHeight();
        paddingX = 5;
        paddingY = 5;
        marginX = 3;
        marginY = 3;
        scrollTop = Screen.centerY - halfPanelHeight;
        // Text wraps inside the panel width less 5 pixels of padding on each side.
        textWidth = panelWidth - paddingX * 2;
        baseY = Screen.centerY;
        secondItemY = baseY + 5 + lineHeight;
        if (Screen.height <= 300)
        {
            scrollAreaHeight = lineHeight * 10;
            // The window is centred and then shifted down one line; for example, with lineHeight
            // 12 on a small screen the area is 120 and scrollTop is centerY - 48.
            scrollTop = Screen.centerY - scrollAreaHeight / 2 + lineHeight;
        }
        else
        {
            scrollAreaHeight = lineHeight * 13;
            scrollTop = Screen.centerY - scrollAreaHeight / 2 + lineHeight;
        }
        this.mode = mode;
        switch (this.mode)
        {
            case 0: // main menu
                reset();
                break;
            case 1: // scrolling text 12
                // The wrapped height is measured once here so that updateScroll can clamp scrollY
                // against it.
                contentHeight = TextRenderer.wrappedHeight(
                        TextRenderer.wrap(TextRenderer.text(12), textWidth));
                scrollY = 0;
                // State 2 at scrollY 0 has no visible effect: the first held-key frame clamps
                // scrollY back to 0 and clears the state.
                scrollState = 2;
                scrollSpeed = 4;
                break;
            case 2: // scrolling text 11
                contentHeight = TextRenderer.wrappedHeight(
                        TextRenderer.wrap(TextRenderer.text(11), textWidth));
                scrollY = 0;
                scrollSpeed = 4;
                break;
            // Mode 4 keeps only the common layout.
            case 4:
                break;
            case 5: // two-choice prompt with title text 17
                // Every prompt opens with the first choice, text 14, highlighted.
                cursorItem = 14;
                promptTextId = 17;
                break;
            case 6: // two-choice prompt with title text 16
                cursorItem = 14;
                promptTextId = 16;
                break;
            case 7: // text of the current level
                // The wrapped text is kept in infoText so drawScreen does not have to wrap it on
                // every frame.
                infoText = TextRenderer.wrap(
                        TextRenderer.text(levelIndex), textWidth);
                contentHeight = TextRenderer.wrappedHeight(
                        TextRenderer.wrap(TextRenderer.text(levelIndex), textWidth));
                scrollY = 0;
                scrollSpeed = 4;
                scrollState = 0;
                break;
            case 8: // two-choice prompt with title text 27
                cursorItem = 14;
                promptTextId = 27;
                break;
        }
    }

    /**
     * Only the panel, title and hand sprites are dropped; symbolImage is kept.
     */
    public final void releaseAssets()
    {
        if (panelImage != null)
        {
            panelImage = null;
        }
        if (titleImage != null)
        {
            titleImage = null;
        }
        if (manoImage != null)
        {
            manoImage = null;
        }

    }

    /**
     * The prompt modes have no per-frame work, and mode 7 scrolls only when its text is taller
     * than the window.
     */
    public final void update()
    {
        switch (mode)
        {
            case 0:  // Main menu
            {
                updateList();
                break;
            }
            case 1:
            {
                updateScroll();
                break;
            }
            case 2:
            {
                updateScroll();
                break;
            }
            case 7:  // Info text
            {
                if (contentHeight > scrollAreaHeight)
                {
                    updateScroll();
                    break;
                }
                break;
            }
        }
    }

    /**
     * State 1 moves the text up and 2 down, only while a key is held; reaching either end stops
     * the movement.
     */
    private void updateScroll()
    {
        // Both flags start true and are cleared below only at the two ends of the range.
        canScrollUp = true;
        canScrollDown = true;
        if (keyHeld)
        {
            if (scrollState == 1)
            {
                scrollY += scrollSpeed;
                // The lowest stop leaves half a window of text in view; for example, with
                // contentHeight 300 and a 130-pixel area, scrollY stops at 235.
                if (scrollY > contentHeight - scrollAreaHeight / 2)
                {
                    scrollY = contentHeight - scrollAreaHeight / 2;
                    scrollState = 0;
                }
            }
            else
            {
                if (scrollState == 2)
                {
                    scrollY -= scrollSpeed;
                    if (this.scrollY < 0)
                    {
                        this.scrollY = 0;
                        this.scrollState = 0;
                    }
                }
            }
        }
        // These checks also run when no key is held, so the arrows reflect the current position.
        if (scrollY == contentHeight - scrollAreaHeight / 2)
        {
            canScrollUp = false;
        }
        if (this.scrollY == 0)
        {
            this.canScrollDown = false;
        }
    }

    /**
     * Animates one menu step of itemHeight pixels and moves selectedIndex only when that step
     * completes, wrapping within the entry range.
     */
    private void updateList()
    {
        if (this.scrollState == 2)
        {
            this.scrollOffset -= this.scrollSpeed;
            // The offset is changed before it is tested, so the step never ends on its first
            // frame; with speed 4 and height 16 it completes after 4 frames, at -16.
            if (this.scrollOffset % this.itemHeight == 0)
            {
                this.selectedIndex++;
                // Moving past the last entry (index 5) wraps to firstItem.
                if (this.selectedIndex >= this.firstItem + this.visibleCount)
                {
                    this.selectedIndex = this.firstItem;
                }
                this.scrollState = 0;
                this.scrollOffset = 0;
            }
        }
        else
        {
            if (this.scrollState == 1)
            {
                this.scrollOffset += this.scrollSpeed;
                if (this.scrollOffset % this.itemHeight == 0)
                {
                    this.selectedIndex--;
                    // Moving before firstItem wraps to the last entry, firstItem + visibleCount -
                    // 1.
                    if (this.selectedIndex < this.firstItem)
                    {
                        this.selectedIndex = this.firstItem + this.visibleCount - 1;
                    }
                    this.scrollState = 0;
                    this.scrollOffset = 0;
                }
            }
        }
    }

    /**
     * Adds delta and clamps the sum to 0..255; for example, 250 + 10 gives 255 and 5 - 10 gives 0.
     */
    public final static int clamp255(int value, int delta)
    {
        return value + delta > 255 ? 255 : value + delta < 0 ? 0 : value + delta;
    }

    /**
     * Static so that SplashScreen can call it; when enabled it also shows the tier's name text and
     * the level count within the tier, shifting the text down by 25 pixels.
     */
    public final static void drawProgressBar(javax.microedition.lcdui.Graphics g, int value, int maxValue,
                                             boolean enabled)
    {
        int offsetY = enabled ? 25 : 0;
        // Segments are 7 pixels wide and centred by halving first; for example, maxValue 2 gives
        // barLeft = centerX - 7, so the bar spans 14 pixels.
        int barLeft = Screen.centerX - maxValue / 2 * 7;
        g.setColor(226, 195, 138);
        g.fillRect(0, 0, Screen.width, Screen.height);
        // Each tier's name is a text id counted on from 18.
        int textId = 18 + GameScene.tier;
        int levelStart = 0;
        // Sums the level counts of the earlier tiers to get the index of this tier's first level.
        for (int i = 0; i < GameScene.tier; i++)
        {
            levelStart += GameScene.levelsPerTier[i];
        }
        // One-based position inside the tier; for example, with 5 levels in tier 0 and savedLevel
        // 7 in tier 1, this gives 3, shown as "3 / total".
        int played = SplashScreen.savedLevel - levelStart + 1;
        byte totalInTier = GameScene.levelsPerTier[GameScene.tier];
        if (enabled)
        {
            TextRenderer.drawString(g, Screen.centerX, Screen.centerY - offsetY / 2, 3,
                    TextRenderer.wrap(TextRenderer.text(textId), Screen.width - 10));
            TextRenderer.drawString(g, Screen.centerX, Screen.centerY + offsetY / 2 + 8, 3,
                    played + " / " + totalInTier);
        }
        if (panelImage != null)
        {
            panelImage.draw(g, 0, Screen.centerX, Screen.centerY, 3, 0);
        }
        TextRenderer.drawString(g, Screen.centerX, Screen.centerY + offsetY + 22, 33,
                TextRenderer.wrap(TextRenderer.text(9), Screen.width - 9));
        // Each segment is first drawn in the empty colour, and those below value are drawn over in
        // the filled colour.
        for (int i = 0; i < maxValue; i++)
        {
            g.setColor(8678149);
            g.fillRect(barLeft + i * 7, Screen.centerY + offsetY + 27, 7, 3);
            if (i < value)
            {
                g.setColor(7866890);
                g.fillRect(barLeft + i * 7, Screen.centerY + offsetY + 27, 7, 3);
            }
        }
    }

    /**
     * Before the menu has been shown this draws the title screen with blinking text; afterwards it
     * draws a wrapping list centred on the selected entry, plus the hand, arrows and corner
     * symbols.
     */
    private void drawList(javax.microedition.lcdui.Graphics g)
    {
        int i;
        int centerIndex;
        int labelWidth;
        int halfLabel;
        int drawX;
        if (SplashScreen.menuShown)
        {
            if (frameIndex < animFrames.length - 1)
            {
                ++frameIndex;
            }
            else
            {
                frameIndex = 0;
            }
            itemHeight = 16;
            // Row index of the selection, rounded up for even counts; for example, visibleCount 6
            // gives 3, then 2.
            centerIndex = visibleCount / 2;
            if (visibleCount % 2 == 0)
            {
                --centerIndex;
            }
            // Drawing starts one row above listTop so that a row can slide in from above during
            // the animation.
            int startY = listTop - itemHeight;
            firstVisible = selectedIndex - centerIndex;
            int endIdx = firstItem + visibleCount;
            int centerRow2 = (visibleCount - 1) / 2;
            labelWidth = TextRenderer.stringWidth(TextRenderer.text(7));
            halfLabel = labelWidth / 2;
            drawX = Screen.centerX - halfLabel;
            if (visibleCount > 2)
            {
                TextRenderer.setClip(drawX, startY + itemHeight, labelWidth, (visibleCount - 1) * itemHeight);
            }
            int drawY = 0;
            i = 0;
            while (i < visibleCount)
            {
                // Indexes outside the range wrap around; for example, with selectedIndex 0,
                // firstVisible is -2, and -2 becomes 4, -1 becomes 5, and row 2 shows entry 0.
                int index = firstVisible + i;
                if (index < firstItem)
                {
                    int wrapOffset = firstItem - index;
                    if (wrapOffset < 0)
                    {
                        wrapOffset = -wrapOffset;
                    }
                    index = endIdx - wrapOffset;
                }
                if (index >= endIdx)
                {
                    index = firstItem + (index - endIdx);
                }
                // The clip set inside the loop is what applies to the rows: with 6 visible it is
                // four rows starting one row down, which hides rows partly scrolled past either
                // end.
                if (visibleCount > 2)
                {
                    TextRenderer.setClip(drawX, startY + itemHeight, labelWidth,
                            (visibleCount - 2) * itemHeight);
                }
                // An exception while drawing one row is ignored, so the remaining rows and the
                // decorations are still drawn.
                try
                {
                    TextRenderer.drawText(g, Screen.centerX, startY + drawY + scrollOffset, 17,
                            index);
                }
                catch (Exception ex)
                {
                }
                ++i;
                drawY += itemHeight;
            }
            // Both the renderer clip and the Graphics clip are reset so that the hand and symbols
            // can draw outside the list window.
            TextRenderer.resetClip();
            g.setClip(0, 0, Screen.width, Screen.height);
            // Applies the same wrap as updateList to the index whose label width places the hand.
            int labelIndex = selectedIndex;
            if (labelIndex >= firstItem + visibleCount)
            {
                labelIndex = firstItem;
            }
            if (labelIndex < firstItem)
            {
                labelIndex = firstItem + visibleCount - 1;
            }
            int labelHalf = TextRenderer.stringWidth(TextRenderer.text(labelIndex)) / 2;
            // The hand sits left of the selected label on row centerRow2 (2 for six rows), which
            // is the row the loop centred the selection on.
            manoImage.draw(g, animFrames[frameIndex], Screen.centerX - labelHalf,
                    startY + centerRow2 * itemHeight + itemHeight / 2, 10,
                    8192);
            // Arrow symbols mark the top and bottom of the four visible rows.
            symbolImage.draw(g, 0, Screen.centerX, startY + itemHeight - 2, 33, 0);
            symbolImage.draw(g, 0, Screen.centerX, startY + rowCount * itemHeight + itemHeight, 17,
                    16384);
            symbolImage.draw(g, 2, Screen.width - marginX, Screen.height - marginY, 40, 0);
            symbolImage.draw(g, 1, marginY, Screen.height - marginY, 36, 0);
        }
        else
        {
            // The blinking text sits at the panel's bottom edge, or at the screen bottom when the
            // panel reaches past it.
            int titleY = Screen.height;
            if (Screen.centerY + halfPanelHeight < Screen.height)
            {
                titleY = Screen.centerY + halfPanelHeight;
            }
            // blinkOn flips on frames whose count is a multiple of 10, so the text alternates
            // between shown and hidden every 10 frames.
            if (tickCounter % 10 == 0)
            {
                blinkOn = !blinkOn;
            }
            if (blinkOn)
            {
                TextRenderer.drawText(g, Screen.centerX, titleY, 33, 10);
            }
            titleImage.draw(g, 0, Screen.centerX, Screen.height, 33, 0);
        }
    }

    /**
     * Clears to black and draws the centred panel, then the mode's content, then the scroll arrows
     * for the text modes.
     */
    public final void drawScreen(javax.microedition.lcdui.Graphics g, boolean updateScreen)
    {
        g.setColor(0);
        g.fillRect(0, 0, Screen.width, Screen.height);
        if (panelImage != null)
        {
            panelImage.draw(g, 0, Screen.centerX, Screen.centerY, 3, 0);
        }
        switch (mode)
        {
            case 0:
                drawList(g);
                break;
            case 1:
                TextRenderer.setClip(0, scrollTop, Screen.width, scrollAreaHeight);
                // The text moves up as scrollY grows and is clipped to the scroll area.
                TextRenderer.drawString(g, Screen.centerX, -scrollY + scrollTop, 17,
                        TextRenderer.wrap(TextRenderer.text(12), textWidth));
                TextRenderer.resetClip();
                // Corner symbol 1 is drawn bottom-left in the two fixed-text modes.
                symbolImage.draw(g, 1, marginX, Screen.height - marginY, 36, 0);
                break;
            case 2:
                TextRenderer.setClip(0, scrollTop, Screen.width, scrollAreaHeight);
                TextRenderer.drawString(g, Screen.centerX, -scrollY + scrollTop, 17,
                        TextRenderer.wrap(TextRenderer.text(11), textWidth));
                TextRenderer.resetClip();
                symbolImage.draw(g, 1, marginX, Screen.height - marginY, 36, 0);
                break;
            case 5:
            case 6:
            case 8:
                // promptTextId is rebuilt from mode each frame, since handleKey can switch to
                // mode 6 without enterMode.
                if (mode == 6)
                {
                    promptTextId = 16;
                }
                if (mode == 5)
                {
                    promptTextId = 17;
                }
                if (mode == 8)
                {
                    promptTextId = 27;
                }
                if (frameIndex < animFrames.length - 1)
                {
                    ++frameIndex;
                }
                else
                {
                    frameIndex = 0;
                }
                // The hand's height follows the highlighted choice; any other value leaves it at
                // 0.
                int manoY = 0;
                if (cursorItem == 14)
                {
                    manoY = baseY;
                }
                else if (cursorItem == 15)
                {
                    manoY = secondItemY;
                }
                // An exception while drawing the prompt texts is ignored, so the hand and corner
                // symbol still draw.
                try
                {
                    TextRenderer.drawText(g, Screen.centerX, baseY - lineHeight - 2, 33,
                            promptTextId);
                    TextRenderer.drawText(g, Screen.centerX, baseY, 33, 14);
                    TextRenderer.drawText(g, Screen.centerX, secondItemY, 33, 15);
                }
                catch (Exception ex)
                {
                }
                // The hand is placed by the width of text 14 for both choices, so it keeps the
                // same x when it moves to the second choice.
                manoImage.draw(g, animFrames[frameIndex],
                        Screen.centerX - TextRenderer.stringWidth(TextRenderer.text(14)) + 2,
                        manoY - 3, 10, 8192);
                symbolImage.draw(g, 2, Screen.width, Screen.height, 40, 0);
                break;
            case 7:
                try
                {
                    // Short text is centred vertically with no clip; only text taller than the
                    // window scrolls, matching the test in update.
                    if (contentHeight > scrollAreaHeight)
                    {
                        TextRenderer.setClip(0, scrollTop, Screen.width, scrollAreaHeight);
                        TextRenderer.drawString(g, Screen.centerX, -scrollY + scrollTop, 17,
                                infoText);
                        TextRenderer.resetClip();
                    }
                    else
                    {
                        TextRenderer.drawString(g, Screen.centerX,
                                Screen.centerY - (contentHeight / 2), 17, infoText);
                    }
                    symbolImage.draw(g, 2, Screen.width - marginX, Screen.height - marginY, 40,
                            0);
                }
                catch (Exception e)
                {
                    System.out.println("info error " + e);
                }
                break;
        }
        // Arrows are shown only when the text overflows its window, each one while its flag from
        // updateScroll is still set.
        if ((mode == 2 || mode == 1 || mode == 7)
                && contentHeight > scrollAreaHeight)
        {
            if (canScrollUp)
            {
                symbolImage.draw(g, 0, Screen.centerX, scrollTop - paddingY, 33, 0);
            }
            if (canScrollDown)
            {
                symbolImage.draw(g, 0, Screen.centerX, scrollTop + scrollAreaHeight + paddingY,
                        17, 16384);
            }
        }
    }

    /**
     * On the title screen the first key only reveals the menu; after that, select keys act on the
     * mode, back keys leave, and other keys use the action type to move the cursor or scroll.
     */
    public final void handleKey(int key, int type)
    {
        // Set on every press, and it stays set until handleKeyRelease clears it, which is what
        // lets updateScroll move the text.
        keyHeld = true;

        if (!SplashScreen.menuShown && mode == 0)
        {
            SplashScreen.menuShown = true;
        }
        else
        {
            // -5 and -7 are device-specific fire or soft key codes.
            if (key == KEY_NUM5 || key == -7 || key == -5)
            {
                // select keys
                if (!SplashScreen.menuShown && mode == 0)
                {
                    return;
                }
                lastSelected = selectedIndex;
                // Menu selection is ignored while a step animation runs, so the entry acted on is
                // the one shown under the hand.
                if (mode == 0 && scrollState == 0)
                {
                    switch (lastSelected)
                    {
                        // Starts a new game from level 0; selectedIndex 0 is the result that tells
                        // SplashScreen to run the game.
                        case 0: // start from the first level
                            selectedIndex = 0;
                            finished = true;
                            SplashScreen.savedLevel = 0;
                            break;
                        case 1: // start from the saved level
                            try
                            {
                                // Reads the saved level from record 0 as a decimal string; if that
                                // fails, savedLevel keeps its current value and the game still
                                // starts.
                                SplashScreen.savedLevel = Integer.parseInt(
                                        new String(RecordStore.getRecord(0)));
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                            selectedIndex = 0;
                            finished = true;
                            break;
                        case 2:
                            // Entry 2 opens the text numbered 11 and entry 3 the text numbered 12,
                            // in modes 2 and 1 respectively.
                            enterMode(2);
                            break;
                        case 3:
                            enterMode(1);
                            break;
                        case 4:
                            // Opens the sound prompt without enterMode, so cursorItem keeps its
                            // last value.
                            mode = 6;
                            break;
                        case 5:
                            // selectedIndex stays 5 here, a value other than 0, so SplashScreen
                            // ends its loop.
                            finished = true;
                            break;
                    }
                }
                else if (mode == 2 || mode == 1 || mode == 4)
                {
                    // Any select key on a text screen returns to the main menu with a fresh list
                    // state.
                    mode = 0;
                    resetMenu();
                }
                else if (mode == 6)
                {
                    if (cursorItem == 14)
                    {
                        // The first choice, text 14, turns music and vibration on; the second
                        // stops the music and turns both off.
                        SoundHelper.setMusicEnabled(true);
                        SoundHelper.setVibraEnabled(true);
                    }
                    else
                    {
                        SoundHelper.stopMusic();
                        SoundHelper.setMusicEnabled(false);
                        SoundHelper.setVibraEnabled(false);
                    }
                    selectedIndex = cursorItem;
                    mode = 0;
                    resetMenu();
                }
                else if (mode == 5 || mode == 8)
                {
                    // Prompts 5 and 8 return the chosen text id, 14 or 15, as the result of
                    // runMode.
                    selectedIndex = cursorItem;
                    finished = true;
                }
                else if (mode == 7)
                {
                    finished = true;
                }
            }
            else if (key == -6 || key == KEY_STAR)
            {
                // back keys
                if (mode == 0)
                {
                    // Backing out of the menu returns 9, which SplashScreen treats as a request to
                    // finish.
                    selectedIndex = 9;
                    finished = true;
                }
                else
                {
                    if (mode == 2 || mode == 1)
                    {
                        mode = 0;
                        resetMenu();
                    }
                }
            }
            else
            {
                // Action types 1 and 2 set the scroll direction outside the prompts; in the
                // prompts, they and types 3 and 4 all flip between the two choices.
                switch (type)
                {
                    case 1:
                        if (mode == 6
                                || mode == 5
                                || mode == 8)
                        {
                            if (cursorItem == 14)
                            {
                                cursorItem = 15;
                                break;
                            }
                            cursorItem = 14;
                        }
                        else
                        {
                            // In the menu, a new direction is accepted only when idle, so a
                            // running step always finishes.
                            if (mode != 0 || scrollState == 0)
                            {
                                scrollState = 1;
                            }
                        }
                        break;
                    case 2:
                        if (mode == 6
                                || mode == 5
                                || mode == 8)
                        {
                            if (cursorItem == 14)
                            {
                                cursorItem = 15;
                                break;
                            }
                            cursorItem = 14;
                        }
                        else
                        {
                            if (mode != 0 || scrollState == 0)
                            {
                                scrollState = 2;
                            }
                        }
                        break;
                    case 3:
                        // Types 3 and 4 flip cursorItem in every mode, but only the prompt modes
                        // draw it.
                        if (cursorItem == 14)
                        {
                            cursorItem = 15;
                            break;
                        }
                        cursorItem = 14;
                        break;
                    case 4:
                        if (cursorItem == 14)
                        {
                            cursorItem = 15;
                            break;
                        }
                        cursorItem = 14;
                        break;
                }
            }
        }
    }

    /**
     * Clearing keyHeld stops text scrolling on the next update; menu steps already started still
     * complete.
     */
    public final void handleKeyRelease(int k, int t)
    {
        keyHeld = false;
    }
}
