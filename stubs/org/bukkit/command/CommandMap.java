// Stand-in for the game server's plugin API.
package org.bukkit.command;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommandMap {
  private final Map<String, Command> knownCommands = new HashMap<>();

  /**
   * Registers "prefix:name" always and "name" when it is still free; true when "name" was taken by
   * this command.
   */
  public boolean register(String fallbackPrefix, Command command) {
    final String name = command.getName().toLowerCase(Locale.ROOT);
    knownCommands.put(fallbackPrefix + ":" + name, command);
    return knownCommands.putIfAbsent(name, command) == null;
  }

  public Command getCommand(String name) {
    return knownCommands.get(name.toLowerCase(Locale.ROOT));
  }

  /** The live map: removing an entry unregisters that label. */
  public Map<String, Command> getKnownCommands() {
    return knownCommands;
  }
}
