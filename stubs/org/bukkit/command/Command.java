// Stand-in for the game server's plugin API.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
  private final String name;

  protected Command(String name, String description, String usageMessage, List<String> aliases) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

  /** The stand-in keeps no link from a command to its map, so there is nothing to release. */
  public boolean unregister(CommandMap commandMap) {
    return true;
  }
}
