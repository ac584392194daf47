// Stand-in for the game server's plugin API: YAML values, read by dotted paths such as
// "timezones.enabled".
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

  /** Sets a top-level key (the stand-in writes no dotted paths); a null value removes it. */
  public void set(String key, Object value) {
    if (value == null) {
      root.remove(key);
    } else {
      root.put(key, value);
    }
  }
}
