// Stand-in for the game server's plugin API: a command that a plugin.yml declares, run by the
// executor its plugin sets.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class PluginCommand extends Command {
  private CommandExecutor executor;
  private TabCompleter completer;

  public PluginCommand(String name) {
    super(name, "", "/" + name, new ArrayList<>());
  }

  public void setExecutor(CommandExecutor executor) {
    this.executor = executor;
  }

  public void setTabCompleter(TabCompleter completer) {
    this.completer = completer;
  }

  @Override
  public boolean execute(CommandSender sender, String commandLabel, String[] args) {
    return executor != null && executor.onCommand(sender, this, commandLabel, args);
  }

  public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
    return completer == null ? List.of() : completer.onTabComplete(sender, this, alias, args);
  }
}
