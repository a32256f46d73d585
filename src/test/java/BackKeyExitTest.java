/*
 * Checks that pressing the left soft key on the menu ends the MIDlet.
 */
import org.junit.Test;

public class BackKeyExitTest
{
    @Test
    public void theLeftSoftKeyInTheMenuEndsTheMidlet() throws Exception
    {
        Game.menu(false);
        Game.press(Game.LEFT_SOFT);
        Game.waitForEnd();
    }
}
