import javax.microedition.lcdui.Graphics;

/**
 * A short animation at one place: frame steps through a list of sprite frames, and finished tells
 * whether the last step wrapped back to the first.
 */
public final class Particle
{
    public Sprite sprite;
    public int status;
    public int x;
    public int y;
    public int frame;
    public boolean finished;
    private byte[] frames;

    public final void setFrames(byte[] frames)
    {
        this.frames = frames;
        frame = 0;
    }

    public final void advance()
    {
        frame++;
        // finished is true only on the advance that wraps; the next advance clears it. With three
        // frames, the third advance gives frame 0 and finished.
        finished = frame >= frames.length;
        if (finished)
        {
            frame = 0;
        }
    }

    public final void draw(Graphics g, int spriteFrame, int anchor)
    {
        // The sprite frame comes from the caller; frame and frames only count the steps.
        sprite.draw(g, spriteFrame, x, y, anchor, 0);
    }

    public final void release()
    {
        sprite = null;
    }
}
