/*
 * Checks that after the sound prompt the first key only reveals the menu, and that the selection
 * wraps at both ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest
{
    @Test
    public void firstKeyRevealsTheMenuAndTheSelectionWraps() throws Exception
    {
        GameScreen menu = Game.start();
        Game.answer(false);
        Game.screen(0);
        assertFalse(SplashScreen.menuShown);
        // This DOWN sets menuShown but leaves the selection at 0.
        Game.press(Game.DOWN);
        assertTrue(SplashScreen.menuShown);
        assertEquals(0, Game.get(menu, "selectedIndex"));
        Game.press(Game.UP);
        Thread.sleep(500);
        // UP from entry 0 wraps to 5, the last entry; the sleeps give the menu's scroll time to
        // end.
        assertEquals(5, Game.get(menu, "selectedIndex"));
        Game.press(Game.DOWN);
        Thread.sleep(500);
        // DOWN from 5 wraps back to 0.
        assertEquals(0, Game.get(menu, "selectedIndex"));
        Game.press(Game.DOWN);
        Thread.sleep(500);
        assertEquals(1, Game.get(menu, "selectedIndex"));
    }
}
