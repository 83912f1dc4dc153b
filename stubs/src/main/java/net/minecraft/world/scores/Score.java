// Stand-in for Minecraft 1.20.1's Score (host): only the members this mod calls.
package net.minecraft.world.scores;

public class Score {
    private final Scoreboard scoreboard;
    private final Objective objective;
    private final String owner;
    private int count;

    public Score(Scoreboard scoreboard, Objective objective, String owner) {
        this.scoreboard = scoreboard;
        this.objective = objective;
        this.owner = owner;
    }

    public int m_83400_() { return count; }

    public void m_83402_(int score) {
        int old = count;
        count = score;
        if (old != score) scoreboard.m_5734_(this);
    }
}
