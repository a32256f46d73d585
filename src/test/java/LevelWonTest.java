/*
 * Starts a new game at level 0, taps the right column and waits for state 8 and the next level.
 * Expects saved level 1 and tier 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelWonTest
{
    @Test
    public void tappingTheRightCellWinsAndTheNextLevelStarts() throws Exception
    {
        Game.menu(false);
        Game.choose(0);
        GameScene scene = Game.level();
        assertEquals(0, SplashScreen.savedLevel);
        Game.tap(scene, Game.rightColumn());
        Game.reach(scene, 8);
        scene = Game.level();
        assertEquals(1, SplashScreen.savedLevel);
        assertEquals(0, GameScene.tier);
    }
}
