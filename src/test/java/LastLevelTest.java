/*
 * Continues from level 34 and taps the right column, then goes through the mode 7 text. Expects
 * state 7, saved level 35 and the menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LastLevelTest
{
    @Test
    public void winningTheLastLevelShowsTheClosingScreenThenTheMenu() throws Exception
    {
        Game.menu(false);
        GameScene scene = Game.continueFrom(34);
        Game.tap(scene, Game.rightColumn());
        Game.screen(7);
        Game.press(Game.FIRE);
        Game.reach(scene, 7);
        assertEquals(35, SplashScreen.savedLevel);
        Game.screen(0);
    }
}
