// Stand-in for Paper's CommandSender: who types a command, and receives messages as an audience.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

/**
 * This stub has no sendMessage(String), unlike Bukkit's CommandSender.
 */
public interface CommandSender extends Audience {

    boolean hasPermission(String name);

    String getName();

    @Override
    void sendMessage(Component message);
}
