/*
 * Continues a game saved at level 6, advances, answers yes to the prompt that follows, and expects
 * record 0 to hold "7"; after returning to the menu, continuing again must restore level 7 and
 * tier 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveContinueTest
{
    @Test
    public void savingAfterATierKeepsTheLevelThatContinueStartsAt() throws Exception
    {
        Game.menu(false);
        // a game saved before the last level of the first tier
        GameScene scene = Game.continueFrom(6);
        assertEquals(6, SplashScreen.savedLevel);
        Game.tap(scene, Game.rightColumn());
        assertEquals(33, Game.get(Game.screen(7), "levelIndex"));
        Game.press(Game.FIRE);
        assertEquals(27, Game.get(Game.screen(8), "promptTextId"));
        Game.answer(true);
        assertEquals("7", new String(RecordStore.getRecord(0)));
        Game.level();
        Game.press(Game.LEFT_SOFT);
        Game.screen(5);
        Game.answer(false);
        Game.screen(0);
        // Clearing the static field first means the later value 7 can only come from the stored
        // record, not from leftover state.
        SplashScreen.savedLevel = 0;
        Game.choose(1);
        Game.level();
        assertEquals(7, SplashScreen.savedLevel);
        assertEquals(1, GameScene.tier);
    }
}
