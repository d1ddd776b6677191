package com.elneren.wukong.music;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;

/**
 * One boss's fight: the players it fights and its battle-music state.
 *
 * <p>A foe drops out {@link #CALM_TICKS} ticks after it was last seen fighting the boss.
 */
public final class BossFight
{
    /** Ticks after which a foe no longer seen in the fight is dropped. */
    public static final int CALM_TICKS = 200;

    /** The compound-tag key the foe set is written under. */
    public static final String FOES = "players";

    /** Foe entity id to the boss tick it was last seen fighting. */
    private final Map<Integer, Integer> foes = new HashMap<>();
    /**
     * Set when a foe joins or is dropped, and cleared only by takeFoesChanged.
     */
    private boolean foesChanged;
    /**
     * Holds one of the BattleMusicSource states 0 to 4.
     */
    private byte state;
    /** Whether the fight carries on past the boss's death, or {@code null} while it lives. */
    @Nullable
    private Boolean carriesOn;

    /**
     * The fight's state this tick, updating the foe set as a side effect. The phase is
     * passed in by the caller.
     */
    public byte update(final Mob boss, final int phase)
    {
        // A dead boss either wins the fight for the players or hands it on.
        if (!boss.m_21224_())
        {
            // Cleared while the boss lives, so the carry-on answer is worked out once at the first
            // dead tick and then kept for the rest of the death.
            carriesOn = null;
            // Foe times use the boss's own tick count.
            final int now = boss.f_19797_;
            for (final Player player : playersFighting(boss))
                if (foes.put(player.m_19879_(), now) == null)
                    foesChanged = true;
            // With CALM_TICKS 200, a foe last seen at tick 1000 is dropped at tick 1200. A win is
            // checked before the foe set, so it shows even with no foes left.
            if (foes.values().removeIf(last -> now - last >= CALM_TICKS))
                foesChanged = true;
            // no foes, no fight
            this.state = BattleMusic.hasWon(boss) ? BattleMusicSource.WON
                : foes.isEmpty() ? BattleMusicSource.NO_FIGHT
                    : (byte) Mth.m_14045_(phase, 1, 2);
        }
        else
        {
            // Worked out once per death; later ticks reuse the answer and skip the Broken Shell
            // search.
            if (carriesOn == null)
                carriesOn = BattleMusic.carriesOn(boss);
            // A dead boss is never in a fight phase. The foe set is left untouched.
            this.state = (byte) (carriesOn ? BattleMusicSource.CARRIES_ON : BattleMusicSource.WON);
        }
        return state;
    }

    /** Whether the foe set changed since this was last asked. */
    public boolean takeFoesChanged()
    {
        // Read-and-clear, so each change is reported to one caller only once.
        final boolean changed = foesChanged;
        foesChanged = false;
        return changed;
    }

    /** The foe ids, sorted, under {@link #FOES}. */
    public CompoundTag foesTag()
    {
        final CompoundTag tag = new CompoundTag();
        // Sorted, so the same foe set always gives the same array whatever the hash order.
        tag.m_128385_(FOES, foes.keySet().stream().mapToInt(Integer::intValue).sorted().toArray());
        return tag;
    }

    /** The players this boss is fighting right now: via its target, its attacker, its riders. */
    public static List<Player> playersFighting(final Mob boss)
    {
        // A player reached through the target, the attacker and a ride together is listed once.
        final List<Player> out = new ArrayList<>(2);
        final LivingEntity target = boss.m_5448_();
        // A dead target or attacker adds no one; riders are not checked this way.
        if (target != null && target.m_6084_())
            playersOf(target, out);
        final LivingEntity attacker = boss.m_21188_();
        if (attacker != null && attacker.m_6084_())
            playersOf(attacker, out);
        for (final Entity rider : boss.m_20197_())
            playersOf(rider, out);
        return out;
    }

    /** Whether any player is in the fight. */
    public static boolean fightsAPlayer(final Mob boss)
    {
        return !playersFighting(boss).isEmpty();
    }

    /** Whether this entity is a player, carries one, or is owned by one. */
    public static boolean playerSide(final Entity entity)
    {
        final List<Player> out = new ArrayList<>(1);
        playersOf(entity, out);
        return !out.isEmpty();
    }

    /** Adds the players an entity stands for: itself, its player riders, its player owner. */
    private static void playersOf(final Entity entity, final List<Player> into)
    {
        // A player stands only for itself; its riders and owner are not looked at.
        if (entity instanceof Player player)
            add(player, into);
        else
        {
            for (final Entity rider : entity.m_20197_())
                if (rider instanceof Player player)
                    add(player, into);
            if (entity instanceof OwnableEntity ownable
                && ownable.m_269323_() instanceof Player player)
                add(player, into);
        }
    }

    private static void add(final Player player, final List<Player> into)
    {
        // Players for which m_5833_ holds are left out, and a player already listed is skipped.
        if (!player.m_5833_() && !into.contains(player))
            into.add(player);
    }

}
