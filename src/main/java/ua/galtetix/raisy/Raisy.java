/*
 * Forge mod entry point, marked client-side only, whose initialization-event handler does nothing
 * but register the Raisy command.
 */
package ua.galtetix.raisy;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;

import ua.galtetix.raisy.command.CommandRaisy;

@Mod(modid = Tags.MOD_ID, name = Tags.MOD_NAME, version = Tags.VERSION, clientSideOnly = true)
public class Raisy {

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        CommandRaisy.register();
    }
}
