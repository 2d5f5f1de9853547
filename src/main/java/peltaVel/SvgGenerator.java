/*
 * Turns lecture-description XML files into animated SVG slide shows. The command line selects one
 * input file (-i) or a directory searched recursively for .xml files (-d), plus a label language
 * (-l). Each input is parsed and schema-validated twice: once for a plain .svg output and once for
 * a _scale.svg output whose viewBox follows the slide sizes. Each build adds the title, a script
 * reference, a context menu, progress and info panels, and one group per slide whose visibility,
 * audio and annotations are timed from a start click and the previous slide's hide animation. The
 * slideCounter field is shared state: build resets it, addSlides advances it after each slide, and
 * setBegin and the annotation ids read it in between.
 */
package peltaVel;

import peltaVel.annotation.Annotation;
import peltaVel.annotation.Freehand;
import peltaVel.annotation.Laserpointer;
import peltaVel.annotation.Rectangle;
import peltaVel.annotation.Textbox;

import generator.Constants;
import generator.GeneratorException;
import generator.SVGUtil;
import generator.SvgDocument;
import generator.SvgElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

/**
 * Holds the state for one run: the helper chosen by the language option, the running slide index
 * used for ids and timing, and a flag recording whether any output failed to be written.
 */
public class SvgGenerator {

	ArrayList outputDocs = null;

	/**
	 * Zero-based index of the slide being emitted, counted across all topics of one document;
	 * annotation ids, setBegin and the slide ids depend on it, so it must still hold the current
	 * slide's index while that slide's content is added.
	 */
	private int slideCounter;

	/**
	 * Created in proceed before any build; it supplies the localized labels, the progress and info
	 * panels and the hidable annotation groups, so build must not run before it is set.
	 */
	private GeneratorHelper helper;

	/**
	 * Set when an output file couldn't be created, so that the run ends with exit status 1.
	 */
	private boolean storeFailed;

	/**
	 * Platform file separator, used to join a directory path and a file name into output and copy
	 * targets.
	 */
	private String separator;

	/**
	 * Constructor for svg generator class
	 */
	public SvgGenerator() {
		this.outputDocs = new ArrayList();
		this.separator = File.separator;
	}

	/**
	 * Generates SVG files from xml input files
	 * @param args  Given arguments for programm execution (see help)
	 */
	public static void main(String[] args) {
		// proceed calls System.exit itself for usage errors, help and input errors, so the lines
		// after it run only when every input was handled; the message is printed even when
		// storeFailed is set.
		SvgGenerator generator = new SvgGenerator();
		generator.proceed(args);
		System.out.println("file(s) generated!");
		if (generator.storeFailed)
			System.exit(1);
	}

	/**
	 * Proceeds given command line arguments (input, output, language)
	 * @param args Command line arguments
	 */
	private void proceed(String[] args) {

		// Each flag records that its option was already seen, so giving the same option a second
		// time is a usage error.
		boolean inputFlag = false, dirFlag = false, langFlag = false;
		String inputPath = null, dirPath = null, language = null;

		int length = args.length;
		// Every argument is tested against all prefixes; arguments matching none are ignored, and
		// "--help" prints help and exits before later arguments are looked at.
		for (int i = 0; i < length; i++) {
			if (args[i].equals("--help"))
				printHelp();
			if (args[i].startsWith("-i:")) {
				if (inputFlag)
					printInfo(); // not specified twice!
				inputFlag = true;
				inputPath = getValue(args[i]);
				// The -i value must end in ".xml": "-i:talk.xml" is accepted, "-i:talk.txt" ends
				// the program with a usage error.
				if (!inputPath.endsWith(".xml"))
					printInfo();
			}
			if (args[i].startsWith("-d:")) {
				if (dirFlag)
					printInfo(); // not specified twice!
				dirFlag = true;
				dirPath = getValue(args[i]);
			}
			if (args[i].startsWith("-l:")) {
				if (langFlag)
					printInfo(); // not specified twice!
				langFlag = true;
				language = getValue(args[i]);
			}
		}
		// only inputFlag or dirFlag should be true
		if (inputFlag & dirFlag) {
			printInfo();
		}
		if (!inputFlag & !dirFlag) {
			printInfo();
		}

		// Without -l the labels are taken for "en"; if the helper can't be constructed, the
		// program ends at once with status 0.
		try {
			if (langFlag)
				this.helper = new GeneratorHelper(language);
			else
				this.helper = new GeneratorHelper("en");
		} catch (Exception e) {
			System.exit(0);
		}

		// A -d value must name an existing directory and a -i value an existing regular file,
		// otherwise printInfo ends the run.
		if (dirFlag) {
			File dir = new File(dirPath);
			if (!dir.isDirectory()) {
				printInfo();
			}
			proceedDir(dir);
		} else if (inputFlag) {
			File input = new File(inputPath);
			if (!input.isFile()) {
				printInfo();
			}

			// For -i the output sits beside the input with its extension changed, e.g.
			// "lectures/talk.xml" becomes "lectures/talk.svg".
			File output = new File(getOutput(inputPath));
			proceedInput(input, output);
		}

	}

	/**
	 * Delivers value of an command line argument
	 * @param arg Command line argument
	 * @return Value of the command line argument
	 */
	private String getValue(String arg) {
		// Every option prefix ("-i:", "-d:", "-l:") is three characters, so dropping three
		// characters leaves the value: "-d:lectures" gives "lectures".
		return arg.substring(3, arg.length());
	}

	/**
	 * Prints the info to console for wrong usage
	 */
	private void printInfo() {
		// Ends the JVM with status 1, so a caller never continues past a call to this method.
		System.err
				.println("Error: wrong usage! See '--help' for information regarding usage.");
		System.exit(1);
	}

	/**
	 * Prints the help to console
	 */
	private void printHelp() {
		// Prints the usage text and then ends the JVM with status 0, so no input is processed when
		// "--help" is present.
		System.out
				.println("Welcome to Campus WebPresenter SVG Generator! This Java programm "
						+ "proceeds XML files which are conform with the XML schema icsy.xsd (and therefore describes lectures) "
						+ "and generates SVG output files. "
						+ "This SVG output files are reconstructions of lectures which are described through the XML input files. "
						+ "The output files will be generated into the input directory and have the same name as its input files (but the extension svg(z))");

		System.out.println("Usage info:");
		System.out.println("-i:<xml input file>");
		System.out.println("-d:<(nested) input file>");
		System.out.println("-l:<language id>");
		System.out.println("-i and -d cannot be specified at the same time");
		System.out.println("One out of -i and -d must be specified!");
		System.out
				.println("The output file will be generated into the input directory.");
		System.out
				.println("if -d is specified, all generated files will be located  in the several input directory.");
		System.out
				.println("-l specifies the language used for the labels. The specified value must match the name of the label sub element in 'labels.xml'. Default value is 'en'");
		System.out
				.println("All arguments which differs from above will be ignored.");
		System.exit(0);
	}

	/**
	 * Generates the name of the output file with a replaced extension, where in input file was used
	 * @param path Path of the input file
	 * @return File name of the output file
	 */
	private String getOutput(String path) {
		// Cuts at the last dot and appends ".svg": "a/b.talk.xml" gives "a/b.talk.svg". A path
		// without a dot gives index -1 and substring throws, but both callers only pass names
		// ending in ".xml".
		int index = path.lastIndexOf(".");
		String result = path.substring(0, index);
		return result + ".svg";
	}

	/**
	 * Proceeds a given directory
	 * @param dir Directory to be proceeded
	 */
	private void proceedDir(File dir) {
		// Walks the directory depth first, in the order File.list returns, handling
		// sub-directories recursively and skipping files that don't end in ".xml".
		String[] list = dir.list();
		int length = list.length;
		for (int i = 0; i < length; i++) {
			String parentPath = dir.getAbsolutePath();
			String filename = list[i];

			File current = new File(parentPath, filename);
			if (current.isDirectory()) {
				proceedDir(current);
			} else {
				if (filename.endsWith(".xml")) {
					// getOutput gets only the file name here, so the output path is rebuilt from
					// the parent directory and lands next to the input file.
					this.proceedInput(current,
							new File(parentPath + this.separator + getOutput(filename)));
				}
			}
		}

	}

	/**
	 * Proceeds the given xml input file 
	 * @param input Path of the input file
	 * @param output Path of the output file
	 */
	private void proceedInput(File input, File output) {

		// Both documents are parsed before either is built, so a parse error stops this input
		// before any output of it is written. Any of the caught exceptions ends the whole run with
		// status 0, which also skips the remaining files of a -d run.
		try {
			System.out.println("Proceed input file: "
					+ input.getCanonicalPath());
			DocumentWrapper docWrapper = this.createDoc(input, output, false);
			String filename = output.getAbsolutePath();
			// The scaled output name comes from the plain one: "/out/talk.svg" becomes "/out/talk"
			// and then "/out/talk_scale.svg".
			String result = filename.substring(0, filename.lastIndexOf("."));
			result = result + "_scale.svg";
			DocumentWrapper scaleDocWrapper = this.createDoc(input, new File(result), true);
			this.build(docWrapper);
			this.build(scaleDocWrapper);

		} catch (FileNotFoundException e) {
			System.err
					.println("Error: File '" + input + "' not found!");
			System.exit(0);

		} catch (IOException e) {
			System.err
					.println("IO Exception occured while processing file '"
							+ input + "'");
			System.exit(0);

		} catch (JDOMException e) {
			System.err.println("Error occured while processing '" + input
					+ "'! Check xml markup of input file!");
			System.exit(0);
		}

	}

	/**
	 * Creates the conten for new document wrapper (dependend from whether the document should be scaled or not)
	 * @param input Path of the input file
	 * @param output Path of the output file
	 * @param scale Boolean which signalizes if output should be scaled or not
	 * @return Document wrapper for the parsed input and the given output
	 * @throws FileNotFoundException Input file not found
	 * @throws IOException Input file couldn't be read
	 * @throws JDOMException Input file couldn't be parsed
	 */
	private DocumentWrapper createDoc(File input, File output, boolean scale)
			throws FileNotFoundException, IOException, JDOMException {
		// A validating builder over the Xerces SAX parser; schema validation is switched on,
		// external general and parameter entities are switched off, and the input's namespace is
		// mapped to the schema file icsy.xsd. These settings must be made before build is called.
		SAXBuilder builder = new SAXBuilder(
				"org.apache.xerces.parsers.SAXParser", true);
		builder.setFeature("http://apache.org/xml/features/validation/schema",
				true);
		builder.setFeature("http://xml.org/sax/features/external-general-entities",
				false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities",
				false);
		builder
				.setProperty(
						"http://apache.org/xml/properties/schema/external-schemaLocation",
						"http://www.icsy.de icsy.xsd");
		Document doc = builder.build(new FileInputStream(input));
		InputWrapper inWrapper = new InputWrapper(doc);
		DocumentWrapper docWrapper = new DocumentWrapper(inWrapper, output);
		// Only the scaled variant sets the flag; initDoc reads it to decide whether a viewBox is
		// written.
		if (scale)
			docWrapper.setScale(true);

		return docWrapper;
	}

	/**
	 * Builds the svg document with its given structure
	 * @param docWrapper DocumentWrapper which delivers the needed xml file
	 */
	private void build(DocumentWrapper docWrapper) {
		// Order of the steps: root setup, script reference, script copy, context menu, lecture
		// group, panels, slides, then store. If copying the script throws, this document is
		// abandoned before anything is stored and the run goes on with the next one.
		InputWrapper inWrapper = docWrapper.getInputWrapper();
		File output = docWrapper.getOutput();
		SvgDocument doc = new SvgDocument(output);

		SvgElement root = this.initDoc(doc, inWrapper, docWrapper.isScale());

		// The script is referenced by the relative name RuntimeSetup.es, so the file from the
		// working directory is copied into the output's directory for the reference to resolve
		// there.
		this.accessExternalScript(root, "text/ecmascript", "RuntimeSetup.es");
		try {
			this.copy(new File("RuntimeSetup.es"), output.getAbsoluteFile()
					.getParentFile());
		} catch (Exception e) {
			e.printStackTrace();
			System.err
					.println("Error while generating '"
							+ output.getName()
							+ "'!"
							+ " RuntimeSetup.es cannot be copied! Skip proceeding of file. "
							+ "Continue with next input file!");
			return;
		}

		this.createContextMenu(root);

		SvgElement lectureGroup = new SvgElement("g", root);
		root.addContent(lectureGroup);
		lectureGroup.addAttribute("id", "lecture");

		Topic[] topics = inWrapper.getTopics();
		int topicNum = topics.length;

		// The total across all topics is needed before any slide is added: addSlides uses it to
		// spot the last slide, and the progress panel is sized by it.
		int nrSlides = this.getNrSlides(topics);

		long duration = inWrapper.getDuration();
		SvgElement progPanel = this.helper.initProgressPanel(root, nrSlides, duration);
		// The info panel is placed under the progress panel's parent and gets the flat slide list
		// in the same order in which addSlides emits the slides.
		SvgElement infoPanel = this.helper.initAdditionalInfoPanel(progPanel.getParent(), this.getSlides(topics));

		// Reset for every document, because one run builds the plain and the scaled document and
		// possibly many inputs; ids restart at "slide0" in each.
		this.slideCounter = 0;
		for (int i = 0; i < topicNum; i++) {
			// Topics are handled in order and slideCounter keeps counting across them, so slide
			// ids stay unique and consecutive for the whole document.
			this.addSlides(lectureGroup, topics[i].getSlides(), progPanel, infoPanel, nrSlides);
		}

		// store reads the document back from the wrapper, so it must be set before store is
		// called.
		docWrapper.setDoc(doc);
		this.store(docWrapper);

	}

	/**
	 * Creates a context menu by xml adding under <defs> tags
	 * @param root Root node
	 */
	private void createContextMenu(SvgElement root) {
		// Builds a custom-namespace menu inside a defs element. Items with an "action" attribute
		// name viewer actions, and items with "onactivate" call script functions such as pause().
		// Most labels come from the helper in the chosen language; the header and the Pause item
		// use fixed English text.
		SvgElement defs = SVGUtil.createElement("defs", root);
		Namespace ns = Namespace.getNamespace("custom",
				"http://customMenu.com");
		SvgElement menu = new SvgElement("menu", defs, ns);
		defs.addContent(menu);
		menu.addAttribute("id", "myCustomMenu");

		SVGUtil.createElement("header", menu, "Custom Menu").setNS(ns);
		SVGUtil.createElement("item", menu,
				new String[][] { { "action", "Quality" } },
				this.helper.getLabel("quality", false))
				.setNS(ns);
		SVGUtil.createElement("item", menu,
				new String[][] { { "action", "Pause" },
						{ "onactivate", "pause()" } }, "Pause")
				.setNS(ns);
		SVGUtil.createElement("item", menu,
				new String[][] { { "action", "Mute" } },
				this.helper.getLabel("mute", false)).setNS(ns);
		SVGUtil.createElement("separator", menu).setNS(ns);
		// The info panel and timer items start checked and disabled.
		SVGUtil.createElement(
				"item",
				menu,
				new String[][] { { "id", "item_infoPanel" },
						{ "onactivate", "hideInfoPanel()" },
						{ "checked", "yes" }, { "enabled", "no" } },
				this.helper.getLabel("hideInfoPanel", false)).setNS(ns);
		SVGUtil.createElement(
				"item",
				menu,
				new String[][] { { "id", "item_timer" },
						{ "onactivate", "hideTimer()" },
						{ "checked", "yes" }, { "enabled", "no" } },
				this.helper.getLabel("hideTimer", false)).setNS(ns);
		SVGUtil.createElement("separator", menu).setNS(ns);
		SVGUtil.createElement("item", menu,
				new String[][] { { "action", "ViewSource" } },
				this.helper.getLabel("source", false)).setNS(ns);
		SVGUtil.createElement("separator", menu).setNS(ns);
		SVGUtil.createElement("item", menu,
				new String[][] { { "action", "Help" } },
				this.helper.getLabel("viewerHelp", false)).setNS(ns);
		// The link items are kept in a variable because their href must be added afterwards in the
		// xlink namespace; the target attribute asks for the link to open in a new window.
		SvgElement item = SVGUtil.createElement("item", menu,
				new String[][] { { "target", "blank window" } },
				this.helper.getLabel("usage", false));
		item.setNS(ns);
		Namespace xlink = Namespace.getNamespace("xlink",
				Constants.NS_XLINK);
		item.addAttribute("href", "http://www.webpresenter.example", xlink);
		SVGUtil.createElement("separator", menu).setNS(ns);
		item = SVGUtil.createElement("item", menu,
				new String[][] { { "target", "blank window" } }, this.helper
						.getLabel("provider", false));
		item.setNS(ns);
		item.addAttribute("href", "http://www.webpresenter.example", xlink);
		SVGUtil.createElement("item", menu,
				new String[][] { { "action", "About" } },
				this.helper.getLabel("about", false)).setNS(ns);
	}

	/**
	 * Copies a given source file into a target directory
	 * @param source Source file
	 * @param targetdir Target directory
	 * @throws Exception Exception occured
	 */
	private void copy(File source, File targetdir) throws Exception {
		// Returns without copying when the source isn't a regular file or the target already
		// exists, so a directory with many inputs receives the script once and an existing copy is
		// never overwritten.
		if (!source.isFile()) {
			return;
		}
		String targetPath = targetdir.getCanonicalPath();
		String name = source.getName();
		File target = new File(targetPath + this.separator + name);
		if (target.exists()) {
			return;
		}

		System.out.println("copy " + target.getName() + " to " + targetPath
				+ this.separator);
		InputStream in = new FileInputStream(source);
		OutputStream out = new FileOutputStream(target);
		int byteRead = 0;
		// Copies one byte per read until read returns -1 at the end of the stream.
		while ((byteRead = in.read()) != -1) {
			out.write(byteRead);
		}
		in.close();
		out.close();
	}

	/**
	 * Gives script access to a tag with <defs>
	 * @param root Root node
	 * @param type Type of the script
	 * @param src Path of the script
	 */
	private void accessExternalScript(SvgElement root, String type, String src) {
		// Places a script element in its own defs, pointing at src through an xlink href and
		// carrying a vendor-extension attribute that names the script implementation. The type
		// parameter is not written to the element.
		SvgElement defs = SVGUtil.createElement("defs", root);
		SvgElement script = new SvgElement("script", defs);
		defs.addContent(script);
		Namespace xlink = Namespace.getNamespace("xlink",
				Constants.NS_XLINK);
		Namespace a3 = Namespace.getNamespace("a3",
				Constants.NS_ADOBE_EXTENSIONS);
		script.addAttribute("href", src, xlink);
		script.addAttribute("scriptImplementation", "Adobe", a3);
	}

	/**
	 * Initializes document content
	 * @param doc SVG doucment to be initialized
	 * @param inWrapper Delivers the input xml
	 * @param scale Signalization if document should scale
	 * @return Root node
	 */
	private SvgElement initDoc(SvgDocument doc, InputWrapper inWrapper, boolean scale) {
		// Width and height of 100% let the drawing fill the viewer. In scale mode the viewBox
		// starts at the first slide's size (a 1024 by 768 slide gives "0 0 1024 768"), and
		// updateViewBox adds the later changes; this needs at least one slide because slides[0] is
		// read.
		SvgElement root = doc.getRoot();
		root.addAttribute("width", "100%");
		root.addAttribute("height", "100%");
		Slide[] slides = this.getSlides(inWrapper.getTopics());

		if (scale) {
			root.addAttribute("viewBox", "0 0 " + slides[0].getWidth() + " "
					+ slides[0].getHeight());
			this.updateViewBox(slides, root); 
		}

		root.addAttribute("id", "doc");

		SvgElement title = SVGUtil.createElement("title", root);
		Metadata meta = inWrapper.getMetadata();
		title.addValue(meta.getTitle());
		String desc = meta.getDescription();
		// A desc element is written only when the description is non-null and not blank.
		if (desc != null && !desc.trim().equals("")) {
			SvgElement de = SVGUtil.createElement("desc", root);
			de.addValue(desc);
		}

		return root;
	}

	/**
	 * Percise viewbox adaption
	 * @param slides Slides of document
	 * @param root Root node
	 */
	private void updateViewBox(Slide[] slides, SvgElement root) {
		// Compares each slide with the one before it and, on any difference in width or height,
		// adds a set on the root that switches the viewBox when slide i-1's hide animation ends,
		// the same moment slide i becomes visible. Example: sizes 800x600, 800x600, 1024x768 give
		// one set that begins at "slide1_hide.end" with "0 0 1024 768". A return to an earlier
		// size counts as a change too.
		int length = slides.length;
		if (length > 1) {
			for (int i = 1; i < length; i++) {
				Slide current = slides[i];
				Slide previous = slides[i - 1];
				int currentWidth = current.getWidth();
				int currentHeight = current.getHeight();

				if ((currentWidth != previous.getWidth())
						| (currentHeight != previous.getHeight())) {
					SVGUtil.createElement("set", root,
							new String[][] {
									{ "attributeName", "viewBox" },
									{ "begin",
											"slide"
													+ (i - 1)
													+ "_hide.end" },
									{ "to", "0 0 " + currentWidth + " "
											+ currentHeight } });
				}
			}
		}
	}

	/**
	 * Delivers the number of all slides
	 * @param topics Inputs topics
	 * @return Number of slides
	 */
	private int getNrSlides(Topic[] topics) {
		// Sums the slide counts of all topics; an empty topic array gives 0.
		int result = 0;
		for (Topic topic : topics) {
			result += topic.getSlides().length;
		}
		return result;
	}

	/**
	 * Returns all slides from input file
	 * @param topics Input topics
	 * @return An Array of all slides
	 */
	private Slide[] getSlides(Topic[] topics) {
		// Flattens the topics' slides into one array in topic order, so index i matches the id
		// "slide" + i that addSlides gives that slide.
		int nrSlides = this.getNrSlides(topics);
		Slide[] slides = new Slide[nrSlides];

		int counter = 0;
		for (int i = 0; i < topics.length; i++) {
			Slide[] tempSlide = topics[i].getSlides();
			for (int j = 0; j < tempSlide.length; j++) {
				slides[counter] = tempSlide[j];
				counter++;
			}
		}
		return slides;
	}

	/**
	 * Adds slides to the slideshow
	 * @param slideshow Main slideshow container
	 * @param slides Slides of the document
	 * @param progPanel Progress panel
	 * @param infoPanel Information panel
	 * @param nrSlides Number of slides as counted before
	 */
	private void addSlides(SvgElement slideshow, Slide[] slides, SvgElement progPanel, SvgElement infoPanel, int nrSlides) {

		// Each slide group starts at opacity 0. A set shows slide 0 on the start click and every
		// later slide when the previous slide's hide animation ends. Every slide except the last
		// gets a one-second fade to 0, frozen, with id slideN_hide. Example: slide 0 with start 0
		// and duration 5000 starts hiding at "start.click+5000ms" and is gone at 6000ms; slide 1
		// then appears and starts hiding its own duration later.
		for (Slide slide : slides) {

			SvgElement slideGroup = SVGUtil.createElement("g", slideshow,
					new String[][] {
							{ "id", "slide" + this.slideCounter },
							{ "opacity", "0" } });

			long start = slide.getStart();
			long dur = slide.getDuration();
			// For slide 0 the hide time is start plus duration; the later slides use only their
			// duration, measured from the previous hide's end.
			long end = start + slide.getDuration();

			SvgElement slideAnim = SVGUtil.createElement("set", slideGroup,
					new String[][] { { "attributeName", "opacity" }, { "to", "1" } });
			if (this.slideCounter == 0) {
				slideAnim.addAttribute("begin", "start.click");
			} else {
				slideAnim
						.addAttribute("begin", "slide" + (this.slideCounter - 1)
								+ "_hide.end");
			}

			// The last slide gets no hide animation, so it stays visible at the end.
			if (this.slideCounter < nrSlides - 1) {
				
				SvgElement hideSlide = SVGUtil.createElement(
						"animate",
						slideGroup,
						new String[][] {
								{ "id",
										"slide" + this.slideCounter
												+ "_hide" },
								{ "attributeName", "opacity" },
								{ "to", "0" }, { "dur", "1s" },
								{ "fill", "freeze" } });
				if (this.slideCounter == 0) {
					hideSlide.addAttribute("begin", this.setBegin(end + "ms"));
				} else {
					hideSlide.addAttribute("begin", "slide"
							+ (this.slideCounter - 1) + "_hide.end" + "+"
							+ dur + "ms");
				}
				
			}

			// Image, audio and annotations are added before slideCounter is incremented, so their
			// ids and setBegin values refer to this slide.
			this.addImage(slide, slideGroup, slide.getWidth(), slide.getHeight());
			this.addSound(slide, slideGroup);

			SvgElement annotationGroup = this.helper.createHidableGroup(slideGroup);

			this.addAnnotations(slide, annotationGroup);

			this.helper.updateProgressPanel(progPanel, infoPanel, slide,
					this.slideCounter, nrSlides);

			this.slideCounter++;
		}

	}

	/**
	 * Adds an image to the svg document with xml
	 * @param slide Slide of the document
	 * @param doc Container where the image should be added
	 * @param width Width of the image
	 * @param height Height of the image
	 */
	private void addImage(Slide slide, SvgElement doc, int width, int height) {

		// The image is placed at the origin at the slide's own size, with its URL set as an xlink
		// href.
		Namespace ns = Namespace.getNamespace("xlink",
				Constants.NS_XLINK);
		SvgElement img = SVGUtil.createElement("image", doc,
				new String[][] { { "x", "0" }, { "y", "0" },
						{ "width", width + "" }, { "height", height + "" } });
		img.addAttribute("href", slide.getImageUrl(), ns);
	}

	/**
	 * Adds audio to the svg document with xml
	 * @param slide Slide of the document
	 * @param doc Container where audio should be added
	 */
	private void addSound(Slide slide, SvgElement doc) {
		// The audio element lives in a vendor audio namespace with an independent timeline, and it
		// starts slide.getStart() milliseconds after this slide's trigger as built by setBegin.
		String url = slide.getAudioUrl();
		Namespace ns = Namespace.getNamespace("a",
				Constants.NS_ASV3);
		Namespace xlink = Namespace.getNamespace("xlink",
				Constants.NS_XLINK);
		SvgElement audio = new SvgElement("audio", doc, ns);
		audio.addAttribute("href", url, xlink);
		audio.addAttribute("timeline", "independent", ns);
		audio.addAttribute("begin", this.setBegin(slide.getStart() + "ms"));
		doc.addContent(audio);
	}

	/**
	 * Adds slide annotations to the svg dokument with xml
	 * @param slide Slide of the document
	 * @param annotationGroup Container for annotations
	 */
	private void addAnnotations(Slide slide, SvgElement annotationGroup) {
		// A null array means the slide has no annotations.
		Annotation[] annotations = slide.getAnnotations();
		
		if (annotations == null)
			return;
		
		int length = annotations.length;
		for (int i = 0; i < length; i++) {
			Annotation ann = annotations[i];
			// Ids take the form "slide3l0" for the first annotation of slide 3.
			String id = "slide" + this.slideCounter
					+ "l" + i;
			// Dispatch is by runtime class; anything that is not a laser pointer, freehand drawing
			// or rectangle is cast to Textbox, so an annotation of another class throws
			// ClassCastException here.
			if (ann instanceof Laserpointer) {
				this.addLaserpointer(ann, id, annotationGroup);
			} else if (ann instanceof Freehand) {
				this.addFreehandDrawing(ann, id, annotationGroup);
			} else if (ann instanceof Rectangle) {
				this.addRectangle(ann, id, annotationGroup);
			} else {
				this.addTextbox(ann, id, annotationGroup);
			}
		}

	}

	/**
	 * Adds laserpointer annotation to the doc
	 * @param annotation Annotation of the document
	 * @param id Identification string
	 * @param annotationGroup Container for annotations 
	 */
	private void addLaserpointer(Annotation annotation, String id,
			SvgElement annotationGroup) {
		// No locations means nothing is drawn. The radius uses integer division, so a diameter of
		// 9 gives 4. The circle starts invisible at the first location.
		Laserpointer laser = (Laserpointer) annotation;
		Location[] locations = laser.getLocations();

		if ((locations == null) || (locations.length == 0))
			return;
		else {
			int radius = laser.getDiameter() / 2;

			SvgElement circle = SVGUtil.createElement(
					"circle",
					annotationGroup,
					new String[][] { { "r", radius + "" },
							{ "fill", annotation.getColor() },
							{ "opacity", "0" },
							{ "cx", locations[0].getX() + "" },
							{ "cy", locations[0].getY() + "" } });

			// For each location except the last, cx and cy are set to that location's coordinates
			// at the timestamp plus the next location's offset, and an axis equal to the previous
			// location's gets no set. Example: timestamp 2000 with (10,10,0), (20,10,100),
			// (30,15,250) gives cx=10 and cy=10 at 2100ms, then only cx=20 at 2250ms; the circle
			// shows from 2000ms and disappears at 2250ms.
			long timestamp = annotation.getTimestamp();
			long duration = 0, lastEnd = 0;

			int length = locations.length;
			for (int j = 0; j < length - 1; j++) {
				Location current = locations[j];
				int currentX = current.getX();
				int currentY = current.getY();

				boolean xFlag = true, yFlag = true;

				if (j > 0) {
					Location previous = locations[j - 1];
					int prevX = previous.getX();
					int prevY = previous.getY();
					if (currentX == prevX)
						xFlag = false;
					if (currentY == prevY)
						yFlag = false;
				}

				// When both axes repeat the previous location, duration keeps its earlier value,
				// and that value also feeds lastEnd if this is the final pair.
				if (xFlag | yFlag) {
					duration = locations[j + 1].getOffset();
				}

				if (xFlag) {

					SVGUtil.createElement(
							"set",
							circle,
							new String[][] {
									{ "begin",
											this.setBegin(timestamp + duration + "ms") },
									{ "attributeName", "cx" },
									{ "to", "" + currentX } });
				}
				if (yFlag) {

					SVGUtil.createElement(
							"set",
							circle,
							new String[][] {
									{ "begin",
											this.setBegin(timestamp + duration + "ms") },
									{ "attributeName", "cy" },
									{ "to", "" + currentY } });
				}

				// lastEnd is only assigned in the last loop pass; with a single location the loop
				// doesn't run, so the circle is hidden at offset 0 of the trigger.
				if (j == length - 2) {
					lastEnd = timestamp + duration;
				}
			}
			SVGUtil.createElement(
					"set",
					circle,
					new String[][] { { "attributeName", "opacity" },
							{ "begin", this.setBegin(timestamp + "ms") },
							{ "to", laser.getOpacity() } });
			SVGUtil.createElement(
					"set",
					circle,
					new String[][] {
							{ "attributeName", "display" },
							{ "to", "none" },
							{ "begin", this.setBegin(lastEnd + "ms") } });
		}
	}

	@SuppressWarnings("unused")
	private void addLaserpointerPath(Annotation annotation, String id,
			SvgElement annotationGroup) {
		Laserpointer laser = (Laserpointer) annotation;

		SvgElement circle = new SvgElement("circle", annotationGroup);
		annotationGroup.addContent(circle);
		circle.addAttribute("id", id);
		int radius = laser.getDiameter() / 2;
		circle.addAttribute("r", radius + "");
		circle.addAttribute("fill", annotation.getColor());
		String beginTime = annotation.getTimestamp() + "ms";

		circle.addAttribute("style", "fill-opacity:" + annotation.getOpacity()
				+ ";" + "visibility:hidden;");

		Location[] locations = annotation.getLocations();
		int locLength = locations.length;
		for (int i = 0; i < locLength - 1; i++) {
			Location loc = locations[i];
			SvgElement moveElem = new SvgElement("animateMotion", circle);
			circle.addContent(moveElem);
			moveElem.addAttribute("id", id + "a" + i);

			long duration = 0;
			Location next = locations[i + 1];
			if (i == 0) {
				moveElem.addAttribute("begin", this.setBegin(beginTime));
				duration = next.getOffset();
			} else {
				moveElem.addAttribute("begin", id + "a" + (i - 1) + ".end");
				duration = next.getOffset() - loc.getOffset();
			}

			moveElem.addAttribute("dur", duration + "ms");
			moveElem.addAttribute("id", id + "a" + i);

			String startx = loc.getX() + "";
			String starty = loc.getY() + "";
			String endx = next.getX() + "";
			String endy = next.getY() + "";
			moveElem.addAttribute("path", "M" + startx + "," + starty + " L"
					+ endx + "," + endy);

		}
		SvgElement visibility = new SvgElement("set", circle);
		visibility.addAttribute("attributeName", "visibility");
		visibility.addAttribute("attributeType", "CSS");
		visibility.addAttribute("begin", setBegin(beginTime));
		visibility.addAttribute("to", "visible");

		SvgElement display = new SvgElement("set", circle);
		display.addAttribute("attributeName", "display");
		display.addAttribute("attributeType", "CSS");
		display.addAttribute("begin", id + "a" + (locLength - 2) + ".end");
		display.addAttribute("to", "none");

		circle.addContent(visibility);
		circle.addContent(display);
	}

	private void addFreehandDrawing(Annotation ann, String id,
			SvgElement annotationGroup) {
		// Each consecutive pair of locations becomes a line that starts with zero length at the
		// first point (x2 and y2 equal x1 and y1) and grows to the second point.
		Freehand free = (Freehand) ann;
		String color = free.getColor();
		int diameter = free.getDiameter();
		String opacity = free.getOpacity();
		long timestamp = free.getTimestamp();

		Location[] locations = free.getLocations();
		int length = locations.length;
		for (int i = 0; i < length - 1; i++) {
			Location start = locations[i];
			Location end = locations[i + 1];
			int x1 = start.getX();
			int x2 = end.getX();
			int y1 = start.getY();
			int y2 = end.getY();

			SvgElement line = SVGUtil.createElement(
					"line",
					annotationGroup,
					new String[][] { { "stroke", color },
							{ "stroke-width", diameter + "" },
							{ "opacity", opacity }, { "x1", x1 + "" },
							{ "y1", y1 + "" }, { "x2", x1 + "" },
							{ "y2", y1 + "" } });

			// Begin is the annotation timestamp plus the first point's offset, and the duration is
			// the offset difference of the pair.
			long offset = start.getOffset();
			long begin = timestamp + offset;
			long dur = end.getOffset() - offset;

			// An axis without movement needs no animation, since the line's end already has that
			// coordinate.
			if (x1 != x2) {
				// Steps shorter than 50ms jump to the end point when the step is over; longer ones
				// animate over the step and stay frozen there. Example: offsets 100 to 130 set x2
				// at timestamp+130ms, while 100 to 400 animate x2 from timestamp+100ms over 300ms.
				if (dur < 50) {
					SVGUtil.createElement(
							"set",
							line,
							new String[][] {
									{ "begin", this.setBegin((begin + dur) + "ms") },
									{ "attributeName", "x2" },
									{ "to", "" + x2 } });
				} else {
					SVGUtil.createElement(
							"animate",
							line,
							new String[][] {
									{ "begin", this.setBegin(begin + "ms") },
									{ "dur", dur + "ms" }, { "to", x2 + "" },
									{ "attributeName", "x2" },
									{ "fill", "freeze" } });
				}
			}
			if (y1 != y2) {
				if (dur < 50) {
					SVGUtil.createElement(
							"set",
							line,
							new String[][] {
									{ "begin", this.setBegin((begin + dur) + "ms") },
									{ "attributeName", "y2" },
									{ "to", "" + y2 } });
				} else {
					SVGUtil.createElement(
							"animate",
							line,
							new String[][] {
									{ "begin", this.setBegin(begin + "ms") },
									{ "dur", dur + "ms" },
									{ "fill", "freeze" },
									{ "attributeName", "y2" }, { "to", y2 + "" } });
				}
			}
		}
	}

	private void addRectangle(Annotation ann, String id,
			SvgElement annotationGroup) {

		// The rectangle starts with zero size at (x0, y0). Each pair of locations adds its offsetx
		// and offsety differences to a running signed width and height, and the resulting sets
		// fire at the end of the pair (timestamp plus the second offset).
		Rectangle rect = (Rectangle) ann;

		String color = ann.getColor();
		long timestamp = ann.getTimestamp();
		String opacity = ann.getOpacity();

		int x0 = rect.getX();
		int y0 = rect.getY();

		int x = x0;
		int y = y0;

		int width = 0;
		int height = 0;
		int addWidth = width;
		int addHeight = height;
		SvgElement element = SVGUtil.createElement("rect", annotationGroup,
				new String[][] { { "x", x + "" }, { "y", y + "" },
						{ "width", width + "" }, { "height", height + "" },
						{ "fill", color }, { "opacity", opacity } });

		Location[] locations = rect.getLocations();
		int length = locations.length;
		for (int i = 0; i < length - 1; i++) {
			Location start = locations[i];
			Location end = locations[i + 1];

			long begin = timestamp + start.getOffset();
			int startX = start.getOffsetx();
			int endX = end.getOffsetx();

			long duration = end.getOffset() - start.getOffset();


			boolean changedWidth = true;
			addWidth = endX - startX;
			int absWidth = 0;
			width += addWidth;

			// changedWidth is false only when the running width is exactly zero; nothing is
			// emitted for width in that step.
			if(width == 0) {
				changedWidth = false;
			}

			// a negative width moves the rectangle's origin to the left
			boolean moveOrigin = false;
			// Example with x0=100: deltas -30 then +50 give width -30, so x becomes 70 and width
			// 30, then width 20, so x returns to 100 and width becomes 20.
			if (width < 0) {
				moveOrigin = true;
				absWidth = -1 * width;
				x = x0 + width;
			} else {
				absWidth = width;
				// A width that is positive again moves a shifted origin back to x0.
				if (changedWidth && x != x0) {
					moveOrigin = true;
					x = x0;
				}
			}

			if (changedWidth) {
				if (moveOrigin) {

					SvgElement xSet = new SvgElement("set", element);
					xSet.addAttribute("attributeName", "x");
					xSet.addAttribute("begin", this.setBegin((begin + duration) + "ms"));
					xSet.addAttribute("to", x + "");
					element.addContent(xSet);
					
				}
				
				SvgElement widthSet = new SvgElement("set", element);
				widthSet.addAttribute("attributeName", "width");
				widthSet.addAttribute("begin", this.setBegin((begin + duration)
						+ "ms"));
				widthSet.addAttribute("to", absWidth + "");
				element.addContent(widthSet);
			}

			// The height follows the same rules as the width, using offsety, y0 and the y
			// attribute.
			boolean changedHeight = true;
			int startY = start.getOffsety();
			int endY = end.getOffsety();
			addHeight = endY - startY;
			height += addHeight;

			if(height == 0) {
				changedHeight = false;
			}
			int absHeight = 0;
			moveOrigin = false;
			if (height < 0) {
				moveOrigin = true;
				absHeight = -1 * height;
				y = y0 + height;
			} else {
				absHeight = height;
				// A height that is positive again moves a shifted origin back to y0.
				if (changedHeight && y != y0) {
					moveOrigin = true;
					y = y0;
				}
			}

			if (changedHeight) {

				if (moveOrigin) {

					SvgElement ySet = new SvgElement("set", element);
					element.addContent(ySet);
					ySet.addAttribute("attributeName", "y");
					ySet.addAttribute("begin", this.setBegin((begin + duration)
							+ "ms"));
					ySet.addAttribute("to", y + "");
				}
				
				SvgElement heightSet = new SvgElement("set", element);
				heightSet.addAttribute("attributeName", "height");
				heightSet.addAttribute("begin", this.setBegin((begin + duration)
						+ "ms"));
				heightSet.addAttribute("to", absHeight + "");
				element.addContent(heightSet);
			}

		}

	}

	private void addTextbox(Annotation ann, String id,
			SvgElement annotationGroup) {
		// The group fades in over one second, from 0 to the textbox's opacity, starting at its
		// timestamp relative to the slide trigger.
		Textbox textbox = (Textbox) ann;

		SvgElement textElement = SVGUtil.createElement("g", annotationGroup,
				new String[][] { { "id", id }, { "opacity", "0" } });
		String opacity = textbox.getOpacity();

		SVGUtil.createElement(
				"animate",
				textElement,
				new String[][] { { "attributeName", "opacity" },
						{ "from", "0" }, { "to", opacity },
						{ "begin", this.setBegin(textbox.getTimestamp() + "ms") },
						{ "dur", "1s" }, { "fill", "freeze" } });

		int width = textbox.getWidth();
		// With the 110 minimum, the connector base (50 wide, starting 25 in from either side)
		// stays inside the box: the right-hand variant spans sx+35 to sx+85.
		if (width < 110)
			width = 110;
		int height = textbox.getHeight();
		SvgElement shape = SVGUtil.createElement(
				"rect",
				textElement,
				new String[][] { { "rx", "15" }, { "ry", "15" },
						{ "width", width + "" }, { "height", height + "" } });
		// Fill applies to "filled" and "framed_filled", a stroke to "framed" and "framed_filled";
		// any other value leaves the box unfilled and without a frame.
		String type = textbox.getFillType();

		// Flächen das Textblocks korrekt auffüllen...
		if (type.equals("filled") | type.equals("framed_filled")) {
			shape.addAttribute("fill", textbox.getColor());
		} else {
			shape.addAttribute("fill", "none");
		}
		if (type.equals("framed") | type.equals("framed_filled")) {
			shape.addAttribute("stroke", textbox.getColor());
			shape.addAttribute("stroke-width", "1");
		}

		// Annotationsspeich auffüllen....
		SvgElement triangle = SVGUtil.createElement("polygon", textElement);
		if (type.equals("filled") | type.equals("framed_filled")) {
			triangle.addAttribute("fill", textbox.getColor());
		} else {
			triangle.addAttribute("fill", "none");
		}
		if (type.equals("framed") | type.equals("framed_filled")) {
			triangle.addAttribute("stroke", textbox.getColor());
			triangle.addAttribute("stroke-width", "1");
		}
		String points = "";

		// (sx, sy) is where the box meets its connector and (x, y) is the point it annotates, used
		// as the tip of the triangle.
		int sx = textbox.getConnectX();
		int sy = textbox.getConnectY();
		int x = textbox.getX();
		int y = textbox.getY();

		int spanDiff = 25;
		int triangWidth = 50;

		int elemx = 0;
		int elemy = 0;
		// If the connect point is level with or below the target, the box hangs down from (sx,
		// sy); otherwise it sits above with its bottom edge at sy. The base sits near the left
		// edge when the target is not right of sx, and near the right edge otherwise. Example:
		// sx=200, sy=300, width=150 and target (400,100) give the box at (200,300) and points
		// "325,300 275,300 400,100".
		if (sy >= y) {
			elemx = textbox.getConnectX();
			elemy = textbox.getConnectY();
			shape.addAttribute("x", elemx + "");
			shape.addAttribute("y", elemy + "");

			if (x <= sx) {
				points += (sx + spanDiff) + "," + (sy) + " ";
				points += (sx + spanDiff + triangWidth) + "," + (sy) + " ";
				points += x + "," + y;
			} else {
				points += (sx + width - spanDiff) + "," + (sy) + " ";
				points += (sx + width - spanDiff - triangWidth) + "," + (sy)
						+ " ";
				points += x + "," + y;
			}
		} else {
			elemx = textbox.getConnectX();
			elemy = textbox.getConnectY() - height;
			shape.addAttribute("x", elemx + "");
			shape.addAttribute("y", elemy + "");

			if (x <= sx) {
				points += (sx + spanDiff) + "," + (sy) + " ";
				points += (sx + spanDiff + triangWidth) + "," + (sy) + " ";
				points += x + "," + y;
			} else {
				points += (sx + width - spanDiff) + "," + (sy) + " ";
				points += (sx + width - spanDiff - triangWidth) + "," + (sy)
						+ " ";
				points += x + "," + y;
			}
		}
		triangle.addAttribute("points", points);

		this.addText(textElement, textbox, elemx, elemy);
	}

	/**
	 * The first baseline lies 2*fontSize below the box top, with a left inset of fontSize. Each
	 * further line is 1.2*fontSize lower, truncated to int: fontSize 12 and elemy 300 give
	 * baselines 324, 338 and 352.
	 */
	private void addText(SvgElement textElement, Textbox textbox, int elemx,
			int elemy) {

		String[] lines = textbox.getLines();
		int length = lines.length;
		// The font size is truncated to int before any position is computed.
		int fontSize = (int) textbox.getFontSize();
		int y = elemy + 2 * fontSize;
		int x = elemx + fontSize;
		for (int i = 0; i < length; i++) {
			String line = lines[i];
			SvgElement text = SVGUtil.createElement(
					"text",
					textElement,
					new String[][] { { "y", y + "" }, { "x", x + "" },
							{ "text-anchor", "start" },
							{ "font-size", fontSize + "" },
							{ "font-family", textbox.getPreferredFont() + ", sans-serif" },
							{ "fill", textbox.getTextColor() } });
			y = (int) (y + fontSize * 1.2);
			// Weight is bold only when the style string equals "bold"; "italic" and "bold_italic"
			// add font-style italic.
			String fontstyle = textbox.getFontStyle();

			String weight = "normal";
			if (fontstyle.equals("bold")) {
				weight = "bold";
			}
			text.addAttribute("font-weight", weight);

			if (fontstyle.equals("bold_italic") | fontstyle.equals("italic")) {
				text.addAttribute("font-style", "italic");
			}

			text.addText(line);
		}
	}

	/**
	 * Prefixes a time with the current slide's trigger: slide 0 gives "start.click+1500ms" and
	 * slide 4 gives "slide3_hide.end+1500ms". value must already carry its unit, and slideCounter
	 * must still hold the slide being built.
	 */
	private String setBegin(String value) {
		String result = "";
		if (this.slideCounter == 0) {
			result = "start.click+" + value;
		} else {
			result = "slide" + (this.slideCounter - 1) + "_hide.end"
					+ "+" + value;
		}
		return result;
	}

	private void store(DocumentWrapper docWrapper) {
		// The document was put on the wrapper by build, and it writes to the output file it was
		// created with.
		SvgDocument doc = docWrapper.getDoc();
		// A failed write is reported and processing continues with the next input; the run then
		// ends with exit status 1.
		try {
			doc.store();
		} catch (GeneratorException e) {
			System.err.println("Error: " + "'"
					+ doc.getOutputFile().getName() + "' couldn't be created!\n");
			this.storeFailed = true;

		}
	}

	
}
