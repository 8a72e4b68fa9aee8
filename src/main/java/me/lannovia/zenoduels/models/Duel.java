/*
 * Holds the state of one duel between two players. This covers both players, their locations at
 * construction, the gamemode, arena, kit, a timer task and per-player inventory snapshots keyed by
 * UUID. Rounds are counted from 1: addRoundWin credits a player and nextRound advances the
 * counter. hasMoreRounds and isMatchComplete are exact complements of each other over currentRound
 * and totalRounds. Remaining time is measured from startTime, which callers reset with
 * setStartTime. State changes only through setState, and no transition is checked here.
 */
package me.lannovia.zenoduels.models;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public class Duel {
    
    private final Player player1;
    private final Player player2;
    private final String gamemode;
    /**
     * Both locations are captured in the constructor and are what getOriginalLocation returns.
     */
    private final Location player1OriginalLocation;
    private final Location player2OriginalLocation;
    private DuelState state;
    private Player winner;
    private long startTime;
    /**
     * Converted to milliseconds in getRemainingTime and measured against startTime.
     */
    private final int durationMinutes;
    
    // Multi-round support
    private final int totalRounds;
    /**
     * Counts from 1 and ends one above totalRounds after the last nextRound call.
     */
    private int currentRound;
    private int player1Wins;
    private int player2Wins;
    private Player currentRoundWinner;
    
    private Arena arena;
    private String kitName;
    /**
     * The three maps are filled together by saveInventory, with one entry per saved player.
     */
    private final Map<UUID, ItemStack[]> savedArmor = new HashMap<>();
    private final Map<UUID, ItemStack[]> savedContents = new HashMap<>();
    private final Map<UUID, ItemStack> savedOffhand = new HashMap<>();
    private BukkitTask timerTask;
    
    public Duel(Player player1, Player player2, String gamemode, int durationMinutes) {
        this(player1, player2, gamemode, durationMinutes, 1);
    }
    
    /**
     * rounds is not range-checked; with 0, isMatchComplete is true from the start because
     * currentRound begins at 1.
     */
    public Duel(Player player1, Player player2, String gamemode, int durationMinutes, int rounds) {
        this.player1 = player1;
        this.player2 = player2;
        this.gamemode = gamemode;
        this.player1OriginalLocation = player1.getLocation();
        this.player2OriginalLocation = player2.getLocation();
        this.state = DuelState.PENDING;
        // Reset by setStartTime when the players arrive, each round.
        this.startTime = System.currentTimeMillis();
        this.durationMinutes = durationMinutes;
        
        // Initialize multi-round system
        this.totalRounds = rounds;
        this.currentRound = 1;
        this.player1Wins = 0;
        this.player2Wins = 0;
    }
    
    public Arena getArena() {
        return arena;
    }
    
    public void setArena(Arena arena) {
        this.arena = arena;
    }
    
    public String getKitName() {
        return kitName;
    }
    
    public void setKitName(String kitName) {
        this.kitName = kitName;
    }
    
    public BukkitTask getTimerTask() {
        return timerTask;
    }
    
    public void setTimerTask(BukkitTask timerTask) {
        this.timerTask = timerTask;
    }
    
    /**
     * Clearing the field makes a second call a no-op and lets getTimerTask report that no task is
     * running.
     */
    public void cancelTimerTask() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
    
    /**
     * The arrays are cloned but their ItemStack elements are not, while the offhand item itself is
     * cloned. Saving the same player again replaces the earlier snapshot.
     */
    public void saveInventory(Player player) {
        savedArmor.put(player.getUniqueId(), player.getInventory().getArmorContents().clone());
        savedContents.put(player.getUniqueId(), player.getInventory().getContents().clone());
        savedOffhand.put(player.getUniqueId(), player.getInventory().getItemInOffHand().clone());
    }
    
    /**
     * Each part is restored only if it was saved. The snapshot stays in the maps afterwards, so it
     * can be applied again.
     */
    public void restoreInventory(Player player) {
        ItemStack[] armor = savedArmor.get(player.getUniqueId());
        ItemStack[] contents = savedContents.get(player.getUniqueId());
        ItemStack offhand = savedOffhand.get(player.getUniqueId());
        
        if (armor != null) {
            player.getInventory().setArmorContents(armor);
        }
        if (contents != null) {
            player.getInventory().setContents(contents);
        }
        if (offhand != null) {
            player.getInventory().setItemInOffHand(offhand);
        }
    }
    
    /**
     * Checks only the contents map, which saveInventory always fills together with the other two.
     */
    public boolean hasSavedInventory(Player player) {
        return savedContents.containsKey(player.getUniqueId());
    }
    
    public Player getPlayer1() {
        return player1;
    }
    
    public Player getPlayer2() {
        return player2;
    }
    
    public String getGamemode() {
        return gamemode;
    }
    
    public Location getPlayer1OriginalLocation() {
        return player1OriginalLocation;
    }
    
    public Location getPlayer2OriginalLocation() {
        return player2OriginalLocation;
    }
    
    public DuelState getState() {
        return state;
    }
    
    public Player getWinner() {
        return winner;
    }
    
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    
    public int getDurationMinutes() {
        return durationMinutes;
    }
    
    public int getTotalRounds() {
        return totalRounds;
    }
    
    public int getCurrentRound() {
        return currentRound;
    }
    
    public int getPlayer1Wins() {
        return player1Wins;
    }
    
    public int getPlayer2Wins() {
        return player2Wins;
    }
    
    public Player getCurrentRoundWinner() {
        return currentRoundWinner;
    }
    
    public void setState(DuelState state) {
        this.state = state;
    }
    
    public void setWinner(Player winner) {
        this.winner = winner;
    }
    
    public void setCurrentRoundWinner(Player winner) {
        this.currentRoundWinner = winner;
    }
    
    /**
     * Compares with equals; a player who is neither participant changes neither count.
     */
    public void addRoundWin(Player winner) {
        if (winner.equals(player1)) {
            player1Wins++;
        } else if (winner.equals(player2)) {
            player2Wins++;
        }
    }
    
    public void nextRound() {
        currentRound++;
    }
    
    /**
     * With totalRounds 3, the nextRound call after round 3 makes currentRound 4, so this returns
     * false and isMatchComplete returns true.
     */
    public boolean hasMoreRounds() {
        return currentRound <= totalRounds;
    }
    
    public boolean isMatchComplete() {
        return currentRound > totalRounds;
    }
    
    /**
     * Returns null on equal wins, for example at 1-1 or 0-0.
     */
    public Player getMatchWinner() {
        if (player1Wins > player2Wins) {
            return player1;
        } else if (player2Wins > player1Wins) {
            return player2;
        }
        return null; // Tie
    }
    
    /**
     * Player 1's wins come first, for example "2-1".
     */
    public String getScoreString() {
        return player1Wins + "-" + player2Wins;
    }
    
    public long getRemainingTime() {
        long elapsed = System.currentTimeMillis() - startTime;
        // Five minutes gives 300000 ms. The result is clamped at 0, so isTimeUp becomes true once
        // elapsed time reaches the duration.
        long duration = durationMinutes * 60 * 1000L;
        return Math.max(0, duration - elapsed);
    }
    
    public boolean isTimeUp() {
        return getRemainingTime() <= 0;
    }
    
    /**
     * Anyone other than player1, including a non-participant, gets player1 back.
     */
    public Player getOpponent(Player player) {
        return player.equals(player1) ? player2 : player1;
    }
    
    /**
     * Follows the same rule as getOpponent: only player1 maps to the first location.
     */
    public Location getOriginalLocation(Player player) {
        return player.equals(player1) ? player1OriginalLocation : player2OriginalLocation;
    }
    
    public boolean isSingleRound() {
        return totalRounds == 1;
    }
    
    /**
     * No transition order between these states is enforced in this class.
     */
    public enum DuelState {
        PENDING,
        ACTIVE,
        FINISHED,
        BETWEEN_ROUNDS
    }
}
