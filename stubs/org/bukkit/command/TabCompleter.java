// Stand-in for the game server's plugin API (not served by any registry).
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
  List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
