/*
 * Forge annotation config for the modid "raisy". It holds a global toggle with X and Y pixel
 * offsets, a reload flag for the elements file, and a separate boolean toggle. ConfigSyncHandler
 * listens for config changes made in the GUI. When the reload flag has been set, it clears the
 * flag, syncs again so that false is stored, and rereads raisy_elements.json through
 * ElementsManager.load.
 */
package ua.galtetix.raisy.config;

import net.minecraftforge.common.config.Config;
import net.minecraftforge.common.config.ConfigManager;
import net.minecraftforge.fml.client.event.ConfigChangedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

@Config(modid = "raisy")
@Config.LangKey("config.raisy.title")
public class RaisyConfig {

    /**
     * Defaults are enabled, X 0 and Y 5 pixels.
     */
    @Config.Name("Global Settings")
    @Config.Comment("Global offset applied to all HUD elements")
    @Config.LangKey("config.raisy.global")
    public static final GlobalSettings global = new GlobalSettings();

    /**
     * The group holds only the reload flag. The per-element offsets live in the JSON file, not
     * here.
     */
    @Config.Name("Elements")
    @Config.Comment({
            "HUD element offsets are configured in:",
            "config/raisy_elements.json"
    })
    @Config.LangKey("config.raisy.elements")
    public static final ElementsInfo elements = new ElementsInfo();

    @Config.Name("MC-67532 Fix")
    @Config.Comment("Fixes MC-67532 - Bottom 2 rows of pixels in selected hotbar slot texture don't appear in game")
    @Config.LangKey("config.raisy.mc67532fix")
    public static boolean MC_67532_FIX = true;

    public static class GlobalSettings {
        @Config.Name("Enabled")
        @Config.Comment("Enable HUD offset globally")
        @Config.LangKey("config.raisy.global.enabled")
        public boolean enabled = true;

        @Config.Name("Offset X")
        @Config.Comment("Global X offset (in pixels)")
        @Config.LangKey("config.raisy.global.offsetX")
        public float offsetX = 0.0f;

        @Config.Name("Offset Y")
        @Config.Comment("Global Y offset (in pixels)")
        @Config.LangKey("config.raisy.global.offsetY")
        public float offsetY = 5.0f;
    }

    public static class ElementsInfo {
        @Config.Name("Reload Elements")
        @Config.Comment("Set to true to reload raisy_elements.json (resets to false)")
        @Config.LangKey("config.raisy.elements.reload")
        public boolean reload = false;
    }

    /**
     * This annotation registers the class on Forge's event bus, which is why the handler method is
     * static.
     */
    @Mod.EventBusSubscriber(modid = "raisy")
    public static class ConfigSyncHandler {
        @SubscribeEvent
        public static void onConfigChanged(ConfigChangedEvent.OnConfigChangedEvent event) {
            // The event fires for every mod's config, so only changes for "raisy" are handled.
            if (event.getModID().equals("raisy")) {
                // First sync to get the reload value
                ConfigManager.sync("raisy", Config.Type.INSTANCE);

                // Check if reload was triggered
                if (elements.reload) {
                    // Reset reload to false immediately
                    elements.reload = false;
                    // A second sync stores the cleared flag, so a later config change does not
                    // trigger another reload.
                    ConfigManager.sync("raisy", Config.Type.INSTANCE);

                    // Reload the elements config from file
                    ElementsManager.load();
                }
            }
        }
    }
}
