"""Helpers for ServerTools expansions; see README.md beside this folder."""
from expansiontools.core import run_command
