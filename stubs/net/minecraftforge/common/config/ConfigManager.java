/*
 * Stand-in for Forge's ConfigManager; the real game provides it. Forge's config file is not rebuilt here,
 * so sync does nothing: the @Config fields hold the values.
 */
package net.minecraftforge.common.config;

public class ConfigManager {
    public static void sync(String modid, Config.Type type) {
    }
}
