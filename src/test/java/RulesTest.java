/*
 * Runs the text, sprite, cursor, particle, record and sound helpers inside one MIDlet started once
 * for the whole class. The tests rely on the game having loaded the font "fuente" and written the
 * first record. The sound switches that one test turns off are turned back on at its end, because
 * later tests in the class share the same running game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on, tried with the game started and waiting at its sound prompt.
 */
public class RulesTest
{
    @BeforeClass
    public static void startGame() throws Exception
    {
        Game.start();
    }

    @Test
    public void wrapBreaksAtSpacesKeepsLineBreaksAndLeavesLongWordsAlone()
    {
        TextRenderer.useFont("fuente");
        // The width of "aa bb" just fits the first two words, so "cc" moves to a second line.
        assertEquals("aa bb\ncc", TextRenderer.wrap("aa bb cc", TextRenderer.stringWidth("aa bb")));
        assertEquals("aa\nbb", TextRenderer.wrap("aa\nbb", 500));
        // A width of "a b" is too narrow for longerword, which stands alone on its line; b cannot
        // join it because that line would be wider still.
        assertEquals("a\nlongerword\nb", TextRenderer.wrap("a longerword b", TextRenderer.stringWidth("a b")));
        assertEquals(3 * TextRenderer.lineHeight(), TextRenderer.wrappedHeight("a\nb\nc"));
        // stringWidth takes the widest line, not the sum of the lines.
        assertEquals(TextRenderer.stringWidth("longerword"), TextRenderer.stringWidth("a\nlongerword"));
    }

    @Test
    public void drawStringAnchorsTheWholeBlockAndKeepsToTheClip()
    {
        TextRenderer.useFont("fuente");
        int h = TextRenderer.lineHeight();
        int[] ink = ink(Graphics.TOP | Graphics.HCENTER, 10, "I");
        // ink[0] is the first inked row and ink[1] the last; with TOP the glyph lies within one
        // line height below y.
        assertTrue(ink[0] >= 10 && ink[1] < 10 + h);
        ink = ink(Graphics.BOTTOM | Graphics.HCENTER, 90, "I");
        // With BOTTOM the last line ends at y, so ink lies in rows 90 - h up to 89.
        assertTrue(ink[0] >= 90 - h && ink[1] < 90);
        // VCENTER, which MIDP's own drawString refuses, centres both lines on y.
        ink = ink(Graphics.VCENTER | Graphics.HCENTER, 50, "I\nI");
        // Two lines of height h centred on 50 start at 50 - 2h / 2 = 50 - h, so the first line
        // ends above row 50 and the second starts at it.
        assertTrue(ink[0] >= 50 - h && ink[0] < 50 && ink[1] >= 50 && ink[1] < 50 + h);
        TextRenderer.setClip(0, 0, 100, 40);
        // The clip ends at row 40, above a line drawn at row 50, so nothing is inked.
        assertEquals(-1, ink(Graphics.TOP | Graphics.HCENTER, 50, "I")[0]);
        TextRenderer.resetClip();
        // After resetClip the graphics' own clip holds again, so the same call inks from row 50.
        assertTrue(ink(Graphics.TOP | Graphics.HCENTER, 50, "I")[0] >= 50);
    }

    /**
     * The first and last rows that drawString inks on a blank 100 x 100 image, or -1.
     */
    private static int[] ink(int anchor, int y, String s)
    {
        // A mutable image starts white, so every pixel that is not white is ink.
        Image image = Image.createImage(100, 100);
        TextRenderer.drawString(image.getGraphics(), 50, y, anchor, s);
        int[] rgb = new int[100 * 100];
        image.getRGB(rgb, 0, 100, 0, 0, 100, 100);
        int[] rows = {-1, -1};
        for (int i = 0; i < rgb.length; i++)
        {
            if ((rgb[i] & 0xFFFFFF) != 0xFFFFFF)
            {
                // Pixels are scanned top to bottom, so the first hit fixes rows[0] and each later
                // hit moves rows[1]; i / 100 turns a pixel index into its row.
                rows[0] = rows[0] == -1 ? i / 100 : rows[0];
                rows[1] = i / 100;
            }
        }
        return rows;
    }

    @Test
    public void spriteFramesComeFromTheTableAndFlipsMirrorThem() throws Exception
    {
        // flipTest.png is red and blue over green and white.
        Sprite sprite = new Sprite("flipTest.ibs");
        // Frame sizes come from the flipTest.ibs table: frame 0 is 2 wide, frame 1 is 1 by 2.
        assertEquals(2, sprite.frameWidth(0));
        assertEquals(1, sprite.frameWidth(1));
        assertEquals(2, sprite.frameHeight(1));
        assertEquals(0xFF0000, corner(sprite, 0, 0));
        // Flip 8192 mirrors left to right and brings the blue top-right pixel to the corner; 16384
        // flips top to bottom and brings green.
        assertEquals(0x0000FF, corner(sprite, 0, 8192));
        assertEquals(0x00FF00, corner(sprite, 0, 16384));
        assertEquals(0x0000FF, corner(sprite, 1, 0));
        Sprite plain = new Sprite("casilla");
        // A name without .ibs gives one frame covering the whole of casilla.png, here 40 by 25.
        assertEquals(40, plain.frameWidth(0));
        assertEquals(25, plain.frameHeight(0));
    }

    /**
     * Draws the frame at the top-left of a 2 x 2 image and returns pixel (0, 0) without its alpha.
     */
    private static int corner(Sprite sprite, int frame, int flip)
    {
        Image image = Image.createImage(2, 2);
        sprite.draw(image.getGraphics(), frame, 0, 0, Graphics.TOP | Graphics.LEFT, flip);
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void cursorStaysOnTheBoardAndRepeatsEveryThirdFrameWhileHeld() throws Exception
    {
        // Cursor reads only the cell size and writes column and row on this scene, which is never
        // shown.
        GameScene scene = new GameScene();
        scene.cellW = 40;
        scene.cellH = 25;
        // Four columns; a board lower than a cell still has one row.
        Cursor cursor = new Cursor(scene, 100, 20, 0, 160, 10, 30);
        // Column (100 - 0) / 40 = 2 and row (20 - 10) / 25 = 0.
        assertEquals(2, scene.column);
        cursor.press(4);
        cursor.press(8);
        // press(4) reaches column 3, the last of 160 / 40 = 4 columns. press(8) would go to column
        // 4, row 1, but both values clamp back, to column 3 and row 0.
        assertEquals(3, scene.column);
        assertEquals(0, scene.row);
        cursor.press(1);
        // Up from row 0 clamps at 0.
        assertEquals(0, scene.row);
        cursor.press(3);
        cursor.tick();
        cursor.tick();
        // press(3) moves to column 2 at once; the held frames then count 1, 2, 3, and only the
        // third moves again, to column 1.
        assertEquals(2, scene.column);
        cursor.tick();
        assertEquals(1, scene.column);
        cursor.update();
        cursor.tick();
        cursor.tick();
        cursor.tick();
        // update clears the held direction, so later ticks do not move.
        assertEquals(1, scene.column);
        cursor.press(7);
        cursor.reset();
        cursor.tick();
        cursor.tick();
        cursor.tick();
        // press(7) steps to column 0 at once, with the row clamped at 0; reset clears the hold, so
        // the three ticks add nothing.
        assertEquals(0, scene.column);
        assertEquals(0, scene.row);
    }

    @Test
    public void particleFinishesExactlyWhenItsFramesWrap()
    {
        Particle particle = new Particle();
        particle.setFrames(new byte[] {4, 5, 6});
        particle.advance();
        particle.advance();
        // With three frames, two advances leave frame 2 unfinished; the third reaches length 3,
        // wraps to 0 and sets finished, which the next advance clears.
        assertEquals(2, particle.frame);
        assertFalse(particle.finished);
        particle.advance();
        assertEquals(0, particle.frame);
        assertTrue(particle.finished);
        particle.advance();
        assertFalse(particle.finished);
    }

    @Test
    public void recordIndexZeroIsTheStoresFirstRecord() throws Exception
    {
        // Opens the store directly, without creating it, to read what RecordStore writes under id
        // 1.
        javax.microedition.rms.RecordStore store =
                javax.microedition.rms.RecordStore.openRecordStore("progress", false);
        // After the game has started, the store holds one record, "0".
        assertEquals(1, RecordStore.recordCount());
        assertEquals("0", new String(store.getRecord(1)));
        // Index 0 through RecordStore and id 1 through RMS name the same record.
        RecordStore.setRecord(0, "12".getBytes());
        assertEquals("12", new String(store.getRecord(1)));
        assertEquals("12", new String(RecordStore.getRecord(0)));
    }

    @Test
    public void musicStartsOnceAndTheSwitchesSilenceMusicAndVibration()
    {
        Game.printed();
        SoundHelper.playMusic("menu.mid", true);
        SoundHelper.playMusic("menu.mid", true);
        String printed = Game.printed();
        // The second playMusic of the same file prints no second play, so the first and last
        // "Sound: play" lines are the same line.
        assertEquals(printed.indexOf("Sound: play 8 bytes"), printed.lastIndexOf("Sound: play"));
        assertTrue(printed.indexOf("Sound: play") >= 0);
        SoundHelper.setMusicEnabled(false);
        SoundHelper.playMusic("menu.mid", true);
        printed = Game.printed();
        // With music off, a play request stops the music and plays nothing.
        assertTrue(printed.contains("Sound: stop"));
        assertFalse(printed.contains("Sound: play"));
        SoundHelper.vibrate(100);
        SoundHelper.setVibraEnabled(false);
        SoundHelper.vibrate(100);
        // The first vibrate prints strength 75 for 100 ms; once vibration is off, the only further
        // line is a stop and the second vibrate prints nothing.
        assertEquals("DeviceControl: vibrate at strength 75 for 100 ms\nDeviceControl: stop vibrating\n",
                Game.printed());
        // Turns both switches back on for the later tests that share this running game.
        SoundHelper.setMusicEnabled(true);
        SoundHelper.setVibraEnabled(true);
    }
}
