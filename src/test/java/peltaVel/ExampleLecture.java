package peltaVel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: copies the example lecture into a folder, reads files and starts
 * a program in a child JVM (its error paths end in System.exit).
 */
public class ExampleLecture {

    /** Copies the example lecture and its media into dir, lecture.xml renamed to name. */
    public static File copyTo(File dir, String name) throws IOException {
        dir.mkdirs();
        for (File f : new File("examples").listFiles((d, n) -> n.equals("lecture.xml") || n.startsWith("slide"))) {
            String target = f.getName().equals("lecture.xml") ? name : f.getName();
            Files.copy(f.toPath(), new File(dir, target).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return new File(dir, name);
    }

    /** Copies the files that the programs read from their working directory into dir. */
    public static void copyApplicationFiles(File dir) throws IOException {
        new File(dir, "mms").mkdirs();
        for (String name : new String[] { "labels.xml", "icsy.xsd", "mms/template.html", "mms/SVG_info.html" }) {
            Files.copy(new File(name).toPath(), new File(dir, name).toPath());
        }
    }

    public static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    }

    /** Runs mainClass with args in a child JVM started in dir; returns exit code, stdout and stderr. */
    public static String[] run(File dir, String mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp",
                absolute(System.getProperty("java.class.path")), mainClass));
        cmd.addAll(Arrays.asList(args));
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir);
        Process p = pb.start();
        p.getOutputStream().close();
        String out = drain(p.getInputStream());
        String err = drain(p.getErrorStream());
        return new String[] { p.waitFor() + "", out, err };
    }

    private static String absolute(String classPath) {
        StringBuilder sb = new StringBuilder();
        for (String s : classPath.split(File.pathSeparator)) {
            sb.append(new File(s).getAbsolutePath()).append(File.pathSeparator);
        }
        return sb.toString();
    }

    private static String drain(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.ISO_8859_1);
    }
}
