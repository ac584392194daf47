/*
 * Provides the object each expansion script sees as "expt", bound to one wrapper. Logging calls
 * prefix messages with the expansion name. Command registration and removal delegate to the
 * wrapper. runcommand and expansiondisable are scheduled onto the server's main thread, so the
 * Python call returns before the effect happens.
 */
package dalberio.servertools.expansions;

import dalberio.servertools.main.ServerTools;

import org.bukkit.Bukkit;

/** Generic privileged operations exposed to Python expansions as Java methods. */
public final class ExpansionToolsBridge {
  private final ServerTools plugin;
  private final ExpansionWrapper wrapper;

  public ExpansionToolsBridge(ServerTools plugin, ExpansionWrapper wrapper) {
    this.plugin = plugin;
    this.wrapper = wrapper;
  }

  public void log(String message) {
    plugin.getLogger().info(prefix() + message);
  }

  public void warn(String message) {
    plugin.getLogger().warning(prefix() + message);
  }

  public void error(String message) {
    plugin.getLogger().severe(prefix() + message);
  }

  public void registercommand(String command) {
    wrapper.registerCommandInternal(command);
  }

  /** The declared argument count is validated against the received varargs. */
  public void runcommand(int argCount, String command, String... args) {
    // Rejecting CR and LF keeps the dispatched text to a single console line.
    if (command == null || command.isBlank() || command.contains("\n") || command.contains("\r")) {
      error("Refused to dispatch an empty or multiline console command.");
      return;
    }
    // A mismatch only produces a warning; the arguments actually received are still used.
    if (argCount != args.length) {
      warn(
          "runcommand declared "
              + argCount
              + " argument(s), but received "
              + args.length
              + ".");
    }
    // Command " say " with args ["hi", "all"] becomes "say hi all".
    String commandLine = command.trim();
    if (args.length > 0) {
      commandLine += " " + String.join(" ", args);
    }
    final String finalCommandLine = commandLine;
    Bukkit.getScheduler()
        .runTask(
            plugin,
            () -> {
              // dispatchCommand returns false when no command handles the line.
              if (!Bukkit.dispatchCommand(Bukkit.getConsoleSender(), finalCommandLine)) {
                warn("Console command was not recognized: " + finalCommandLine);
              }
            });
  }

  public void commandunregister(String command) {
    wrapper.unregisterCommandInternal(command);
  }

  public void expansiondisable() {
    Bukkit.getScheduler()
        .runTask(
            plugin,
            () -> {
              // Going through the manager also removes the wrapper from the loaded map and
              // refreshes player commands; disabling directly is the fallback when there is no
              // manager or the name is not loaded.
              if (plugin.getExpansionManager() == null
                  || !plugin.getExpansionManager().unloadExpansion(wrapper.getName())) {
                wrapper.disable();
              }
            });
  }

  private String prefix() {
    return "[Expansion-" + wrapper.getName() + "] ";
  }
}
