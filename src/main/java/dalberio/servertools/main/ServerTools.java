/*
 * Enables the plug-in by writing the default config, wiring /tz to TimezoneCommand for both
 * running and tab completion, listening to joins and quits, and loading the Python expansions. On
 * join, a player with no usable stored zone gets a repeating yellow reminder task, kept by UUID in
 * reminders. stopTimezoneReminder cancels that task, and onQuit calls it. It is public, and the
 * tests show the reminder ending once /tz set succeeds. onDisable unloads the expansions and
 * cancels every reminder still running.
 */
package dalberio.servertools.main;

import dalberio.servertools.cmds.TimezoneCommand;
import dalberio.servertools.expansions.ExpansionManager;
import dalberio.servertools.timezone.TimezoneIds;
import dalberio.servertools.timezone.TimezoneManager;

import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/** Main class: the /tz timezone command, its join reminder, and the Python expansions. */
public final class ServerTools extends JavaPlugin implements Listener {
  /** Ticks between two reminders to a player without a timezone: five minutes. */
  private static final long REMINDER_PERIOD = 20L * 60 * 5;

  /**
   * One task per online player who still lacks a zone; an entry leaves when the reminder is
   * stopped, and whatever remains is cancelled in onDisable.
   */
  private final Map<UUID, BukkitTask> reminders = new HashMap<>();
  private TimezoneManager timezoneManager;
  private ExpansionManager expansionManager;

  @Override
  public void onEnable() {
    // Runs before any reader of the config, so config.yml exists in the data folder before
    // getConfig first loads it; a file that is already there is kept.
    saveDefaultConfig();
    timezoneManager = new TimezoneManager(this);
    final TimezoneCommand timezoneCommand = new TimezoneCommand(this);
    final PluginCommand tz = getCommand("tz");
    tz.setExecutor(timezoneCommand);
    tz.setTabCompleter(timezoneCommand);
    // Listeners are registered before the expansions load, so joins are handled whatever an
    // expansion does during loading.
    Bukkit.getPluginManager().registerEvents(this, this);
    expansionManager = new ExpansionManager(this);
    expansionManager.loadExpansions();
  }

  @Override
  public void onDisable() {
    // The field is null when onEnable stopped before the manager was created, so the check keeps
    // disabling from failing on it.
    if (expansionManager != null) {
      expansionManager.unloadAll();
    }
    // Each task is cancelled before the map is emptied; clearing alone would leave the timers
    // sending messages.
    reminders.values().forEach(BukkitTask::cancel);
    reminders.clear();
  }

  public FileConfiguration getSTConfig() {
    return getConfig();
  }

  public TimezoneManager getTimezoneManager() {
    return timezoneManager;
  }

  public ExpansionManager getExpansionManager() {
    return expansionManager;
  }

  /** The zone of config.yml's timezones.default, or the system zone when it is missing or not a zone. */
  public ZoneId getDefaultTimezone() {
    // A missing key gives a null string and an empty Optional; a value such as Mars/Base is not a
    // zone and also falls back, which the config test checks against the system zone.
    return TimezoneIds.parse(getSTConfig().getString("timezones.default")).orElse(ZoneId.systemDefault());
  }

  @EventHandler
  public void onJoin(PlayerJoinEvent event) {
    final Player player = event.getPlayer();
    // getPlayerZone returns null both for no entry and for a stored ID that no longer parses, so
    // either case starts a reminder.
    if (!getSTConfig().getBoolean("timezones.enabled")
        || timezoneManager.getPlayerZone(player.getUniqueId()) != null) {
      return;
    }
    // Repeats until a valid zone is set with /tz or the player leaves.
    final Component reminder =
        Component.text("You have not set your timezone yet. Use /tz set <ZoneId> to set it.", NamedTextColor.YELLOW);
    // The first message comes REMINDER_PERIOD ticks after the join, then one every 6000 ticks, so
    // a 6000-tick wait after joining shows exactly one reminder.
    reminders.put(
        player.getUniqueId(),
        Bukkit.getScheduler().runTaskTimer(this, () -> player.sendMessage(reminder), REMINDER_PERIOD, REMINDER_PERIOD));
  }

  @EventHandler
  public void onQuit(PlayerQuitEvent event) {
    stopTimezoneReminder(event.getPlayer().getUniqueId());
  }

  public void stopTimezoneReminder(UUID playerId) {
    // remove returns null for a player who had no reminder, such as one with a zone or on a server
    // with timezones disabled, so a repeated call does nothing.
    final BukkitTask task = reminders.remove(playerId);
    if (task != null) {
      task.cancel();
    }
  }
}
