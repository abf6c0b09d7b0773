/*
 * Stand-in for Minecraft 1.12.2's CommandBase, with only what Raisy calls; the real game provides it.
 */
package net.minecraft.command;

public abstract class CommandBase implements ICommand {
    /** getRequiredPermissionLevel */
    public int func_82362_a() {
        return 4;
    }
}
