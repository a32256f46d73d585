import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Drives the real MIDlet in MicroEmulator's headless host, inside the test's JVM: keys go to the
 * scene on screen, and what the stand-ins print is kept.
 */
final class Game
{
    /**
     * Negative codes are the device's non-number keys, which BaseScene turns into directions
     * through getGameAction; 42 is KEY_STAR.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int STAR = 42;

    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    interface Condition
    {
        boolean holds() throws Exception;
    }

    /**
     * Starts the MIDlet and keeps what it prints from then on.
     */
    static void launch() throws Exception
    {
        // The system class loader makes the MIDlet's classes the test's own, so statics such as
        // AppLink.app and SplashScreen.savedLevel are the ones the tests read.
        Headless.main(new String[] {"--appclassloader", "system", "AppLink"});
        // Only println(String) is kept, and every line still reaches the console through super.
        System.setOut(new PrintStream(System.out)
        {
            public void println(String line)
            {
                // The MIDlet prints from its own thread while the test reads.
                synchronized (printed)
                {
                    printed.write(line.getBytes(), 0, line.length());
                    printed.write('\n');
                }
                super.println(line);
            }
        });
    }

    /**
     * Starts the MIDlet and waits for the sound prompt.
     */
    static GameScreen start() throws Exception
    {
        launch();
        // Mode 6 is the sound prompt.
        return screen(6);
    }

    /**
     * Starts the MIDlet, answers the sound prompt and reveals the menu.
     */
    static GameScreen menu(boolean sound) throws Exception
    {
        start();
        answer(sound);
        // The first key only reveals the menu and leaves the selection at entry 0.
        press(FIRE);
        return screen(0);
    }

    /**
     * The scene on the game's display. The test never makes the display itself: Display.getDisplay
     * from two threads at once could make two.
     */
    static BaseScene current()
    {
        // Until the MIDlet starts, app is null and so is the result.
        DisplayAccess display = AppLink.app == null ? null : MIDletBridge.getMIDletAccess(AppLink.app).getDisplayAccess();
        return display == null ? null : (BaseScene) display.getCurrent();
    }

    /**
     * Waits until the MIDlet has ended and the emulator has gone back to its launcher.
     */
    static void waitForEnd() throws Exception
    {
        waitUntil(new Condition()
        {
            public boolean holds()
            {
                // Once the MIDlet is destroyed, the emulator's current MIDlet is no longer app.
                return MIDletBridge.getCurrentMIDlet() != AppLink.app;
            }
        });
    }

    /**
     * Presses and releases a key on the scene on screen, then gives the scene a few frames.
     */
    static void press(int key) throws Exception
    {
        BaseScene scene = current();
        // The key handlers run on the test's thread, not the emulator's event thread.
        scene.keyPressed(key);
        scene.keyReleased(key);
        Thread.sleep(200);
    }

    /**
     * At a two-choice prompt: the first choice (14) or the second (15).
     */
    static void answer(boolean first) throws Exception
    {
        if (!first)
        {
            press(DOWN);
        }
        press(FIRE);
    }

    /**
     * Moves the menu's selection down to the entry and picks it.
     */
    static void choose(final int entry) throws Exception
    {
        final GameScreen menu = screen(0);
        // equals with an int boxes it to an Integer, matching the field's boxed value; a long
        // would never match.
        while (!get(menu, "selectedIndex").equals(entry))
        {
            press(DOWN);
            // Before the next key or check, wait until the menu's scrollState is back at 0.
            waitUntil(new Condition()
            {
                public boolean holds() throws Exception
                {
                    return get(menu, "scrollState").equals(0);
                }
            });
        }
        press(FIRE);
    }

    static void waitUntil(Condition condition) throws Exception
    {
        // The limit is 20 seconds, polled every 10 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Waits until the menu scene is on screen in the mode and drawing.
     */
    static GameScreen screen(final int mode) throws Exception
    {
        waitUntil(new Condition()
        {
            public boolean holds() throws Exception
            {
                // The scene must be painting, not only current.
                return current() instanceof GameScreen && current().painting
                        && get(current(), "mode").equals(mode);
            }
        });
        return (GameScreen) current();
    }

    /**
     * From the menu: saves the level in record 0 as the game does, picks Continue and waits for
     * that level to be in play.
     */
    static GameScene continueFrom(int level) throws Exception
    {
        // The level is stored as decimal text, "34" for level 34.
        RecordStore.setRecord(0, Integer.toString(level).getBytes());
        // Entry 1 is Continue.
        choose(1);
        return level();
    }

    /**
     * Goes through the texts before a level, with the select key, until the level is in play.
     */
    static GameScene level() throws Exception
    {
        waitUntil(new Condition()
        {
            public boolean holds() throws Exception
            {
                BaseScene scene = current();
                // Fire is pressed on every poll while the scene is in mode 7.
                if (scene instanceof GameScreen && scene.painting && get(scene, "mode").equals(7))
                {
                    press(FIRE);
                }
                // State 2 is the state the tests take as in play.
                return scene instanceof GameScene && scene.painting && state(scene) == 2;
            }
        });
        return (GameScene) current();
    }

    /**
     * Moves the cursor to the column and taps it.
     */
    static void tap(GameScene scene, int column) throws Exception
    {
        while (scene.column != column)
        {
            // Each press moves one column.
            press(scene.column < column ? RIGHT : LEFT);
        }
        press(FIRE);
    }

    /**
     * The column of the current level's first slot.
     */
    static int rightColumn() throws Exception
    {
        // Passing the Class reads a static field.
        return ((byte[][]) get(GameScene.class, "slotColumns"))[SplashScreen.savedLevel][0];
    }

    static int state(Object scene) throws Exception
    {
        return ((Integer) get(scene, "state")).intValue();
    }

    /**
     * Waits until the game scene reaches the state.
     */
    static void reach(final GameScene scene, final int state) throws Exception
    {
        waitUntil(new Condition()
        {
            public boolean holds() throws Exception
            {
                return state(scene) == state;
            }
        });
    }

    static Object get(Object target, String name) throws Exception
    {
        // getDeclaredField sees only the class's own fields, so inherited ones such as painting
        // are read directly.
        Class type = target instanceof Class ? (Class) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target instanceof Class ? null : target);
    }

    /**
     * What the MIDlet printed since the last call.
     */
    static String printed()
    {
        synchronized (printed)
        {
            String text = printed.toString();
            // Reset so that each call returns only new output.
            printed.reset();
            return text;
        }
    }
}
