package dalberio.servertools.expansions;

import static dalberio.servertools.StandIn.capture;
import static dalberio.servertools.StandIn.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dalberio.servertools.main.ServerTools;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.StandInServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExpansionTest {
  /**
   * Of the six names, tz collides with the plug-in's own command and 'Bad Name!' is not a valid
   * label; odd tries runcommand with a wrong declared count, a multiline line and an unknown
   * command.
   */
  private static final String GREET = """
      from expansiontools import run_command
      def startup():
          expt.log('ready')
          for name in ['greet', 'shout', 'odd', 'bye', 'tz', 'Bad Name!']:
              expt.registercommand(name)
      def greet(name):
          expt.log('hello ' + name)
      def shout(*words):
          run_command(expt, 'greet', '-'.join(words))
      def odd():
          expt.runcommand(3, 'greet', 'Eve')
          expt.runcommand(0, 'greet\\nstop')
          expt.runcommand(0, 'nosuchcommand')
      def bye():
          expt.expansiondisable()
      def shutdown():
          expt.warn('stopping')
      """;

  @TempDir Path root;
  private Path folder;

  @BeforeEach
  void writeExpansions() throws Exception {
    folder = Files.createDirectories(root.resolve("plugins/ServerTools/expansions"));
    Files.writeString(folder.resolve("greet.py"), GREET);
    // "def startup(:" is a Python syntax error, so this script must fail to load without stopping
    // greet.
    Files.writeString(folder.resolve("broken.py"), "def startup(:\n");
  }

  @Test
  void registeredCommandsCallTheirPythonFunction() throws Exception {
    // The same function is reached through the plain label, the servertools: prefixed label and
    // the console; shout passes x-y on through run_command.
    final String out = play(root, "join Alice", "Alice /greet Bob", "Alice /servertools:greet Carol", "console /greet Dave", "Alice /shout x y");
    for (String name : List.of("Bob", "Carol", "Dave", "x-y")) {
      assertTrue(out.contains("[INFO] [ServerTools] [Expansion-greet] hello " + name + "\n"), out);
    }
  }

  @Test
  void loadSkipsBrokenScriptsAndRefusesBadNamesAndCalls() throws Exception {
    final String out = play(root, "join Alice", "Alice /tz", "Alice /greet a b", "Alice /odd");
    // The failure of broken is the very first printed line, before greet logs ready.
    assertTrue(out.startsWith("[SEVERE] [ServerTools] Failed to load expansion broken\n"), out);
    // The plug-in already holds /tz, so the expansion's registration of it is refused with a
    // warning instead of replacing it.
    assertTrue(out.contains("[Expansion-greet] ready\n[WARNING] [ServerTools] Expansion command '/tz' was not registered"), out);
    assertTrue(out.contains("[SEVERE] [ServerTools] Expansion 'greet' attempted to register invalid command: 'Bad Name!'"), out);
    assertTrue(out.contains("[Alice] Your timezone is not set."), out);
    // greet takes one parameter, so calling it with a and b fails inside Python and is reported as
    // a failure of /greet.
    assertTrue(out.contains("Expansion 'greet' failed while executing /greet"), out);
    // hello Eve comes after the refusal of the second call, so the first call's dispatch runs
    // later than the call itself, and the count mismatch is reported without stopping it.
    assertTrue(out.contains("runcommand declared 3 argument(s), but received 1.\n"
        + "[SEVERE] [ServerTools] [Expansion-greet] Refused to dispatch an empty or multiline console command.\n"
        + "[INFO] [ServerTools] [Expansion-greet] hello Eve\n"
        + "[WARNING] [ServerTools] [Expansion-greet] Console command was not recognized: nosuchcommand\n"), out);
    // Loading also writes the expansiontools package that GREET imports next to the scripts.
    assertTrue(Files.isRegularFile(folder.resolve("expansiontools/core.py")));
  }

  @Test
  void disableRunsShutdownOnceAndRemovesTheCommands() throws Exception {
    final String out = play(root, "join Alice", "Alice /bye", "Alice /greet Bob", "Alice /servertools:greet Bob");
    assertEquals(1, out.split("stopping", -1).length - 1, out);
    // Once disabled, both the plain and the prefixed label answer Unknown command.
    assertTrue(out.endsWith("stopping\n[Alice] Unknown command\n[Alice] Unknown command\n"), out);
  }

  @Test
  void aScriptNamedLikeAnotherButForCaseReplacesIt() throws Exception {
    Files.writeString(folder.resolve("GREET.py"), GREET);
    final String out = play(root, "console /greet Bob");
    // Two shutdowns show both scripts were loaded and each disabled once, and the missing warning
    // shows the first one's /greet was freed before the second registered it.
    assertEquals(2, out.split("stopping", -1).length - 1, out);
    assertFalse(out.contains("'/greet' was not registered"), out);
  }

  @Test
  void managerReloadsAndUnloadsForOtherPlugins() throws Exception {
    // A non-script file in the folder, checked at the end to be left as written.
    Files.writeString(folder.resolve("README.md"), "edited");
    final String out =
        capture(
            () -> {
              final StandInServer server = new StandInServer(root.toFile());
              final ExpansionManager manager = ((ServerTools) server.start()).getExpansionManager();
              Files.delete(folder.resolve("broken.py"));
              // Trace of the counts below: the first load and this reload each log ready; the
              // reload's unload logs stopping, and unloadExpansion logs it once more.
              manager.reloadExpansions();
              assertEquals(List.of("greet"), List.copyOf(manager.getLoaded().keySet()));
              server.line("console /greet Bob");
              // Unloading by GREET removes greet, so the name lookup ignores case.
              assertTrue(manager.unloadExpansion("GREET"));
              assertNull(manager.getExpansion("greet"));
              // The command is gone with the expansion, so Carol is never greeted.
              server.line("console /greet Carol");
              server.stop();
            });
    assertEquals(2, out.split("\\] ready", -1).length - 1, out);
    assertTrue(out.contains("hello Bob\n"), out);
    assertFalse(out.contains("hello Carol"), out);
    assertEquals(2, out.split("stopping", -1).length - 1, out);
    assertEquals("edited", Files.readString(folder.resolve("README.md")));
  }
}
