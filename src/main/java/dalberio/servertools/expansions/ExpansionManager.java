/*
 * Finds the .py files in the plugin's "expansions" data folder and keeps one ExpansionWrapper per
 * file, keyed by lowercase name. A load first disables everything already loaded, then creates the
 * folder and copies in any bundled support files that are missing. It then builds wrappers in
 * case-insensitive filename order, logging and skipping any that fail. Loads and unloads resend
 * the command list to online players, including on early failure exits, so clients see commands
 * that were added or removed.
 */
package dalberio.servertools.expansions;

import dalberio.servertools.main.ServerTools;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** Loads, reloads, and owns all Python expansion runtimes. */
public final class ExpansionManager {
  /**
   * Bundled files copied into the data folder, including the helper package that expansion scripts
   * can import.
   */
  private static final String[] SUPPORT_RESOURCES = {
    "expansions/README.md", "expansions/expansiontools/__init__.py", "expansions/expansiontools/core.py"
  };

  private final ServerTools plugin;
  /**
   * Insertion order follows the sorted file order, so iteration here and in getLoaded is
   * alphabetical.
   */
  private final Map<String, ExpansionWrapper> loaded = new LinkedHashMap<>();

  public ExpansionManager(ServerTools plugin) {
    this.plugin = plugin;
  }

  public void loadExpansions() {
    // Disabling first unregisters every old command, so reloaded scripts can register the same
    // names without a collision.
    unloadWithoutRefresh();

    final File folder = new File(plugin.getDataFolder(), "expansions");
    try {
      Files.createDirectories(folder.toPath());
      ensureSupportResources();
    } catch (Exception exception) {
      plugin
          .getLogger()
          .log(Level.SEVERE, "Could not prepare the expansions directory", exception);
      // The old expansions were already unloaded above, so players' command lists still need
      // refreshing.
      refreshPlayerCommands();
      return;
    }

    final File[] files =
        folder.listFiles(
            (directory, fileName) -> fileName.toLowerCase(Locale.ROOT).endsWith(".py"));
    // listFiles returns null when the folder cannot be read or is not a directory.
    if (files == null) {
      plugin.getLogger().warning("Could not list expansion files in " + folder);
      refreshPlayerCommands();
      return;
    }

    // Sorting makes load order independent of how the file system lists entries: "a.py", "B.py",
    // "c.py".
    Arrays.sort(files, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
    for (File file : files) {
      // Strips the ".py" suffix; "Shop.PY" becomes "shop". Files differing only in case map to one
      // key and the later one replaces the earlier, which is disabled first.
      final String name =
          file.getName()
              .substring(0, file.getName().length() - 3)
              .toLowerCase(Locale.ROOT);
      final ExpansionWrapper earlier = loaded.remove(name);
      if (earlier != null) {
        earlier.disable();
      }
      try {
        final ExpansionWrapper wrapper = new ExpansionWrapper(plugin, name, file);
        loaded.put(name, wrapper);
        plugin.getLogger().info("Loaded expansion " + name + ".");
      } catch (Exception exception) {
        plugin.getLogger().log(Level.SEVERE, "Failed to load expansion " + name, exception);
      }
    }
    refreshPlayerCommands();
  }

  public void reloadExpansions() {
    loadExpansions();
  }

  public void unloadAll() {
    unloadWithoutRefresh();
    refreshPlayerCommands();
  }

  private void unloadWithoutRefresh() {
    // Disabling each wrapper runs its shutdown hook, unregisters its commands and closes its
    // interpreter.
    loaded.values().forEach(ExpansionWrapper::disable);
    loaded.clear();
  }

  public boolean unloadExpansion(String name) {
    if (name == null) {
      return false;
    }
    // Lowercasing matches the keys built during loading, so "Shop" finds "shop".
    final ExpansionWrapper wrapper = loaded.remove(name.toLowerCase(Locale.ROOT));
    if (wrapper == null) {
      return false;
    }
    wrapper.disable();
    refreshPlayerCommands();
    return true;
  }

  public ExpansionWrapper getExpansion(String name) {
    return name == null ? null : loaded.get(name.toLowerCase(Locale.ROOT));
  }

  public Map<String, ExpansionWrapper> getLoaded() {
    // Read-only view backed by the live map, so later loads show through it.
    return Collections.unmodifiableMap(loaded);
  }

  private void ensureSupportResources() {
    for (String resource : SUPPORT_RESOURCES) {
      final File target = new File(plugin.getDataFolder(), resource.replace('/', File.separatorChar));
      // Existing files are skipped, so edited copies in the data folder are not replaced.
      if (!target.isFile()) {
        plugin.saveResource(resource, false);
      }
    }
  }

  private void refreshPlayerCommands() {
    // updateCommands resends each player's command tree so client-side completion reflects the
    // current commands.
    Bukkit.getOnlinePlayers().forEach(Player::updateCommands);
  }
}
