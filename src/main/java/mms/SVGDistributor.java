/*
 * Turns SVG/SVGZ lecture files into redirect HTML pages, one per input file, as directed by
 * command-line arguments. generate checks the flags and either hands a single file to proceed or
 * walks a directory tree through proceedDir, which mirrors the tree under the output folder. For
 * each file, proceed reads the sibling .xml file, validated against icsy.xsd, to collect each
 * slide's canvas size. build then fills mms/template.html with a JavaScript array of those sizes
 * and an onload redirect, and copyFilesToFolder places the page, the info page and optionally the
 * SVG, its scaled variant, the XML and its media in the target folder. The working directory must
 * hold icsy.xsd and the mms folder; rootDir is shared state set before the directory walk.
 */
package mms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * <p>This java program uses svg/svgz files (unscaled and scaled) and generates a html page with embedded js-code.</p>
 * <p>Use it to target different resolutions to your lecture material.</p>
 * <p>The work of this application is to create a html file which only redirect to a appropriate svg
 * representation (scaled or unscaled). When target browser doesn't contain the Adobe Plugin, then it 
 * forwards to an information site. </p>
 */
public class SVGDistributor {
     /**
      * Set only in -d: mode, before proceedDir starts; getRelativeDir and the default output
      * folder both read it, and neither is reached in -i: mode.
      */
     private File rootDir; // Wurzelverzeichnis der Eingabe bei '-d:'
     
	/**
	 * An IOException thrown while walking folders or resolving paths ends the run with a stack
	 * trace; errors inside proceed are caught per file and do not reach here.
	 */
	public static void main(String[] args) {
        try {
            SVGDistributor dist = new SVGDistributor();
            dist.generate(args);
            System.out.println("program finished!");
        } catch (IOException e) {
            System.out.println("IOException occured!");
            e.printStackTrace();
        }
	}
	
    /**
     * Platform path separator used to build every output and resource path by string
     * concatenation.
     */
    private String separator = File.separator;

    /**
     * Prints the German usage text and ends the JVM with status 0, so generate never continues
     * after --help.
     */
    private void printHelp() {
        System.out.println("Informationen zum ICSY WebPresenter SVG Distributor! \n " +
                "Das Java-Programm verwendet als Eingabe SVG/SVGZ-Dateien und generiert aus einem HTML-template (template.html) eine vollst\ufffdndige HTML-Seite. \n " +
                "Diese Seite ist nur zur Weiterleitung gedacht. Sie pr\ufffdft, ob der Browser das Adobe SVG Plugin installiert hat. \n" +
                "Falls ja wird gepr\ufffdft, ob der Client eine gleiche oder h\ufffdhere Aufl\ufffdsung eingestellt hat, als die Vorlesung ben\ufffdtigt. \n " +
                "Falls der Client eine kleinere Aufl\ufffdsung hat, wird die skalierbare Version aufgerufen (<svg-dateiname>_scale.svg(z)).\n " +
                "Falls der Client nicht das Adobe Plugin installiert hat, wird an eine Informationsseite weitergeleitet (SVG_info.html).\n " +
                "Als Eingabe k\ufffdnnen einzelne Dateien oder auch verschachtelte Ordner angegeben werden: Es muss \'-i:\' oder \'-d:\' spezifiziert werden:\n" +
                "\'-i:<svg-file>\': spezifiziert eine SVG-Eingabedatei (1.Argument))\n" +
                "\'-d:<Verzeichnis>\': spezifiziert ein Verzeichnis (1.Argument)\n" +
                "\'-o:<Zielverzeichnis>\': spezifiziert ein Zielverzeichnis (optional, falls vorhanden, dann 2. Argument, default ist \'<input-Verzeichnis>/svg\').\n" +
                "\'-svg\' bzw. \'-svgz\': Welche Dateien sollen Verarbeitet werden. Nur in Verbindung mit \'-d:<Pfad>\', optional, default ist \'-svgz\'.\n" +
                "\'-nocopy_resources\' bzw. \'-copy_resources\': Sollen die Resourcen ebenfalls ins Zielverzeichnis kopiert werden (Bilder, Audio, svg(z), xml)? Optional, default ist \'-nocopy_resources\'.");
        System.exit(0);
    }
    
    private void generate(String[] args) throws IOException {
        // --help is honoured only as the sole argument; together with other arguments it is
        // ignored like any unknown argument.
        if ((args.length == 1) && (args[0].equals("--help"))) {
            printHelp();
        }
        
        // Each flag counts how often its argument appeared; it only ever holds 0 or 1, because a
        // second occurrence exits through printInfo. Unknown arguments are ignored.
        int svgFlag = 0;
        int svgzFlag = 0;
        int inputFileFlag = 0;
        int inputDirFlag = 0;
        int outputFlag = 0;
        int noCopyFlag = 0;
        int copyFlag = 0;
        for (int i = 0, len = args.length; i < len; i++) {
            String s = args[i];
            if (s.equals("-svg")) {
                if (svgFlag != 0) printInfo();
                svgFlag = 1;
            } else if (s.equals("-svgz")) {
                if (svgzFlag != 0) printInfo();
                svgzFlag = 1;
            } else if (s.startsWith("-i:")) {
                if (inputFileFlag != 0) printInfo();
                // The input flag must be the first argument, because its path is later read from
                // args[0].
                if (i > 0) printInfo();
                inputFileFlag = 1;
            } else if (s.startsWith("-d:")) {
                if (inputDirFlag != 0) printInfo();
                if (i > 0) printInfo();
                inputDirFlag = 1;
            } else if (s.startsWith("-o:")) {
                if (outputFlag != 0) printInfo();
                // The output flag must be the second argument, since outputDir is read from
                // args[1]; for example "-d:lectures -o:out" gives input "lectures" and output
                // "out".
                if (i != 1) printInfo();
                outputFlag = 1;
            } else if (s.equals("-nocopy_resources")) {
                if (noCopyFlag != 0) printInfo();
                noCopyFlag = 1;
            } else if (s.equals("-copy_resources")) {
                if (copyFlag != 0) printInfo();
                copyFlag = 1;
            }
        }
        // es dürfen nicht zwei -svg Argumente da sein!
        if ((svgFlag & svgzFlag) != 0) {
            if (inputFileFlag != 0) printInfo();
        }
        if ((svgFlag & svgzFlag) != 0) printInfo();
        // ohne Angabe gilt -svgz
        if ((svgFlag == 0) & (svgzFlag == 0)) {
            svgzFlag = 1;
        }
        if ((inputFileFlag & inputDirFlag) != 0) printInfo();
        // Exactly one of -i: and -d: must be present.
        if ((inputFileFlag == 0) & (inputDirFlag == 0)) printInfo();
        if ((copyFlag & noCopyFlag) != 0) printInfo();
        /* --------------------------------------------------------------------
         * jetzt eigentliche Programmausführung
         */
        boolean bCopy = false;
        // Resources are copied only with an explicit -copy_resources.
        if (copyFlag != 0) bCopy = true;
        
        // Only -svg switches the directory walk to .svg files; otherwise .svgz files are
        // processed.
        boolean bSvg = false;
        if (svgFlag != 0) bSvg = true;
        
        String outputDir = null; 
        if (outputFlag != 0) {
            // substring(3) drops the three-character prefix, so "-o:out" yields "out".
            outputDir = args[1].substring(3, args[1].length());
        }
        if (inputFileFlag != 0) {
            String inputDir = args[0].substring(3, args[0].length());
            // In -i: mode without -o:, a null target lets copyFilesToFolder choose the svg folder
            // beside the input file.
            proceed(new File(inputDir), outputDir == null ? null : new File(outputDir), bCopy);
        } else if (inputDirFlag != 0) {
            String inputDir = args[0].substring(3, args[0].length());
            rootDir = new File(inputDir); // hier muss Verzeichnis zum rekursiven Durchlaufen vorliegen
            if (bSvg) {
                proceedDir(rootDir, "svg", outputDir, bCopy);
            } else {
                proceedDir(rootDir, "svgz", outputDir, bCopy);
            }
        }        
    }
    
    /**
     * Prints the hint on stderr and terminates with status 0, so every argument error stops the
     * program at the first failed check.
     */
    private void printInfo() {
        System.err.println("Rufen Sie das Programm mit dem Argument \'--help\' auf, um Informationen zur Benutzung zu bekommen.\n");
        System.exit(0);
    }
    
    /**
     * geht Verzeichnis durch und schickt volle Pfade der svg Dateien
     * an proceed()
     * @param d
     * @param fileType
     * @param targetFolder
     * @param bCopyResources
     * @throws IOException
     */
    private void proceedDir(File d, String fileType, String targetFolder, boolean bCopyResources) throws IOException {
        // Only the root can fail this check, because recursive calls pass directories only; the
        // error is printed and nothing is generated.
        if ((d == null) | (!d.isDirectory())) {
            System.err.println("Error: folder \'" + d.getCanonicalPath() + "\' does not exist!\n");
            return;
        }
        
        // zielverzeichnis sollte nicht durchgegangen werden
        // (und vorhandene HTML-Dateien) dort
        if (targetFolder != null) {
            // Skips the output folder so generated files are not read back as input. Both paths are
            // compared in canonical form, so a relative or non-canonical -o: matches as well.
            if (d.getCanonicalPath().equals(new File(targetFolder).getCanonicalPath())) {
                return;
            }
        }
        /*
         * ohne targetFolder wird <rootDir>/svg verwendet
         */
        String newTargetFolder;
        // Without -o:, targetFolder becomes <rootDir>/svg and that value is passed down the
        // recursion, so deeper calls take the else branch and the skip check above also excludes
        // the generated svg folder itself. Example: rootDir /lec and d /lec/week1 give relative
        // path /week1 and target /lec/svg/week1.
        if (targetFolder == null) {
            String relativePath = getRelativeDir(d.getCanonicalPath());
            targetFolder = rootDir.getCanonicalPath() + separator + "svg";
            newTargetFolder = targetFolder + relativePath;
        } else {
            String relativePath = getRelativeDir(d.getCanonicalPath());
            newTargetFolder = targetFolder + relativePath;
        }
        File target = new File(newTargetFolder);
        // mkdir creates only one level; nested targets still work because each folder's target is
        // made before its subfolders are visited, so the parent already exists.
        if (!target.isDirectory()) {
            target.mkdir();
        }
        String[] list = d.list();
        for (int i = 0,len = list.length;i < len;i++) {
            String parent = d.getCanonicalPath();
            String fileName = list[i];
            File f = new File(parent,fileName);
            if (f.isDirectory()) {
                proceedDir(f, fileType, targetFolder, bCopyResources);
            } else {
                // Only files with the chosen extension become pages, and scaled variants named
                // <name>_scale.<ext> are skipped because they are copied with their unscaled file.
                // ".svg" does not match "x.svgz", so the two modes never mix.
                if (fileName.endsWith("." + fileType)) {
                    if (!f.getCanonicalPath().endsWith("_scale." + fileType)) {
                        proceed(f, target, bCopyResources);
                    }                    
                }
            }
        }
    }
    
    /**
     * @param canonicalPath
     * @return Relativer Pfad bezogen auf das Verzeichnis in dem Pr\u00e4sentation liegt
     * @throws IOException 
     */
    private String getRelativeDir(String canonicalPath) throws IOException {
        // Removes the first occurrence of the root's canonical path, quoted so that dots or
        // backslashes match literally. For rootDir /lec and /lec/a/b the result is /a/b; for the
        // root itself it is empty, so the target is the base folder.
        return canonicalPath.replaceFirst(Pattern.quote(rootDir.getCanonicalPath()), "");
    }

    /**
     * 
     * @param f svg-file
     * @param targetFolder
     * @param bCopyResources
     */
    private void proceed(File f, File targetFolder, boolean bCopyResources) {
        File xmlFile = null;
        File html = null;
        Resolution[] resolutions = null;
        try {
            System.out.println("Proceed svg file: " + f.getCanonicalPath());
            String uri = f.getCanonicalPath();
            uri = uri.substring(0, uri.lastIndexOf("."));
            uri += ".xml";
            
            xmlFile = new File(uri);
            resolutions = checkInput(xmlFile.getCanonicalPath());
        } catch (Exception e) {
            System.err.println("An error occured while processing corresponding xml file. Skip processing of svg file: " + f.getName() + "\n");
            // weiterfahren bei nächstem Dokument
            return;
        }
        
        try {
            html = build(f, resolutions);
        } catch (Exception e) {
            System.err.println("An error occured while generating HTML output file! Skip processing of svg file: " + f.getName() + "\n");
            return;
        }
        
        // Copy failures are only reported; the generated HTML stays beside the source file.
        try {
            copyFilesToFolder(f, xmlFile, html, targetFolder, bCopyResources);
        } catch (Exception e) {
            System.err.println("An error occured while copying files to target folder.\n");
        }
    }
    
    /**
     * Html-Datei und evtl. auch svg-, xml- und acc- sowie jpg-, png-Dateien und RuntimeSetup.es in
     * einen Zielordner kopieren
     *  
     * @param svgOrigin
     * @param xml
     * @param html
     * @param targetFolder
     * @param bCopyResources  
     */
    private void copyFilesToFolder(File svgOrigin, File xml, File html, File targetFolder, boolean bCopyResources) 
        throws Exception {
        /**
         * Kopiere alle Dateien in (neu angelegtes) Verzeichnis parent/svg
         */
        if (targetFolder == null) {
            // Reached only in -i: mode without -o:; the folder svg next to the input file is used,
            // e.g. /lec/talk.svgz goes to /lec/svg.
            targetFolder = new File(svgOrigin.getAbsoluteFile().getParent() + separator + "svg");
            targetFolder.mkdir();
        }
        // If the folder neither exists nor can be created, the exception makes proceed report a
        // copy error.
        if ((targetFolder.isDirectory()) || (targetFolder.mkdir())) {
            if (bCopyResources) {
                copy(svgOrigin, targetFolder);
                String uri = svgOrigin.getCanonicalPath();
                int idx = uri.lastIndexOf(".");
                uri= uri.substring(0, idx);
                uri += "_scale.svg";
                // The scaled variant keeps the source extension: talk.svgz gives talk_scale.svgz
                // and talk.svg gives talk_scale.svg; copy skips it silently when it does not
                // exist.
                if (svgOrigin.getName().endsWith("svgz")) {
                    uri += "z";
                }
                copy(new File(uri), targetFolder);
                // Media files are named relative to the XML's folder and copied flat into the
                // target folder.
                copyResources(xml, targetFolder);
                copy(xml,targetFolder);
                // The copied SVG links RuntimeSetup.es by a relative href.
                copy(new File("RuntimeSetup.es"), targetFolder);
            }
            // HTML-Datei und Informationsseite kopieren
            copy(html,targetFolder);
            // SVG_info.html is read from the mms folder of the working directory and copied into
            // every target folder, whether or not resources are copied.
            copy(new File("mms" + separator + "SVG_info.html"), targetFolder);
        } else {
            throw new Exception();
        }        
    }
    
    /**
     * Copies f into targetFolder under the same name, overwriting any file there; paths that are
     * not regular files are skipped without error, which lets callers pass optional files such as
     * the scaled SVG.
     */
    private void copy(File f, File targetFolder) throws Exception {
        if (! f.isFile()) {
            return;
        }
        String target = targetFolder.getCanonicalPath();
        String filename = f.getName();
        File fNew = new File(target + separator + filename);
        System.out.println("copy " + fNew.getName() + " to " + target + separator); 
        // Both streams are closed even when reading or writing fails.
        try (FileInputStream fis = new FileInputStream(f);
             FileOutputStream fos = new FileOutputStream(fNew)) {
            int byt = 0;
            // Reads and writes one byte per call on unbuffered streams.
            while ((byt = fis.read()) != -1) {
                fos.write(byt);
            }
        }
    }
    
    /**
     * Collects every media element under a slide and copies its audio, picture and snapshot files.
     * The XML is parsed again through getDoc, so schema validation runs a second time. Each media
     * element needs all three children; a missing one makes getChild return null, and the
     * resulting exception ends the copy stage for this file.
     */
    private void copyResources(File xml, File targetFolder) throws Exception {
        String xmlDir = xml.getParent();

        List mediaList = XPath.newInstance("//slide/media").selectNodes(getDoc(xml));
        /* falls keine media-Elemente existieren */
        if (mediaList == null) {
            return;
        }
        for (int i = 0, len = mediaList.size(); i < len; i++) {
            Element e = (Element)mediaList.get(i);
            String audio = e.getChild("audio").getAttributeValue("filename");
            String snapshot = e.getChild("snapshot").getAttributeValue("filename");
            String picture = e.getChild("picture").getAttributeValue("filename");
            copyResource(xmlDir + separator + audio, targetFolder);
            copyResource(xmlDir + separator + picture, targetFolder);
            copyResource(xmlDir + separator + snapshot, targetFolder);            
        }
    }
    
    /**
     * A missing resource is only reported, so the other resources of the same slide are still
     * copied.
     */
    private void copyResource(String path, File targetFolder) throws Exception {
        File resource = new File(path);
        if (! resource.isFile()) {
            System.err.println("File " + path + " not found!\n");
        } else {
            copy(resource, targetFolder);
        }
    }
    
    /**
     * @param f
     * @return Datei aufgeschlossen, dass man mit XPath darauf zugreifen
     */
    private Document getDoc(File f) throws Exception {
        // Parses f with Xerces in validating mode against the XML Schema icsy.xsd; if that file is
        // absent from the working directory the whole program exits at the first XML file, not
        // just the current one.
        if (! (new File("icsy.xsd").exists())) {
            System.err.println("Error: xml schema file \'icsy.xsd\' not found! Make sure it is located in application\'s root directory. Program terminated!");
            System.exit(0);
        }
        SAXBuilder saxBuilder = new SAXBuilder("org.apache.xerces.parsers.SAXParser", true);
        saxBuilder.setFeature("http://apache.org/xml/features/validation/schema", true);
        // Maps the document's namespace to the local icsy.xsd, so validation does not depend on a
        // schemaLocation inside the XML.
        saxBuilder.setProperty("http://apache.org/xml/properties/schema/external-schemaLocation",
                "http://www.icsy.de icsy.xsd");
        
        return saxBuilder.build(new FileInputStream(f));
    }
    
    /**
     * Returns one Resolution per slide element, in document order.
     */
    private Resolution[] checkInput(String canonicalPath) throws Exception {
        Document doc = getDoc(new File(canonicalPath));
        
        List nl = XPath.newInstance("//slide").selectNodes(doc);
        /* Attribute canvaswidth und canvasheight */
        return getResolutions(nl);
    }
    
    /**
     * 
     * @param nl
     * @return Slide Objekte mit width und height Attributen
     */
    private Resolution[] getResolutions(List nl) {
        Resolution[] res = null;
        if (nl == null) {
            return res;
        }
        int len = nl.size();
        res = new Resolution[len];
        
        for (int i = 0; i < len; i++) {
            Element e = (Element)nl.get(i);
            // Both canvas attributes are required integers; a missing attribute or a non-number
            // throws, which proceed catches before skipping the SVG file.
            int w = Integer.parseInt(e.getAttribute("canvaswidth").getValue());
            int h = Integer.parseInt(e.getAttribute("canvasheight").getValue());
            
            Resolution r = new Resolution();
            r.setWidth(w);
            r.setHeight(h);
            res[i] = r;
        } 
        return res;
    }
    
    /**
     * 
     * @param svgFile
     * @param resolution
     * @return generierte HTML-Datei
     */
    private File build(File svgFile, Resolution[] resolution) throws Exception {        
        // Parses mms/template.html without validation, so the template must be well-formed XML,
        // then fills it and writes the page beside the SVG with its extension swapped, e.g.
        // talk.svgz yields talk.html. The template is read again for each file, so edits never
        // carry over between pages.
        SAXBuilder saxBuilder = new SAXBuilder("org.apache.xerces.parsers.SAXParser", false);        
        Document doc = saxBuilder.build(new File("mms" + separator + "template.html"));     /* Verzeichnis mms relativ zum Arbeitsverzeichnis */
        addJS(doc, svgFile, resolution);
        
        String uri = svgFile.getCanonicalPath();
        uri = uri.substring(0, uri.lastIndexOf("."));
        uri += ".html";
        File html = new File(uri);
        writeFile(doc, html);
        return html;
    }
    
    /**
     * 
     * @param res
     * @return String der Array f\ufffdr Resolutions
     */
    private String createArray(Resolution[] res) {
        // Builds a nested JavaScript array of width and height pairs; slides of 1024x768 and
        // 800x600 give var resolutions = new Array(new Array(1024,768), new Array(800,600));
        String retVal = "var resolutions = new Array(";
        for (int i = 0, len = res.length; i < len; i++) {
            Resolution r = res[i];
            int w = r.getWidth();
            int h = r.getHeight();
            retVal += "new Array(" + w + "," + h + ")";
            if (i != (len-1)) {
                retVal += ", ";
            } else {
                retVal += ");";
            }
        }        
        return retVal;
    }
    
    /**
     * The template must contain a script element with id resolution and a body with an onload
     * attribute; only the first match of each is changed, and an empty match list throws from
     * get(0), which makes build fail for this file.
     */
    private void addJS(Document doc, File svgFile, Resolution[] res) throws JDOMException {
        String svgName = svgFile.getName();
        List nl = XPath.newInstance("//script[@id='resolution']").selectNodes(doc);
        Element e = (Element)nl.get(0);
        e.addContent(createArray(res));
        
        nl = XPath.newInstance("//body/@onload").selectNodes(doc);
        
        if (nl != null) {
            String p = svgName.substring(0, svgName.lastIndexOf("."));
            p += "_scale.svg";
            if (svgName.endsWith("svgz")) {
                p += "z";
            }
            // The new handler reads hasSVGSupport, needForScale and infoPage as page globals, so
            // the template's scripts must define them; the redirect targets are bare file names,
            // resolved relative to the page's own folder.
            Attribute attr = (Attribute)nl.get(0);
            String js = "if (hasSVGSupport == true) { " +
                        "if (needForScale == true) { " +
                        "window.location.href=\'" + p + "\'} " +
                        "else { " +
                        "window.location.href=\'" + svgName + "\'}" +
                        "} " +
                        "else {" +
                        "window.location.href=infoPage}";
            
            attr.setValue(js);
        }
    }
    
    private void writeFile(Document doc, File htmlFile) throws Exception {
        // Serialises the document pretty-printed with tab indents and ISO-8859-1 encoding,
        // replacing any existing file.
        Format f = Format.getPrettyFormat();
        f.setEncoding("iso-8859-1");
        f.setIndent("\t");
        XMLOutputter outputter = new XMLOutputter(f);
        
        /* write to File */
        try (FileOutputStream fos = new FileOutputStream(htmlFile)) {
            outputter.output(doc, fos);
        } catch (Exception e) {
            // A write failure is reported and passed on, so that proceed skips this file instead
            // of copying a stale or missing page.
            System.err.print("Error: Couldn't write " + htmlFile.getName() + "\n");
            throw e;
        }
    }
}
