/**
 * Boot and top-level flow: opens storage, shows the logo, loads text and fonts behind a two-step
 * progress bar, then loops between one reused GameScreen and a new GameScene. The menu screen
 * first opens in mode 6 (the sound prompt); a result of 0 runs a game and then reopens the screen
 * in mode 0, and any other result ends the loop and releases the fonts. savedLevel and menuShown
 * are static and shared with GameScreen, which reads and writes both. Any exception in this flow
 * is caught and shown on an error screen before runLoop returns.
 */
public final class SplashScreen extends BaseScene
{
    // current phase: -5 start, 1 logo, 2 loading, 3 after logo, 4 error
    private int phase;
    /**
     * One GameScreen is created and reused for every menu visit, so its static sprites and static
     * levelIndex carry over.
     */
    public static GameScreen menuScreen;
    public static int loadSteps;
    public static int loadStep;
    // saved level
    public static int savedLevel;
    private static Sprite logoImage;
    private GameScene game;
    private String errorText;
    /**
     * False until the first key on the title screen; set false once before the first menu visit.
     */
    public static boolean menuShown;

    public final void runLoop() throws Exception
    {
        try
        {
            painting = true;
            phase = -5;
            // Storage is opened before loading because initStorage resets the load counters that
            // loadResources advances.
            initStorage();
            loadResources();
            painting = false;
            menuScreen = new GameScreen();
            menuShown = false;
            // the menu screen opens with the sound prompt
            int gameMode = 6;
            painting = false;
            do
            {
                this.done = false;
                SoundHelper.resetTimer();
                // Result 0 means start a game; any other result ends the loop.
                switch (menuScreen.runMode(gameMode))
                {
                    case 0:
                        painting = false;
                        // The scene is dropped and garbage collection is requested after each
                        // game, before the menu opens again.
                        this.game = new GameScene();
                        this.game.show();
                        this.game = null;
                        System.gc();
                        // After a game the menu reopens at the main menu, not the sound prompt.
                        gameMode = 0;
                        break;
                    default:
                        this.done = true;
                }
            } while (!this.done);
            painting = true;
            releaseResources();
        }
        catch (Exception e)
        {
            showError(e);
        }
    }

    /**
     * The text is loaded first, then the logo is shown, then the two fonts load, with one progress
     * step and a redraw after each.
     */
    public final void loadResources() throws Exception
    {
        TextRenderer.loadText("textos.str");  //text
        painting = true;
        logoImage = new Sprite("logo");
        phase = 1;  // logo
        render();
        SoundHelper.sleep(2000L);
        painting = false;
        phase = 3;
        // release the logo sprite
        logoImage = null;
        TextRenderer.loadFont("fuente");
        TextRenderer.useFont("fuente");
        // From this point drawScreen shows the progress bar filled to loadStep of loadSteps
        // segments.
        phase = 2;  // loading
        painting = true;
        loadStep += 1;
        render();
        SoundHelper.sleep(500L);
        TextRenderer.loadFont("fuenteNum");
        loadStep += 1;
        render();
        SoundHelper.sleep(500L);
    }

    /**
     * A fresh store gets one record holding the string "0", so later reads of the saved level can
     * parse it.
     */
    public final void initStorage() throws Exception
    {
        RecordStore.openStore();
        if (RecordStore.recordCount() == 0)
        {
            RecordStore.addRecord("".getBytes());
            RecordStore.setRecord(0, Integer.toString(0).getBytes());
            savedLevel = 0;
        }

        loadStep = 0;
        // Two steps, matching the two increments in loadResources.
        loadSteps = 2;
    }

    public final void releaseResources()
           
    {
        TextRenderer.releaseFont("fuente");  
        TextRenderer.releaseFont("fuenteNum");
        logoImage = null;
    }

    /**
     * Shows the exception text on the error screen, then calls sleep with 5000 before runLoop
     * returns.
     */
    private void showError(Exception e)
            
    {
        phase = 4;
        errorText = e.toString();
        painting = true;
        e.printStackTrace();
        render();
        SoundHelper.sleep(5000L);
    }

    /**
     * Phases -5 and 3 draw nothing.
     */
    public final void drawScreen(javax.microedition.lcdui.Graphics g, boolean updateScreen)
    {
        if (phase == 2)
        {
            GameScreen.drawProgressBar(g, loadStep, loadSteps, false);
            return;
        } 
        // white
        if (phase == 1)
        {
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, Screen.width, Screen.height);
            logoImage.draw(g, 0, Screen.centerX, Screen.centerY, 3, 0);
            return;
        }
        // blue
        if (phase == 4)
        {
            g.setColor(255);
            g.fillRect(0, 0, Screen.width, Screen.height);
            g.setColor(16777215);
            // Anchor 24 is the Graphics TOP and RIGHT anchor, so the text is right-aligned to the
            // screen edge at mid-height.
            g.drawString(this.errorText, Screen.width, Screen.centerY, 24);
        }
    }

    /**
     * Keys are ignored while the logo is shown; otherwise the soft keys, '*' and any action type
     * outside 1 to 4 and 9 set done.
     */
    public final void handleKey(int k, int t)
    {
        if (phase == 1)
        {
            return;
        } 
        // soft keys and '*'
        switch (k)
        {
            case -7:
                this.done = true;
                break;
            case -6:
                this.done = true;
                break;
            case KEY_STAR:
                this.done = true;
                break;
            default:
                break;
        }
        
        switch (t)
        {
            case 1:
            case 2:
            case 3:
            case 4:
            case 9:
                return;
            default:
                this.done = true;
        }
    }

    public final void handleKeyRelease(int k, int t)
    {
        if (phase == 1)
        {
            return;
        }
        switch (k)
        {
            case -7:
            // All three keys fall through to the same statement, so each of them sets done.
            case -6:
            case KEY_STAR:
                this.done = true;
            default:
        }
    }
}
