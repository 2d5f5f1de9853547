/*
 * Tests SVGDistributor by first generating lectures with SvgGenerator from copies of the example,
 * then distributing them either in-process or in a child JVM whose working directory decides how
 * relative paths resolve. Each test checks the HTML redirect page written for a lecture, the
 * folder it lands in and which files sit beside it.
 */
package mms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import peltaVel.ExampleLecture;
import peltaVel.SvgGenerator;

/**
 * Runs SVGDistributor from the repository root, as a user does, on lectures
 * generated from copies of examples/lecture.xml.
 */
public class SVGDistributorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Produces name.svg, name.svgz and their _scale variants beside the copied XML, which every
     * distributor run here takes as input.
     */
    private File generate(File dir, String name) throws Exception {
        File xml = ExampleLecture.copyTo(dir, name + ".xml");
        SvgGenerator.main(new String[] { "-i:" + xml.getPath() });
        return xml;
    }

    @Test
    public void writesThePageAndCopiesTheLectureWithItsResources() throws Exception {
        File in = tmp.newFolder("in");
        File out = new File(tmp.getRoot(), "out");
        generate(in, "talk");
        SVGDistributor.main(new String[] { "-i:" + new File(in, "talk.svgz").getPath(), "-o:" + out.getPath(),
                "-copy_resources" });

        String page = ExampleLecture.read(new File(out, "talk.html"));
        // The three pairs are the canvas sizes of the example's slides in order, the same 800x600
        // and 1024x768 that the scaled lecture's viewBox switches between.
        assertTrue(page.contains("var resolutions = new Array(new Array(800,600), new Array(800,600), new Array(1024,768));"));
        assertTrue(page.contains("window.location.href='talk_scale.svgz'"));
        assertTrue(page.contains("window.location.href='talk.svgz'"));
        assertTrue(page.contains("window.location.href=infoPage"));
        // Sorting makes the comparison independent of listing order, and the expected list is
        // exact, so any extra or missing file in out fails the test.
        String[] files = out.list();
        Arrays.sort(files);
        assertArrayEquals(new String[] { "RuntimeSetup.es", "SVG_info.html", "slide1.png", "slide1.wav", "slide2.png", "slide2.wav",
                "slide3.png", "slide3.wav", "talk.html", "talk.svgz", "talk.xml", "talk_scale.svgz" }, files);
    }

    @Test
    public void aFileWithoutFolderGoesToTheSvgFolderBesideIt() throws Exception {
        generate(tmp.getRoot(), "talk");
        ExampleLecture.copyApplicationFiles(tmp.getRoot());
        // A child JVM is needed so that the bare name talk.svgz resolves against tmp, which also
        // holds the copied labels and templates read from the working directory; stderr serves as
        // the failure message.
        String[] run = ExampleLecture.run(tmp.getRoot(), "mms.SVGDistributor", "-i:talk.svgz");

        assertFalse(run[2], run[2].contains("error"));
        assertTrue(new File(tmp.getRoot(), "svg/talk.html").isFile());
        assertTrue(new File(tmp.getRoot(), "svg/SVG_info.html").isFile());
    }

    @Test
    public void writesAPageForEveryLectureOfATreeUnderItsSvgFolder() throws Exception {
        generate(tmp.newFolder("a"), "one");
        generate(new File(tmp.getRoot(), "a/b"), "two");
        // With -svg the pages point at .svg files, and each lecture's page lands under svg in the
        // same subfolder as its source.
        SVGDistributor.main(new String[] { "-d:" + tmp.getRoot().getPath(), "-svg" });

        File svg = new File(tmp.getRoot(), "svg");
        String one = ExampleLecture.read(new File(svg, "a/one.html"));
        assertTrue(one.contains("window.location.href='one.svg'"));
        assertTrue(one.contains("window.location.href='one_scale.svg'"));
        assertTrue(new File(svg, "a/b/two.html").isFile());
        assertTrue(new File(svg, "a/b/SVG_info.html").isFile());
        // No page is written for a _scale lecture itself, and without -copy_resources no lecture
        // file is copied into svg.
        assertFalse(new File(svg, "a/one_scale.html").exists());
        assertFalse(new File(svg, "a/one.svg").exists());
    }

    @Test
    public void skipsAnOutputFolderGivenRelativeInsideTheInputFolder() throws Exception {
        generate(new File(tmp.getRoot(), "lec"), "talk");
        ExampleLecture.copyApplicationFiles(tmp.getRoot());
        // The output folder lies inside the scanned folder; lec/out/out would only appear if the
        // run descended into its own output.
        ExampleLecture.run(tmp.getRoot(), "mms.SVGDistributor", "-d:lec", "-o:lec/out", "-copy_resources");

        assertTrue(new File(tmp.getRoot(), "lec/out/talk.html").isFile());
        assertTrue(new File(tmp.getRoot(), "lec/out/talk.svgz").isFile());
        assertFalse(new File(tmp.getRoot(), "lec/out/out").exists());
    }

    @Test
    public void printsHelpAndRefusesSvgWithSvgz() throws Exception {
        File root = new File(".");
        // Run in a child JVM because these paths end the program; help goes to stdout and the run
        // stops before the finishing message.
        String[] help = ExampleLecture.run(root, "mms.SVGDistributor", "--help");
        assertTrue(help[1].contains("-copy_resources"));
        assertFalse(help[1].contains("program finished!"));

        generate(tmp.getRoot(), "talk");
        // Giving -svg and -svgz together is rejected with a hint naming --help on stderr, and no
        // svg folder is created.
        String[] refused = ExampleLecture.run(root, "mms.SVGDistributor", "-d:" + tmp.getRoot().getPath(), "-svg", "-svgz");
        assertTrue(refused[2].contains("'--help'"));
        assertFalse(refused[1].contains("program finished!"));
        assertFalse(new File(tmp.getRoot(), "svg").exists());
    }
}
