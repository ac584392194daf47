// Stand-in for the game server's plugin API.
package org.bukkit.command;

public interface CommandExecutor {
  boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
