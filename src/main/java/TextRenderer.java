import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The text table and the fonts. Texts are drawn line by line in the current font; a '\n' starts a
 * new line.
 */
public final class TextRenderer
{
    private static String[] texts;
    private static Hashtable fonts = new Hashtable();
    private static Font font;
    // A rectangle set by setClip applies to every draw until resetClip.
    private static boolean clipped;
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;

    /**
     * Reads a UTF-8 text table, one entry per line: entry N stands on line N + 1.
     */
    public static final void loadText(String file) throws Exception
    {
        DataInputStream in = SoundHelper.openResource(file);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        // The whole resource is read before decoding, so no UTF-8 sequence is cut apart.
        while ((b = in.read()) != -1)
        {
            bytes.write(b);
        }
        in.close();
        // Only '\n' splits. A "\r\n" ending leaves the '\r' on the entry, and a final newline adds
        // one empty entry.
        texts = split(new String(bytes.toByteArray(), "UTF-8"), '\n');
    }

    public static final String text(int id)
    {
        // An id outside the table throws ArrayIndexOutOfBoundsException.
        return texts[id];
    }

    /**
     * Reads name.fnt, three bytes giving face, style and size, and keeps that font under name.
     */
    public static final void loadFont(String name) throws Exception
    {
        DataInputStream in = SoundHelper.openResource(name + ".fnt");
        // Each byte is passed to Font.getFont as it stands; a value that is not one of Font's
        // face, style or size constants makes it throw IllegalArgumentException.
        int face = in.readByte();
        int style = in.readByte();
        int size = in.readByte();
        in.close();
        fonts.put(name, Font.getFont(face, style, size));
    }

    public static final void useFont(String name)
    {
        // A name never loaded or already released leaves font null, and the next measure or draw
        // throws NullPointerException.
        font = (Font) fonts.get(name);
    }

    public static final void releaseFont(String name)
    {
        // The current font stays in use until useFont changes it.
        fonts.remove(name);
    }

    public static final int lineHeight()
    {
        return font.getHeight();
    }

    /**
     * The width of the widest line.
     */
    public static final int stringWidth(String s)
    {
        String[] lines = split(s, '\n');
        int width = 0;
        for (int i = 0; i < lines.length; i++)
        {
            // "a\nlongerword" measures as wide as "longerword".
            width = Math.max(width, font.stringWidth(lines[i]));
        }
        return width;
    }

    /**
     * Breaks s at spaces into lines no wider than width; a word wider than width stands alone on
     * its line.
     */
    public static final String wrap(String s, int width)
    {
        StringBuffer out = new StringBuffer();
        String[] paragraphs = split(s, '\n');
        for (int p = 0; p < paragraphs.length; p++)
        {
            if (p > 0)
            {
                out.append('\n');
            }
            String[] words = split(paragraphs[p], ' ');
            String line = "";
            for (int w = 0; w < words.length; w++)
            {
                // A break happens only after a non-empty line, so a word wider than width still
                // goes on a line of its own.
                if (line.length() > 0 && font.stringWidth(line + " " + words[w]) > width)
                {
                    out.append(line).append('\n');
                    line = "";
                }
                line = line.length() > 0 ? line + " " + words[w] : words[w];
            }
            out.append(line);
        }
        return out.toString();
    }

    public static final int wrappedHeight(String s)
    {
        // Counts the '\n' in s, so it fits the output of wrap: "a\nb\nc" is three lines high.
        return split(s, '\n').length * lineHeight();
    }

    public static final void setClip(int x, int y, int width, int height)
    {
        clipped = true;
        clipX = x;
        clipY = y;
        clipWidth = width;
        clipHeight = height;
    }

    public static final void resetClip()
    {
        clipped = false;
    }

    /**
     * Draws s line by line. LEFT, HCENTER and RIGHT align each line on x; TOP puts the first line
     * at y, BOTTOM the bottom of the last line, and VCENTER centres the whole block on y.
     */
    public static final void drawString(Graphics g, int x, int y, int anchor, String s)
    {
        String[] lines = split(s, '\n');
        int height = font.getHeight();
        int top = y;
        if ((anchor & Graphics.BOTTOM) != 0)
        {
            top = y - lines.length * height;
        }
        else if ((anchor & Graphics.VCENTER) != 0)
        {
            top = y - lines.length * height / 2;
        }
        // The vertical bits are dropped and each line is drawn with TOP, because MIDP's drawString
        // rejects VCENTER.
        int horizontal = anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
        if (horizontal == 0)
        {
            horizontal = Graphics.LEFT;
        }
        // The clip holds for the text alone: g gets its own clip back afterwards.
        int gClipX = g.getClipX();
        int gClipY = g.getClipY();
        int gClipWidth = g.getClipWidth();
        int gClipHeight = g.getClipHeight();
        if (clipped)
        {
            // This replaces g's clip rather than intersecting with it.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        g.setFont(font);
        // Dark brown, read on the light panels and backgrounds.
        g.setColor(64, 32, 0);
        for (int i = 0; i < lines.length; i++)
        {
            g.drawString(lines[i], x, top + i * height, Graphics.TOP | horizontal);
        }
        g.setClip(gClipX, gClipY, gClipWidth, gClipHeight);
    }

    public static final void drawText(Graphics g, int x, int y, int anchor, int id)
    {
        drawString(g, x, y, anchor, text(id));
    }

    private static String[] split(String s, char separator)
    {
        // An empty string gives one empty part, and a trailing separator gives an empty last part:
        // "a\n" gives "a" and "".
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = s.indexOf(separator, start)) != -1)
        {
            parts.addElement(s.substring(start, end));
            start = end + 1;
        }
        parts.addElement(s.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }
}
