import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into frames. "N" is the image N.png as one frame; "N.ibs" is N.png cut by the
 * table in the resource N.ibs: a byte with the frame count, then x, y, width and height of each
 * frame as shorts.
 */
public final class Sprite
{
    private Image image;
    // x, y, width and height of each frame
    private int[] frames;

    public Sprite(String name) throws Exception
    {
        if (name.endsWith(".ibs"))
        {
            // "N.ibs" loses its four-character suffix and becomes "/N.png".
            image = Image.createImage("/" + name.substring(0, name.length() - 4) + ".png");
            DataInputStream in = SoundHelper.openResource(name);
            // An unsigned count byte allows up to 255 frames, four ints each.
            frames = new int[in.readUnsignedByte() * 4];
            for (int i = 0; i < frames.length; i++)
            {
                // Signed shorts, so each value is at most 32767.
                frames[i] = in.readShort();
            }
            in.close();
        }
        else
        {
            image = Image.createImage("/" + name + ".png");
            // The whole image is frame 0.
            frames = new int[] {0, 0, image.getWidth(), image.getHeight()};
        }
    }

    public final int frameWidth(int frame)
    {
        return frames[frame * 4 + 2];
    }

    public final int frameHeight(int frame)
    {
        return frames[frame * 4 + 3];
    }

    /**
     * Draws one frame at (x, y) with the anchor; flip 8192 mirrors it left to right, 16384 top to
     * bottom.
     */
    public final void draw(Graphics g, int frame, int x, int y, int anchor, int flip)
    {
        int transform = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
        // Any flip other than 8192 or 16384 draws the frame unmirrored.
        if (flip == 8192)
        {
            transform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
        }
        else if (flip == 16384)
        {
            // Mirroring and then turning by 180 degrees flips top to bottom.
            transform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180;
        }
        int i = frame * 4;
        // The anchor applies to the frame after the transform.
        g.drawRegion(image, frames[i], frames[i + 1], frames[i + 2], frames[i + 3], transform, x, y,
                anchor);
    }
}
