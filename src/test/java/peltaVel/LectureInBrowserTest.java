/*
 * Builds two lectures whose canvases are scaled far below and far above a 1280x1024 browser
 * window, writes redirect pages for them and drives one shared headless Chromium through both. The
 * class setup generates everything once, so all tests read the same files and share the driver,
 * which the teardown quits. When no chromedriver is installed the whole class is skipped.
 */
package peltaVel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;

import mms.SVGDistributor;

/**
 * Opens generated lectures and their redirect pages in headless Chromium (Debian's chromium
 * and chromium-driver, which .ci/run installs).
 */
public class LectureInBrowserTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static ChromeDriver driver;

    /** Writes the example with its canvas sizes scaled by factor, then generates it. */
    private static void lecture(String name, int factor) throws Exception {
        File xml = ExampleLecture.copyTo(tmp.getRoot(), name + ".xml");
        String text = ExampleLecture.read(xml);
        for (String size : new String[] { "800", "600", "1024", "768" }) {
            // Integer division truncates: factor 4 gives 320x240 and 409x307, factor 50 gives
            // 4000x3000 and 5120x3840. No scaled value equals a later entry of the list, so no
            // attribute is scaled twice.
            int scaled = Integer.parseInt(size) * factor / 10;
            // Both attributes are matched for every size, so a width of 600 or a height of 800
            // would be scaled as well.
            text = text.replace("canvaswidth=\"" + size + "\"", "canvaswidth=\"" + scaled + "\"")
                    .replace("canvasheight=\"" + size + "\"", "canvasheight=\"" + scaled + "\"");
        }
        Files.write(xml.toPath(), text.getBytes("ISO-8859-1"));
        SvgGenerator.main(new String[] { "-i:" + xml.getPath() });
    }

    @BeforeClass
    public static void start() throws Exception {
        // A failed assumption here skips every test and leaves driver null, which is why stop
        // checks it before quitting.
        Assume.assumeTrue(new File("/usr/bin/chromedriver").canExecute());
        lecture("small", 4);
        lecture("big", 50);
        // Writes the redirect pages under svg pointing at .svg files, and -copy_resources puts the
        // lectures beside them so the redirect targets exist.
        SVGDistributor.main(new String[] { "-d:" + tmp.getRoot().getPath(), "-svg", "-copy_resources" });

        ChromeOptions options = new ChromeOptions();
        options.setBinary("/usr/bin/chromium");
        // The 1280x1024 window lies between the small and the big canvases, which decides the
        // redirect checked below; the profile folder under tmp keeps the browser state inside the
        // test's folder.
        options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-quic", "--no-first-run",
                "--disable-background-networking", "--disable-component-update", "--disable-sync",
                "--window-size=1280,1024", "--user-data-dir=" + tmp.newFolder("profile").getPath());
        ChromeDriverService service = new ChromeDriverService.Builder()
                .usingDriverExecutable(new File("/usr/bin/chromedriver")).build();
        driver = new ChromeDriver(service, options);
    }

    @AfterClass
    public static void stop() {
        if (driver != null) {
            driver.quit();
        }
    }

    /**
     * Polls up to 50 times, 100 ms apart, about five seconds in all, then asserts once more so a
     * condition that became true during the last sleep still passes.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private Object js(String script) {
        return ((JavascriptExecutor) driver).executeScript(script);
    }

    private String text(String id) {
        return (String) js("return document.getElementById('" + id + "').textContent");
    }

    private String display(String id) {
        return (String) js("return getComputedStyle(document.getElementById('" + id + "')).display");
    }

    @Test
    public void thePageRedirectsToTheSvgThatFitsTheScreen() throws Exception {
        driver.get(new File(tmp.getRoot(), "svg/small.html").toURI().toString());
        // The message is the URL at the moment of the call, shown if the redirect never happens.
        waitFor(driver.getCurrentUrl(), () -> driver.getCurrentUrl().endsWith("/svg/small.svg"));
        // After the redirect, the lecture's script must have set svgDocument.
        waitFor("init ran", () -> (Boolean) js("return typeof svgDocument != 'undefined' && svgDocument != null"));

        driver.get(new File(tmp.getRoot(), "svg/big.html").toURI().toString());
        // The big canvases exceed the window, so the page is expected to pick the scaled lecture.
        waitFor(driver.getCurrentUrl(), () -> driver.getCurrentUrl().endsWith("/svg/big_scale.svg"));
    }

    @Test
    public void theLecturePlaysInTheBrowser() throws Exception {
        // Opens the generated lecture at the tmp root directly, without a redirect page.
        driver.get(new File(tmp.getRoot(), "small.svg").toURI().toString());
        // Waits until every set element with an id has a 'to' of digits only; the count then
        // checks that exactly 18 such elements carry one.
        waitFor("sets without a value", () -> (Boolean) js("return svgDocument != null && Array.from("
                + "document.querySelectorAll('set[id]')).every(s => /^[0-9]+$/.test(s.getAttribute('to')))"));
        assertEquals(18L, js("return document.querySelectorAll('set[to][id]').length"));

        assertEquals("0", js("return getComputedStyle(document.getElementById('slide0')).opacity"));
        driver.findElement(By.id("start")).click();
        waitFor("first slide shown", () -> "1".equals(js("return getComputedStyle(document.getElementById('slide0')).opacity")));
        waitFor("timer counts", () -> text("timer").equals("0:00:02"));
        // -0:00:18 is the lecture's 0:20 duration less the 0:00:02 shown on timer.
        assertEquals("-0:00:18", text("timer2"));

        assertEquals("none", display("additionalInfo"));
        driver.findElement(By.id("additional_info_button1")).click();
        waitFor("info shown", () -> !"none".equals(display("additionalInfo")));
        driver.findElement(By.id("additional_info_button2")).click();
        waitFor("info hidden", () -> "none".equals(display("additionalInfo")));

        // After pause both the document clock and the timer text must freeze: the first 1.1 s
        // sleep lets more than a second pass before timer is read, and the next 1.5 s must change
        // neither value.
        js("pause()");
        assertEquals(true, js("return document.documentElement.animationsPaused()"));
        Object time = js("return document.documentElement.getCurrentTime()");
        Thread.sleep(1100);
        String timer = text("timer");
        Thread.sleep(1500);
        assertEquals(time, js("return document.documentElement.getCurrentTime()"));
        assertEquals(timer, text("timer"));
        assertNotEquals("0%", text("label1"));
    }
}
