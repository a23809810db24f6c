/*
 * Checks what the plug-in does when a player dies and when a player joins. The server simulates
 * kills, quits and joins, and the tests advance the scheduler one tick at a time. Before each test
 * a new server starts with Alice and Bob at a balance of 0, so any money Alice has afterwards came
 * from a payout.
 */
package de.bravano.bounty.listener;

import static de.bravano.bounty.TestServer.assertGot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.bravano.bounty.TestServer;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ListenerTest {

    @TempDir
    Path root;

    private TestServer test;
    private Player alice;
    private Player bob;

    @BeforeEach
    void start() throws Exception {
        test = new TestServer(root);
        alice = test.join("Alice", 0);
        bob = test.join("Bob", 0);
    }

    @Test
    void aKillPaysTheBountyToTheKillerAndRemovesIt() {
        test.plugin.getConfig().set("notifications.broadcast-claim", true);
        test.type(test.server.getConsoleSender(), "/bounty adminset Bob 200");
        // Bob is the one who dies and Alice is his killer, as the assertions below show.
        test.server.kill(bob, alice);

        assertEquals(200, test.balance(alice));
        assertNull(test.plugin.getBountyManager().getBounty(bob.getUniqueId()));
        assertGot(alice.getReceived(), "[Bounty] You killed Bob and claimed $200.00!");
        // The server records sounds played to a player as "sound <key>" lines among the messages
        // that player received.
        assertGot(alice.getReceived(), "sound entity.player.levelup");
        assertGot(test.server.getConsoleSender().getReceived(), "[Bounty] Alice killed Bob and claimed $200.00!");
    }

    @Test
    void thePayoutPercentIsClampedToZeroToHundred() {
        test.plugin.getConfig().set("payout.killer-percent", 150);
        test.type(test.server.getConsoleSender(), "/bounty adminset Bob 200");
        test.server.kill(bob, alice);
        // 150 percent is clamped to 100, so Alice gets exactly 200.
        assertEquals(200, test.balance(alice));

        test.plugin.getConfig().set("payout.killer-percent", -10);
        test.type(test.server.getConsoleSender(), "/bounty adminset Bob 200");
        test.server.kill(bob, alice);
        // -10 percent is clamped to 0, so the balance stays at 200, yet the bounty is still
        // removed and claimed as $0.00.
        assertEquals(200, test.balance(alice));
        assertNull(test.plugin.getBountyManager().getBounty(bob.getUniqueId()));
        assertGot(alice.getReceived(), "[Bounty] You killed Bob and claimed $0.00!");
    }

    @Test
    void aJoiningTargetHearsFortyTicksLaterWhatWasSetWhileAway() throws Exception {
        test.server.quit(bob);
        test.type(test.server.getConsoleSender(), "/bounty adminset Bob 30");
        // Both bounties set while Bob is away are combined into one notice: 30 + 50 = 80 from 2
        // bounties.
        test.type(test.server.getConsoleSender(), "/bounty adminset Bob 50");
        bob.getReceived().clear();
        test.server.join("Bob");
        tick(39);
        // After 39 ticks Bob has only the join line, so the notice waits exactly 40 ticks.
        assertEquals(List.of("joined the game"), bob.getReceived());
        tick(1);
        assertGot(bob.getReceived(), "[Bounty] While you were away, 2 bounty(ies) worth $80.00 were put on you.");

        test.server.quit(bob);
        test.type(test.server.getConsoleSender(), "/bounty adminset Bob 10");
        test.server.join("Bob");
        test.server.quit(bob);
        bob.getReceived().clear();
        tick(40);
        // Bob leaves again before the 40 ticks pass, so the delayed notice is never sent to him.
        assertEquals(List.of(), bob.getReceived());
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            test.server.getScheduler().tick();
        }
    }
}
