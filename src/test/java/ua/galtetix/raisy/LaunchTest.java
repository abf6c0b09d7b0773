package ua.galtetix.raisy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.launchwrapper.Launch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The mod as the game starts it: the stand-in Launch, with the mod's classes folder, on a new game folder.
 */
public class LaunchTest {

    /** The HUD frame as the stand-ins draw it, with the MC-67532 fix on and no offset */
    private static final String UNMOVED = String.join("\n",
            "  func_180479_a: 69.0, 218.0 (182x22)",
            "  func_180479_a: 68.0, 217.0 (24x24)",
            "  renderHealth: 69.0, 201.0 (9x9)",
            "  renderArmor: 69.0, 191.0 (9x9)",
            "  renderFood: 242.0, 201.0 (9x9)",
            "  renderHealthMount: 242.0, 201.0 (9x9)",
            "  renderAir: 242.0, 191.0 (9x9)",
            "  renderJumpBar: 69.0, 211.0 (182x5)",
            "  renderExperience: 69.0, 211.0 (182x5)",
            "  renderToolHighlight: 130.0, 181.0 (60x9)");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startRaisesTheDefaultElementsAsTheConfigSays() throws Exception {
        File home = folder.newFolder();
        File elements = new File(home, "config/raisy_elements.json");
        List<String> frames = frames(start(home,
                "config global.offsetY 10",
                "config global.enabled false",
                (Runnable) () -> replace(elements, "\"offsetY\": 0.0", "\"offsetY\": 2.0"),
                "config global.enabled true",
                "config elements.reload true"));

        assertTrue(new String(Files.readAllBytes(elements.toPath()), StandardCharsets.UTF_8).contains("Forge - Tool Highlight"));
        assertEquals(Arrays.asList(raised(5), raised(10), UNMOVED, raised(10), raised(12)), frames);
        Object elementsInfo = Launch.classLoader.loadClass("ua.galtetix.raisy.config.RaisyConfig").getField("elements").get(null);
        assertEquals(false, elementsInfo.getClass().getField("reload").get(elementsInfo));
    }

    @Test
    public void raisyCommandReloadsTheElementsOrAnswersItsUsage() throws Exception {
        File home = folder.newFolder();
        File elements = new File(home, "config/raisy_elements.json");
        String output = start(home,
                "/raisy",
                (Runnable) () -> replace(elements, "\"offsetY\": 0.0", "\"offsetY\": 3.0"),
                "/raisy reload",
                (Runnable) () -> replace(elements, "\"name\"", "{"),
                "/raisy reload",
                "/raisy foo");

        String[] answers = output.replaceAll("(?m)^(HUD frame:|  .*)\n", "").split("\n");
        assertEquals(Arrays.asList("\u00a7eUsage: /raisy reload", "\u00a7a[Raisy] Config reloaded!",
                "\u00a7c[Raisy] Error: raisy_elements.json could not be loaded, see the log", "\u00a7eUsage: /raisy reload"),
                Arrays.asList(answers));
        assertEquals(Arrays.asList(raised(5), raised(5), raised(8), raised(8), raised(8)), frames(output));
    }

    @Test
    public void selectedSlotIsDrawnFullHeightWhileTheFixIsOn() throws Exception {
        List<String> frames = frames(start(folder.newFolder(), "config MC_67532_FIX false"));

        assertEquals(Arrays.asList(raised(5), raised(5).replace("(24x24)", "(24x22)")), frames);
        assertFalse(frames.get(1).contains("182x24"));
    }

    /**
     * Starts the game on home with the mod's classes and test classes, types each String as a line and
     * runs each Runnable when Launch reads on after the line before it; answers what Launch printed.
     */
    public static String start(File home, Object... input) throws Exception {
        Iterator<Object> lines = Arrays.asList(input).iterator();
        InputStream in = new SequenceInputStream(new Enumeration<InputStream>() {
            @Override
            public boolean hasMoreElements() {
                return lines.hasNext();
            }

            @Override
            public InputStream nextElement() {
                Object line = lines.next();
                if (line instanceof Runnable) {
                    ((Runnable) line).run();
                    return new ByteArrayInputStream(new byte[0]);
                }
                return new ByteArrayInputStream((line + "\n").getBytes(StandardCharsets.UTF_8));
            }
        });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream stdin = System.in;
        PrintStream stdout = System.out;
        System.setIn(in);
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            Launch.main(new String[]{home.getPath(), "target/classes", "target/test-classes"});
        } finally {
            System.setIn(stdin);
            System.setOut(stdout);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n");
    }

    /** Each HUD frame's lines, without the chat answers between them */
    private static List<String> frames(String output) {
        List<String> frames = new ArrayList<>();
        for (String frame : output.split("HUD frame:\n")) {
            if (!frame.isEmpty()) frames.add(frame.replaceAll("(?m)^[^ ].*\n", "").replaceAll("\n$", ""));
        }
        return frames;
    }

    /** The unmoved frame with every element drawn dy px higher */
    private static String raised(float dy) {
        Matcher m = Pattern.compile("(: \\S+, )(\\S+)( )").matcher(UNMOVED);
        StringBuffer raised = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(raised, m.group(1) + (Float.parseFloat(m.group(2)) - dy) + m.group(3));
        }
        return m.appendTail(raised).toString();
    }

    private static void replace(File file, String from, String to) {
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            Files.write(file.toPath(), text.replace(from, to).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
