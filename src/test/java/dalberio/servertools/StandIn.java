package dalberio.servertools;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.bukkit.StandInServer;

/** Runs the plug-in in the stand-in server, as its start command does, and returns what it printed. */
public final class StandIn {
  public interface Run {
    void run() throws Exception;
  }

  private StandIn() {}

  public static String capture(Run run) throws Exception {
    final PrintStream console = System.out;
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      run.run();
    } finally {
      System.setOut(console);
    }
    return printed.toString();
  }

  /** Starts the server in root, plays the lines, and stops it. */
  public static String play(Path root, String... lines) throws Exception {
    return capture(
        () -> {
          final StandInServer server = new StandInServer(root.toFile());
          server.start();
          for (String line : lines) {
            server.line(line);
          }
          server.stop();
        });
  }
}
