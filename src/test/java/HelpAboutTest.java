/*
 * Opens menu entries 2 and 3, which show text screens in modes 2 and 1. It holds the up key until
 * scrolling stops and checks the stop point and both scroll flags. It then leaves with the left
 * soft key or star and expects the menu back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAboutTest
{
    @Test
    public void helpAndAboutScrollWhileThereIsMoreAndBackReturns() throws Exception
    {
        Game.menu(false);
        int[] entries = {2, 3};
        int[] modes = {2, 1};
        for (int i = 0; i < 2; i++)
        {
            Game.choose(entries[i]);
            GameScreen text = Game.screen(modes[i]);
            // The point where scrolling stops: the content height less half the scroll area, so
            // 300 and 120 give 240.
            int end = (Integer) Game.get(text, "contentHeight") - (Integer) Game.get(text, "scrollAreaHeight") / 2;
            assertTrue(end > 0);
            assertFalse((Boolean) Game.get(text, "canScrollDown"));
            // Held down, the up key moves the text until its end stops it.
            text.keyPressed(Game.UP);
            Thread.sleep(300);
            assertTrue((Boolean) Game.get(text, "canScrollDown"));
            // Allows 100 ms for every 4 pixels to the end, plus 300 ms; an end of 240 waits 6300
            // ms.
            Thread.sleep(end / 4 * 100 + 300);
            text.keyReleased(Game.UP);
            assertEquals(end, Game.get(text, "scrollY"));
            assertFalse((Boolean) Game.get(text, "canScrollUp"));
            Game.press(i == 0 ? Game.LEFT_SOFT : Game.STAR);
            Game.screen(0);
        }
    }
}
