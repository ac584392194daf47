/*
 * Turns user text into a ZoneId and lists zone IDs for tab completion. parse tries ZoneId.of
 * exactly, then a case-insensitive match among the available region IDs.
 */
package dalberio.servertools.timezone;

import java.time.DateTimeException;
import java.time.ZoneId;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/** Parser and autocomplete helper for IANA timezone identifiers. */
public final class TimezoneIds {
  private TimezoneIds() {}

  public static Optional<ZoneId> parse(String input) {
    if (input == null || input.isBlank()) {
      return Optional.empty();
    }
    final String value = input.trim();
    try {
      // ZoneId.of also accepts offset forms such as "+02:00", which are not in the available ID
      // set.
      return Optional.of(ZoneId.of(value));
    } catch (DateTimeException ignored) {
      // "europe/paris" fails the exact lookup and then matches "Europe/Paris".
      return ZoneId.getAvailableZoneIds().stream()
          .filter(id -> id.equalsIgnoreCase(value))
          .findFirst()
          .map(ZoneId::of);
    }
  }

  public static List<String> suggestions(String input, int limit) {
    final String prefix = input == null ? "" : input.toLowerCase(Locale.ROOT);
    return ZoneId.getAvailableZoneIds().stream()
        .filter(id -> id.toLowerCase(Locale.ROOT).startsWith(prefix))
        .sorted()
        .limit(Math.max(0, limit))
        .toList();
  }
}
