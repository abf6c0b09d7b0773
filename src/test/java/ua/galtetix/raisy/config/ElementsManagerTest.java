package ua.galtetix.raisy.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import net.minecraft.launchwrapper.Launch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ElementsManagerTest {

    private static final String FORGE_HUD = "net/minecraftforge/client/GuiIngameForge";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File file;

    @Before
    public void newGameFolder() throws Exception {
        Launch.minecraftHome = folder.newFolder();
        file = new File(Launch.minecraftHome, "config/raisy_elements.json");
    }

    @Test
    public void elementListCallsSaveTheFileAndTheIndex() throws Exception {
        ElementsManager.init();
        assertEquals(11, ElementsManager.getEntries().size());
        assertTrue(saved().contains("Forge - Hotbar"));
        assertTrue(ElementsManager.hasEntriesForClass(FORGE_HUD));

        ElementEntry entry = new ElementEntry("Custom", "com.example.Hud", "render", "()V");
        entry.enabled = true;
        ElementsManager.addEntry(entry);
        assertTrue(saved().contains("com.example.Hud"));
        assertTrue(ElementsManager.hasEntriesForClass("com/example/Hud"));

        ElementsManager.removeEntry(11);
        assertFalse(saved().contains("com.example.Hud"));
        assertFalse(ElementsManager.hasEntriesForClass("com/example/Hud"));

        ElementsManager.setEntries(Collections.emptyList());
        assertEquals("[]", saved());
        assertFalse(ElementsManager.hasEntriesForClass(FORGE_HUD));
    }

    @Test
    public void fileThatIsNotJsonLoadsAsNoEntries() throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "{ not json".getBytes(StandardCharsets.UTF_8));
        ElementsManager.init();
        assertTrue(ElementsManager.getEntries().isEmpty());
    }

    private String saved() throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
