package peltaVel.annotation;

/**
 * This class represents the Textbox annotation, which extends Annotation.
 * Just in comparison with the other annotations, this one has a preferred fony,
 * a font style, a text color, a connection in x and y, a duration and a text
 */
public class Textbox extends Annotation {

	/**
	 * the preferred font of the text on the textbox
	 */
	private String preferredFont;

	/**
	 * the font style of the text on the textbox
	 */
	private String fontStyle;

	/**
	 * the font size of the text on the textbox
	 */
	private double fontSize;

	/**
	 * the text color of the text on the textbox
	 */
	private String textColor;

	/**
	 * the x coordinate of the textbox
	 */
	private int x;

	/**
	 * the y coordinate of the textbox
	 */
	private int y;

	/**
	 * the connection x point of the textbox
	 */
	private int connectX;

	/**
	 * the connection y point of the textbox
	 */
	private int connectY;

	/**
	 * the width of the textbox
	 */
	private int width;

	/**
	 * the height of the textbox
	 */
	private int height;

	/**
	 * the type of the textbox
	 */
	private String fillType;

	/**
	 * the duration in time of the textbox
	 */
	private long duration;

	/**
	 * the writen text inside the textbox
	 */
	private String[] lines;

	/**
	 * The constructor builds the Textbox annotation object, initializing all
	 * variables in the constructor parameters.
	 *
	 * @param timestamp: The time when the Textbox should appear on the slide
	 * @param duration: The duration of the Textbox nnotation
	 * @param preferredFont: The preferred font of the Textbox
	 * @param fontStyle: The font style of the Textbox
	 * @param fontSize: The font size of the Textbox
	 * @param color: The RGB line color of the Textbox
	 * @param textColor: The RGB text color of the Textbox
	 * @param x: The value of the x coordinate of the Textbox
	 * @param y: The value of the y coordinate of the Textbox
	 * @param connectX: The x coordinate of the Textbox connection
	 * @param connectY: The y coordinate of the Textbox connection
	 * @param width: The width of the Textbox
	 * @param height: The height of the Textbox
	 * @param transparency: The line transparency value of the Textbox
	 * @param lines: The text of the Textbox
	 * @param fillType: The type of the Textbox
	 */
	public Textbox(long timestamp, long duration, String preferredFont, String fontStyle, double fontSize,
				   String color, String textColor, int x, int y, int connectX, int connectY,
				   int width, int height, String transparency, String[] lines, String fillType){

		// Textbox passes null locations, so getLocations() returns null for every Textbox and any
		// shared code that iterates locations must handle that. Here color and transparency
		// describe the box line, so getOpacity() refers to the line, while the text color is kept
		// separately in textColor.
		super(timestamp, color, transparency, null);

		this.duration = duration;
		this.preferredFont = preferredFont;
		this.fontStyle = fontStyle;
		// fontSize is the only fractional measure. Position, connection point and size are whole
		// numbers.
		this.fontSize = fontSize;
		this.textColor = textColor;
		this.x = x;
		this.y = y;
		this.connectX = connectX;
		this.connectY = connectY;
		this.width = width;
		this.height = height;
		// The lines array is kept by reference, not copied, and getLines() hands out the same
		// array. Edits by either side change the text of this Textbox.
		this.lines = lines;
		// fillType is stored as given and is not checked against any set of values.
		this.fillType = fillType;
	}

	/**
	 * @return the x connection coordinate of the textbox
	 */
	public int getConnectX(){
		return connectX;
	}

	/**
	 * @return the y connection coordinate of the textbox
	 */
	public int getConnectY(){
		return connectY;
	}

	/**
	 * @return the duration in time for the textbox to be shown
	 */
	public long getDuration(){
		return duration;
	}

	/**
	 * @return the font size for the text
	 */
	public double getFontSize(){
		return fontSize;
	}

	/**
	 * @return the font style for the text
	 */
	public String getFontStyle(){
		return fontStyle;
	}

	/**
	 * @return the height of the textbox
	 */
	public int getHeight(){
		return height;
	}

	/**
	 * @return the preferred font for the text
	 */
	public String getPreferredFont(){
		return preferredFont;
	}

	/**
	 * @return the array holding the lines of the text
	 */
	public String[] getLines(){
		// Returns the stored array itself, not a copy.
		return lines;
	}

	/**
	 * @return the color of the text
	 */
	public String getTextColor(){
		return textColor;
	}

	/**
	 * @return the width of the textbox
	 */
	public int getWidth(){
		return width;
	}

	/**
	 * @return the x coordinate of the textbox
	 */
	public int getX(){
		return x;
	}

	/**
	 * @return the y coordinate of the textbox
	 */
	public int getY(){
		return y;
	}

	/**
	 * @return the type of the textbox
	 */
	public String getFillType() {
		return fillType;
	}
}
