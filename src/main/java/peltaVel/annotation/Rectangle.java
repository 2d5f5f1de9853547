package peltaVel.annotation;

import peltaVel.Location;

/**
 * This class represents the Rectangle annotation, which extends Annotation.
 * Just in comparison with the other annotations, this one has x, y,
 * duration and offset attributes
 */
public class Rectangle extends Annotation {
	/**
	 * The x and y attributes of the Rectangle
	 */
	int x,y;

	/**
	 * The duration of the Rectangle
	 */
	long duration;

	/**
	 * The offset of the Rectangle
	 */
	int offsetx,offsety;

	/**
	 * The constructor builds the Rectangle annotation object, initializing the transparency,
	 * color, locations, duration, x, y and offsets in the constructor parameters.
	 *
	 * @param timestamp: The time when the Rectangle should appear on the slide
	 * @param color: The RGB color of the Rectangle
	 * @param transparency: The transparency value of the Rectangle
	 * @param locations: The initial locations which make out the body of the Rectangle
	 * @param duration: The duration of the Rectangle
	 * @param x: The x value of the Rectangle
	 * @param y: The y value of the Rectangle
	 * @param offsetx: The x offset of the Rectangle
	 * @param offsety: The y offset of the Rectangle
	 */
	public Rectangle(long timestamp, String color, String transparency, Location[] locations,
					 long duration, int x, int y, int offsetx, int offsety){
		// Call superclass constructor
		super(timestamp, color, transparency, locations);

		// Initialize the other parameters
		this.duration = duration;
		// Unlike Freehand and Laserpointer, the numeric values arrive already typed, so
		// construction does no parsing and cannot fail on them.
		this.x = x;
		this.y = y;
		// The offsets are stored independently of x and y. Nothing ties them together or checks
		// their sign.
		this.offsetx = offsetx;
		this.offsety = offsety;
	}

	/**
	 * @return the the duration of the Rectangle annotation
	 */
	public long getDuration() {
		// The duration is a long like the timestamp. Nothing checks that it is positive or that
		// timestamp plus duration stays in range.
		return duration;
	}

	/**
	 * @return the the x offset value of the Rectangle annotation
	 */
	public int getOffsetx() {
		return offsetx;
	}

	/**
	 * @return the the y offset value of the Rectangle annotation
	 */
	public int getOffsety() {
		return offsety;
	}

	/**
	 * @return the x value of the Rectangle annotation
	 */
	public int getX() {
		return x;
	}

	/**
	 * @return the y value of the Rectangle annotation
	 */
	public int getY() {
		return y;
	}
}
