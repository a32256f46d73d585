/*
 * Launches the game, waits for the splash screen's phase 1, then for phase 2 with every load step
 * done, and expects screen 6 to show prompt 16.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest
{
    @Test
    public void logoAndLoadingBarLeadToTheSoundPrompt() throws Exception
    {
        Game.launch();
        Game.waitUntil(new Game.Condition()
        {
            public boolean holds() throws Exception
            {
                return Game.current() instanceof SplashScreen && Game.get(Game.current(), "phase").equals(1);
            }
        });
        // Holding this instance keeps the second wait on the same splash even if the current
        // screen changes meanwhile.
        final SplashScreen splash = (SplashScreen) Game.current();
        Game.waitUntil(new Game.Condition()
        {
            public boolean holds() throws Exception
            {
                return Game.get(splash, "phase").equals(2) && SplashScreen.loadStep == SplashScreen.loadSteps;
            }
        });
        assertEquals(16, Game.get(Game.screen(6), "promptTextId"));
    }
}
