import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelLostTest
{
    @Test
    public void aWrongTapVibratesEndsTheGameAndReturnsToTheMenu() throws Exception
    {
        Game.menu(true);
        Game.choose(0);
        GameScene scene = Game.level();
        // Clears the output, so the checks see only what follows the tap.
        Game.printed();
        // Any column but the level's first slot loses; column 0 is used unless that is the slot.
        Game.tap(scene, Game.rightColumn() == 0 ? 1 : 0);
        Game.reach(scene, 3);
        // The energy bar's flash ends once it has turned red.
        assertFalse((Boolean) Game.get(scene, "flash"));
        Game.screen(0);
        String printed = Game.printed();
        assertTrue(printed.contains("DeviceControl: vibrate at strength 75 for 200 ms"));
        // The menu music that still plays is not started again.
        assertFalse(printed.contains("Sound: play"));
    }
}
