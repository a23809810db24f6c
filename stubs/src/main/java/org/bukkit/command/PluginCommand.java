// Stand-in for Paper's PluginCommand: a command of plugin.yml, run by the executor a plug-in sets.
package org.bukkit.command;

import java.util.List;

public class PluginCommand extends Command {

    private CommandExecutor executor;
    private TabCompleter completer;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    /** False when no executor is set or it declines the command. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Unlike Paper, the command's plugin.yml permission is not tested.
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        return completer == null ? List.of() : completer.onTabComplete(sender, this, label, args);
    }
}
