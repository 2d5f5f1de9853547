/*
 * Wraps a JDOM Element, keeping its tag name and its parent's Element beside it, and passes
 * attribute, child, text and namespace changes on to the wrapped Element. Elements built from a
 * parent get the svg-prefixed SVG namespace but are not yet part of the tree;
 * SVGUtil.createElement attaches them through the parent's addContent.
 */
package generator;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * This represents an element in the XML file.
 * This class is also a skeleton of JDOM library at XML level.
 */
public class SvgElement
{
    private String name;
    private Element element;
    private Element parent;
    
    SvgElement(Element element)
    {
    	this.parent=null;
    	name = element.getName();
        this.element = element;
    }

    public SvgElement(String name)
    {
    	this.parent=null;
        element = new Element(name);
        this.name = name;
    }

    // this is the usual way of adding a new SvgElement
    public SvgElement(String name, SvgElement parent)
    {
    	this(name, parent,Namespace.getNamespace("svg", Constants.NS_SVG));
    }

    public SvgElement(String name, SvgElement parent, Namespace ns)
    {
    	this.name = name;
    	this.element = new Element(name, ns);
    	// Only the parent's Element is recorded here; the new element is not added to the parent's
    	// content, so the caller must still call addContent on the parent.
    	this.parent = parent.getElement();
    }

    public void addAttribute(String name, String val)
    {
    	Attribute attr = new Attribute(name, val);
        element.setAttribute(attr);
    }
    
    public void addAttribute(String name, String val, Namespace ns)
    {
    	Attribute attr = new Attribute(name, val, ns);
        element.setAttribute(attr);
    }

    public void addContent(SvgElement content)
    {
        Element elem = content.getElement();
        element.addContent(elem);
    }
    
    public void addText(CDATA text)
    {
        element.addContent(text);
    }
    
    public void addText(String text)
    {
        element.addContent(text);
    }
    
    
    
    public void addValue(String val)
    {
        // Unlike addText, which appends, setText replaces all existing content of the element,
        // child elements included.
        element.setText(val);
    }
    
    // the given URI is ignored, the SVG namespace is always used
    public void setNS(String URI)
    {
    	Namespace ns = Namespace.getNamespace(Constants.NS_SVG);
        element.setNamespace(ns);
    }
    
    public void setNS(Namespace ns)
    {
        element.setNamespace(ns);
    }

    public Element getElement()
    {
        return element;
    }
    
    public SvgElement getParent()
    {
        // Each call wraps the stored parent Element in a new SvgElement, so two calls return
        // different wrapper objects.
        return new SvgElement(parent);
    }
    
    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        // Only the stored name changes; the wrapped Element keeps its original tag.
        this.name = name;
    }

}
