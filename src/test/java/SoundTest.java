/*
 * Answering yes at the start must print a stub play line; answering no later must print both a
 * sound stop and a vibration stop.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest
{
    @Test
    public void yesStartsTheMusicAndNoStopsMusicAndVibration() throws Exception
    {
        Game.start();
        Game.answer(true);
        Game.press(Game.FIRE);
        Game.screen(0);
        assertTrue(Game.printed().contains("Sound: play"));
        Game.choose(4);
        Game.screen(6);
        Game.answer(false);
        Game.screen(0);
        // Reading the output once lets both assertions check the same text.
        String printed = Game.printed();
        assertTrue(printed.contains("Sound: stop"));
        assertTrue(printed.contains("DeviceControl: stop vibrating"));
    }
}
