/*
 * Renames fuenteNum.fnt away from the classpath and launches the game. It waits until the splash
 * scene reaches phase 4 with painting on, and checks that its error text starts with a
 * NullPointerException. It then checks that the MIDlet ends without a menu scene ever being made.
 */
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ErrorScreenTest
{
    @Test
    public void aFontMissingWhileLoadingShowsTheErrorInsteadOfTheMenu() throws Exception
    {
        // The font is hidden from the game for this run, as if the build had left it out.
        File font = new File(AppLink.class.getResource("/fuenteNum.fnt").toURI());
        File hidden = new File(font.getPath() + ".hidden");
        // The rename has to succeed, or the run would still find the font.
        assertTrue(font.renameTo(hidden));
        try
        {
            Game.launch();
            Game.waitUntil(new Game.Condition()
            {
                public boolean holds() throws Exception
                {
                    return Game.current() instanceof SplashScreen && Game.get(Game.current(), "phase").equals(4);
                }
            });
            SplashScreen splash = (SplashScreen) Game.current();
            assertTrue(((String) Game.get(splash, "errorText")).startsWith("java.lang.NullPointerException"));
            assertTrue(splash.painting);
            Game.waitForEnd();
            assertNull(SplashScreen.menuScreen);
        }
        finally
        {
            // Runs in finally so the font is back for later tests even when an assertion fails.
            hidden.renameTo(font);
        }
    }
}
