package peltaVel;

import peltaVel.annotation.Annotation;
import peltaVel.annotation.Freehand;
import peltaVel.annotation.Laserpointer;
import peltaVel.annotation.Rectangle;
import peltaVel.annotation.Textbox;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * This class wrapps a Document and handles it like a
 * peltaVel object. You can use it for access to
 * the layers of an peltaVel.
 *
 */
public class InputWrapper {

    /**
     * Constructs a new wrapper around the given
     * peltaVel document.
     * @param doc the peltaVel document
     */
    public InputWrapper(Document doc) {
        // All parsing happens here: metadata, then every topic, slide and annotation. A malformed
        // numeric attribute therefore fails construction rather than a later getter.
        this.doc = doc;
        this.namespacePrefix = doc.getRootElement().getNamespacePrefix();
        // An unprefixed root is in the default namespace, which an XPath name reaches only through
        // a prefix: getResults binds this one to it.
        if(namespacePrefix.equals("")){
            namespacePrefix = "icsy";
        }
        Element lectureMetadata = null;
        Element topicMetadata = null;
        Element slideMetadata = null;
        // Only the first match of each query is used. The wrapper-level metadata prefers the
        // lecture's metadata, then the first topic's, then the first slide's.
        List lectureMetadataList = 
            getResults("/" + namespacePrefix + ":lecture/metadata");
        if(lectureMetadataList.size() != 0){
            lectureMetadata = (Element) lectureMetadataList.get(0);
        }
        List topicMetadataList = getResults("//topic/metadata");
        if(topicMetadataList.size() != 0){
            topicMetadata = (Element) topicMetadataList.get(0);
        }
        List slideMetadataList = getResults("//slide/metadata");
        if(slideMetadataList.size() != 0){
            slideMetadata = (Element) slideMetadataList.get(0);
        }
        metadata = new Metadata(lectureMetadata, topicMetadata, slideMetadata);
        proceedTopics();
    }

    /**
     * @return Returns the duration of the peltaVel
     */
    public long getDuration() {
        // Sum of every slide's duration attribute across all topics, in that attribute's own unit.
        // It is 0 when there are no topics.
        long back = 0;
        int topicsLength = this.topics.length;
        for (int i = 0; i < topicsLength; i++) {
            Slide[] slides = this.topics[i].getSlides();
            for (int j = 0; j < slides.length; j++) {
                back += slides[j].getDuration();
            }
        }
        return back;
    }

    /**
     * This method proceed all the topics and store them in a
     * array.
     */
    private void proceedTopics() {
        // Topics are taken from anywhere in the document; the array index follows document order.
        List list = getResults("//topic");
        int topicCount = list.size();
        this.topics = new Topic[topicCount];
        for (int i = 0; i < topicCount; i++) {
            Element currentElement = (Element) list.get(i);
            Slide[] slides = retrieveSlides(currentElement);
            Element metadataElement = currentElement.getChild("metadata");
            Element lectureMetadata = null;
            List lectureMetadataList = 
                getResults("/" + namespacePrefix + ":lecture/metadata");
            if(lectureMetadataList.size() != 0){
                lectureMetadata = (Element) lectureMetadataList.get(0);
            }
            // The topic's own metadata is passed first, so its values win over the lecture's. No
            // slide layer is consulted at topic level.
            Metadata metadata = 
                new Metadata(metadataElement, lectureMetadata, null);
            Topic topic = new Topic(slides, metadata);
            this.topics[i] = topic;
        }
    }
    
    /**
     * Retrieves all the slides of a topic and returns them.
     * @param topicElement the topic element.
     * @return the slides.
     */
    private Slide[] retrieveSlides(Element topicElement) {
        // Only direct slide children count, so an empty topic yields an empty array, not null.
        List list = topicElement.getChildren("slide");
        int size = list.size();
        Slide[] back = new Slide[size];
        for (int j = 0; j < size; j++) {
            back[j] = initSlide((Element)list.get(j));
        }
        return back;
    }

    /**
     * Initialize a Slide and returns it with 
     * the given JDOM Element contents.
     * 
     * @param slideElement
     *            the element which represents the Slide
     * @return the Slide object containing the data given by slideElement
     */
    private Slide initSlide(Element slideElement) {
        String imageUrl = null;
        String audioUrl = null;
        String sourceUrl = null;
        String placeholderUrl = null;
        Annotation[] annotations = null;

        // Precedence here is this slide, then the metadata of the topic containing it, then the
        // lecture.
        Element metadataElement = slideElement.getChild("metadata");
        List lectureMetadataList =
            getResults("/" + namespacePrefix + ":lecture/metadata");
        Element lectureMetadata = null;
        if(lectureMetadataList.size() != 0){
            lectureMetadata = (Element) lectureMetadataList.get(0);
        }
        List topicMetadataList = ((Element) slideElement.getParent()).getChildren("metadata");
        Element topicMetadata = null;
        if(topicMetadataList.size() != 0){
            topicMetadata = (Element) topicMetadataList.get(0);
        }
        Metadata metadata = 
            new Metadata(metadataElement, topicMetadata, lectureMetadata);
        
        // canvaswidth, canvasheight and duration are required. A missing attribute throws
        // NullPointerException at trim, and a non-numeric one throws NumberFormatException.
        int canvasWidth = 
            Integer.parseInt(
                    slideElement.getAttributeValue("canvaswidth").trim());
        int canvasHeight = 
            Integer.parseInt(
                    slideElement.getAttributeValue("canvasheight").trim());
        long duration =
            Long.parseLong(
                    slideElement.getAttributeValue("duration").trim());

        // The media child is required because the helper dereferences it. A missing entry inside
        // it only leaves that URL null.
        Element mediaElement = slideElement.getChild("media");
        imageUrl = getAttributeValue("picture", "filename", mediaElement);
        audioUrl = getAttributeValue("audio", "filename", mediaElement);
        placeholderUrl = getAttributeValue("snapshot", "filename", mediaElement);
        sourceUrl = getAttributeValue("link", "url", mediaElement);
        Element annotationElement = slideElement.getChild("annotation");
        // No annotation element gives null rather than an empty array, so callers of
        // Slide.getAnnotations must check for null.
        if (annotationElement == null) {
            annotations = null;
        } else {
            annotations = retrieveAnnotations(annotationElement);
        }
        return new Slide(
                imageUrl,
                placeholderUrl,
                audioUrl,
                sourceUrl,
                annotations,
                duration,
                canvasWidth,
                canvasHeight,
                metadata);
    }

    /**
     * Returns the named attribute of the first matching child, or null when the child or attribute
     * is absent. The parent must not be null.
     */
    private String getAttributeValue(
            String childName,
            String attributeName,
            Element parentElement) {
        
        String back = null;
        Element childElement = parentElement.getChild(childName);
        if (childElement != null) {
            back = childElement.getAttributeValue(attributeName);
        }
        return back;
    }

    /**
     * Retrieves the annotations out of the given originElement and
     * returns an array containing all annotations.
     * @param originElement
     * @return an array with all the annotations from the given Element
     */
    private Annotation[] retrieveAnnotations(Element originElement) {
        // Every direct child becomes one annotation, in document order. Any name other than text,
        // freehand or rectangle is built as a laserpointer.
        List list = originElement.getChildren();
        int size = list.size();
        Annotation[] back = new Annotation[size];

        for (int i = 0; i < size; i++) {
            Element currentElement = (Element) list.get(i);
            String name = currentElement.getName();
            Annotation currentAnnotation;
            if (name.equals("text")) {
                currentAnnotation = addTextbox(currentElement);
            } else if (name.equals("freehand")) {
                currentAnnotation = addFreehand(currentElement);
            } else if (name.equals("rectangle")) {
                currentAnnotation = addRectangle(currentElement);
            } else {
                currentAnnotation = addLaserpointer(currentElement);
            }
            back[i] = currentAnnotation;
        }
        return back;
    }
    
    /**
     * Retrieves the locations from this slide element
     * and returns an array containing all the locations. It checks if the
     * correct intervals are set as defined for the ELS.
     * @param originElement the element which contains the location informations
     * @param isRectangle is this annotation a rectangle?
     * @return an array of locations
     */
    private Location[] retrieveLocations(
            Element originElement,
            boolean isRectangle) {
        
        List list = originElement.getChildren();
        int size = list.size();
        ArrayList locations = new ArrayList();
        int count = 0;
        String typeName = originElement.getName();

        for (int i = 0; i < size; i++) {
            int x = 0;
            int y = 0;
            long offset = 0;
            int offsetX = 0;
            int offsetY = 0;
            Element currentElement = (Element) list.get(i);
            // Laserpointer and freehand points carry absolute x and y. Any other type carries
            // offsetx and offsety instead, and the unused pair stays 0. Every child needs an
            // offset attribute.
            if ((typeName.equals("laserpointer") | typeName.equals("freehand"))) {
                    x =
                        Integer.parseInt(
                            currentElement.getAttributeValue("x").trim());
                    y =
                        Integer.parseInt(
                            currentElement.getAttributeValue("y").trim());
            } else{
                offsetX =
                    Integer.parseInt(
                        currentElement.getAttributeValue("offsetx").trim());
                offsetY =
                    Integer.parseInt(
                        currentElement.getAttributeValue("offsety").trim());
            }
            offset =
                Long.parseLong(
                    currentElement.getAttributeValue("offset").trim());
            /*
             * Is the offset in given interval? This needed
             * for rectangles, pointers and freehands
             * Filters all rectangle-location with the same offset
             * Returns all pointers or freehands
             */
            boolean inInterval = true;
            // For rectangles, a point whose offset equals that of the most recently stored point
            // is skipped. It is compared with the last stored point, not the previous child. The
            // list is never empty once i > 0, because the first child is always stored.
            if (typeName.equals("rectangle")) {
            	if(i > 0){
	                long lastOffset =
	                    ((Location) locations.get(locations.size() - 1))
                        .getOffset();      
	                if (lastOffset == offset) {
	                	inInterval = false;
	                }
            	}
            }
            if (inInterval) {
                /*
                 * Is for rectangle, laserpointer and freehand we need the interval
                 */
                if(isRectangle){
	                count++;
	            } else{
	                count = 1;
	            }

                if (count == 1) {
                    Location currentLocation =
                        new Location(offset, x, y, offsetX, offsetY);
                    locations.add(currentLocation);
                }
                if (count == 5) {
                    count = 0;
                }
            }

        }
        return computeLocationArray(locations);
    }
    
    /**
     * This method returns an array with the given locations.
     * @param locations the ArrayList consisting of Locations
     * @return an array of locations in the same order as in <code>locations</code>
     */
    private Location[] computeLocationArray(ArrayList locations) {
        // Copies in list order; an empty list gives an empty array.
        Location[] back = new Location[locations.size()];
        int length = locations.size();
        for (int j = 0; j < length; j++) {
            back[j] = (Location) locations.get(j);
        }
        return back;
    }
    
    /**
     * This method builds a return a Annotation from a given element.
     * @param currentElement the element to be built
     * @param elementName the name of the element
     * @return the created annotation
     */
    private Annotation getAnnotation(Element currentElement, String elementName){
    	Annotation back = null;
        // Transparency is optional and is normalized to an SVG opacity string. Timestamp and color
        // are required, and color falls back to black when invalid.
        String transparency = currentElement.getAttributeValue("transparency");
        transparency = transformFormat(transparency);
        long timestamp =
            Long.parseLong(
                currentElement.getAttributeValue("timestamp").trim());
        String color =
            currentElement.getAttributeValue("color").trim();
        color = validateColor(color);
        Location[] locations = null;
        if (elementName.equals("freehand")) {
            // Get the child-Locations and store them in Locations
            locations = retrieveLocations(currentElement,false);
            String diameter =
                currentElement.getAttributeValue("diameter").trim();
            back =
                new Freehand(
                    timestamp,
                    color,
                    diameter,
                    transparency,
                    locations);
        } else if (elementName.equals("laserpointer")) {
            // Get the child-Locations and store them in Locations
            locations = retrieveLocations(currentElement,false);
            // Unlike the freehand diameter, this one is not trimmed and may be null.
            String diameter = currentElement.getAttributeValue("diameter");
            back =
                new Laserpointer(
                    timestamp,
                    color,
                    diameter,
                    transparency,
                    locations);
        } else if (elementName.equals("rectangle")) {
            // Get the child-Locations and store them in Locations
            locations = retrieveLocations(currentElement,true);
            // duration, x and y are required numbers.
            long duration =
                Long.parseLong(
                    currentElement.getAttributeValue("duration").trim());
            int x =
                Integer.parseInt(
                    currentElement.getAttributeValue("x").trim());
            int y =
                Integer.parseInt(
                    currentElement.getAttributeValue("y").trim());
            String offsetXString = currentElement.getAttributeValue("offsetx");
            int offsetX = 0;
            if(offsetXString != null){
            	offsetX = Integer.parseInt(offsetXString.trim());
            }
            int offsetY = 0;
            String offsetYString = currentElement.getAttributeValue("offsety");
            if(offsetYString != null){
                offsetY = Integer.parseInt(offsetYString.trim());
            }
            back =
                new Rectangle(
                    timestamp,
                    color,
                    transparency,
                    locations,
                    duration,
                    x,
                    y,
                    offsetX,
                    offsetY);
        } else if (elementName.equals("text")) {
            long duration =
                Long.parseLong(
                    currentElement.getAttributeValue("duration").trim());
            // font, fontstyle and type are optional and passed on as null when absent. textcolor
            // is trimmed but, unlike color, not checked by validateColor.
            String font = currentElement.getAttributeValue("font");
            String style = currentElement.getAttributeValue("fontstyle");
            double size =
                Double.parseDouble(
                    currentElement.getAttributeValue("fontsize").trim());
            String type = currentElement.getAttributeValue("type");
            String textColor =
                currentElement.getAttributeValue("textcolor").trim();
            int x =
                Integer.parseInt(
                    currentElement.getAttributeValue("x").trim());
            int y =
                Integer.parseInt(
                    currentElement.getAttributeValue("y").trim());
            int connectX =
                Integer.parseInt(
                    currentElement.getAttributeValue("connectx").trim());
            int connectY =
                Integer.parseInt(
                    currentElement.getAttributeValue("connecty").trim());
            int width =
                Integer.parseInt(
                    currentElement.getAttributeValue("width").trim());
            int height =
                Integer.parseInt(
                    currentElement.getAttributeValue("height").trim());
            // Text of this box-variable
            List list = currentElement.getChildren();
            // Each child element supplies one line of text, in document order.
            int lineCount = list.size();
            String[] text = new String[lineCount];
            for (int j = 0; j < lineCount; j++) {
                text[j] = ((Element) list.get(j)).getText();
            }
            back =
                new Textbox(
                    timestamp,
                    duration,
                    font,
                    style,
                    size,
                    color,
                    textColor,
                    x,
                    y,
                    connectX,
                    connectY,
                    width,
                    height,
                    transparency,
                    text,
                    type);
        }
    	// Null only for a name outside the four handled here. The add methods always pass one of
    	// them.
    	return back;
    }


    /**
     * This method makes sure, that the given elements color is either a correct
     * color-name or an allowed RGB-value
     * 
     * @param color
     *            the given color
     * @return the fixed color
     */
    private String validateColor(String color) {
        // If given color is wrong, paint it in black
        String back = "black";
        // All allowed named colors
        String[] namedColors =
            {
                "black",
                "silver",
                "gray",
                "white",
                "maroon",
                "red",
                "purple",
                "fuchsia",
                "green",
                "lime",
                "olive",
                "yellow",
                "navy",
                "blue",
                "teal",
                "aqua" };
        // Is color in #eeeeee or #eee allowed format?
        if (color.startsWith("#")) {
            // Hex forms need a '#' plus exactly 6 or 3 hex digits, in either case. "#1a2B3c" and
            // "#fff" pass, while "#12G" or "#ffff" become "black".
            if (color.length() == 7) {
                // Check for correct RGB-value (for example 000000 or eeeeee)
                String[] numbers =
                    {
                        "0",
                        "1",
                        "2",
                        "3",
                        "4",
                        "5",
                        "6",
                        "7",
                        "8",
                        "9",
                        "A",
                        "B",
                        "C",
                        "D",
                        "E",
                        "F",
                        "a",
                        "b",
                        "c",
                        "d",
                        "e",
                        "f" };
                for (int i = 1; i <= 6; i++) {
                    String currentValue = color.substring(i, i + 1);
                    // Is currentValue an allowed number?
                    boolean validValue = false;
                    for (int j = 0; j < numbers.length; j++) {
                        if (currentValue.equals(numbers[j])) {
                            // Current character was a number
                            validValue = true;
                            break;
                        }
                    }
                    if (validValue == false) {
                        // Current number has not been in valid numbers.
                        return back;
                    }
                }
            } else if (color.length() == 4) {
                // Check for correct RGB-value (for example 000 or eee)
                String[] numbers =
                    {
                        "0",
                        "1",
                        "2",
                        "3",
                        "4",
                        "5",
                        "6",
                        "7",
                        "8",
                        "9",
                        "A",
                        "B",
                        "C",
                        "D",
                        "E",
                        "F",
                        "a",
                        "b",
                        "c",
                        "d",
                        "e",
                        "f" };
                for (int i = 1; i <= 3; i++) {
                    String currentValue = color.substring(i, i + 1);
                    // Is currentValue an allowed number?
                    boolean validValue = false;
                    for (int j = 0; j < numbers.length; j++) {
                        if (currentValue.equals(numbers[j])) {
                            // Current character was a number
                            validValue = true;
                            break;
                        }
                    }
                    if (validValue == false) {
                        // Current number has not been in valid numbers.
                        return back;
                    }
                }
            } else {
                // A color in "#" format has to be 3 *or* 6 digits long
                return back;
            }
            // It was not black any longer
            back = color;
        } else {
            // Check whether color is a valid color-name (see above)
            boolean validColor = false;
            // Named colors match case-sensitively, so "Red" becomes "black".
            for (int i = 0; i < namedColors.length; i++) {
                if (color.equals(namedColors[i])) {
                    validColor = true;
                }
            }
            // Return black if color is not a named color
            if (!validColor) {
                return back;
            }
            // It was not black any longer
            back = color;
        }
        // Accepted values are returned unchanged, so "#fff" is not expanded to six digits.
        return back;
    }

    /**
     * Builds a freehand annotation from the given element.
     * @param originElement the Element containing the Annotation
     * @return a Freehand containing the given data
     */
    private Freehand addFreehand(Element originElement) {
        // The cast holds because getAnnotation builds a Freehand for this name. The other add
        // methods rely on the same pairing.
        return (Freehand)getAnnotation(originElement, "freehand");
    }

    /**
     * Builds a laserpointer annotation from the given element.
     * @param originElement the Element containing the Annotation
     * @return a Laserpointer containing the given data
     */
    private Laserpointer addLaserpointer(Element originElement) {
        return (Laserpointer)getAnnotation(originElement, "laserpointer");
    }

    /**
     * Builds a Rectangle annotation from the given element.
     * @param originElement the Element containing the Annotation
     * @return a Rectangle containing the given data
     */
    private Rectangle addRectangle(Element originElement) {
        return (Rectangle)getAnnotation(originElement, "rectangle");
    }

    /**
     * Builds a textbox annotation from the given element.
     * @param originElement the Element containing the Annotation
     * @return a Textbox containing the given data
     */
    private Textbox addTextbox(Element originElement) {
        return (Textbox)getAnnotation(originElement, "text");
    }
    
    /**
     * This method transform the format 33% to 0.33 which is conform
     * with SVG. It also ensures, that the value will be valid for
     * SVG.
     * @param transparency the current value
     * @return the correct value
     */
    private String transformFormat(String transparency){
        if(transparency == null || transparency.trim().equals("")){
            return "0";
        }
        int length = transparency.length();
        if(length > 0){
            // The last character is dropped on the assumption of a trailing percent sign. Example:
            // "33%" gives 33 and then "0.33".
            String value = transparency.substring(0,length-1);
            try{
                int intValue = Integer.parseInt(value);
                // Percentages outside 0..100, and non-integers such as "33.5%", all map to "0".
                if(intValue < 0 | intValue > 100){
                    return "0";
                }
                // Dividing by 100.0 avoids integer division: 5 gives "0.05" and 100 gives "1.0".
                return (intValue/100.0)+"";
            }catch(NumberFormatException ex){
                return "0";
            }
        }
        return "0"; 
    }
    
    /**
     * This method is a small helper to perform a xpath
     * query on this document.
     * @param path the xPath query
     * @return a List of the results
     * @see XPath#selectNodes(Object)
     */
    private List getResults(String path) {
        // Returns null after printing the stack trace when the XPath expression fails. Otherwise
        // it returns a possibly empty list of matches in document order.
        List back = null;
        try{
            XPath xPath = XPath.newInstance(path);
            xPath.addNamespace(namespacePrefix, doc.getRootElement().getNamespaceURI());
            back = xPath.selectNodes(doc);
        }catch(JDOMException ex){
            ex.printStackTrace();
        }
        return back;
    }

    private Document doc = null;

	/**
	 * Prefix of the root element, or "icsy" for an unprefixed one, used only to address the
	 * lecture root in absolute queries.
	 */
	private String namespacePrefix = null;

    /**
     * Filled once by proceedTopics during construction and not null afterwards.
     */
    private Topic[] topics = null;
    
    private Metadata metadata = null;
    
    /**
     * @return a array with all the topics
     */
    public Topic[] getTopics() {
        // Returns the internal array, not a copy.
        return topics;
    }
    
    /**
     * @return Returns the metadata.
     */
    public Metadata getMetadata() {
        return metadata;
    }
}
