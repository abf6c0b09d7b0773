/*
 * Rewrites loaded classes so that configured methods call RaisyTransformHelper.pushTranslate and
 * popTranslate at chosen points, and patches one drawTexturedModalRect call in
 * GuiIngame.renderHotbar. transform reads the class into an ASM tree and matches each
 * ElementsManager entry to methods by descriptor and mapped name. It hands each match to
 * transformMethod, which injects the push first and then the pop. Finder helpers locate returns,
 * opcodes, invokes and field accesses; applyShift moves the chosen node and shouldInsertBefore
 * picks the side. Both calls load the same entry key, and the class is rewritten only when
 * something changed; an exception leaves the original bytes.
 */
package ua.galtetix.raisy.asm;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import net.minecraft.launchwrapper.IClassTransformer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

import ua.galtetix.raisy.config.ElementEntry;
import ua.galtetix.raisy.config.ElementsManager;

/**
 * Main ASM transformer for Raisy.
 * Injects pushTranslate/popTranslate calls into target methods according to config entries.
 */
public class RaisyClassTransformer implements IClassTransformer {

    private static final Logger LOGGER = LogManager.getLogger("Raisy/ASM");
    /**
     * Internal name of the class whose static methods the injected code calls: pushTranslate and
     * popTranslate, each (Ljava/lang/String;)V, and getHotbarSlotHeight, (I)I. Changing those
     * signatures means changing the descriptors built below.
     */
    private static final String HELPER_CLASS = "ua/galtetix/raisy/asm/RaisyTransformHelper";
    /**
     * Compared against the slash form of transformedName; this class is parsed for the hotbar fix
     * even when no config entry targets it.
     */
    private static final String GUI_INGAME = "net/minecraft/client/gui/GuiIngame";

    /**
     * The launcher calls this for each class being loaded and uses the returned array as the class
     * bytes, so returning basicClass leaves the class unchanged.
     */
    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        // Null input is passed through as null without consulting the config.
        if (basicClass == null) return null;

        // Find all entries that target this class
        String internalName = transformedName.replace('.', '/');
        // For example, "net.minecraft.client.gui.GuiIngame" becomes
        // "net/minecraft/client/gui/GuiIngame", which equals GUI_INGAME.
        boolean hotbarClass = internalName.equals(GUI_INGAME);
        // Classes with neither entries nor the hotbar patch return here unparsed, which keeps the
        // cost per loaded class low.
        if (!hotbarClass && !ElementsManager.hasEntriesForClass(internalName)) {
            return basicClass;
        }

        List<ElementEntry> entries = ElementsManager.getEntriesForClass(internalName);
        // GuiIngame goes on with an empty entry list so the hotbar fix still runs; other classes
        // with no entries are returned unchanged.
        if (entries.isEmpty() && !hotbarClass) return basicClass;

        LOGGER.info("Transforming class: {} with {} entries", transformedName, entries.size());

        try {
            ClassReader reader = new ClassReader(basicClass);
            ClassNode classNode = new ClassNode();
            // Flags 0 keep labels, line numbers and frames in the tree; the finders and shifts
            // skip these through isRealInstruction.
            reader.accept(classNode, 0);

            boolean modified = false;

            // Every entry is tried against every method, so a method matched by several entries
            // gets several push/pop pairs in list order, and later entries search code that
            // already holds earlier injections.
            for (ElementEntry entry : entries) {
                // Find and transform the target method
                for (MethodNode method : classNode.methods) {
                    if (matchesMethod(method, entry.methodName, entry.methodDesc)) {
                        LOGGER.info("  Transforming method: {}{} (config: {}{})",
                                method.name, method.desc, entry.methodName, entry.methodDesc);
                        // Using |= keeps modified true once any entry succeeds, so a failing entry
                        // does not stop the others from being written out.
                        modified |= transformMethod(method, entry);
                    }
                }
            }

            // This runs after the entries and needs the 22 push directly before the call, so an
            // entry that inserts code right before that same call keeps this fix from matching.
            if (hotbarClass) {
                modified |= injectHotbarSlotFix(classNode);
            }

            // Returning the input array when nothing was injected avoids re-serializing an
            // unchanged class.
            if (!modified) return basicClass;

            // COMPUTE_FRAMES recomputes stack map frames and, with them, max stack and locals,
            // which the injected LDC raises by one slot. Frame computation can load classes
            // through getCommonSuperClass, and an exception from it lands in the catch below.
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS);
            classNode.accept(writer);
            return writer.toByteArray();

        } catch (Exception e) {
            // Log4j prints the trailing exception's stack trace; the input bytes are returned, so
            // tree changes made before the failure are dropped.
            LOGGER.error("Failed to transform class: {}", transformedName, e);
            return basicClass;
        }
    }

    /**
     * Check if method matches the config entry (using mappings)
     */
    private boolean matchesMethod(MethodNode method, String configMethodName, String configMethodDesc) {
        // The descriptor is compared as an exact string first; only the name goes through
        // MappingManager.methodNamesMatch.
        if (!method.desc.equals(configMethodDesc)) return false;
        return MappingManager.methodNamesMatch(method.name, configMethodName);
    }

    /**
     * Transform a single method according to the config entry
     */
    private boolean transformMethod(MethodNode method, ElementEntry entry) {
        InsnList instructions = method.instructions;
        // Abstract and native methods have no instructions, so they report no change.
        if (instructions.size() == 0) return false;

        // For example, className "net/minecraft/client/gui/GuiIngame", methodName "renderHotbar"
        // and desc "(Lnet/minecraft/client/gui/ScaledResolution;F)V" give
        // "net/minecraft/client/gui/GuiIngame.renderHotbar(Lnet/minecraft/client/gui/ScaledResolution;F)V".
        String entryKey = entry.className + "." + entry.methodName + entry.methodDesc;

        // Inject pushTranslate at injectPoint
        AbstractInsnNode[] original = instructions.toArray();
        // The snapshot above holds the original nodes in order. Every push path either inserts one
        // LDC and call or returns false before inserting, so a failed push needs no rollback.
        boolean pushDone = injectPush(instructions, entry.injectPoint, entryKey);
        if (!pushDone) {
            LOGGER.warn("    Failed to inject push for entry: {}", entry.name);
            return false;
        }

        // Inject popTranslate at popPoint
        boolean popDone = injectPop(instructions, entry.popPoint, entryKey);
        // The pop search runs with the push already in place, so an OPCODE pop on LDC or
        // INVOKESTATIC, or an INVOKE pop on HELPER_CLASS.pushTranslate, counts the injected push
        // among its matches.
        if (!popDone) {
            LOGGER.warn("    Failed to inject pop for entry: {}", entry.name);
            // A push without its pop would stay on the matrix stack: leave the method as it was
            instructions.clear();
            // Re-adding the snapshot after clear rebuilds the original sequence without the push's
            // two nodes; every pop path returns false before inserting anything, so the push is
            // the only change to undo.
            for (AbstractInsnNode node : original) instructions.add(node);
            return false;
        }

        // true means one push and at least one pop were injected.
        return true;
    }

    /**
     * MC-67532: pass the height of the selected slot's drawTexturedModalRect (width 24, height 22)
     * in GuiIngame.renderHotbar through RaisyTransformHelper.getHotbarSlotHeight
     */
    private boolean injectHotbarSlotFix(ClassNode classNode) {
        // Only the first qualifying call in the first matching renderHotbar is patched; the method
        // returns right after one insertion.
        for (MethodNode method : classNode.methods) {
            if (!matchesMethod(method, "renderHotbar", "(Lnet/minecraft/client/gui/ScaledResolution;F)V")) continue;

            // Only calls whose owner is GuiIngame itself are candidates.
            for (MethodInsnNode invoke : findAllInvokeNodes(method.instructions, GUI_INGAME, "drawTexturedModalRect", "(IIIIII)V")) {
                // The last argument, the height, is pushed right before the call, so the previous
                // node is the height and the one before it the width.
                AbstractInsnNode height = invoke.getPrevious();
                // IntInsnNode covers BIPUSH and SIPUSH, which javac uses for constants such as 22
                // and 24; calls whose size arguments come from variables or expressions are
                // skipped.
                if (isIntConstant(height, 22) && isIntConstant(height.getPrevious(), 24)) {
                    // Inserting after the 22 push makes the helper consume that int and push its
                    // int result, so stack depth is unchanged: 22 is pushed,
                    // getHotbarSlotHeight(22) returns h, and drawTexturedModalRect receives h as
                    // height.
                    method.instructions.insert(height, new MethodInsnNode(Opcodes.INVOKESTATIC,
                            HELPER_CLASS, "getHotbarSlotHeight", "(I)I", false));
                    LOGGER.info("  Injected MC-67532 fix into {}{}", method.name, method.desc);
                    return true;
                }
            }
        }
        // false when no renderHotbar or no call with those two constants exists, leaving modified
        // as it was.
        return false;
    }

    private boolean isIntConstant(AbstractInsnNode node, int value) {
        // instanceof is false for null, so a missing previous node simply fails the test.
        return node instanceof IntInsnNode && ((IntInsnNode) node).operand == value;
    }

    // ========================
    // PUSH INJECTION
    // ========================

    private boolean injectPush(InsnList instructions, ElementEntry.InjectPoint point, String entryKey) {
        // INVOKE and INVOKE_RETURN share one method and differ only in the default side; unknown
        // types return false, so transformMethod skips the entry.
        switch (point.type) {
            case HEAD:
                return injectPushAtHead(instructions, entryKey);
            case RETURN:
                return injectPushAtReturn(instructions, point.ordinal, point.shift, point.shiftBy, entryKey);
            case TAIL:
                return injectPushAtTail(instructions, point.shift, point.shiftBy, entryKey);
            case OPCODE:
                return injectPushAtOpcode(instructions, point.opcode, point.ordinal, point.shift, point.shiftBy, entryKey);
            case INVOKE:
                return injectPushAtInvoke(instructions, point.target, point.ordinal, point.shift, point.shiftBy, entryKey, true);
            case INVOKE_RETURN:
                return injectPushAtInvoke(instructions, point.target, point.ordinal, point.shift, point.shiftBy, entryKey, false);
            case FIELD:
                return injectPushAtField(instructions, point.target, point.ordinal, point.shift, point.shiftBy, entryKey);
            default:
                return false;
        }
    }

    /**
     * Push at HEAD: insert before the first real instruction (skipping labels/line numbers)
     */
    private boolean injectPushAtHead(InsnList instructions, String entryKey) {
        // HEAD takes no shift: the push goes after the leading label and line-number nodes and
        // before the first executable instruction; null only when the list holds pseudo-nodes
        // alone.
        AbstractInsnNode first = findFirstRealInstruction(instructions);
        if (first == null) return false;

        InsnList push = createPushTranslateCall(entryKey);
        instructions.insertBefore(first, push);
        LOGGER.info("    Injected push at HEAD");
        return true;
    }

    /**
     * Push at RETURN ordinal N with optional shift: insert before the Nth return instruction
     */
    private boolean injectPushAtReturn(InsnList instructions, int ordinal, ElementEntry.Shift shift, int shiftBy, String entryKey) {
        // ordinal is zero-based over return-like instructions in code order, ATHROW included;
        // ordinal 1 in a method with three of them picks the second.
        List<AbstractInsnNode> returnNodes = findAllReturnNodes(instructions);
        if (ordinal >= returnNodes.size()) {
            LOGGER.warn("    RETURN ordinal {} not found (found {})", ordinal, returnNodes.size());
            return false;
        }

        AbstractInsnNode target = returnNodes.get(ordinal);
        // This path always calls insertBefore, so Shift.AFTER has no effect; only BY moves it,
        // e.g. BY -1 puts the push before the nearest real instruction ahead of the return.
        AbstractInsnNode insertPoint = applyShift(target, shift, shiftBy);

        InsnList push = createPushTranslateCall(entryKey);
        instructions.insertBefore(insertPoint, push);
        LOGGER.info("    Injected push at RETURN ordinal {} with shift {}", ordinal, shift);
        return true;
    }

    /**
     * Push at TAIL: insert before final return instruction
     */
    private boolean injectPushAtTail(InsnList instructions, ElementEntry.Shift shift, int shiftBy, String entryKey) {
        List<AbstractInsnNode> returnNodes = findAllReturnNodes(instructions);
        // A method without any return or throw instruction gives false.
        if (returnNodes.isEmpty()) return false;

        AbstractInsnNode target = returnNodes.get(returnNodes.size() - 1); // last return
        AbstractInsnNode insertPoint = applyShift(target, shift, shiftBy);

        InsnList push = createPushTranslateCall(entryKey);
        instructions.insertBefore(insertPoint, push);
        LOGGER.info("    Injected push at TAIL with shift {}", shift);
        return true;
    }

    /**
     * Push at specific opcode occurrence with optional shift
     */
    private boolean injectPushAtOpcode(InsnList instructions, int opcode, int ordinal, ElementEntry.Shift shift, int shiftBy, String entryKey) {
        // The opcode is compared with getOpcode as a JVM numeric value; ordinal 0 is the first
        // occurrence and a missing occurrence gives null.
        AbstractInsnNode target = findOpcodeNode(instructions, opcode, ordinal);
        if (target == null) {
            LOGGER.warn("    OPCODE {} ordinal {} not found!", opcode, ordinal);
            return false;
        }

        AbstractInsnNode insertPoint = applyShift(target, shift, shiftBy);
        // OPCODE defaults to before; AFTER puts the push right after the (possibly shifted)
        // instruction.
        boolean insertBefore = shouldInsertBefore(shift, true);

        InsnList push = createPushTranslateCall(entryKey);
        if (insertBefore) {
            instructions.insertBefore(insertPoint, push);
        } else {
            instructions.insert(insertPoint, push);
        }
        LOGGER.info("    Injected push at OPCODE {} ordinal {} with shift {}", opcode, ordinal, shift);
        return true;
    }

    /**
     * Push at INVOKE ordinal N: insert before or after the Nth call to the target method
     */
    private boolean injectPushAtInvoke(InsnList instructions, String target, int ordinal, ElementEntry.Shift shift, int shiftBy, String entryKey, boolean defaultBefore) {
        // Parse target into owner, method name and descriptor
        String[] parts = parseInvokeTarget(target);
        // null covers malformed strings and a null target, which parseInvokeTarget has already
        // logged.
        if (parts == null) {
            LOGGER.error("    Failed to parse invoke target: {}", target);
            return false;
        }

        // Owner and descriptor must match exactly while the name goes through MappingManager;
        // ordinal counts matching calls only, so ordinal 2 is the third call to that method.
        MethodInsnNode targetInvoke = findInvokeNode(instructions, parts[0], parts[1], parts[2], ordinal);
        if (targetInvoke == null) {
            LOGGER.warn("    Invoke target not found: {} ordinal {}", target, ordinal);
            return false;
        }

        AbstractInsnNode insertPoint = applyShift(targetInvoke, shift, shiftBy);
        // With NONE or BY the side comes from defaultBefore: before the call for INVOKE, after it
        // for INVOKE_RETURN, where the callee's result is already on the stack and the
        // stack-neutral pair leaves it there.
        boolean insertBefore = shouldInsertBefore(shift, defaultBefore);

        InsnList push = createPushTranslateCall(entryKey);
        if (insertBefore) {
            instructions.insertBefore(insertPoint, push);
        } else {
            instructions.insert(insertPoint, push);
        }

        LOGGER.info("    Injected push at INVOKE {} ordinal {} with shift {}", target, ordinal, shift);
        return true;
    }

    /**
     * Push at FIELD ordinal N
     */
    private boolean injectPushAtField(InsnList instructions, String target, int ordinal, ElementEntry.Shift shift, int shiftBy, String entryKey) {
        // Parse field target: "owner/fieldName [fieldDesc]"
        String[] parts = parseFieldTarget(target);
        if (parts == null) {
            LOGGER.error("    Failed to parse field target: {}", target);
            return false;
        }

        // An empty descriptor from parseFieldTarget matches a field of any type.
        FieldInsnNode targetField = findFieldNode(instructions, parts[0], parts[1], parts[2], ordinal);
        if (targetField == null) {
            LOGGER.warn("    Field target not found: {} ordinal {}", target, ordinal);
            return false;
        }

        AbstractInsnNode insertPoint = applyShift(targetField, shift, shiftBy);
        // FIELD defaults to before the access; AFTER places the push right after the field
        // instruction.
        boolean insertBefore = shouldInsertBefore(shift, true);

        InsnList push = createPushTranslateCall(entryKey);
        if (insertBefore) {
            instructions.insertBefore(insertPoint, push);
        } else {
            instructions.insert(insertPoint, push);
        }
        LOGGER.info("    Injected push at FIELD {} ordinal {} with shift {}", target, ordinal, shift);
        return true;
    }

    // ========================
    // POP INJECTION
    // ========================

    private boolean injectPop(InsnList instructions, ElementEntry.PopPoint popPoint, String entryKey) {
        // Without a popPoint the push is balanced at every return-like instruction, which covers
        // methods with several exit paths.
        if (popPoint == null) {
            // Default: pop at ALL returns
            return injectPopAtAllReturns(instructions, entryKey);
        }

        // Each case must insert at least one pop or return false before touching the list, since
        // the rollback in transformMethod removes only the push.
        switch (popPoint.type) {
            case HEAD:
                return injectPopAtHead(instructions, popPoint.shift, popPoint.shiftBy, entryKey);
            case RETURN:
                // all is honoured by RETURN, OPCODE, INVOKE and FIELD; HEAD and TAIL always
                // produce a single pop.
                if (popPoint.all) {
                    return injectPopAtAllReturns(instructions, entryKey);
                } else {
                    return injectPopAtReturn(instructions, popPoint.ordinal, popPoint.shift, popPoint.shiftBy, entryKey);
                }
            case TAIL:
                return injectPopAtTail(instructions, popPoint.shift, popPoint.shiftBy, entryKey);
            case OPCODE:
                return injectPopAtOpcode(instructions, popPoint.opcode, popPoint.ordinal, popPoint.all, popPoint.shift, popPoint.shiftBy, entryKey);
            case INVOKE:
                return injectPopAtInvoke(instructions, popPoint.target, popPoint.ordinal, popPoint.all, popPoint.shift, popPoint.shiftBy, entryKey, true);
            case INVOKE_RETURN:
                return injectPopAtInvoke(instructions, popPoint.target, popPoint.ordinal, popPoint.all, popPoint.shift, popPoint.shiftBy, entryKey, false);
            case FIELD:
                return injectPopAtField(instructions, popPoint.target, popPoint.ordinal, popPoint.all, popPoint.shift, popPoint.shiftBy, entryKey);
            default:
                // Unrecognized types fall back to popping at every return, whereas injectPush
                // fails the entry for them.
                return injectPopAtAllReturns(instructions, entryKey);
        }
    }

    private boolean injectPopAtHead(InsnList instructions, ElementEntry.Shift shift, int shiftBy, String entryKey) {
        // The search sees the already injected push, so with a HEAD push the first real
        // instruction is the push's own LDC and this pop is placed ahead of it.
        AbstractInsnNode first = findFirstRealInstruction(instructions);
        if (first == null) return false;
        AbstractInsnNode insertPoint = applyShift(first, shift, shiftBy);
        InsnList pop = createPopTranslateCall(entryKey);
        // The pop takes a shift but always goes before the shifted node.
        instructions.insertBefore(insertPoint, pop);
        LOGGER.info("    Injected pop at HEAD with shift {}", shift);
        return true;
    }

    /**
     * Default pop: insert before each RETURN instruction
     */
    private boolean injectPopAtAllReturns(InsnList instructions, String entryKey) {
        // Positions are collected before any insertion, so new nodes never enter the iterated
        // list.
        List<AbstractInsnNode> returnNodes = findAllReturnNodes(instructions);
        if (returnNodes.isEmpty()) return false;

        for (AbstractInsnNode retNode : returnNodes) {
            // A fresh InsnList per site is needed: insertBefore moves the list's nodes into the
            // method and empties it, and an ASM node can belong to one list only.
            InsnList pop = createPopTranslateCall(entryKey);
            instructions.insertBefore(retNode, pop);
        }
        LOGGER.info("    Injected pop at all RETURN points ({} total)", returnNodes.size());
        return true;
    }

    /**
     * Same ordinal rule as the RETURN push; the pop always goes before the shifted node.
     */
    private boolean injectPopAtReturn(InsnList instructions, int ordinal, ElementEntry.Shift shift, int shiftBy, String entryKey) {
        List<AbstractInsnNode> returnNodes = findAllReturnNodes(instructions);
        if (ordinal >= returnNodes.size()) {
            LOGGER.warn("    RETURN ordinal {} not found for pop (found {})", ordinal, returnNodes.size());
            return false;
        }
        AbstractInsnNode target = returnNodes.get(ordinal);
        AbstractInsnNode insertPoint = applyShift(target, shift, shiftBy);
        InsnList pop = createPopTranslateCall(entryKey);
        instructions.insertBefore(insertPoint, pop);
        LOGGER.info("    Injected pop at RETURN ordinal {} with shift {}", ordinal, shift);
        return true;
    }

    private boolean injectPopAtTail(InsnList instructions, ElementEntry.Shift shift, int shiftBy, String entryKey) {
        List<AbstractInsnNode> returnNodes = findAllReturnNodes(instructions);
        if (returnNodes.isEmpty()) return false;
        // TAIL is the last return-like instruction in code order, not necessarily the last one
        // executed.
        AbstractInsnNode target = returnNodes.get(returnNodes.size() - 1);
        AbstractInsnNode insertPoint = applyShift(target, shift, shiftBy);
        InsnList pop = createPopTranslateCall(entryKey);
        instructions.insertBefore(insertPoint, pop);
        LOGGER.info("    Injected pop at TAIL (last RETURN) with shift {}", shift);
        return true;
    }

    private boolean injectPopAtOpcode(InsnList instructions, int opcode, int ordinal, boolean all, ElementEntry.Shift shift, int shiftBy, String entryKey) {
        // All occurrences are collected once; the all flag uses each, and an ordinal is checked
        // against the count rather than rescanned.
        List<AbstractInsnNode> targets = findAllOpcodeNodes(instructions, opcode);
        if (targets.isEmpty()) {
            LOGGER.warn("    OPCODE {} not found for pop!", opcode);
            return false;
        }

        // Used only in log messages; opcodes outside the table show as their number.
        String opcodeName = getOpcodeName(opcode);
        boolean insertBefore = shouldInsertBefore(shift, true);

        if (all) {
            for (AbstractInsnNode target : targets) {
                // applyShift runs per occurrence, so BY n moves each pop the same number of real
                // instructions from its own target.
                AbstractInsnNode insertPoint = applyShift(target, shift, shiftBy);
                InsnList pop = createPopTranslateCall(entryKey);
                if (insertBefore) {
                    instructions.insertBefore(insertPoint, pop);
                } else {
                    instructions.insert(insertPoint, pop);
                }
            }
            LOGGER.info("    Injected pop at all OPCODE {} ({}) occurrences ({} total) with shift {}", opcode, opcodeName, targets.size(), shift);
        } else {
            if (ordinal >= targets.size()) {
                LOGGER.warn("    OPCODE {} ({}) ordinal {} not found for pop!", opcode, opcodeName, ordinal);
                return false;
            }
            AbstractInsnNode target = targets.get(ordinal);
            AbstractInsnNode insertPoint = applyShift(target, shift, shiftBy);
            InsnList pop = createPopTranslateCall(entryKey);
            if (insertBefore) {
                instructions.insertBefore(insertPoint, pop);
            } else {
                instructions.insert(insertPoint, pop);
            }
            LOGGER.info("    Injected pop at OPCODE {} ({}) ordinal {} with shift {}", opcode, opcodeName, ordinal, shift);
        }
        return true;
    }

    private boolean injectPopAtInvoke(InsnList instructions, String target, int ordinal, boolean all, ElementEntry.Shift shift, int shiftBy, String entryKey, boolean defaultBefore) {
        String[] parts = parseInvokeTarget(target);
        if (parts == null) {
            LOGGER.error("    Failed to parse invoke target for pop: {}", target);
            return false;
        }

        // Every matching call is collected first so the all flag and the ordinal share one scan.
        List<MethodInsnNode> invokes = findAllInvokeNodes(instructions, parts[0], parts[1], parts[2]);
        if (invokes.isEmpty()) {
            LOGGER.warn("    Invoke target not found for pop: {}", target);
            return false;
        }

        // Same side rule as the push: INVOKE pops before the call by default, INVOKE_RETURN after
        // it.
        boolean insertBefore = shouldInsertBefore(shift, defaultBefore);
        // For example, "a/B" + "m" + "(I)V" gives "a/B.m(I)V" for the log messages.
        String targetDesc = parts[0] + "." + parts[1] + parts[2];

        if (all) {
            for (MethodInsnNode invoke : invokes) {
                AbstractInsnNode insertPoint = applyShift(invoke, shift, shiftBy);
                InsnList pop = createPopTranslateCall(entryKey);
                if (insertBefore) {
                    instructions.insertBefore(insertPoint, pop);
                } else {
                    instructions.insert(insertPoint, pop);
                }
            }
            LOGGER.info("    Injected pop at all INVOKE {} occurrences ({} total) with shift {}", targetDesc, invokes.size(), shift);
        } else {
            if (ordinal >= invokes.size()) {
                LOGGER.warn("    Invoke {} ordinal {} not found for pop!", targetDesc, ordinal);
                return false;
            }
            MethodInsnNode invoke = invokes.get(ordinal);
            AbstractInsnNode insertPoint = applyShift(invoke, shift, shiftBy);
            InsnList pop = createPopTranslateCall(entryKey);
            if (insertBefore) {
                instructions.insertBefore(insertPoint, pop);
            } else {
                instructions.insert(insertPoint, pop);
            }
            LOGGER.info("    Injected pop at INVOKE {} ordinal {} with shift {}", targetDesc, ordinal, shift);
        }
        return true;
    }

    private boolean injectPopAtField(InsnList instructions, String target, int ordinal, boolean all, ElementEntry.Shift shift, int shiftBy, String entryKey) {
        String[] parts = parseFieldTarget(target);
        if (parts == null) {
            LOGGER.error("    Failed to parse field target for pop: {}", target);
            return false;
        }

        List<FieldInsnNode> fields = findAllFieldNodes(instructions, parts[0], parts[1], parts[2]);
        if (fields.isEmpty()) {
            LOGGER.warn("    Field target not found for pop: {}", target);
            return false;
        }

        boolean insertBefore = shouldInsertBefore(shift, true);
        // The descriptor is left out of the label when the target gave none, e.g. "a/B.f" versus
        // "a/B.f I".
        String targetDesc = parts[0] + "." + parts[1] + (parts[2].isEmpty() ? "" : " " + parts[2]);

        if (all) {
            for (FieldInsnNode field : fields) {
                AbstractInsnNode insertPoint = applyShift(field, shift, shiftBy);
                InsnList pop = createPopTranslateCall(entryKey);
                if (insertBefore) {
                    instructions.insertBefore(insertPoint, pop);
                } else {
                    instructions.insert(insertPoint, pop);
                }
            }
            LOGGER.info("    Injected pop at all FIELD {} occurrences ({} total) with shift {}", targetDesc, fields.size(), shift);
        } else {
            if (ordinal >= fields.size()) {
                LOGGER.warn("    Field {} ordinal {} not found for pop!", targetDesc, ordinal);
                return false;
            }
            FieldInsnNode field = fields.get(ordinal);
            AbstractInsnNode insertPoint = applyShift(field, shift, shiftBy);
            InsnList pop = createPopTranslateCall(entryKey);
            if (insertBefore) {
                instructions.insertBefore(insertPoint, pop);
            } else {
                instructions.insert(insertPoint, pop);
            }
            LOGGER.info("    Injected pop at FIELD {} ordinal {} with shift {}", targetDesc, ordinal, shift);
        }
        return true;
    }

    /**
     * Maps opcodes commonly used as OPCODE targets to their mnemonics; other values come back as
     * their decimal string.
     */
    private String getOpcodeName(int opcode) {
        switch (opcode) {
            case Opcodes.IRETURN: return "IRETURN";
            case Opcodes.LRETURN: return "LRETURN";
            case Opcodes.FRETURN: return "FRETURN";
            case Opcodes.DRETURN: return "DRETURN";
            case Opcodes.ARETURN: return "ARETURN";
            case Opcodes.RETURN: return "RETURN";
            case Opcodes.ATHROW: return "ATHROW";
            case Opcodes.GETSTATIC: return "GETSTATIC";
            case Opcodes.PUTSTATIC: return "PUTSTATIC";
            case Opcodes.GETFIELD: return "GETFIELD";
            case Opcodes.PUTFIELD: return "PUTFIELD";
            case Opcodes.INVOKEVIRTUAL: return "INVOKEVIRTUAL";
            case Opcodes.INVOKESPECIAL: return "INVOKESPECIAL";
            case Opcodes.INVOKESTATIC: return "INVOKESTATIC";
            case Opcodes.INVOKEINTERFACE: return "INVOKEINTERFACE";
            case Opcodes.NEW: return "NEW";
            case Opcodes.CHECKCAST: return "CHECKCAST";
            case Opcodes.INSTANCEOF: return "INSTANCEOF";
            default: return String.valueOf(opcode);
        }
    }

    // ========================
    // SHIFT LOGIC
    // ========================

    /**
     * Apply shift to a target instruction and get the actual insertion point.
     * NONE, BEFORE, AFTER = the exact instruction (the side is chosen by shouldInsertBefore)
     * BY N = N real instructions away (positive=later, negative=earlier)
     */
    private AbstractInsnNode applyShift(AbstractInsnNode target, ElementEntry.Shift shift, int shiftBy) {
        // Only BY moves the node, and only real instructions count as steps: from an INVOKE
        // followed by LABEL, LINENUMBER, ALOAD, GETFIELD, BY 2 lands on GETFIELD.
        if (shift == ElementEntry.Shift.BY) {
            AbstractInsnNode current = target;
            if (shiftBy > 0) {
                // The loop stops when the current node is the list's last. If only pseudo-nodes
                // follow, the inner loop runs to null and the method returns the original target
                // rather than the furthest instruction reached.
                for (int i = 0; i < shiftBy && current != null && current.getNext() != null; i++) {
                    do {
                        current = current.getNext();
                    } while (current != null && !isRealInstruction(current));
                }
            } else if (shiftBy < 0) {
                // Negative values walk backwards the same way; BY -1 from a return lands on the
                // nearest real instruction before it.
                for (int i = 0; i < -shiftBy && current != null && current.getPrevious() != null; i++) {
                    do {
                        current = current.getPrevious();
                    } while (current != null && !isRealInstruction(current));
                }
            }
            // Falling back to target keeps callers from receiving a null insertion point.
            return current != null ? current : target;
        }
        return target;
    }

    /**
     * Determine if we should insertBefore or insertAfter based on shift
     */
    private boolean shouldInsertBefore(ElementEntry.Shift shift, boolean defaultBefore) {
        // BEFORE and AFTER force a side; NONE and BY use the caller's default. HEAD, RETURN and
        // TAIL never consult this because they always insert before.
        switch (shift) {
            case BEFORE: return true;
            case AFTER: return false;
            default: return defaultBefore;
        }
    }

    // ========================
    // INSTRUCTION FINDERS
    // ========================

    private boolean isRealInstruction(AbstractInsnNode node) {
        // Labels, line numbers and frames hold no executable code; they also report opcode -1, so
        // opcode searches never match them either.
        return node.getType() != AbstractInsnNode.LABEL &&
                node.getType() != AbstractInsnNode.LINE &&
                node.getType() != AbstractInsnNode.FRAME;
    }

    private AbstractInsnNode findFirstRealInstruction(InsnList instructions) {
        AbstractInsnNode node = instructions.getFirst();
        // Returns null when the list contains only pseudo-nodes or is empty.
        while (node != null && !isRealInstruction(node)) {
            node = node.getNext();
        }
        return node;
    }

    /**
     * Collected in code order, so ordinals follow the instruction layout, not execution order;
     * ATHROW counts too, so all-return pops also run before each throw instruction, but not when
     * an exception propagates out of a called method.
     */
    private List<AbstractInsnNode> findAllReturnNodes(InsnList instructions) {
        List<AbstractInsnNode> returns = new ArrayList<>();
        ListIterator<AbstractInsnNode> it = instructions.iterator();
        while (it.hasNext()) {
            AbstractInsnNode node = it.next();
            if (isReturnOpcode(node.getOpcode())) {
                returns.add(node);
            }
        }
        return returns;
    }

    /**
     * Counts only nodes with this opcode; null when fewer than ordinal + 1 exist, e.g. ordinal 2
     * with two occurrences, and a negative ordinal never matches.
     */
    private AbstractInsnNode findOpcodeNode(InsnList instructions, int opcode, int ordinal) {
        int found = 0;
        ListIterator<AbstractInsnNode> it = instructions.iterator();
        while (it.hasNext()) {
            AbstractInsnNode node = it.next();
            if (node.getOpcode() == opcode) {
                if (found == ordinal) return node;
                found++;
            }
        }
        return null;
    }

    /**
     * Same scan without stopping early, used by the pop side where all needs every occurrence.
     */
    private List<AbstractInsnNode> findAllOpcodeNodes(InsnList instructions, int opcode) {
        List<AbstractInsnNode> results = new ArrayList<>();
        ListIterator<AbstractInsnNode> it = instructions.iterator();
        while (it.hasNext()) {
            AbstractInsnNode node = it.next();
            if (node.getOpcode() == opcode) {
                results.add(node);
            }
        }
        return results;
    }

    /**
     * Find the Nth invoke instruction matching owner, name (deobf+obf), and descriptor
     */
    private MethodInsnNode findInvokeNode(InsnList instructions, String owner, String name, String desc, int ordinal) {
        // Only MethodInsnNode is considered, so INVOKEDYNAMIC instructions, which use a different
        // node class, are never matched.
        int found = 0;
        ListIterator<AbstractInsnNode> it = instructions.iterator();
        while (it.hasNext()) {
            AbstractInsnNode node = it.next();
            if (node instanceof MethodInsnNode) {
                MethodInsnNode methodInsn = (MethodInsnNode) node;
                if (matchesInvoke(methodInsn, owner, name, desc)) {
                    if (found == ordinal) return methodInsn;
                    found++;
                }
            }
        }
        return null;
    }

    /**
     * Full list in code order, for the pop side and the hotbar fix.
     */
    private List<MethodInsnNode> findAllInvokeNodes(InsnList instructions, String owner, String name, String desc) {
        List<MethodInsnNode> results = new ArrayList<>();
        ListIterator<AbstractInsnNode> it = instructions.iterator();
        while (it.hasNext()) {
            AbstractInsnNode node = it.next();
            if (node instanceof MethodInsnNode) {
                MethodInsnNode methodInsn = (MethodInsnNode) node;
                if (matchesInvoke(methodInsn, owner, name, desc)) {
                    results.add(methodInsn);
                }
            }
        }
        return results;
    }

    private boolean matchesInvoke(MethodInsnNode insn, String owner, String name, String desc) {
        // The owner is compared exactly as the call instruction records it, which is the static
        // type used at the call site and may be a subclass of the declaring class.
        if (!insn.owner.equals(owner)) return false;
        if (!insn.desc.equals(desc)) return false;
        return MappingManager.methodNamesMatch(insn.name, name);
    }

    /**
     * Find the Nth field instruction matching owner, name, and optionally descriptor
     */
    private FieldInsnNode findFieldNode(InsnList instructions, String owner, String name, String desc, int ordinal) {
        // Same counting as findInvokeNode, over field instructions only.
        int found = 0;
        ListIterator<AbstractInsnNode> it = instructions.iterator();
        while (it.hasNext()) {
            AbstractInsnNode node = it.next();
            if (node instanceof FieldInsnNode) {
                FieldInsnNode fieldInsn = (FieldInsnNode) node;
                if (matchesField(fieldInsn, owner, name, desc)) {
                    if (found == ordinal) return fieldInsn;
                    found++;
                }
            }
        }
        return null;
    }

    private List<FieldInsnNode> findAllFieldNodes(InsnList instructions, String owner, String name, String desc) {
        List<FieldInsnNode> results = new ArrayList<>();
        ListIterator<AbstractInsnNode> it = instructions.iterator();
        while (it.hasNext()) {
            AbstractInsnNode node = it.next();
            if (node instanceof FieldInsnNode) {
                FieldInsnNode fieldInsn = (FieldInsnNode) node;
                if (matchesField(fieldInsn, owner, name, desc)) {
                    results.add(fieldInsn);
                }
            }
        }
        return results;
    }

    private boolean matchesField(FieldInsnNode insn, String owner, String name, String desc) {
        if (!insn.owner.equals(owner)) return false;
        // An empty desc skips the type check; the owner must match exactly and the name goes
        // through MappingManager.fieldNamesMatch.
        if (!desc.isEmpty() && !insn.desc.equals(desc)) return false;
        return MappingManager.fieldNamesMatch(insn.name, name);
    }

    // ========================
    // TARGET STRING PARSING
    // ========================

    /**
     * Parse invoke target string into [owner, name, desc]
     * Format: "owner.methodName(desc)", "owner/methodName(desc)" or "owner/methodName desc"
     */
    private String[] parseInvokeTarget(String target) {
        try {
            // A null target throws here; the catch below logs it and returns null.
            target = target.trim();
            // Without spaces, the descriptor starts at the opening paren
            if (target.contains("(") && !target.contains(" ")) {
                // Format: "owner.methodName(desc)" or "owner/methodName(desc)"
                int parenIdx = target.indexOf('(');
                // For example, "net/minecraft/client/gui/Gui.drawTexturedModalRect(IIIIII)V"
                // splits into "net/minecraft/client/gui/Gui.drawTexturedModalRect" and
                // "(IIIIII)V".
                String ownerAndName = target.substring(0, parenIdx);
                String desc = target.substring(parenIdx);

                // Last dot or slash separates owner from name
                int lastSep = Math.max(ownerAndName.lastIndexOf('.'), ownerAndName.lastIndexOf('/'));
                // lastSep above 0 requires a non-empty owner; otherwise the string falls through
                // to the space parser, which returns null for it because it yields a single token.
                if (lastSep > 0) {
                    // Dots in the owner become slashes, so "a.b.C.m(I)V" gives owner "a/b/C" and
                    // name "m".
                    String owner = ownerAndName.substring(0, lastSep).replace('.', '/');
                    String name = ownerAndName.substring(lastSep + 1);
                    return new String[]{owner, name, desc};
                }
            }

            // Format: "owner/methodName desc" (space separated)
            String[] parts = target.split("\\s+");
            // Only the first two tokens are used; further tokens are ignored.
            if (parts.length >= 2) {
                String ownerAndName = parts[0];
                String desc = parts[1];

                // This format needs a slash before the name and does not convert dots:
                // "net/minecraft/client/gui/Gui/drawTexturedModalRect (IIIIII)V" gives owner
                // "net/minecraft/client/gui/Gui".
                int lastSep = ownerAndName.lastIndexOf('/');
                if (lastSep <= 0) return null;

                String owner = ownerAndName.substring(0, lastSep);
                String name = ownerAndName.substring(lastSep + 1);
                return new String[]{owner, name, desc};
            }

            return null;
        } catch (Exception e) {
            LOGGER.error("Failed to parse invoke target: {}", target, e);
            return null;
        }
    }

    /**
     * Parse field target string into [owner, name, desc]
     * Format: "owner/fieldName fieldDesc" or "owner/fieldName" (desc is then empty)
     */
    private String[] parseFieldTarget(String target) {
        try {
            String[] parts = target.trim().split("\\s+");
            String ownerAndName = parts[0];
            // "a/b/C/f I" gives owner "a/b/C", name "f" and desc "I"; "a/b/C/f" gives an empty
            // desc, which matchesField treats as any type.
            String desc = parts.length > 1 ? parts[1] : "";

            int lastSep = ownerAndName.lastIndexOf('/');
            // No slash, or a leading one, gives null, as do an empty string and a bare name such
            // as "f".
            if (lastSep <= 0) return null;

            String owner = ownerAndName.substring(0, lastSep);
            String name = ownerAndName.substring(lastSep + 1);
            return new String[]{owner, name, desc};
        } catch (Exception e) {
            LOGGER.error("Failed to parse field target: {}", target, e);
            return null;
        }
    }

    // ========================
    // INSTRUCTION CREATION
    // ========================

    private InsnList createPushTranslateCall(String entryKey) {
        InsnList list = new InsnList();
        // LDC pushes the key and the void INVOKESTATIC consumes it, so the pair leaves the operand
        // stack as it found it and may sit before or after any instruction.
        list.add(new LdcInsnNode(entryKey));
        list.add(new MethodInsnNode(Opcodes.INVOKESTATIC,
                HELPER_CLASS, "pushTranslate", "(Ljava/lang/String;)V", false));
        return list;
    }

    private InsnList createPopTranslateCall(String entryKey) {
        InsnList list = new InsnList();
        // Same shape as the push with the same entryKey, so a push and its pops pass identical
        // strings to the helper.
        list.add(new LdcInsnNode(entryKey));
        list.add(new MethodInsnNode(Opcodes.INVOKESTATIC,
                HELPER_CLASS, "popTranslate", "(Ljava/lang/String;)V", false));
        return list;
    }

    private boolean isReturnOpcode(int opcode) {
        // ATHROW is grouped with the return opcodes, so RETURN, TAIL and all-return points also
        // count throw instructions, and a final throw can become the TAIL target.
        return opcode == Opcodes.RETURN ||
                opcode == Opcodes.ARETURN ||
                opcode == Opcodes.IRETURN ||
                opcode == Opcodes.LRETURN ||
                opcode == Opcodes.FRETURN ||
                opcode == Opcodes.DRETURN ||
                opcode == Opcodes.ATHROW;
    }
}
