import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * A full-screen scene: show() puts it on screen and runs its loop, paint draws it only while
 * painting is set, and keys reach it with the device's key code and a direction type.
 */
public abstract class BaseScene extends Canvas
{
    protected boolean painting;
    protected boolean done;
    // The scene on screen; Display.getCurrent may still name the one before while a change waits.
    private static BaseScene current;

    public BaseScene()
    {
        // Screen is set after full-screen mode so it holds the whole canvas; every new scene
        // writes it again.
        setFullScreenMode(true);
        Screen.width = getWidth();
        Screen.height = getHeight();
        Screen.centerX = Screen.width / 2;
        Screen.centerY = Screen.height / 2;
    }

    /**
     * Makes this scene current, runs its loop, then gives the screen back to the scene that was
     * current before.
     */
    public final void show() throws Exception
    {
        Display display = Display.getDisplay(AppLink.app);
        // The previous scene is kept before current changes, so nested show calls hand the screen
        // back in reverse order.
        BaseScene previous = current;
        current = this;
        display.setCurrent(this);
        try
        {
            runLoop();
        }
        finally
        {
            // Restored in finally, so a loop that throws still gives the screen back.
            current = previous;
            if (previous != null)
            {
                display.setCurrent(previous);
            }
        }
    }

    public final void render()
    {
        repaint();
        // serviceRepaints blocks until the pending paint has run, so render returns with the frame
        // drawn.
        serviceRepaints();
    }

    protected final void paint(Graphics g)
    {
        // While painting is false, paint leaves g untouched.
        if (painting)
        {
            drawScreen(g, true);
        }
    }

    protected final void keyPressed(int key)
    {
        handleKey(key, keyType(key));
    }

    protected final void keyReleased(int key)
    {
        handleKeyRelease(key, keyType(key));
    }

    /**
     * 1 up, 2 down, 3 left, 4 right, 5 to 8 the diagonals on keys 1, 3, 7 and 9, 9 fire, 0 any
     * other key.
     */
    private int keyType(int key)
    {
        // Keys 1, 3, 7 and 9 are checked before getGameAction, so they give a diagonal even on a
        // device that also maps them to a game action.
        switch (key)
        {
            case KEY_NUM1:
                return 5;
            case KEY_NUM3:
                return 6;
            case KEY_NUM7:
                return 7;
            case KEY_NUM9:
                return 8;
        }
        switch (getGameAction(key))
        {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 3;
            case RIGHT:
                return 4;
            case FIRE:
                return 9;
        }
        return 0;
    }

    public abstract void runLoop() throws Exception;

    public abstract void drawScreen(Graphics g, boolean updateScreen);

    protected abstract void handleKey(int key, int type);

    protected abstract void handleKeyRelease(int key, int type);
}
