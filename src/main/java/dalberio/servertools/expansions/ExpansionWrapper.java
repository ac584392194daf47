/*
 * Runs one expansion script in its own Jython interpreter. The constructor exposes the bridge as
 * "expt", puts the script's folder on the module path, runs the file and calls an optional
 * startup() function; any runtime failure disables the wrapper and is rethrown. callCommand looks
 * up a Python function with the command's name and calls it with string arguments. disable is
 * one-way: it calls shutdown(), unregisters this wrapper's commands and closes the interpreter.
 */
package dalberio.servertools.expansions;

import dalberio.servertools.main.ServerTools;

import java.io.File;
import java.util.logging.Level;

import org.bukkit.command.CommandSender;
import org.python.core.Py;
import org.python.core.PyFunction;
import org.python.core.PyObject;
import org.python.core.PyString;
import org.python.util.PythonInterpreter;

/** Owns one embedded Jython interpreter and its expansion-scoped command registrations. */
public final class ExpansionWrapper {
  private final ServerTools plugin;
  private final String name;
  private final PythonInterpreter interpreter;
  /**
   * Set only by disable and never cleared; it guards callCommand and makes disable run only once.
   */
  private boolean disabled;

  public ExpansionWrapper(ServerTools plugin, String name, File file) {
    this.plugin = plugin;
    this.name = name;
    this.interpreter = new PythonInterpreter();
    try {
      interpreter.set("expt", new ExpansionToolsBridge(plugin, this));
      // The expansions folder goes on the shared module path once, so "import expansiontools" works.
      final PyObject folder = Py.newStringOrUnicode(file.getAbsoluteFile().getParent());
      if (!interpreter.getSystemState().path.__contains__(folder)) {
        interpreter.getSystemState().path.append(folder);
      }
      // Running the file defines its top-level functions in the interpreter, where callCommand and
      // callLifecycleFunction look them up by name.
      interpreter.execfile(file.getAbsolutePath());
      callLifecycleFunction("startup");
    } catch (RuntimeException exception) {
      // Also removes any commands the script registered before failing, and closes the
      // interpreter.
      disable();
      throw new IllegalStateException("Expansion initialization failed", exception);
    }
  }

  public String getName() {
    return name;
  }

  void registerCommandInternal(String command) {
    // The result of register is dropped; a refused name is only logged there.
    ExpansionDynamicCommand.register(plugin, command, this);
  }

  void unregisterCommandInternal(String command) {
    ExpansionDynamicCommand.unregister(plugin, command);
  }

  public void callCommand(String command, CommandSender sender, String[] args) {
    if (disabled) {
      sender.sendMessage("This expansion is disabled.");
      return;
    }

    // get returns null for an undefined name, so both missing names and non-function values fall
    // into the warning below.
    final PyObject function = interpreter.get(command);
    if (!(function instanceof PyFunction pyFunction)) {
      plugin
          .getLogger()
          .warning("Expansion '" + name + "' has no Python function for command /" + command);
      return;
    }

    final PyObject[] pythonArgs = new PyObject[args.length];
    for (int index = 0; index < args.length; index++) {
      // Each argument becomes a positional Python string; the sender itself is not passed to
      // Python.
      pythonArgs[index] = new PyString(args[index]);
    }
    try {
      pyFunction.__call__(pythonArgs);
    } catch (RuntimeException exception) {
      plugin
          .getLogger()
          .log(
              Level.SEVERE,
              "Expansion '" + name + "' failed while executing /" + command,
              exception);
    }
  }

  public void disable() {
    if (disabled) {
      return;
    }
    // Set before shutdown runs, so a second call, even one made during shutdown, returns at once.
    disabled = true;
    try {
      callLifecycleFunction("shutdown");
    } catch (RuntimeException exception) {
      plugin
          .getLogger()
          .log(Level.WARNING, "Expansion '" + name + "' failed during shutdown", exception);
    }
    ExpansionDynamicCommand.getCommandsForExpansion(this)
        .forEach(command -> ExpansionDynamicCommand.unregister(plugin, command));
    try {
      interpreter.close();
    } catch (RuntimeException exception) {
      plugin
          .getLogger()
          .log(Level.WARNING, "Could not close expansion '" + name + "'", exception);
    }
  }

  private void callLifecycleFunction(String functionName) {
    final PyObject function = interpreter.get(functionName);
    // Missing names and non-function values are skipped silently, which makes startup and shutdown
    // optional.
    if (function instanceof PyFunction pyFunction) {
      pyFunction.__call__();
    }
  }
}
