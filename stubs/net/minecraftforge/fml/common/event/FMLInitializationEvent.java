/*
 * Stand-in for Forge's FMLInitializationEvent; the real game provides it.
 */
package net.minecraftforge.fml.common.event;

public class FMLInitializationEvent {
}
