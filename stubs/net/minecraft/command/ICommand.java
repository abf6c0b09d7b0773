/*
 * Stand-in for Minecraft 1.12.2's ICommand, with only what Raisy calls; the real game provides it.
 */
package net.minecraft.command;

import net.minecraft.server.MinecraftServer;

public interface ICommand {
    /** getName */
    String func_71517_b();

    /** getUsage */
    String func_71518_a(ICommandSender sender);

    /** execute */
    void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException;
}
