/*
 * Keeps a static registry of server commands that expansions create, in three maps: each name to
 * its command object, each name to the owning wrapper, and each wrapper to its set of names.
 * register normalizes and validates the name and refuses names already known to this registry or
 * to the server's command map. Only after the server's command map accepts the command does it
 * record the name in all three maps. unregister clears those maps and detaches the command object
 * from the server map. A registered command, when run, forwards its own name and arguments to the
 * owning wrapper's callCommand.
 */
package dalberio.servertools.expansions;

import dalberio.servertools.main.ServerTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;

/** Registers lightweight commands owned by individual Python expansions. */
public final class ExpansionDynamicCommand {
  /**
   * A letter or underscore, then up to 63 letters, digits or underscores, so 1 to 64 characters;
   * "shop_2" matches, while "2shop" and "shop-x" do not.
   */
  private static final Pattern VALID_NAME = Pattern.compile("[a-z_][a-z0-9_]{0,63}");
  private static final Map<String, Command> COMMANDS = new HashMap<>();
  private static final Map<String, ExpansionWrapper> OWNERS = new HashMap<>();
  /**
   * Reverse index read by getCommandsForExpansion, so a wrapper being disabled can find every name
   * it owns.
   */
  private static final Map<ExpansionWrapper, Set<String>> BY_EXPANSION = new HashMap<>();

  private ExpansionDynamicCommand() {}

  public static boolean register(
      ServerTools plugin, String rawName, ExpansionWrapper wrapper) {
    // " Shop " becomes "shop"; null becomes "", which fails the pattern because at least one
    // character is required.
    final String name = normalize(rawName);
    if (!isValidCommandName(name)) {
      plugin
          .getLogger()
          .severe(
              "Expansion '"
                  + wrapper.getName()
                  + "' attempted to register invalid command: '"
                  + rawName
                  + "'");
      return false;
    }

    final CommandMap commandMap = Bukkit.getCommandMap();
    // The command map lookup also catches names held by the server or by other plugins, not just
    // by expansions.
    if (COMMANDS.containsKey(name) || commandMap.getCommand(name) != null) {
      plugin
          .getLogger()
          .warning(
              "Expansion command '/"
                  + name
                  + "' was not registered because that name is already in use.");
      return false;
    }

    final Command command = new ExpansionCommand(name, wrapper);
    // The lowercased plugin name is the fallback prefix; on a false result nothing is recorded in
    // the three maps below.
    if (!commandMap.register(plugin.getName().toLowerCase(Locale.ROOT), command)) {
      plugin.getLogger().warning("Paper rejected expansion command '/" + name + "'.");
      return false;
    }

    // Bookkeeping happens only after the server accepted the command, so the maps track what this
    // class put into the command map.
    COMMANDS.put(name, command);
    OWNERS.put(name, wrapper);
    BY_EXPANSION.computeIfAbsent(wrapper, ignored -> new HashSet<>()).add(name);
    return true;
  }

  public static void unregister(ServerTools plugin, String rawName) {
    final String name = normalize(rawName);
    // Both maps are cleared before the null check, so an unknown name simply returns.
    final Command command = COMMANDS.remove(name);
    final ExpansionWrapper owner = OWNERS.remove(name);
    if (command == null) {
      return;
    }

    final CommandMap commandMap = Bukkit.getCommandMap();
    // Removes every label that maps to this exact object, including the prefixed form; identity
    // comparison leaves other commands with the same label untouched.
    commandMap.getKnownCommands().entrySet().removeIf(entry -> entry.getValue() == command);
    command.unregister(commandMap);
    if (owner != null) {
      final Set<String> names = BY_EXPANSION.get(owner);
      if (names != null) {
        names.remove(name);
        // Dropping empty sets stops BY_EXPANSION from holding wrappers that own no commands.
        if (names.isEmpty()) {
          BY_EXPANSION.remove(owner);
        }
      }
    }
    plugin.getLogger().fine("Unregistered expansion command /" + name);
  }

  public static Set<String> getCommandsForExpansion(ExpansionWrapper wrapper) {
    final Set<String> names = BY_EXPANSION.get(wrapper);
    // A copy is returned because disable unregisters each name while iterating, and unregister
    // mutates the underlying set.
    return names == null ? Collections.emptySet() : Set.copyOf(names);
  }

  static boolean isValidCommandName(String name) {
    return name != null && VALID_NAME.matcher(name).matches();
  }

  private static String normalize(String name) {
    return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
  }

  private static final class ExpansionCommand extends Command {
    private final ExpansionWrapper wrapper;

    private ExpansionCommand(String name, ExpansionWrapper wrapper) {
      super(
          name,
          "Command provided by the " + wrapper.getName() + " ServerTools expansion",
          "/" + name,
          new ArrayList<>());
      this.wrapper = wrapper;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
      // getName is the registered lowercase name, which callCommand uses as the Python function
      // name; success is reported whatever the Python code does.
      wrapper.callCommand(getName(), sender, args);
      return true;
    }
  }
}
