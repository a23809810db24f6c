// Stand-in for Paper's console sender: it has every permission and prints what it receives.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {

    private final List<String> received = new ArrayList<>();

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public void sendMessage(Component message) {
        String text = Server.plain(message);
        received.add(text);
        System.out.println("[console] " + text);
    }

    /** Everything the console has received, as plain text. */
    public List<String> getReceived() {
        return received;
    }
}
