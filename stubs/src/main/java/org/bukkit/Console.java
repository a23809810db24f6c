// Stand-in host's start: loads the plug-in jar as a server would, ticks 20 times a second and runs
// the lines typed at its console on the same thread (see the README for the lines it reads).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class Console {

    private static final long TICK_NANOS = 50_000_000L;

    private Console() {
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), true);
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Console.class.getClassLoader()));

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // End of input all the same.
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();

        for (long next = System.nanoTime() + TICK_NANOS; ; ) {
            String line = lines.poll(next - System.nanoTime(), TimeUnit.NANOSECONDS);
            if (line == null) {
                server.getScheduler().tick();
                next += TICK_NANOS;
            } else if (line.trim().equals("stop")) {
                break;
            } else if (!line.isBlank()) {
                try {
                    run(server, line.stripLeading());
                } catch (IOException | RuntimeException e) {
                    System.out.println("Can't run '" + line.trim() + "': " + e.getMessage());
                }
            }
        }
        server.getPluginManager().disablePlugins();
    }

    private static void run(Server server, String line) throws IOException {
        String[] words = line.split(" +");
        switch (words[0]) {
            case "join" -> server.join(words[1]);
            case "quit" -> server.quit(player(server, words[1]));
            case "op" -> player(server, words[1]).setOp(true);
            case "perm" -> player(server, words[1]).setPermission(words[2], Boolean.parseBoolean(words[3]));
            case "money" -> server.getEconomy().setBalance(player(server, words[1]), Double.parseDouble(words[2]));
            case "balance" -> System.out.println(words[1] + " has "
                    + server.getEconomy().format(server.getEconomy().getBalance(player(server, words[1]))));
            case "tab" -> System.out.println(server.tabComplete(sender(server, words[1]), line.substring(line.indexOf('/'))));
            case "kill" -> server.kill(online(server, words[1]), online(server, words[2]));
            case "click" -> System.out.println(server.click(online(server, words[1]), Integer.parseInt(words[2])));
            case "drag" -> System.out.println(server.drag(online(server, words[1]), Integer.parseInt(words[2])));
            case "papi" -> System.out.println(PlaceholderAPI.setPlaceholders(player(server, words[1]), line.split(" ", 3)[2]));
            default -> {
                if (words.length < 2 || !words[1].startsWith("/")) {
                    throw new IllegalArgumentException("unknown line");
                }
                server.dispatch(sender(server, words[0]), line.substring(line.indexOf('/')));
            }
        }
    }

    private static CommandSender sender(Server server, String name) {
        return name.equals("console") ? server.getConsoleSender() : online(server, name);
    }

    private static Player online(Server server, String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private static Player player(Server server, String name) {
        Player player = server.getKnownPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("no player named " + name + " has joined");
        }
        return player;
    }
}
