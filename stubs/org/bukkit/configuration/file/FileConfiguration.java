// Stand-in for the game server's plugin API (not served by any registry): YAML values read and
// written by dotted paths such as "timezones.enabled".
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;
import java.util.Map;

public class FileConfiguration {
  protected Map<String, Object> root = new LinkedHashMap<>();

  public Object get(String path) {
    Object node = root;
    for (String key : path.split("\\.")) {
      if (!(node instanceof Map<?, ?> map)) {
        return null;
      }
      node = map.get(key);
    }
    return node;
  }

  public String getString(String path) {
    final Object value = get(path);
    return value == null ? null : value.toString();
  }

  public boolean getBoolean(String path) {
    return get(path) instanceof Boolean value && value;
  }

  /** A null value removes the path. */
  @SuppressWarnings("unchecked")
  public void set(String path, Object value) {
    final String[] keys = path.split("\\.");
    Map<String, Object> node = root;
    for (int index = 0; index < keys.length - 1; index++) {
      node = (Map<String, Object>) node.computeIfAbsent(keys[index], ignored -> new LinkedHashMap<>());
    }
    if (value == null) {
      node.remove(keys[keys.length - 1]);
    } else {
      node.put(keys[keys.length - 1], value);
    }
  }
}
