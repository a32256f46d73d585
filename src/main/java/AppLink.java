import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: runs the splash screen, and with it the menu and the games, on a thread of its own
 * and ends the application when it returns.
 */
public final class AppLink extends MIDlet implements Runnable
{
    public static AppLink app;

    public final void startApp()
    {
        // startApp runs again when a paused MIDlet resumes; the game thread is started once.
        if (app == null)
        {
            app = this;
            new Thread(this).start();
        }
    }

    public final void run()
    {
        try
        {
            // show blocks on this thread until the splash scene's loop ends.
            new SplashScreen().show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // notifyDestroyed runs whether the splash scene returns or throws, so the MIDlet always
        // ends once the chain of scenes has finished.
        notifyDestroyed();
    }

    public final void pauseApp()
    {
    }

    public final void destroyApp(boolean unconditional)
    {
    }
}
