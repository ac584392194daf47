// Stand-in for the game server's plugin API: a configuration kept in a YAML file, read and written
// with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
  /** A missing or empty file gives an empty configuration. */
  public static YamlConfiguration loadConfiguration(File file) {
    final YamlConfiguration configuration = new YamlConfiguration();
    if (file.isFile()) {
      try {
        final Map<String, Object> values = new Yaml().load(Files.readString(file.toPath()));
        if (values != null) {
          configuration.root = values;
        }
      } catch (IOException exception) {
        throw new UncheckedIOException(exception);
      }
    }
    return configuration;
  }

  public void save(File file) throws IOException {
    final DumperOptions options = new DumperOptions();
    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
    Files.writeString(file.toPath(), new Yaml(options).dump(root));
  }
}
