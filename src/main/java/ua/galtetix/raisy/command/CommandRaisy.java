/*
 * A client-only chat command that accepts just the argument "reload". It first syncs Forge's
 * annotation config for "raisy" and then rereads raisy_elements.json through ElementsManager.load.
 * It reports the result in chat in green, red or yellow. register must be called once so that
 * Forge's client command handler knows the command.
 */
package ua.galtetix.raisy.command;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.client.IClientCommand;
import net.minecraftforge.common.config.Config;
import net.minecraftforge.common.config.ConfigManager;

import ua.galtetix.raisy.config.ElementsManager;

public class CommandRaisy extends CommandBase implements IClientCommand {

    @Override
    public String func_71517_b() {
        return "raisy";
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/raisy reload";
    }

    @Override
    public int func_82362_a() {
        return 0;
    }

    @Override
    public boolean allowUsageWithoutPrefix(ICommandSender sender, String message) {
        // With false, Forge matches this client command only when it is typed with its leading
        // slash.
        return false;
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // A missing argument or any first word other than "reload" (compared without case) only
        // prints usage. Arguments after "reload" are ignored.
        if (args.length == 0 || !args[0].equalsIgnoreCase("reload")) {
            sendMessage(sender, TextFormatting.YELLOW, "Usage: /raisy reload");
            return;
        }

        try {
            ConfigManager.sync("raisy", Config.Type.INSTANCE);
            // load signals a bad JSON file by returning false instead of throwing, which is why
            // there is a separate red message here besides the catch below.
            if (ElementsManager.load()) {
                sendMessage(sender, TextFormatting.GREEN, "[Raisy] Config reloaded!");
            } else {
                sendMessage(sender, TextFormatting.RED, "[Raisy] Error: raisy_elements.json could not be loaded, see the log");
            }
        } catch (Exception e) {
            // Catches whatever sync or load throws. An exception without a message prints as
            // "Error: null".
            sendMessage(sender, TextFormatting.RED, "[Raisy] Error: " + e.getMessage());
        }
    }

    private void sendMessage(ICommandSender sender, TextFormatting color, String text) {
        // TextFormatting's string form is a colour code, so prefixing it colours the whole line.
        sender.func_145747_a(new TextComponentString(color + text));
    }

    public static void register() {
        ClientCommandHandler.instance.func_71560_a(new CommandRaisy());
    }
}
