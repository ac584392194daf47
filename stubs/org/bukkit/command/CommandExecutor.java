// Stand-in for the game server's plugin API (not served by any registry).
package org.bukkit.command;

public interface CommandExecutor {
  boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
