package generator;

/**
 * This class doesnt do much, it creates element in SVG file.
 * It will be better if it is merged with SvgElement.
 */
public class SVGUtil
{
    public SVGUtil()
    {
    }

    public static SvgElement createElement(String tag, SvgElement root, String attributes[][])
    {
        return createElement(tag, root, attributes, null);
    }

    public static SvgElement createElement(String tag, SvgElement root, String attributes[][], String text)
    {
        SvgElement element = new SvgElement(tag, root);
        // The new element is attached to root before any attribute is set, so it is already in the
        // tree even if the attribute loop throws.
        root.addContent(element);
        // Null attributes count as none, and any text passed in is still added.
        if(attributes == null)
            attributes = new String[0][];

        int size = attributes.length;
        for(int i = 0; i < size; i++) {
			// Each row is read as name then value. Extra entries are ignored, and a row shorter
			// than two entries throws ArrayIndexOutOfBoundsException.
			element.addAttribute(attributes[i][0], attributes[i][1]);
		}

        if(text != null)
            element.addText(text);
        return element;
    }

    public static SvgElement createElement(String tag, SvgElement root, String text)
    {
        SvgElement element = new SvgElement(tag, root);
        root.addContent(element);
        element.addText(text);
        return element;
    }

    public static SvgElement createElement(String tag, SvgElement root)
    {
        SvgElement element = new SvgElement(tag, root);
        root.addContent(element);
        return element;
    }
}
