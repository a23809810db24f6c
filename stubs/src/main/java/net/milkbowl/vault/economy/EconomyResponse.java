// Stand-in for Vault's EconomyResponse: the amount moved, the balance after it, and whether it went through.
package net.milkbowl.vault.economy;

public record EconomyResponse(double amount, double balance, boolean transactionSuccess) {
}
