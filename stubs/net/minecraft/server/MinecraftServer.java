/*
 * Stand-in for Minecraft 1.12.2's MinecraftServer, which a client command is handed and Raisy does not use;
 * the real game provides it.
 */
package net.minecraft.server;

public class MinecraftServer {
}
