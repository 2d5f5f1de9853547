package generator;

/**
 * This interface holds the values of some constant values that will be used
  in everywhere in the generator. All these basic global values are placed in
  order to structure the project and be more easily for later maintenance.
  One must notice, that all these constant value are static and final.
 */

public interface Constants {

	// The following constant values are the NAMESPACE types that are used for
	// the generated svg file. More specifically:
	//	- The svg NAMESPACE
	//	- The xlink NAMESPACE
	//	- The ASV3 NAMESPACE
	//	- The textwrap NAMESPACE
	//	- The Adobe SVG viewer extensions NAMESPACE
	String NS_SVG = "http://www.w3.org/2000/svg";
	/**
	 * Namespace names are matched as exact strings. Changing a single character makes consumers
	 * treat elements in that namespace as unknown.
	 */
	String NS_XLINK = "http://www.w3.org/1999/xlink";
	String NS_ASV3 = "http://www.adobe.com/svg10-extensions";
	String NS_TEXTWRAP = "http://xmlns.graougraou.com/svg/text/";
	String NS_ADOBE_EXTENSIONS = "http://ns.adobe.com/AdobeSVGViewerExtensions/3.0/";

	/** The current version of SVG specifications in SVG file*/
	String SVG_VERSION = "1.2";

	/** The website labels */
	String WEBSITE = "http://www.lab.example";
	/**
	 * This currently holds the same value as WEBSITE, but they are kept as separate constants.
	 */
	String WEBSITE_HELP = "http://www.lab.example";
}
