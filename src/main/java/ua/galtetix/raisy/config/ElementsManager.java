/*
 * Holds the element list read from config/raisy_elements.json under the launch home directory,
 * plus two indexes derived from it. The first index groups enabled entries by slash-form class
 * name. The second keeps a RuntimeOffset per dotted "class.method+descriptor" key. init or the
 * first load resolves the file path; load parses it, or writes nine Forge HUD defaults and two
 * disabled examples when the file is absent. Each successful parse or save rebuilds both indexes.
 * setEntries, addEntry and a valid removeEntry change the list and then save at once, so the file
 * and indexes follow every edit.
 */
package ua.galtetix.raisy.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.launchwrapper.Launch;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ElementsManager {

    private static final Logger LOGGER = LogManager.getLogger("Raisy");
    /**
     * Pretty printing keeps the saved file readable and editable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Stays null until init or the first load computes it. save relies on it already being set.
     */
    private static File configFile;
    /**
     * load and setEntries replace this list. addEntry and removeEntry change it in place.
     */
    private static List<ElementEntry> entries = new ArrayList<>();

    // Index: className -> list of entries (internal name format with '/')
    private static final ConcurrentHashMap<String, List<ElementEntry>> classToEntries = new ConcurrentHashMap<>();

    // Runtime offsets for fast access during rendering
    private static final ConcurrentHashMap<String, RuntimeOffset> runtimeOffsets = new ConcurrentHashMap<>();

    /**
     * Resolves the file and loads it. The success flag from load is discarded here.
     */
    public static void init() {
        File configDir = new File(Launch.minecraftHome, "config");
        configFile = new File(configDir, "raisy_elements.json");
        load();
    }

    /**
     * Returns true after a successful parse, and also after writing defaults, since save logs its
     * own failures and does not report them.
     */
    public static boolean load() {
        // Repeats init's path logic so that a load called before init, for example from the reload
        // command, still finds the file.
        if (configFile == null) {
            File configDir = new File(Launch.minecraftHome, "config");
            configFile = new File(configDir, "raisy_elements.json");
        }
        if (!configFile.exists()) {
            // A missing file is replaced by the defaults. save then writes them and builds the
            // indexes, so this branch needs no buildClassIndex of its own.
            entries = createDefaultConfig();
            save();
            return true;
        }

        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(configFile), StandardCharsets.UTF_8)) {
            Type listType = new TypeToken<List<ElementEntry>>() {}.getType();
            entries = GSON.fromJson(reader, listType);
            // Gson returns null for an empty file. An empty list keeps size() and the index loop
            // working.
            if (entries == null) {
                entries = new ArrayList<>();
            }
            buildClassIndex();
            LOGGER.info("Loaded {} mod element entries", entries.size());
            return true;
        } catch (Exception e) {
            LOGGER.error("Failed to load mod elements config", e);
            entries = new ArrayList<>();
            return false;
        }
    }

    public static void save() {
        try {
            // The mkdirs result is ignored. If the directory still cannot be used,
            // FileOutputStream throws and the catch below logs it.
            configFile.getParentFile().mkdirs();
            try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(configFile), StandardCharsets.UTF_8)) {
                GSON.toJson(entries, writer);
            }
            // The indexes are rebuilt only after the write succeeds, so a failed write leaves the
            // previous indexes in place.
            buildClassIndex();
            LOGGER.info("Saved {} mod element entries", entries.size());
        } catch (Exception e) {
            LOGGER.error("Failed to save mod elements config", e);
        }
    }

    /**
     * Both maps are cleared and refilled from entries. Disabled entries, and entries with an empty
     * className, go into neither map. For example, "net.minecraftforge.client.GuiIngameForge"
     * becomes the class key "net/minecraftforge/client/GuiIngameForge", which ends up holding all
     * nine default Forge entries. The default health entry also gets the offset key
     * "net.minecraftforge.client.GuiIngameForge.renderHealth(II)V".
     */
    private static void buildClassIndex() {
        classToEntries.clear();
        runtimeOffsets.clear();

        for (ElementEntry entry : entries) {
            if (!entry.enabled || entry.className.isEmpty()) continue;

            // Convert class name to internal format (replace '.' with '/')
            String internalName = entry.className.replace('.', '/');

            classToEntries.computeIfAbsent(internalName, k -> new ArrayList<>()).add(entry);

            // Build runtime offset
            String key = entry.className + "." + entry.methodName + entry.methodDesc;
            // When two enabled entries share class, method and descriptor, the later one's
            // RuntimeOffset replaces the earlier one here, but both stay in the class list.
            runtimeOffsets.put(key, new RuntimeOffset(entry));
        }
    }

    /**
     * Get all entries for a specific class (internal format with '/').
     */
    public static List<ElementEntry> getEntriesForClass(String internalClassName) {
        // A known class returns the index's own list. An unknown class returns a fresh empty list
        // that is not stored, so adding to it registers nothing.
        return classToEntries.getOrDefault(internalClassName, new ArrayList<>());
    }

    /**
     * Check if a class has any entries.
     */
    public static boolean hasEntriesForClass(String internalClassName) {
        // True only when at least one enabled entry with a non-empty className names this class in
        // slash form.
        return classToEntries.containsKey(internalClassName);
    }

    /**
     * Get runtime offset for a method.
     */
    public static RuntimeOffset getRuntimeOffset(String className, String methodName, String methodDesc) {
        // Unlike the class lookups, this expects the dotted class name. It returns null when no
        // enabled entry matches.
        String key = className + "." + methodName + methodDesc;
        return runtimeOffsets.get(key);
    }

    public static List<ElementEntry> getEntries() {
        // The list is copied, but the ElementEntry objects are shared. Field edits on them reach
        // the file at the next save, but existing RuntimeOffset values change only when the
        // indexes are rebuilt.
        return new ArrayList<>(entries);
    }

    public static void setEntries(List<ElementEntry> newEntries) {
        // Copying means later changes to the caller's list do not affect the stored entries.
        entries = new ArrayList<>(newEntries);
        save();
    }

    public static void addEntry(ElementEntry entry) {
        entries.add(entry);
        save();
    }

    public static void removeEntry(int index) {
        // An index out of range is ignored silently, and nothing is saved.
        if (index >= 0 && index < entries.size()) {
            entries.remove(index);
            save();
        }
    }

    private static List<ElementEntry> createDefaultConfig() {
        List<ElementEntry> defaults = new ArrayList<>();

        // Forge GuiIngameForge - Hotbar
        ElementEntry hotbar = new ElementEntry();
        // Every Forge default is enabled, uses HEAD, has no pop point and has zero offsets. They
        // differ only in method name and descriptor: the hotbar takes ScaledResolution and a
        // float, the tool highlight takes only ScaledResolution, and the rest take two ints.
        hotbar.name = "Forge - Hotbar";
        hotbar.enabled = true;
        hotbar.className = "net.minecraftforge.client.GuiIngameForge";
        hotbar.methodName = "renderHotbar";
        hotbar.methodDesc = "(Lnet/minecraft/client/gui/ScaledResolution;F)V";
        hotbar.injectPoint.type = ElementEntry.InjectType.HEAD;
        hotbar.popPoint = null; // traditional HEAD/RETURN mode
        hotbar.override = false;
        hotbar.offsetX = 0.0f;
        hotbar.offsetY = 0.0f;
        defaults.add(hotbar);

        // Forge GuiIngameForge - Health
        ElementEntry health = new ElementEntry();
        health.name = "Forge - Health";
        health.enabled = true;
        health.className = "net.minecraftforge.client.GuiIngameForge";
        health.methodName = "renderHealth";
        health.methodDesc = "(II)V";
        health.injectPoint.type = ElementEntry.InjectType.HEAD;
        health.popPoint = null; // traditional HEAD/RETURN mode
        health.override = false;
        health.offsetX = 0.0f;
        health.offsetY = 0.0f;
        defaults.add(health);

        // Forge GuiIngameForge - Armor
        ElementEntry armor = new ElementEntry();
        armor.name = "Forge - Armor";
        armor.enabled = true;
        armor.className = "net.minecraftforge.client.GuiIngameForge";
        armor.methodName = "renderArmor";
        armor.methodDesc = "(II)V";
        armor.injectPoint.type = ElementEntry.InjectType.HEAD;
        armor.popPoint = null; // traditional HEAD/RETURN mode
        armor.override = false;
        armor.offsetX = 0.0f;
        armor.offsetY = 0.0f;
        defaults.add(armor);

        // Forge GuiIngameForge - Food
        ElementEntry food = new ElementEntry();
        food.name = "Forge - Food";
        food.enabled = true;
        food.className = "net.minecraftforge.client.GuiIngameForge";
        food.methodName = "renderFood";
        food.methodDesc = "(II)V";
        food.injectPoint.type = ElementEntry.InjectType.HEAD;
        food.popPoint = null; // traditional HEAD/RETURN mode
        food.override = false;
        food.offsetX = 0.0f;
        food.offsetY = 0.0f;
        defaults.add(food);

        // Forge GuiIngameForge - Air
        ElementEntry air = new ElementEntry();
        air.name = "Forge - Air";
        air.enabled = true;
        air.className = "net.minecraftforge.client.GuiIngameForge";
        air.methodName = "renderAir";
        air.methodDesc = "(II)V";
        air.injectPoint.type = ElementEntry.InjectType.HEAD;
        air.popPoint = null; // traditional HEAD/RETURN mode
        air.override = false;
        air.offsetX = 0.0f;
        air.offsetY = 0.0f;
        defaults.add(air);

        // Forge GuiIngameForge - Mount Health
        ElementEntry mountHealth = new ElementEntry();
        mountHealth.name = "Forge - Mount Health";
        mountHealth.enabled = true;
        mountHealth.className = "net.minecraftforge.client.GuiIngameForge";
        mountHealth.methodName = "renderHealthMount";
        mountHealth.methodDesc = "(II)V";
        mountHealth.injectPoint.type = ElementEntry.InjectType.HEAD;
        mountHealth.popPoint = null; // traditional HEAD/RETURN mode
        mountHealth.override = false;
        mountHealth.offsetX = 0.0f;
        mountHealth.offsetY = 0.0f;
        defaults.add(mountHealth);

        // Forge GuiIngameForge - Experience Bar
        ElementEntry experience = new ElementEntry();
        experience.name = "Forge - Experience Bar";
        experience.enabled = true;
        experience.className = "net.minecraftforge.client.GuiIngameForge";
        experience.methodName = "renderExperience";
        experience.methodDesc = "(II)V";
        experience.injectPoint.type = ElementEntry.InjectType.HEAD;
        experience.popPoint = null; // traditional HEAD/RETURN mode
        experience.override = false;
        experience.offsetX = 0.0f;
        experience.offsetY = 0.0f;
        defaults.add(experience);

        // Forge GuiIngameForge - Jump Bar
        ElementEntry jumpBar = new ElementEntry();
        jumpBar.name = "Forge - Jump Bar";
        jumpBar.enabled = true;
        jumpBar.className = "net.minecraftforge.client.GuiIngameForge";
        jumpBar.methodName = "renderJumpBar";
        jumpBar.methodDesc = "(II)V";
        jumpBar.injectPoint.type = ElementEntry.InjectType.HEAD;
        jumpBar.popPoint = null; // traditional HEAD/RETURN mode
        jumpBar.override = false;
        jumpBar.offsetX = 0.0f;
        jumpBar.offsetY = 0.0f;
        defaults.add(jumpBar);

        // Forge GuiIngameForge - Tool Highlight
        ElementEntry toolHighlight = new ElementEntry();
        toolHighlight.name = "Forge - Tool Highlight";
        toolHighlight.enabled = true;
        toolHighlight.className = "net.minecraftforge.client.GuiIngameForge";
        toolHighlight.methodName = "renderToolHighlight";
        toolHighlight.methodDesc = "(Lnet/minecraft/client/gui/ScaledResolution;)V";
        toolHighlight.injectPoint.type = ElementEntry.InjectType.HEAD;
        toolHighlight.popPoint = null; // traditional HEAD/RETURN mode
        toolHighlight.override = false;
        toolHighlight.offsetX = 0.0f;
        toolHighlight.offsetY = 0.0f;
        defaults.add(toolHighlight);

        // Example 1: Basic HEAD injection (disabled)
        ElementEntry example1 = new ElementEntry();
        example1.name = "Example - Basic HEAD injection";
        // Both examples are disabled, so buildClassIndex skips them. They appear only in the
        // written file as templates.
        example1.enabled = false; // Disabled by default
        example1.className = "com.example.mod.gui.CustomHUD";
        example1.methodName = "render";
        example1.methodDesc = "(Lnet/minecraft/client/gui/ScaledResolution;F)V";
        example1.injectPoint.type = ElementEntry.InjectType.HEAD;
        example1.popPoint = null; // traditional mode
        example1.offsetY = 5.0f;
        defaults.add(example1);

        // Example 2: INVOKE with custom pop point (range mode)
        ElementEntry example2 = new ElementEntry();
        example2.name = "Example - INVOKE with custom pop point";
        example2.enabled = false; // Disabled by default
        example2.className = "com.example.mod.gui.HUD";
        example2.methodName = "renderOverlay";
        example2.methodDesc = "()V";
        // Push at specific INVOKE
        example2.injectPoint.type = ElementEntry.InjectType.INVOKE;
        // The target is written as owner in slash form, then a dot, then the method name and its
        // descriptor.
        example2.injectPoint.target = "net/minecraft/client/gui/Gui.drawTexturedModalRect(IIIIII)V";
        example2.injectPoint.ordinal = 0;
        example2.injectPoint.shift = ElementEntry.Shift.BEFORE;
        // Pop after a later INVOKE
        example2.popPoint = new ElementEntry.PopPoint();
        example2.popPoint.type = ElementEntry.InjectType.INVOKE;
        example2.popPoint.target = "net/minecraft/client/gui/Gui.drawTexturedModalRect(IIIIII)V";
        // Push and pop match the same call target but differ in ordinal (0 versus 2) and shift
        // (BEFORE versus AFTER).
        example2.popPoint.ordinal = 2;
        example2.popPoint.all = false;
        example2.popPoint.shift = ElementEntry.Shift.AFTER;
        example2.offsetY = 5.0f;
        defaults.add(example2);

        return defaults;
    }

    /**
     * Runtime offset values for fast access during rendering.
     */
    public static class RuntimeOffset {
        /**
         * enabled is always true here, because buildClassIndex creates these only for enabled
         * entries. The offsets are volatile so that a write from one thread is seen by later reads
         * on another.
         */
        public final boolean enabled;
        public final boolean override;
        public volatile float offsetX;
        public volatile float offsetY;

        public RuntimeOffset(ElementEntry entry) {
            this.enabled = entry.enabled;
            this.override = entry.override;
            this.offsetX = entry.offsetX;
            this.offsetY = entry.offsetY;
        }

        /**
         * Copies only the offsets. enabled and override keep the values from construction.
         */
        public void update(ElementEntry entry) {
            this.offsetX = entry.offsetX;
            this.offsetY = entry.offsetY;
        }
    }
}
