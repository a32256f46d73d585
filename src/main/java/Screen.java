/**
 * Size and centre of the full-screen canvas, set by BaseScene when a scene is created.
 */
public final class Screen
{
    /**
     * Each BaseScene constructor writes these, so they hold the size of the last scene made.
     */
    public static int width;
    public static int height;
    public static int centerX;
    public static int centerY;
}
