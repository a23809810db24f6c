/*
 * Wraps a server built on a given folder together with the BountyPlugin it loads through the test
 * class loader. It also offers the helpers the tests share: joining a player with a starting
 * balance, typing a command line, reading a balance, stopping the plug-in and checking for a
 * received line.
 */
package de.bravano.bounty;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** The stand-in server in a fresh folder, with the plug-in loaded from plugin.yml on the class path. */
public final class TestServer {

    public final Server server;
    public final BountyPlugin plugin;

    public TestServer(Path root, boolean vault) throws Exception {
        server = new Server(root.toFile(), vault);
        // The cast assumes the plug-in that gets loaded is BountyPlugin. It fails if the class
        // path loads any other main class.
        plugin = (BountyPlugin) server.load(TestServer.class.getClassLoader());
    }

    public TestServer(Path root) throws Exception {
        this(root, true);
    }

    public Player join(String name, double balance) throws IOException {
        Player player = server.join(name);
        // The balance is put straight into the economy after the join, so no money passes through
        // the plug-in and the start is exact.
        server.getEconomy().setBalance(player, balance);
        return player;
    }

    public void type(CommandSender sender, String line) {
        server.dispatch(sender, line);
    }

    public double balance(Player player) {
        return server.getEconomy().getBalance(player);
    }

    public void stop() {
        // Tests use disabling all plug-ins as a server stop, because disabling runs the plug-in's
        // save.
        server.getPluginManager().disablePlugins();
    }

    public static void assertGot(List<String> received, String line) {
        // The supplier builds the failure message only when the check fails, and it lists every
        // line received.
        assertTrue(received.contains(line), () -> "expected '" + line + "' in " + received);
    }
}
