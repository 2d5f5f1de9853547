/*
 * Tests SvgGenerator end to end on the example lecture or on text edits of it: which of the four
 * outputs appear and where, what the SVG text contains, and how bad arguments, schema violations,
 * unwritable targets and unknown languages are reported. Runs that must end through the program's
 * error paths, or that need a relative path resolved against tmp, go through a child JVM; the
 * others call main in-process. Files are read as ISO-8859-1, so bytes and chars match one to one.
 */
package peltaVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs SvgGenerator from the repository root, as a user does, on copies of
 * examples/lecture.xml.
 */
public class SvgGeneratorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The repository root, where the child JVM finds labels.xml, the schema and the templates.
     */
    private static final File ROOT = new File(".");

    @Test
    public void generatesBothLecturesBesideTheInput() throws Exception {
        File xml = ExampleLecture.copyTo(tmp.getRoot(), "talk.xml");
        SvgGenerator.main(new String[] { "-i:" + xml.getPath() });

        // The plain and the _scale lecture are each written as SVG and compressed, beside the
        // input and named after it.
        for (String name : new String[] { "talk.svg", "talk.svgz", "talk_scale.svg", "talk_scale.svgz" }) {
            assertTrue(name, new File(tmp.getRoot(), name).length() > 0);
        }
        String svg = ExampleLecture.read(new File(tmp.getRoot(), "talk.svg"));
        // slides with their media, in order, across both topics
        assertTrue(svg.contains("id=\"slide2\""));
        assertFalse(svg.contains("id=\"slide3\""));
        // indexOf returns -1 for a missing string, so this passes only if slide3.png is present.
        assertTrue(svg.indexOf("xlink:href=\"slide1.png\"") < svg.indexOf("xlink:href=\"slide3.png\""));
        assertTrue(svg.contains("xlink:href=\"slide2.wav\""));
        // one of each annotation kind
        assertTrue(svg.contains(">Each layer uses</svg:text>"));
        assertTrue(svg.contains("<svg:line stroke=\"red\" stroke-width=\"4\""));
        assertTrue(svg.contains("<svg:set attributeName=\"width\" begin=\"slide0_hide.end+900ms\" to=\"120\""));
        assertTrue(svg.contains("<svg:circle r=\"6\" fill=\"lime\""));
        // labels and metadata
        assertTrue(svg.contains("Slides: 3, Duration: 0:20"));
        assertTrue(svg.contains("Title: The layer model (0:08) (Description: Seven layers)"));
        assertTrue(svg.contains("<svg:title xmlns:svg=\"http://www.w3.org/2000/svg\">Networks in a nutshell</svg:title>"));
        // Only the scaled lecture declares a viewBox.
        assertFalse(svg.contains("viewBox"));

        String scaled = ExampleLecture.read(new File(tmp.getRoot(), "talk_scale.svg"));
        assertTrue(scaled.contains("viewBox=\"0 0 800 600\""));
        // The scaled lecture starts at the first slide's 800x600 and switches the viewBox to
        // 1024x768 once slide1_hide ends.
        assertTrue(scaled.contains("attributeName=\"viewBox\" begin=\"slide1_hide.end\" to=\"0 0 1024 768\""));
    }

    @Test
    public void generatesAFileGivenWithoutFolder() throws Exception {
        ExampleLecture.copyTo(tmp.getRoot(), "talk.xml");
        ExampleLecture.copyApplicationFiles(tmp.getRoot());
        // A bare file name resolves against tmp, so the child JVM starts there with the copied
        // application files; stderr doubles as the failure message.
        String[] run = ExampleLecture.run(tmp.getRoot(), "peltaVel.SvgGenerator", "-i:talk.xml");

        assertFalse(run[2], run[2].contains("Error"));
        assertTrue(new File(tmp.getRoot(), "talk.svg").isFile());
        assertTrue(new File(tmp.getRoot(), "talk.svgz").isFile());
        assertTrue(new File(tmp.getRoot(), "talk_scale.svg").isFile());
    }

    @Test
    public void generatesEveryLectureOfANestedFolder() throws Exception {
        ExampleLecture.copyTo(tmp.newFolder("a"), "one.xml");
        ExampleLecture.copyTo(new File(tmp.getRoot(), "a/b/c"), "two.xml");
        // -d descends through every level, writing each lecture's outputs beside its XML.
        SvgGenerator.main(new String[] { "-d:" + tmp.getRoot().getPath() });

        assertTrue(new File(tmp.getRoot(), "a/one.svgz").isFile());
        assertTrue(new File(tmp.getRoot(), "a/one_scale.svg").isFile());
        assertTrue(new File(tmp.getRoot(), "a/b/c/two.svg").isFile());
        assertTrue(new File(tmp.getRoot(), "a/b/c/two_scale.svgz").isFile());
    }

    @Test
    public void writesTheLabelsOfTheChosenLanguage() throws Exception {
        File xml = ExampleLecture.copyTo(tmp.getRoot(), "talk.xml");
        // -l:de selects the German labels; since the file is read as ISO-8859-1, the ö below
        // matches only when it is written as that single byte.
        SvgGenerator.main(new String[] { "-l:de", "-i:" + xml.getPath() });

        String svg = ExampleLecture.read(new File(tmp.getRoot(), "talk.svg"));
        assertTrue(svg.contains("Folien: 3, Dauer: 0:20"));
        assertTrue(svg.contains("Folie: 2 / 3"));
        assertTrue(svg.contains(">Auflösung: 1024x768</text:wrap>"));
        assertFalse(svg.contains("Slides: 3"));
    }

    @Test
    public void refusesHelpWrongUsageAndALectureThatBreaksTheSchema() throws Exception {
        String[] help = ExampleLecture.run(ROOT, "peltaVel.SvgGenerator", "--help");
        assertTrue(help[1].contains("-i:<xml input file>"));
        assertFalse(help[1].contains("file(s) generated!"));

        File txt = new File(tmp.getRoot(), "talk.txt");
        Files.copy(new File("examples/lecture.xml").toPath(), txt.toPath());
        // The same lecture under a .txt name is rejected as wrong usage.
        String[] usage = ExampleLecture.run(ROOT, "peltaVel.SvgGenerator", "-i:" + txt.getPath());
        assertTrue(usage[2].contains("Error: wrong usage!"));

        File xml = new File(tmp.getRoot(), "bad.xml");
        String lecture = ExampleLecture.read(new File("examples/lecture.xml"));
        // Dropping canvasheight="768" breaks the schema: the message goes to stderr, nothing is
        // reported as generated, and only bad.xml remains among the bad* files, so no output was
        // written.
        Files.write(xml.toPath(), lecture.replace("canvasheight=\"768\"", "").getBytes("ISO-8859-1"));
        String[] invalid = ExampleLecture.run(ROOT, "peltaVel.SvgGenerator", "-i:" + xml.getPath());
        assertTrue(invalid[2].contains("Check xml markup of input file!"));
        assertFalse(invalid[1].contains("file(s) generated!"));
        assertEquals(1, tmp.getRoot().list((d, n) -> n.startsWith("bad")).length);
    }

    @Test
    public void readsAnUnprefixedLectureAndARectangleWithoutOffsets() throws Exception {
        File xml = new File(tmp.getRoot(), "plain.xml");
        String lecture = ExampleLecture.read(new File("examples/lecture.xml"));
        // Moves the lecture into a default namespace, resets metadata and topic to no namespace as
        // the prefixed form leaves them, and strips the rectangle offsets; the output must still
        // match the prefixed run.
        lecture = lecture.replace("<icsy:lecture xmlns:icsy=\"http://www.icsy.de\">", "<lecture xmlns=\"http://www.icsy.de\">")
                .replace("</icsy:lecture>", "</lecture>").replace("\n\t<metadata>", "\n\t<metadata xmlns=\"\">")
                .replace("\n\t<topic>", "\n\t<topic xmlns=\"\">").replace(" offsetx=\"0\" offsety=\"0\">", ">");
        Files.write(xml.toPath(), lecture.getBytes("ISO-8859-1"));
        SvgGenerator.main(new String[] { "-i:" + xml.getPath() });

        String svg = ExampleLecture.read(new File(tmp.getRoot(), "plain.svg"));
        assertTrue(svg.contains(">Networks in a nutshell</svg:title>"));
        assertTrue(svg.contains("<svg:set attributeName=\"width\" begin=\"slide0_hide.end+900ms\" to=\"120\""));
    }

    @Test
    public void reportsACompressedCopyThatCannotBeWrittenAndGoesOn() throws Exception {
        File xml = ExampleLecture.copyTo(tmp.getRoot(), "talk.xml");
        // A folder named talk.svgz makes the compressed file impossible to write.
        tmp.newFolder("talk.svgz");
        String[] run = ExampleLecture.run(ROOT, "peltaVel.SvgGenerator", "-i:" + xml.getPath());

        // Exit code 1, an error naming talk.svg and a scaled output still written show that the
        // run reports the failure and continues.
        assertEquals("1", run[0]);
        assertTrue(run[2], run[2].contains("'talk.svg' couldn't be created!"));
        assertTrue(new File(tmp.getRoot(), "talk_scale.svgz").isFile());
    }

    @Test
    public void refusesALanguageThatTheLabelsLack() throws Exception {
        File xml = ExampleLecture.copyTo(tmp.getRoot(), "talk.xml");
        // The unknown language must produce a plain error message rather than a stack trace.
        String[] run = ExampleLecture.run(ROOT, "peltaVel.SvgGenerator", "-i:" + xml.getPath(), "-l:xx");

        assertTrue(run[2], run[2].contains("Error: illegal language id 'xx'"));
        assertFalse(run[2].contains("Exception"));
    }

    @Test
    public void schemaDefaultsLetATextWithoutTypeAndStyleGenerate() throws Exception {
        File xml = new File(tmp.getRoot(), "plain.xml");
        String lecture = ExampleLecture.read(new File("examples/lecture.xml"));
        // Removing fontstyle and type leaves those attributes to the schema defaults, which must
        // yield an unfilled stroked frame and normal weight.
        lecture = lecture.replace(" fontstyle=\"bold\"", "").replace(" type=\"framed_filled\"", "");
        Files.write(xml.toPath(), lecture.getBytes("ISO-8859-1"));
        SvgGenerator.main(new String[] { "-i:" + xml.getPath() });

        String svg = ExampleLecture.read(new File(tmp.getRoot(), "plain.svg"));
        assertTrue(svg.contains("fill=\"none\" stroke=\"#ffcc00\""));
        assertTrue(svg.contains("fill=\"black\" font-weight=\"normal\">Each layer uses"));
    }
}
