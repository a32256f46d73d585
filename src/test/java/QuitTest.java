/*
 * In play, the left soft key shows prompt text 17. The first answer resumes the same scene; on the
 * second try, the second answer returns to the menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QuitTest
{
    @Test
    public void theLeftSoftKeyAsksThenResumesOrLeaves() throws Exception
    {
        Game.menu(false);
        Game.choose(0);
        GameScene scene = Game.level();
        Game.press(Game.LEFT_SOFT);
        assertEquals(17, Game.get(Game.screen(5), "promptTextId"));
        Game.answer(true);
        assertEquals(scene, Game.level());
        Game.press(Game.LEFT_SOFT);
        Game.screen(5);
        Game.answer(false);
        Game.screen(0);
    }
}
