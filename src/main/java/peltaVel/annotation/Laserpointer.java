package peltaVel.annotation;

import peltaVel.Location;

/**
 * This class represents the Laserpointer annotation, which extends Annotation.
 * Just in comparison with the other annotations, this one has a diameter
 */
public class Laserpointer extends Annotation {
	/**
	 * The diameter of the Laserpointer
	 */
	private int diameter;

	/**
	 * The constructor builds the Laserpointer annotation object, initializing the transparency,
	 * diameter, color and  locations in the constructor parameters.
	 *
	 * @param timestamp: The time when the Laserpointer should appear on the slide
	 * @param color: The RGB color of the Laserpointer
	 * @param diameter: The diameter of the Laserpointer
	 * @param transparency: The transparency value of the Laserpointer
	 * @param locations: The initial locations which make out the body of the Laserpointer
	 */
	public Laserpointer(long timestamp, String color, String diameter, String transparency, Location[] locations){
		// Call superclass constructor
		super(timestamp, color, transparency, locations);

		// Initialize diameter
		this.diameter = Integer.parseInt(diameter);
	}

	/**
	 * @return the diameter of the Laserpointer annotation
	 */
	public int getDiameter(){
		// Parsed with Integer.parseInt during construction, so a non-integer string such as "3.0"
		// fails with NumberFormatException when the Laserpointer is built. A successfully built
		// Laserpointer always holds a whole number.
		return diameter;
	}
}
