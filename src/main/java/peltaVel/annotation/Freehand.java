package peltaVel.annotation;

import peltaVel.Location;

/**
 * This class represents the Freehand annotation, which extends Annotation.
 * Just in comparison with the other annotations, this one has a diameter
 */
public class Freehand extends Annotation {
	/**
	 * The diameter of the freehand
	 */
	private int diameter;

	/**
	 * The constructor builds the freehand annotation object, initializing the transparency,
	 * diameter, color and  locations in the constructor parameters.
	 *
	 * @param timestamp: The time when the freehand should appear on the slide
	 * @param color: The RGB color of the freehand
	 * @param diameter: The diameter of the freehand
	 * @param transparency: The transparency value of the freehand
	 * @param locations: The initial locations which make out the body of the freehand
	 */
	public Freehand(long timestamp, String color, String diameter, String transparency, Location[] locations){
		// Call to superclass constructor
		super(timestamp, color, transparency, locations);

		// Initialize diameter
		this.diameter = Integer.parseInt(diameter);
	}

	/**
	 * @return the diameter of the freehand annotation
	 */
	public int getDiameter(){
		// The diameter was parsed once in the constructor with Integer.parseInt. A non-integer
		// string such as "2.5" therefore throws NumberFormatException when the Freehand is built,
		// not here.
		return diameter;
	}
}
