// Stand-in for Paper's Command: what an executor is handed as the command it runs.
package org.bukkit.command;

/**
 * This stub holds no name, label or aliases, unlike Bukkit's Command.
 */
public class Command {
}
