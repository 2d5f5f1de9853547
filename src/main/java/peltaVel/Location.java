package peltaVel;

/**
 * This class represents one point of an annotation: the time offset
 * after the annotation's timestamp and its coordinates. Laserpointer and
 * freehand points carry absolute x and y, rectangle points carry
 * offsetx and offsety instead.
 */
public class Location {

    private long offset = 0;

    private int x = 0;

    private int y = 0;

    private int offsetx = 0;

    private int offsety = 0;

    /**
     * Constructs a new Location with the given values.
     * 
     * @param offset the time offset in ms after the annotation's timestamp
     * @param x the x coordinate
     * @param y the y coordinate
     * @param offsetx the x offset of a rectangle point
     * @param offsety the y offset of a rectangle point
     */
    public Location(long offset, int x, int y, int offsetx, int offsety) {
        this.offset = offset;
        this.x = x;
        this.y = y;
        this.offsetx = offsetx;
        this.offsety = offsety;
    }

    /**
     * @return Returns the offset.
     */
    public long getOffset() {
        return this.offset;
    }

    /**
     * @return Returns the x.
     */
    public int getX() {
        return this.x;
    }

    /**
     * @return Returns the y.
     */
    public int getY() {
        return this.y;
    }

    /**
     * @return Returns the offsetx.
     */
    public int getOffsetx() {
        return this.offsetx;
    }

    /**
     * @return Returns the offsety.
     */
    public int getOffsety() {
        return this.offsety;
    }
}
