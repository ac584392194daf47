package dalberio.servertools.timezone;

import dalberio.servertools.main.ServerTools;

import java.io.File;
import java.io.IOException;
import java.time.ZoneId;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.configuration.file.YamlConfiguration;

/** Keeps each player's timezone by UUID in timezones.yml, saved on every change. */
public final class TimezoneManager {
  private final ServerTools plugin;
  private final File file;
  private final YamlConfiguration zones;

  public TimezoneManager(ServerTools plugin) {
    this.plugin = plugin;
    this.file = new File(plugin.getDataFolder(), "timezones.yml");
    this.zones = YamlConfiguration.loadConfiguration(file);
  }

  /** Null when the player has no stored zone, or the stored ID is no longer a zone. */
  public ZoneId getPlayerZone(UUID playerId) {
    return TimezoneIds.parse(zones.getString(playerId.toString())).orElse(null);
  }

  public void setTimezone(UUID playerId, ZoneId zone) {
    zones.set(playerId.toString(), zone.getId());
    save();
  }

  public void removeTimezone(UUID playerId) {
    zones.set(playerId.toString(), null);
    save();
  }

  private void save() {
    try {
      zones.save(file);
    } catch (IOException exception) {
      plugin.getLogger().log(Level.SEVERE, "Could not save " + file, exception);
    }
  }
}
