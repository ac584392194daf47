// Stand-in for the game server: loads the plug-in that plugin.yml names, then plays the lines typed
// on standard input (see the README) until their end.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {
  final CommandMap commandMap = new CommandMap();
  final Map<String, Player> players = new LinkedHashMap<>();
  final BukkitScheduler scheduler = new BukkitScheduler();
  final PluginManager pluginManager = new PluginManager();
  final CommandSender console = message -> System.out.println("[console] " + message);
  private final File root;
  private JavaPlugin plugin;

  /** The plug-in's data folder is plugins/<name>/ under root. */
  public StandInServer(File root) {
    this.root = root;
  }

  public static void main(String[] args) throws Exception {
    final StandInServer server = new StandInServer(new File("."));
    server.start();
    final BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
    for (String line = input.readLine(); line != null; line = input.readLine()) {
      try {
        server.line(line);
      } catch (RuntimeException exception) {
        System.out.println("Could not play the line '" + line + "': " + exception);
      }
    }
    server.stop();
  }

  /** Creates the plug-in, registers the commands of its plugin.yml and enables it. */
  public JavaPlugin start() throws ReflectiveOperationException, IOException {
    Bukkit.server = this;
    final Map<String, Object> description;
    try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
      description = new Yaml().load(in);
    }
    final String name = (String) description.get("name");
    plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
    plugin.init(name, new File(root, "plugins/" + name));
    final Map<?, ?> commands = (Map<?, ?>) description.getOrDefault("commands", Map.of());
    for (Object label : commands.keySet()) {
      // Only the plain label and name:label are registered; aliases listed in plugin.yml are not,
      // unlike the real server, which registers those too.
      commandMap.register(name.toLowerCase(Locale.ROOT), new PluginCommand((String) label));
    }
    plugin.onEnable();
    return plugin;
  }

  public void stop() {
    plugin.onDisable();
  }

  /** Plays one input line, then runs one tick. */
  public void line(String line) throws ReflectiveOperationException {
    final String[] words = line.trim().split(" +", 2);
    final String rest = words.length > 1 ? words[1] : "";
    switch (words[0]) {
      case "" -> {}
      case "join" -> {
        // A player already online cannot join a second time.
        if (!players.containsKey(rest)) {
          final Player player = new Player(rest);
          players.put(rest, player);
          pluginManager.callEvent(new PlayerJoinEvent(player));
        }
      }
      case "quit" -> {
        final Player player = players.remove(rest);
        if (player != null) {
          pluginManager.callEvent(new PlayerQuitEvent(player));
        }
      }
      case "wait" -> {
        for (long tick = Long.parseLong(rest); tick > 0; tick--) {
          scheduler.tick();
        }
      }
      case "tab" -> {
        final String[] parts = rest.split(" +/", 2);
        final String[] typed = (parts.length > 1 ? parts[1] : "").split(" ", -1);
        final Player player = players.get(parts[0]);
        if (player != null && commandMap.getCommand(typed[0]) instanceof PluginCommand command) {
          final var args = Arrays.copyOfRange(typed, 1, typed.length);
          System.out.println("[" + parts[0] + "] tab: " + String.join(" ", command.tabComplete(player, typed[0], args)));
        }
      }
      default -> {
        final CommandSender sender = words[0].equals("console") ? console : players.get(words[0]);
        if (sender == null || !rest.startsWith("/")) {
          System.out.println("Not a line of the stand-in server: " + line);
        } else if (!Bukkit.dispatchCommand(sender, rest.substring(1))) {
          sender.sendMessage("Unknown command");
        }
      }
    }
    // Time moves only here and in wait, one tick per line, unlike a real server, whose twenty
    // ticks a second follow the clock.
    scheduler.tick();
  }
}
