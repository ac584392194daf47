// Stand-in for the game server's plugin API: the static entry point over the running StandInServer.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
  static StandInServer server;

  private Bukkit() {}

  public static CommandMap getCommandMap() {
    return server.commandMap;
  }

  public static Collection<? extends Player> getOnlinePlayers() {
    return server.players.values();
  }

  public static BukkitScheduler getScheduler() {
    return server.scheduler;
  }

  public static PluginManager getPluginManager() {
    return server.pluginManager;
  }

  public static CommandSender getConsoleSender() {
    return server.console;
  }

  /** Runs a command line without its slash; false when no command has its label. */
  public static boolean dispatchCommand(CommandSender sender, String commandLine) {
    final String[] words = commandLine.trim().split(" ", -1);
    final var command = server.commandMap.getCommand(words[0]);
    if (command == null) {
      return false;
    }
    command.execute(sender, words[0], java.util.Arrays.copyOfRange(words, 1, words.length));
    return true;
  }
}
