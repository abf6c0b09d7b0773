package ua.galtetix.raisy.asm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Collections;

import net.minecraft.launchwrapper.Launch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ua.galtetix.raisy.LaunchTest;

public class MappingManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mcpNamesAnswerFromTheCsvsOnlyInThePlayersGame() throws Exception {
        // The player's game, as Launch starts it
        LaunchTest.start(folder.newFolder());
        Class<?> mappings = Launch.classLoader.loadClass(MappingManager.class.getName());
        assertEquals("func_180479_a", mappings.getMethod("mapMethodName", String.class).invoke(null, "renderHotbar"));
        assertEquals("field_73735_i", mappings.getMethod("mapFieldName", String.class).invoke(null, "zLevel"));
        assertEquals("drawTexturedModalRect", mappings.getMethod("unmapMethodName", String.class).invoke(null, "func_73729_b"));
        assertEquals("zLevel", mappings.getMethod("unmapFieldName", String.class).invoke(null, "field_73735_i"));
        assertArrayEquals(new String[]{"renderHotbar", "func_180479_a"},
                (String[]) mappings.getMethod("getMethodNameVariants", String.class).invoke(null, "renderHotbar"));
        assertArrayEquals(new String[]{"zLevel", "field_73735_i"},
                (String[]) mappings.getMethod("getFieldNameVariants", String.class).invoke(null, "zLevel"));
        // RenderItem's zLevel shares Gui's name
        assertEquals(true, mappings.getMethod("fieldNamesMatch", String.class, String.class).invoke(null, "field_77023_b", "zLevel"));

        // A deobfuscated game: this test's own class loader, where nothing else starts MappingManager
        Launch.blackboard = Collections.singletonMap("fml.deobfuscatedEnvironment", true);
        MappingManager.init();
        assertEquals("renderHotbar", MappingManager.mapMethodName("renderHotbar"));
        assertFalse(MappingManager.methodNamesMatch("func_180479_a", "renderHotbar"));
        assertFalse(MappingManager.fieldNamesMatch("field_73735_i", "zLevel"));
    }
}
