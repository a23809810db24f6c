/*
 * Reads the couchbounty placeholders through PlaceholderAPI for a player with no bounty and a
 * player with one. It covers the ranking, a player's own bounty, ranks past the end and requests
 * the expansion does not answer. Bob holds rank 1 with 50000 and Carol rank 2 with 12.5.
 */
package de.bravano.bounty.placeholder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.bravano.bounty.TestServer;

import java.nio.file.Path;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BountyExpansionTest {

    @TempDir
    Path root;

    @Test
    void placeholdersShowTheRankingTheOwnBountyAndTheEmptyValues() throws Exception {
        TestServer test = new TestServer(root);
        Player alice = test.join("Alice", 0);
        Player bob = test.join("Bob", 0);
        test.join("Carol", 0);
        test.type(test.server.getConsoleSender(), "/bounty adminset Bob 50000");
        test.type(test.server.getConsoleSender(), "/bounty adminset Carol 12.5");

        // bountyname_N and name_N give the same result, and parameters ignore case, so NAME_2
        // matches too.
        assertEquals("2 Bob Carol Carol", PlaceholderAPI.setPlaceholders(alice,
                "%couchbounty_count% %couchbounty_bountyname_1% %couchbounty_name_2% %couchbounty_NAME_2%"));
        // Money values use the economy's format. The raw values drop the currency and show whole
        // amounts without decimals: 50000, but 12.50.
        assertEquals("$50,000.00 $12.50 50000 12.50", PlaceholderAPI.setPlaceholders(alice,
                "%couchbounty_bountymoney_1% %couchbounty_money_2% %couchbounty_bountymoney_raw_1% %couchbounty_money_raw_2%"));
        // Rank 3 is past the 2 bounties, so it gives "---" for the name and 0 for both money
        // values.
        assertEquals("--- 0 0", PlaceholderAPI.setPlaceholders(alice,
                "%couchbounty_name_3% %couchbounty_money_3% %couchbounty_money_raw_3%"));
        // A player with no bounty gets $0.00 and 0, not an empty value.
        assertEquals("$50,000.00 50000 $0.00 0", PlaceholderAPI.setPlaceholders(bob,
                "%couchbounty_self% %couchbounty_self_raw%") + " "
                + PlaceholderAPI.setPlaceholders(alice, "%couchbounty_self% %couchbounty_self_raw%"));
        // Rank 0, a rank that is not a number, and an unknown parameter get no answer, so the
        // placeholders are left as written.
        assertEquals("%couchbounty_name_0% %couchbounty_money_x% %couchbounty_top%", PlaceholderAPI.setPlaceholders(alice,
                "%couchbounty_name_0% %couchbounty_money_x% %couchbounty_top%"));

        test.plugin.getConfig().set("placeholders.empty-name", "nobody");
        // empty-name is read on each request, so the change applies without a reload.
        assertEquals("nobody", PlaceholderAPI.setPlaceholders(alice, "%couchbounty_name_3%"));
    }
}
