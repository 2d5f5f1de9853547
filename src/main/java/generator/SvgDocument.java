package generator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * This class represents the XML root file. It initializes JDOM
 * library to work with the other classes from DOM level
 */
public class SvgDocument{

	private Document doc = null;
	
    private SvgElement svgRoot;
	private File outputFile = null;
    
    public SvgDocument()
    {
    	this(null);
    }
    
    public SvgDocument(File outputFile)
    {
    	// With the no-argument constructor this is null, so setOutputFile must be called before
    	// store().
    	this.outputFile = outputFile;
    	// The root is created without a namespace and then moved into the SVG default namespace.
    	// Children created via SvgElement(name, parent) use the "svg" prefix for the same URI.
    	Element root = new Element("svg");
		svgRoot = new SvgElement(root);
        svgRoot.setNS(Constants.NS_SVG);
        svgRoot.addAttribute("version", Constants.SVG_VERSION);
        Namespace a3 = Namespace.getNamespace("a3", Constants.NS_ADOBE_EXTENSIONS);
        // Namespaced attribute. JDOM declares the a3 prefix on the root when writing.
        svgRoot.addAttribute("scriptImplementation", "Adobe", a3);
        svgRoot.addAttribute("zoomAndPan", "disable");
        svgRoot.addAttribute("onload", "init(evt)");
		// initiate the DOM handler
		DocType dtd = new DocType("svg", "-//W3C//DTD SVG 1.0//EN",
		"http://www.w3.org/TR/2001/REC-SVG-20010904/DTD/svg10.dtd");
    	// The Document wraps the same root Element as svgRoot, so content added through getRoot()
    	// appears in the stored and printed output.
    	doc=new Document(root,dtd);
    }
    
    public SvgElement getRoot()
    {
        return svgRoot;
    }

    public Document getDocument()
    {
        return doc;
    }

	/**
	 * Store the JDOM Document in a file and a gzip-compressed copy of it.
	 * The JDOM Document is a tree of the XML document
	 *
	 * @throws GeneratorException If file was not found
	 * or above exceptions are thrown during output function.
	 */
	public void store ( ) throws GeneratorException
	{
          Format form = Format.getPrettyFormat();
          // The declared encoding also controls how characters are written to the byte stream, so
          // both must stay iso-8859-1 together.
          form.setEncoding("iso-8859-1");
          form.setIndent("\t");
          XMLOutputter outputter = new XMLOutputter(form);
          try {
              // create output file
			FileOutputStream out = new FileOutputStream(outputFile);
			try {
				outputter.output (doc, out);
			} finally {
				// Closing in finally releases the file even if output fails. It must happen before
				// compressFile reads the file back.
				out.close();
			}
			compressFile(outputFile);
  		} catch (FileNotFoundException exc) {
			System.err.println("fileNotFoundException");
			// Only a short label reaches standard error, and the original exception is dropped.
			throw new GeneratorException();
   		} catch ( IOException exc ) {
			System.err.println("IoException");
   			throw new GeneratorException();
   		}
	}
	
	/**
	 * 
	 * Method for compressing a file in gzip -
	 * compressed files have the suffix "z" appended to the file name
	 */
	private void compressFile(File f) throws IOException {
		try  {
            // The "z" is appended to the full path, for example "lecture.svg" becomes
            // "lecture.svgz".
            GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(f+"z"));
            FileInputStream in = new FileInputStream(f);
			byte[] buffer = new byte[1024];
			int len;
			// read returns -1 at end of file, which ends the loop.
			while ((len = in.read(buffer)) > 0){
				out.write(buffer, 0, len);
			}
			in.close();
			// finish() writes the gzip trailer. Without it the compressed copy is incomplete.
			out.finish();
			out.close();
	    } catch (IOException e) {
	      System.err.println("Error: Couldn't compress "+f.getName()+" to "+f.getName()+"z");
	      // Passed on, so that store() reports the failure to its caller.
	      throw e;
	    }
	}

	/**
	 * Print the JDOM Document to the standard output.
	 * The JDOM Document is a tree of the XML document
	 */
	public void print ( Document doc )
	{
          // Uses the same format as store() but writes the document given as a parameter, not
          // this.doc.
          Format form = Format.getPrettyFormat();
          form.setEncoding("iso-8859-1");
          form.setIndent("\t");
          XMLOutputter outputter = new XMLOutputter(form);
          try {
		outputter.output (doc, System.out);
  		} catch (IOException exc) {
			exc.printStackTrace();
   		}
	}
	
	/**
	 * @return the outputFile
	 */
	public File getOutputFile() {
		return outputFile;
	}

	/**
	 * @param outputFile the outputFile to set
	 */
	public void setOutputFile(File outputFile) {
		this.outputFile = outputFile;
	}
}
