"""Helpers over the expt bridge that ServerTools hands every expansion."""


def run_command(expt, command, *args):
    """Runs a console command with these arguments on the next tick, declaring their count itself."""
    expt.runcommand(len(args), command, *args)
