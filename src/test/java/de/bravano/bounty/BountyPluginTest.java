/*
 * Starts the plug-in on a fresh server in a JUnit temp folder and checks behaviour that spans the
 * whole plug-in: the files written on enable, the PlaceholderAPI hook, saving on disable,
 * switching language on reload with an English fallback, keeping data across a restart, skipping
 * bad saved entries, and merging an old config.yml. Each test builds its own TestServer on its
 * root. Tests that need files in place first write them under plugins/CouchBounty before building
 * the server, because the plug-in reads them while it enables. The restart test builds a second
 * server on the same root after stopping the first, so the only state that reaches it is what was
 * written to files.
 */
package de.bravano.bounty;

import static de.bravano.bounty.TestServer.assertGot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bravano.bounty.manager.BountyManager;
import de.bravano.bounty.model.Bounty;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BountyPluginTest {

    /**
     * JUnit gives each test method a new empty directory, so files from one test never reach
     * another.
     */
    @TempDir
    Path root;

    @Test
    void enableWritesTheFilesAndHooksInAndDisableSaves() throws Exception {
        TestServer test = new TestServer(root);
        File data = test.plugin.getDataFolder();
        // The files are checked right after construction, with no command typed, so enabling alone
        // must write config.yml and both shipped language files.
        for (String name : new String[] {"config.yml", "lang/en.yml", "lang/de.yml"}) {
            assertTrue(new File(data, name).isFile(), name);
        }
        Player alice = test.join("Alice", 100);
        test.join("Bob", 0);
        test.type(alice, "/bounty set Bob 10");
        // A result of "1" shows that the couchbounty expansion was registered during enable and
        // already sees the bounty just set.
        assertEquals("1", PlaceholderAPI.setPlaceholders(alice, "%couchbounty_count%"));

        // Files.delete throws if the file is absent, so this line also proves that setting the
        // bounty already wrote bounties.yml. After the delete, the file can only come back from
        // the save done on disable.
        Files.delete(new File(data, "bounties.yml").toPath());
        test.stop();
        assertTrue(new File(data, "bounties.yml").isFile());
    }

    @Test
    void withoutAnEconomyThePluginDisablesItself() throws Exception {
        // Passing false starts the server without the Vault economy, so the plug-in finds no
        // economy when it enables.
        TestServer test = new TestServer(root, false);
        assertFalse(test.plugin.isEnabled());
        test.type(test.server.getConsoleSender(), "/bounty help");
        // A disabled plug-in's command is treated like any unknown command.
        assertGot(test.server.getConsoleSender().getReceived(), "Unknown command: bounty");
    }

    @Test
    void reloadSwitchesTheLanguageAndFallsBackToEnglish() throws Exception {
        TestServer test = new TestServer(root);
        ConsoleCommandSender console = test.server.getConsoleSender();
        Path config = new File(test.plugin.getDataFolder(), "config.yml").toPath();

        // Only the file on disk is edited, not the loaded config, so "de" can only take effect
        // through /bounty reload. The [Kopfgeld] prefix proves the German file was read.
        Files.writeString(config, Files.readString(config).replace("language: en", "language: de"));
        test.type(console, "/bounty reload");
        assertGot(console.getReceived(), "[Kopfgeld] Konfiguration und Nachrichten neu geladen.");

        // There is no lang/fr.yml, so LangManager.load logs a warning and reads en.yml, which
        // gives the English reply.
        Files.writeString(config, Files.readString(config).replace("language: de", "language: fr"));
        test.type(console, "/bounty reload");
        assertGot(console.getReceived(), "[Bounty] Configuration and messages reloaded.");
    }

    @Test
    void bountiesAndPendingNoticesSurviveARestart() throws Exception {
        TestServer first = new TestServer(root);
        Player alice = first.join("Alice", 1000);
        Player carol = first.join("Carol", 1000);
        Player bob = first.join("Bob", 0);
        // Bob leaves before both bounties are set, so they are also kept as a pending notice for
        // his next join.
        first.server.quit(bob);
        first.type(alice, "/bounty set Bob 100");
        first.type(carol, "/bounty set Bob 50");
        // Disabling the plug-in must save the bounties and the pending notice, because the second
        // server has only the files to go on.
        first.stop();

        TestServer second = new TestServer(root);
        Bounty bounty = second.plugin.getBountyManager().getBounty(bob.getUniqueId());
        assertEquals(150, bounty.getTotal());
        assertEquals("Carol", bounty.getLastSetterName());
        assertEquals(2, bounty.getContributorCount());
        // The pending notice adds up both contributions, 100 + 50 = 150 from 2 bounties, and the
        // record comparison checks both fields.
        assertEquals(new BountyManager.PendingNotification(150, 2),
                second.plugin.getBountyManager().pollPending(bob.getUniqueId()));
    }

    @Test
    void badEntriesInBountiesYmlAreSkipped() throws Exception {
        UUID good = UUID.randomUUID();
        // This is the same folder the plug-in uses for its data, root/plugins/CouchBounty, so the
        // file is there before enable.
        File data = root.resolve("plugins/CouchBounty").toFile();
        data.mkdirs();
        // There are four bounty entries: a good one, one whose key is not a UUID, one with a total
        // of 0, and one with an unreadable last-setter-uuid. There is also one pending entry with
        // a broken key.
        Files.writeString(new File(data, "bounties.yml").toPath(), String.join("\n",
                "bounties:",
                "  " + good + ":",
                "    name: Bob",
                "    total: 75.0",
                "  not-a-uuid:",
                "    name: Nobody",
                "    total: 10.0",
                "  " + UUID.randomUUID() + ":",
                "    name: Zero",
                "    total: 0.0",
                "  " + UUID.randomUUID() + ":",
                "    name: BadSetter",
                "    total: 5.0",
                "    last-setter-uuid: broken",
                "pending:",
                "  broken:",
                "    total: 5.0",
                "    count: 1",
                ""));

        TestServer test = new TestServer(root);
        // A count of 1 means each of the three bad entries was dropped on its own, and the file as
        // a whole still loaded.
        assertEquals(1, test.plugin.getBountyManager().getBountyCount());
        assertEquals("Bob", test.plugin.getBountyManager().getBounty(good).getTargetName());
        // The broken pending key is ignored, and no notice is invented for the good target.
        assertNull(test.plugin.getBountyManager().pollPending(good));
    }

    @Test
    void startMergesNewConfigKeysWithCommentsAndKeepsValues() throws Exception {
        File data = root.resolve("plugins/CouchBounty").toFile();
        data.mkdirs();
        // This is an old file: config-version 0, the user's own comment "mine" on tax-percent, a
        // non-default language and no payout section at all.
        Files.writeString(new File(data, "config.yml").toPath(),
                "config-version: 0\nlanguage: de\neconomy:\n  # mine\n  tax-percent: 5\n");

        TestServer test = new TestServer(root);
        YamlConfiguration merged = YamlConfiguration.loadConfiguration(new File(data, "config.yml"));
        // After start, the version is raised to 1. The user's values and comment are kept, and the
        // missing payout.killer-percent arrives with its default of 100 and its shipped comment.
        assertEquals(1, merged.getInt("config-version", 0));
        assertEquals("de", merged.getString("language"));
        assertEquals(5, merged.getDouble("economy.tax-percent"));
        assertEquals(List.of("mine"), merged.getComments("economy.tax-percent"));
        assertEquals(100, merged.getDouble("payout.killer-percent"));
        assertEquals(List.of("Share of the bounty the killer gets, in percent (0-100)."),
                merged.getComments("payout.killer-percent"));
        // The running config reads the kept value of 5 too, not only the file.
        assertEquals(5, test.plugin.getConfig().getDouble("economy.tax-percent"));
    }
}
