package ua.galtetix.raisy.asm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraft.launchwrapper.Launch;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

import ua.galtetix.raisy.LaunchTest;

/**
 * The transformer's rules, on SampleHud as the game loads it with an entry for each of its methods
 * (global offset Y 5). Each case is told by the Y of draws A, B and C: -5 where moved.
 */
public class RaisyClassTransformerTest {

    private static final String HUD = "ua/galtetix/raisy/asm/SampleHud";
    private static final String HELPER = "ua/galtetix/raisy/asm/RaisyTransformHelper";
    private static final String DRAW = "ua.galtetix.raisy.asm.SampleHud.drawTexturedModalRect(IIIIII)V";
    private static final String DRAW_SPACED = HUD + "/drawTexturedModalRect (IIIIII)V";
    private static final String Z_LEVEL = HUD + "/zLevel";

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static ClassLoader game;

    @BeforeClass
    public static void startWithSampleEntries() throws Exception {
        File home = folder.newFolder();
        String entries = String.join(",\n",
                entry("head", "{type: HEAD}", null),
                entry("returnBy", "{type: RETURN, ordinal: 0, shift: BY, shiftBy: 1}", null),
                entry("tailBy", "{type: TAIL, shift: BY, shiftBy: -1}", null),
                entry("opcodeAfter", "{type: OPCODE, opcode: 182, shift: AFTER}", null),
                entry("invokeBefore", "{type: INVOKE, target: '" + DRAW + "', ordinal: 1, shift: BEFORE}", null),
                entry("invokeAfter", "{type: INVOKE, target: '" + DRAW_SPACED + "', ordinal: 1, shift: AFTER}", null),
                entry("invokeReturn", "{type: INVOKE_RETURN, target: '" + DRAW + "'}", null),
                entry("invokeReturnSpaced", "{type: INVOKE_RETURN, target: '" + DRAW_SPACED + "', ordinal: 1}", null),
                entry("fieldDesc", "{type: FIELD, target: '" + Z_LEVEL + " F', shift: AFTER}", null),
                entry("fieldNoDesc", "{type: FIELD, target: '" + Z_LEVEL + "'}", null),
                entry("popReturnOrdinal", "{type: HEAD}", "{type: RETURN, ordinal: 0, all: false}"),
                entry("popInvokeOrdinal", "{type: HEAD}", "{type: INVOKE, target: '" + DRAW + "', ordinal: 1, all: false, shift: AFTER}"),
                entry("popInvokeAll", "{type: HEAD}", "{type: INVOKE, target: '" + DRAW + "', shift: AFTER}"),
                entry("popOpcodeAfter", "{type: HEAD}", "{type: OPCODE, opcode: 182, all: false, shift: AFTER}"),
                entry("popOpcodeAllAfter", "{type: HEAD}", "{type: OPCODE, opcode: 182, shift: AFTER}"),
                entry("popOpcodeBefore", "{type: HEAD}", "{type: OPCODE, opcode: 182, all: false, shift: BEFORE}"),
                entry("popFieldAfter", "{type: HEAD}", "{type: FIELD, target: '" + Z_LEVEL + " F', shift: AFTER}"),
                entry("popFieldBefore", "{type: HEAD}", "{type: FIELD, target: '" + Z_LEVEL + " F', all: false, shift: BEFORE}"),
                entry("popWithoutPush", "{type: RETURN, ordinal: 0}", "{type: INVOKE, target: '" + DRAW + "', all: false, shift: AFTER}"),
                entry("override", "{type: HEAD}, override: true, offsetY: 3", null),
                entry("missingTarget", "{type: INVOKE, target: '" + HUD + "/drawTexturedModalRect (I)V'}", null),
                entry("missingTarget", "{type: HEAD}", "{type: INVOKE, target: '" + HUD + "/drawTexturedModalRect (I)V'}"));
        File config = new File(home, "config/raisy_elements.json");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), ("[" + entries + "]").getBytes(StandardCharsets.UTF_8));

        LaunchTest.start(home);
        game = Launch.classLoader;
    }

    @Test
    public void injectTypesAndShiftsPlaceThePush() throws Exception {
        assertEquals("-5 -5 -5", draw("head", false));
        assertEquals("0 0 -5", draw("returnBy", false));
        assertEquals("0 0 -5", draw("tailBy", false));
        assertEquals("0 -5 -5", draw("opcodeAfter", false));
        assertEquals("0 -5 -5", draw("invokeBefore", false));
        assertEquals("0 0 -5", draw("invokeAfter", false));
        assertEquals("0 -5 -5", draw("invokeReturn", false));
        assertEquals("0 0 -5", draw("invokeReturnSpaced", false));
        assertEquals("0 -5 -5", draw("fieldDesc", false));
        assertEquals("0 -5 -5", draw("fieldNoDesc", false));
    }

    @Test
    public void popPointsEndTheMove() throws Exception {
        assertEquals("-5 -5", draw("head", true));
        assertEquals("-5 -5", draw("popReturnOrdinal", true));
        assertEquals("-5 -5 0", draw("popInvokeOrdinal", false));
        assertEquals("-5 0 0", draw("popInvokeAll", false));
        assertEquals("-5 0 0", draw("popOpcodeAfter", false));
        assertEquals("-5 0 0", draw("popOpcodeAllAfter", false));
        assertEquals("0 0 0", draw("popOpcodeBefore", false));

        ClassNode hud = transformedHud();
        AbstractInsnNode after = fieldInsn(hud, "popFieldAfter").getNext().getNext();
        AbstractInsnNode before = fieldInsn(hud, "popFieldBefore").getPrevious();
        assertTrue(after instanceof MethodInsnNode && ((MethodInsnNode) after).name.equals("popTranslate"));
        assertTrue(before instanceof MethodInsnNode && ((MethodInsnNode) before).name.equals("popTranslate"));
    }

    @Test
    public void overrideMovesByTheEntrysOwnOffsetOnly() throws Exception {
        Object global = game.loadClass("ua.galtetix.raisy.config.RaisyConfig").getField("global").get(null);
        Field enabled = global.getClass().getField("enabled");
        assertEquals("-3 -3 -3", draw("override", false));
        enabled.set(global, false);
        try {
            assertEquals("-3 -3 -3", draw("override", false));
            assertEquals("0 0 0", draw("head", false));
        } finally {
            enabled.set(global, true);
        }
    }

    @Test
    public void popWithoutPushAndPushOrPopNotFoundChangeNothing() throws Exception {
        assertEquals("0 0 0", draw("popWithoutPush", false));
        assertEquals("0 0 0", draw("missingTarget", false));
        for (AbstractInsnNode insn : method(transformedHud(), "missingTarget").instructions.toArray()) {
            assertFalse(insn instanceof MethodInsnNode && ((MethodInsnNode) insn).owner.equals(HELPER));
        }
    }

    private static String entry(String method, String injectPoint, String popPoint) {
        return "{enabled: true, className: '" + HUD.replace('/', '.') + "', methodName: " + method
                + ", methodDesc: '(Z)V', injectPoint: " + injectPoint + ", popPoint: " + popPoint + "}";
    }

    /** Calls the method as the game would and answers the Y of each draw; every push must be popped by the end */
    @SuppressWarnings("unchecked")
    private static String draw(String method, boolean early) throws Exception {
        List<float[]> drawn = (List<float[]>) game.loadClass("net.minecraft.client.gui.Gui").getField("drawn").get(null);
        drawn.clear();
        Object hud = game.loadClass(HUD.replace('/', '.')).newInstance();
        hud.getClass().getMethod(method, boolean.class).invoke(hud, early);
        assertArrayEquals(new float[3],
                (float[]) game.loadClass("net.minecraft.client.renderer.GlStateManager").getMethod("translation").invoke(null), 0);

        StringBuilder ys = new StringBuilder();
        for (float[] rect : drawn) {
            ys.append(ys.length() == 0 ? "" : " ").append((int) rect[1]);
        }
        return ys.toString();
    }

    /** SampleHud as the game's transformer gives it */
    private static ClassNode transformedHud() throws Exception {
        IClassTransformer transformer = (IClassTransformer) game.loadClass(RaisyClassTransformer.class.getName()).newInstance();
        String name = HUD.replace('/', '.');
        byte[] bytes = Files.readAllBytes(Paths.get("target/test-classes", HUD + ".class"));
        ClassNode node = new ClassNode();
        new ClassReader(transformer.transform(name, name, bytes)).accept(node, 0);
        return node;
    }

    private static MethodNode method(ClassNode node, String name) {
        for (MethodNode method : node.methods) {
            if (method.name.equals(name)) return method;
        }
        throw new AssertionError(name);
    }

    private static AbstractInsnNode fieldInsn(ClassNode node, String method) {
        for (AbstractInsnNode insn : method(node, method).instructions.toArray()) {
            if (insn.getOpcode() == Opcodes.PUTFIELD) return insn;
        }
        throw new AssertionError(method);
    }
}
