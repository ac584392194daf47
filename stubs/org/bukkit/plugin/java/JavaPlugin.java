// Stand-in for the game server's plugin API: the base of a plug-in's main class, given its name and
// data folder by the StandInServer that creates it.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
  private String name;
  private File dataFolder;
  private Logger logger;
  private FileConfiguration config;

  /** Called by the stand-in server before onEnable. */
  public final void init(String name, File dataFolder) {
    this.name = name;
    this.dataFolder = dataFolder;
    this.logger = Logger.getLogger(name);
    logger.setUseParentHandlers(false);
    for (Handler handler : logger.getHandlers()) {
      logger.removeHandler(handler);
    }
    // The log goes to standard output with the players' messages, so one transcript keeps their
    // order.
    logger.addHandler(
        new Handler() {
          @Override
          public void publish(LogRecord record) {
            System.out.println("[" + record.getLevel() + "] [" + name + "] " + record.getMessage());
            for (Throwable cause = record.getThrown(); cause != null; cause = cause.getCause()) {
              System.out.println("  " + cause);
            }
          }

          @Override
          public void flush() {}

          @Override
          public void close() {}
        });
  }

  public void onEnable() {}

  public void onDisable() {}

  public String getName() {
    return name;
  }

  public File getDataFolder() {
    return dataFolder;
  }

  public Logger getLogger() {
    return logger;
  }

  /** Copies a resource of the plug-in's jar into the data folder under the same path. */
  public void saveResource(String resourcePath, boolean replace) {
    final File target = new File(dataFolder, resourcePath);
    try (InputStream in = getClass().getClassLoader().getResourceAsStream(resourcePath)) {
      if (in == null) {
        throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
      }
      if (replace || !target.exists()) {
        Files.createDirectories(target.getParentFile().toPath());
        Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
    } catch (IOException exception) {
      throw new UncheckedIOException(exception);
    }
  }

  public void saveDefaultConfig() {
    saveResource("config.yml", false);
  }

  public FileConfiguration getConfig() {
    if (config == null) {
      config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }
    return config;
  }

  public PluginCommand getCommand(String name) {
    return Bukkit.getCommandMap().getCommand(name) instanceof PluginCommand command ? command : null;
  }
}
