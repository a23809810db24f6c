/*
 * Opens the bounty list as a chest and checks order, paging, click handling and that the chest
 * can't be changed. Items are compared by their text form, which here is the material, the name
 * and the lore lines joined by " | ". Titles are compared as plain text, with colours removed.
 */
package de.bravano.bounty.gui;

import static de.bravano.bounty.TestServer.assertGot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import de.bravano.bounty.TestServer;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BountyGuiTest {

    @TempDir
    Path root;

    @Test
    void listShowsHeadsHighestFirstAndTellsAClickedHead() throws Exception {
        TestServer test = new TestServer(root);
        Player alice = test.join("Alice", 0);
        test.join("Bob", 0);
        test.join("Carol", 0);
        test.type(alice, "/bounty");
        // /bounty alone opens the list. With no bounties, the player gets a message instead of a
        // chest.
        assertGot(alice.getReceived(), "[Bounty] There are no bounties right now.");
        test.type(test.server.getConsoleSender(), "/bounty list");
        assertGot(test.server.getConsoleSender().getReceived(), "[Bounty] Only players can do that.");

        test.type(test.server.getConsoleSender(), "/bounty adminset Bob 10");
        test.type(test.server.getConsoleSender(), "/bounty adminset Carol 20");
        test.type(alice, "/bounty gui");
        Inventory chest = alice.getOpenInventory();
        assertEquals("Bounties (1/1)", Server.plain(chest.getTitle()));
        // Carol's 20 comes before Bob's 10, so heads are sorted from the highest bounty down.
        assertEquals("PLAYER_HEAD Carol | Bounty: $20.00 | Last set by: Console | Contributors: 1",
                chest.getItem(0).toString());
        assertEquals("PLAYER_HEAD Bob | Bounty: $10.00 | Last set by: Console | Contributors: 1",
                chest.getItem(1).toString());
        // The click is cancelled so the head can't be taken, but the bounty details still reach
        // chat.
        assertEquals("cancelled", test.server.click(alice, 1));
        assertGot(alice.getReceived(), "[Bounty] Bob: $10.00, last set by Console, 1 contributor(s).");
        // Slot 49 is the middle of the bottom row (45-53), and clicking it closes the chest.
        test.server.click(alice, 49);
        assertNull(alice.getOpenInventory());
    }

    @Test
    void fortySixBountiesMakeTwoPagesAndTheGuiIsReadOnly() throws Exception {
        TestServer test = new TestServer(root);
        Player alice = test.join("Alice", 0);
        // Bounties run from 1 to 46. Slots 0-44 hold 45 heads, so page 1 shows P46 down to P2 and
        // page 2 shows only P1 with $1.00.
        for (int i = 1; i <= 46; i++) {
            test.join("P" + i, 0);
            test.type(test.server.getConsoleSender(), "/bounty adminset P" + i + " " + i);
        }
        test.type(alice, "/bounty");
        Inventory first = alice.getOpenInventory();
        assertEquals("Bounties (1/2)", Server.plain(first.getTitle()));
        // The first page has no previous page, so slot 45 shows a filler pane while slot 53 shows
        // the next-page arrow.
        assertEquals("GRAY_STAINED_GLASS_PANE ", first.getItem(45).toString());
        assertEquals("ARROW Next page", first.getItem(53).toString());

        test.server.click(alice, 53);
        Inventory second = alice.getOpenInventory();
        assertEquals("Bounties (2/2)", Server.plain(second.getTitle()));
        assertEquals("PLAYER_HEAD P1 | Bounty: $1.00 | Last set by: Console | Contributors: 1",
                second.getItem(0).toString());
        // On the last page the two sides swap.
        assertEquals("ARROW Previous page", second.getItem(45).toString());
        assertEquals("GRAY_STAINED_GLASS_PANE ", second.getItem(53).toString());

        alice.getReceived().clear();
        // The clicks cover a head, a filler slot, the blank arrow slot and slot 60, which lies
        // past the 54 chest slots. Like the drag below, each one must be cancelled, send nothing
        // and keep this page open.
        for (int slot : new int[] {1, 47, 53, 60}) {
            assertEquals("cancelled", test.server.click(alice, slot));
        }
        assertEquals("cancelled", test.server.drag(alice, 5));
        assertEquals(List.of(), alice.getReceived());
        assertEquals(second, alice.getOpenInventory());

        // The previous-page arrow returns to page 1.
        test.server.click(alice, 45);
        assertEquals("Bounties (1/2)", Server.plain(alice.getOpenInventory().getTitle()));
    }
}
