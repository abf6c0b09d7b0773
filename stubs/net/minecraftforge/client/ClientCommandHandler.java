/*
 * Stand-in for Forge's ClientCommandHandler; the real game provides it. It runs a typed chat line through
 * the registered command of that name, as the game's chat does.
 */
package net.minecraftforge.client;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.command.CommandException;
import net.minecraft.command.ICommand;
import net.minecraft.command.ICommandSender;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

public class ClientCommandHandler {
    public static final ClientCommandHandler instance = new ClientCommandHandler();

    private final Map<String, ICommand> commands = new HashMap<>();

    /** registerCommand */
    public ICommand func_71560_a(ICommand command) {
        commands.put(command.func_71517_b(), command);
        return command;
    }

    /** executeCommand: 1 when a client command ran the line, else 0 (the game sends it to the server) */
    public int func_71556_a(ICommandSender sender, String message) {
        String line = message.trim();
        String[] words = (line.startsWith("/") ? line.substring(1) : line).split(" ");
        ICommand command = commands.get(words[0]);
        if (command == null) {
            return 0;
        }
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        try {
            command.func_184881_a(null, sender, args);
        } catch (CommandException e) {
            sender.func_145747_a(new TextComponentString(TextFormatting.RED + String.valueOf(e.getMessage())));
        }
        return 1;
    }
}
