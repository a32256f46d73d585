import javax.microedition.lcdui.Graphics;

/**
 * The cursor on the board: a cell of the scene's grid, moved one cell per key and repeated every
 * third frame while the key stays down. Its cell is written into the scene's column and row.
 */
public final class Cursor
{
    private GameScene scene;
    private int left;
    private int right;
    private int top;
    private int bottom;
    private int column;
    private int row;
    // the direction held down, 0 when none
    private int held;
    private int heldFrames;

    public Cursor(GameScene scene, int x, int y, int left, int right, int top, int bottom)
    {
        this.scene = scene;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        // The pixel position becomes a cell: x 100 with left 0 and cellW 40 gives column 2.
        column = (x - left) / scene.cellW;
        row = (y - top) / scene.cellH;
        // move(0) only clamps the starting cell and writes it into the scene.
        move(0);
    }

    /**
     * Moves one cell: 1 up, 2 down, 3 left, 4 right, 5 up-left, 6 up-right, 7 down-left,
     * 8 down-right.
     */
    public final void press(int direction)
    {
        held = direction;
        heldFrames = 0;
        move(direction);
    }

    public final void tick()
    {
        // heldFrames restarts at 0 on press, so the held step comes on the third, sixth, ninth
        // tick after it.
        if (held != 0 && ++heldFrames % 3 == 0)
        {
            move(held);
        }
        // Every tick writes the cell into the scene again, even with nothing held.
        move(0);
    }

    public final void update()
    {
        held = 0;
    }

    public final void reset()
    {
        held = 0;
    }

    public final void paint(Graphics g)
    {
        g.setColor(160, 0, 0);
        g.drawRect(left + column * scene.cellW, top + row * scene.cellH, scene.cellW - 1,
                scene.cellH - 1);
    }

    public final void release()
    {
        // press, tick, paint and the constructor's move read the scene, so they must not run after
        // this.
        scene = null;
    }

    /**
     * Steps in the direction, keeps the cell on the board and writes it into the scene.
     */
    private void move(int direction)
    {
        if (direction == 1 || direction == 5 || direction == 6)
        {
            row--;
        }
        if (direction == 2 || direction == 7 || direction == 8)
        {
            row++;
        }
        if (direction == 3 || direction == 5 || direction == 7)
        {
            column--;
        }
        if (direction == 4 || direction == 6 || direction == 8)
        {
            column++;
        }
        // Example: right - left 160 with cellW 40 gives four columns, so column stays in 0 to 3.
        int columns = (right - left) / scene.cellW;
        // At least one row, so a board lower than a cell keeps row 0.
        int rows = Math.max(1, (bottom - top) / scene.cellH);
        column = Math.max(0, Math.min(column, columns - 1));
        row = Math.max(0, Math.min(row, rows - 1));
        scene.column = column;
        scene.row = row;
    }
}
