package peltaVel.annotation;

import peltaVel.Location;

/**
 * This class represents the main concept of an annotation. Each annotation
 * type, is for example connected with its appearing time (timestamp), its
 * color and opacity value, and with the XML node that is associated with
 * each instance of the annotation.
 *
 * NOTE: The getXXXX functions are very important, if more parameters
 * are added in each category, the correspondent getXXX function must
 * be added too!!!!
 */
public abstract class Annotation {
	/**
	 * The time when the annotation should appear on the slide
	 */
	long timestamp;

	/**
	 * The RGB color of the annotation
	 */
	String color;

	/**
	 * The transparency value of the annotation (opacity is the the opposite)
	 */
	String transparency;

	/**
	 * The initial locations that make out the body of the annotation
	 */
	Location[] locations;

	/**
	 * The constructor builds an annotation object, initializing all variables in
	 * the constructor parameters.
	 *
	 * @param timestamp: The time when the annotation should appear on the slide
	 * @param color: The RGB color of the annotation
	 * @param transparency: The transparency value of the annotation (opacity is the the opposite)
	 * @param locations: The initial locations that make out the body of the annotation
	 */
	public Annotation(long timestamp, String color, String transparency, Location[] locations){
		// The array is stored as given, not copied, so the caller and this annotation share it.
		this.timestamp = timestamp;
		this.color = color;
		this.transparency = transparency;
		this.locations = locations;
	}

	/**
	 * @return the RGB color of the annotation
	 */
	public String getColor(){
		return color;
	}

	/**
	 * @return the array of locations, that make out the body of the annotation
	 */
	public Location[] getLocations(){
		// Returns the same array that was passed to the constructor, so changes to it show up in
		// the annotation.
		return locations;
	}

	/**
	 * @return the time when the annotation should appear on the slide
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @return the transparency value of the annotation
	 */
	public String getTransparency() {
		return this.transparency;
	}

	/**
	 * @return the opacity value of the annotation, which is the opposite of the transparency value
	 * The is transformation is needed, when creating the XML, because the constructor receives the
	 * transparency value, and the ntS XML needs it as opacity
	 */
	public String getOpacity() {
		// Worked example: transparency "0.25" gives opacity "0.75". A value that does not parse as
		// a number, such as "abc", gives "1.0". Values outside 0..1 are not clamped, so "1.5"
		// gives "-0.5".
		double opacity = 1.0;

		// The opacity is one minus the transparency, if the transparency can be parsed,
		// else just return 1.0
		try {
			opacity = 1.0 - Double.parseDouble(transparency);
		} catch (NumberFormatException e) {
			opacity = 1.0;
		}

		// The concatenation yields the double's Java text form, so the result always has a decimal
		// point, such as "1.0".
		return opacity + "";
	}
}
