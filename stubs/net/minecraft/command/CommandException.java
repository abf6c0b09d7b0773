/*
 * Stand-in for Minecraft 1.12.2's CommandException; the real game provides it.
 */
package net.minecraft.command;

public class CommandException extends Exception {
}
