/*
 * Checks that picking menu entry 5 ends the MIDlet.
 */
import org.junit.Test;

public class ExitTest
{
    @Test
    public void theExitEntryEndsTheMidlet() throws Exception
    {
        Game.menu(false);
        Game.choose(5);
        Game.waitForEnd();
    }
}
