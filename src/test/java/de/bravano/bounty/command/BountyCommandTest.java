/*
 * Drives the /bounty subcommands as players and as the console, then checks balances, stored
 * bounties and the exact chat lines. Before each test a new server starts, with Alice holding 1000
 * and Bob holding 0. Config values changed through getConfig().set apply to the next command
 * without a reload. This shows the command reads the config on each use.
 */
package de.bravano.bounty.command;

import static de.bravano.bounty.TestServer.assertGot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.bravano.bounty.TestServer;
import de.bravano.bounty.manager.BountyManager;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BountyCommandTest {

    @TempDir
    Path root;

    private TestServer test;
    private BountyManager bounties;
    private ConsoleCommandSender console;
    private Player alice;
    private Player bob;

    @BeforeEach
    void start() throws Exception {
        test = new TestServer(root);
        bounties = test.plugin.getBountyManager();
        console = test.server.getConsoleSender();
        alice = test.join("Alice", 1000);
        bob = test.join("Bob", 0);
    }

    @Test
    void setChargesAmountPlusTaxAndTellsSetterTargetAndServer() {
        test.plugin.getConfig().set("economy.tax-percent", 10);
        test.plugin.getConfig().set("notifications.broadcast-new-bounty", true);
        // With 10 percent tax on 100, Alice pays 110, so 1000 - 110 = 890, while the bounty itself
        // holds only 100.
        test.type(alice, "/bounty set Bob 100");

        assertEquals(890, test.balance(alice));
        assertEquals(100, bounties.getBounty(bob.getUniqueId()).getTotal());
        assertGot(alice.getReceived(), "[Bounty] You put $100.00 on Bob. Their bounty is now $100.00.");
        assertGot(alice.getReceived(), "[Bounty] Tax paid: $10.00.");
        assertGot(bob.getReceived(), "[Bounty] Alice put $100.00 on your head. Your bounty is now $100.00.");
        // The console gets a copy of the broadcast, so it stands in for the rest of the server.
        assertGot(console.getReceived(), "[Bounty] Alice put $100.00 on Bob - now $100.00!");

        // add puts more on the same bounty: 100 + 50 = 150.
        test.type(alice, "/bounty add Bob 50");
        assertEquals(150, bounties.getBounty(bob.getUniqueId()).getTotal());
        test.type(alice, "/bounty set Bob 0.29");
        // The delta allows for double rounding, since 150 + 0.29 is not stored as exactly 150.29.
        assertEquals(150.29, bounties.getBounty(bob.getUniqueId()).getTotal(), 1e-9);
    }

    @Test
    void setRejectsBadSendersTargetsAndAmounts() throws Exception {
        // The console has no balance to pay from, so set is refused for anyone but players.
        test.type(console, "/bounty set Bob 10");
        assertGot(console.getReceived(), "[Bounty] Only players can do that.");
        test.type(alice, "/bounty set Bob");
        // A missing amount leads to the help text, not to an error about the amount.
        assertGot(alice.getReceived(), "--- Bounty help ---");
        test.type(alice, "/bounty set Nobody 10");
        assertGot(alice.getReceived(), "[Bounty] No player named Nobody has played here.");
        test.type(alice, "/bounty set Alice 10");
        assertGot(alice.getReceived(), "[Bounty] You can't put a bounty on yourself.");
        // Java parses "NaN" and "Infinity" as doubles, so the command has to reject them as well
        // as text, zero and negative numbers.
        for (String amount : List.of("abc", "NaN", "Infinity", "0", "-5")) {
            test.type(alice, "/bounty set Bob " + amount);
            assertGot(alice.getReceived(), "[Bounty] " + amount + " is not a valid amount.");
        }
        test.plugin.getConfig().set("economy.min-bounty", 20);
        test.plugin.getConfig().set("economy.max-bounty", 500);
        // The limits apply to the amount without tax: 19.99 is below 20, and 500.01 is above 500.
        test.type(alice, "/bounty set Bob 19.99");
        assertGot(alice.getReceived(), "[Bounty] The smallest bounty is $20.00.");
        test.type(alice, "/bounty set Bob 500.01");
        assertGot(alice.getReceived(), "[Bounty] The largest bounty is $500.00.");
        alice.setPermission("bounty.set", false);
        test.type(alice, "/bounty set Bob 50");
        assertGot(alice.getReceived(), "[Bounty] You don't have permission to do that.");

        // None of the refused attempts left a bounty or took any money.
        assertNull(bounties.getBounty(bob.getUniqueId()));
        assertEquals(1000, test.balance(alice));
    }

    @Test
    void setNeedsTheMoneyAndWaitsOutTheCooldownExceptForAdmins() throws Exception {
        test.plugin.getConfig().set("bounty.set-cooldown-seconds", 60);
        test.plugin.getConfig().set("economy.tax-percent", 10);
        test.type(alice, "/bounty set Bob 1000");
        // The money check includes the tax: 1000 + 10 percent = 1100, which is more than 1000, so
        // nothing is withdrawn.
        assertGot(alice.getReceived(), "[Bounty] You need $1,100.00 for that.");
        assertEquals(1000, test.balance(alice));

        test.type(alice, "/bounty set Bob 100");
        test.type(alice, "/bounty set Bob 100");
        // No ticks pass between the two commands, so the full 60 seconds are still left.
        assertGot(alice.getReceived(), "[Bounty] Wait 60 more second(s) before you set another bounty.");
        // Only the first set was charged, 110, so the refused second one took nothing.
        assertEquals(890, test.balance(alice));

        alice.setOp(true);
        // As an op, Alice skips the cooldown, so the total becomes 100 + 100 = 200.
        test.type(alice, "/bounty set Bob 100");
        assertEquals(200, bounties.getBounty(bob.getUniqueId()).getTotal());
    }

    @Test
    void checkTellsTheBountyOrNone() {
        test.type(alice, "/bounty check Bob");
        assertGot(alice.getReceived(), "[Bounty] Bob has no bounty.");
        test.plugin.getConfig().set("bounty.anonymous-setters", true);
        test.type(alice, "/bounty set Bob 100");
        test.type(bob, "/bounty info Bob");
        // With anonymous-setters on, the setter shows as Someone. info gives the same reply as
        // check.
        assertGot(bob.getReceived(), "[Bounty] Bob has a bounty of $100.00, last set by Someone.");
    }

    @Test
    void adminsetAndResetAreForAdminsOnly() {
        test.type(alice, "/bounty adminset Bob 500");
        test.type(alice, "/bounty reset Bob");
        test.type(alice, "/bounty reload");
        // All three admin subcommands are refused to a plain player, each with its own message.
        assertEquals(3, alice.getReceived().stream()
                .filter("[Bounty] You don't have permission to do that."::equals).count());
        assertNull(bounties.getBounty(bob.getUniqueId()));

        test.type(console, "/bounty adminset Bob 500");
        assertGot(console.getReceived(), "[Bounty] The bounty on Bob is now $500.00.");
        // When the console sets a bounty, the target hears "Console" as the setter name.
        assertGot(bob.getReceived(), "[Bounty] Console put $500.00 on your head. Your bounty is now $500.00.");
        test.type(console, "/bounty adminset Bob 0");
        // adminset with 0 removes the bounty instead of storing a zero total.
        assertNull(bounties.getBounty(bob.getUniqueId()));
        assertGot(console.getReceived(), "[Bounty] The bounty on Bob was removed.");

        test.type(console, "/bounty reset Bob");
        assertGot(console.getReceived(), "[Bounty] Bob has no bounty.");
        test.type(console, "/bounty adminset Bob 70");
        // Clearing the list first proves that reset sends exactly one line.
        console.getReceived().clear();
        test.type(console, "/bounty reset Bob");
        assertEquals(List.of("[Bounty] The bounty on Bob was removed."), console.getReceived());
        assertNull(bounties.getBounty(bob.getUniqueId()));
    }

    @Test
    void helpShowsTheAdminPartToAdminsAndUnknownSubcommandsAreTold() {
        alice.getReceived().clear();
        test.type(alice, "/bounty help");
        // Plain players get 6 help lines. Ops get 3 admin lines more, 9 in all, and "?" gives the
        // same help.
        assertEquals(6, alice.getReceived().size());
        alice.setOp(true);
        alice.getReceived().clear();
        test.type(alice, "/bounty ?");
        assertEquals(9, alice.getReceived().size());
        assertGot(alice.getReceived(), "/bounty reload - reload config and messages");
        test.type(alice, "/bounty fly");
        assertGot(alice.getReceived(), "[Bounty] Unknown subcommand. See /bounty help.");
    }

    @Test
    void tabCompletesSubcommandsNamesAndAmounts() {
        // Only subcommands the sender may use are offered, in sorted order. Alice sees no admin
        // ones, and the console's "re" matches reload and reset.
        assertEquals(List.of("check", "help", "list", "set"), test.server.tabComplete(alice, "/bounty "));
        assertEquals(List.of("reload", "reset"), test.server.tabComplete(console, "/bounty re"));
        // Names are matched without regard to case, so "b" finds Bob.
        assertEquals(List.of("Bob"), test.server.tabComplete(alice, "/bounty check b"));
        // Suggested amounts are limited to those that start with the typed "1".
        assertEquals(List.of("100", "1000", "10000"), test.server.tabComplete(alice, "/bounty set Bob 1"));
        // help takes no argument, so nothing is offered after it.
        assertEquals(List.of(), test.server.tabComplete(alice, "/bounty help x"));
    }
}
