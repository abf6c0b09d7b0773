/*
 * Shifts one rendered element by its configured offset, using an entry key made of class name,
 * method name and descriptor. pushTranslate looks up the element's runtime offset, decides whether
 * it applies, then pushes and translates the GL matrix. popTranslate must follow with the same key
 * on the same thread; it pops only if the push happened. The shared matrixPushed map links each
 * pair of calls.
 */
package ua.galtetix.raisy.asm;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.GlStateManager;

import ua.galtetix.raisy.config.ElementsManager;
import ua.galtetix.raisy.config.RaisyConfig;

public class RaisyTransformHelper {
    private static final ConcurrentHashMap<String, Boolean> matrixPushed = new ConcurrentHashMap<>();
    
    public static void pushTranslate(String entryKey) {
        ElementsManager.RuntimeOffset offset = getOffset(entryKey);
        
        if (offset == null || !shouldApply(offset)) {
            return;
        }
        
        GlStateManager.func_179094_E();
        // The Y total is negated before it is passed, while X is passed as is and Z stays 0.
        GlStateManager.func_179109_b(getTotalOffsetX(offset), -getTotalOffsetY(offset), 0.0F);
        
        // Remember the push per thread so the matching pop only happens when a push did
        matrixPushed.put(entryKey + Thread.currentThread().getId(), true);
    }
    
    public static void popTranslate(String entryKey) {
        String threadKey = entryKey + Thread.currentThread().getId();
        
        // remove clears the record, so a second pop, or a pop with no earlier push, leaves the
        // matrix stack alone.
        Boolean pushed = matrixPushed.remove(threadKey);
        if (Boolean.TRUE.equals(pushed)) {
            GlStateManager.func_179121_F();
        }
    }
    
    /**
     * MC-67532: the selected hotbar slot's texture is 24 px high, the game draws 22
     */
    public static int getHotbarSlotHeight(int height) {
        return RaisyConfig.MC_67532_FIX ? 24 : height;
    }

    private static ElementsManager.RuntimeOffset getOffset(String entryKey) {
        // The key "a.b.C.draw(IF)V" splits at the last '(' and the last '.' before it into class
        // "a.b.C", method "draw" and descriptor "(IF)V"; a key lacking either character gives
        // null, so nothing is applied.
        int lastParen = entryKey.lastIndexOf('(');
        if (lastParen < 0) return null;
        
        int lastDot = entryKey.lastIndexOf('.', lastParen);
        if (lastDot < 0) return null;
        
        String className = entryKey.substring(0, lastDot);
        String methodName = entryKey.substring(lastDot + 1, lastParen);
        String methodDesc = entryKey.substring(lastParen);
        
        return ElementsManager.getRuntimeOffset(className, methodName, methodDesc);
    }
    
    /**
     * An element with override set follows only its own enabled flag; any other element follows
     * the global enabled flag.
     */
    private static boolean shouldApply(ElementsManager.RuntimeOffset offset) {
        if (offset.override) {
            return offset.enabled;
        } else {
            return RaisyConfig.global.enabled;
        }
    }
    
    private static float getTotalOffsetX(ElementsManager.RuntimeOffset offset) {
        if (offset.override) {
            return offset.enabled ? offset.offsetX : 0;
        } else {
            // Without override, the global and element offsets add up: a global offsetX of 5 and
            // an element offsetX of 3 give a shift of 8.
            return RaisyConfig.global.enabled ? RaisyConfig.global.offsetX + offset.offsetX : 0;
        }
    }
    
    private static float getTotalOffsetY(ElementsManager.RuntimeOffset offset) {
        if (offset.override) {
            return offset.enabled ? offset.offsetY : 0;
        } else {
            return RaisyConfig.global.enabled ? RaisyConfig.global.offsetY + offset.offsetY : 0;
        }
    }
}
