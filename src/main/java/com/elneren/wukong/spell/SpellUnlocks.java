package com.elneren.wukong.spell;

import com.elneren.wukong.WukongConfig;
import com.elneren.wukong.entity.DivineLightEntity;
import com.elneren.wukong.entity.boss.BossJournal;
import com.elneren.wukong.item.RockSolid;
import com.elneren.wukong.item.SagePowers;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Whether a spell has been taught to the player. A spell is learned through its bosses (every one of
 * {@link GameSpells#bosses()} defeated according to {@link BossJournal}, while {@link SpellConfig#UNLOCK_BY_BOSSES}
 * is on) or through the peach of its sage Power ({@link WukongConfig#POWERS_NEED_PEACHES}).
 * {@link SpellConfig#ALL_UNLOCKED} teaches every implemented spell.
 */
public final class SpellUnlocks {

    /** Whether every boss of the spell has been defeated, read fresh from the journal. False while boss
     *  unlocking is off or when the spell has no bosses. */
    public static boolean bossTaught(Player player, GameSpells spell) {
        // Without the empty check a spell with no bosses would pass the loop below and count as
        // boss-taught.
        if (!SpellConfig.UNLOCK_BY_BOSSES.get() || spell.bosses().isEmpty()) return false;
        // The journal holds boss ids as strings, so each ResourceLocation is compared through
        // toString().
        List<String> defeated = BossJournal.defeated(player);
        for (ResourceLocation boss : spell.bosses())
            if (!defeated.contains(boss.toString())) return false;      // one undefeated boss keeps it locked
        return true;
    }

    /** Whether the spell's Power has been granted: always while peaches aren't required, otherwise only once the
     *  Power's bit is set in the player's {@code wukong.sagePowers}. A spell without a Power is never peach-taught. */
    public static boolean peachTaught(Player player, GameSpells spell) {
        SagePowers.Power power = spell.power();
        if (power == null) return false;                                     // no Power, no peach
        if (!WukongConfig.POWERS_NEED_PEACHES.get()) return true;            // peach gate wide open
        // One bit per Power, indexed by ordinal, so reordering the Power enum changes which stored
        // bit belongs to which Power. Java masks int shifts to 0–31, so only the first 32 Powers
        // get distinct bits.
        return (SpellData.persisted(player).m_128451_("wukong.sagePowers") & (1 << power.ordinal())) != 0;
    }

    /** The player's learned-spell bitmask: every {@link GameSpells#implemented() implemented} spell that is
     *  unlocked for all, boss-taught or peach-taught. */
    public static int learned(Player player) {
        int learned = 0;
        // Read once, not once per spell.
        boolean allUnlocked = SpellConfig.ALL_UNLOCKED.get();
        for (GameSpells s : GameSpells.values())
            if (s.implemented() && (allUnlocked || bossTaught(player, s) || peachTaught(player, s))) learned |= s.bit();
        return learned;
    }

    /**
     * Rebuilds the whole learned mask on every call.
     */
    public static boolean has(Player player, GameSpells spell) {
        return (learned(player) & spell.bit()) != 0;
    }

    /** The {@link SagePowers} bitmask of the Powers of boss-taught spells (of every spell with a Power while
     *  everything is unlocked). */
    public static int bossPowerBits(Player player) {
        int bits = 0;
        for (GameSpells s : GameSpells.values()) {
            SagePowers.Power p = s.power();
            // Unlike learned(), this does not filter by implemented(), so with everything unlocked
            // the Power of an unimplemented spell is still set.
            if (p != null && (SpellConfig.ALL_UNLOCKED.get() || bossTaught(player, s)))
                bits |= 1 << p.ordinal();
        }
        return bits;
    }

    /** Diff the learned set against what was already announced; for anything newly learned, seed that spell's
     *  category slot if it's empty, announce the boss-taught ones in chat, and sync. Returns true if anything was
     *  newly learned.
     *  <p>With {@code burst} each spell gets its own chat line and the golden burst plays; without it a single
     *  line names them all. */
    public static boolean checkNew(ServerPlayer player, boolean burst) {
        int learned = learned(player);
        int before = SpellData.announced(player);
        // Example: learned 0b1011 and announced 0b0011 give fresh 0b1000.
        int fresh = learned & ~before;                                    // learned but not yet announced
        // With nothing fresh, no slot is seeded, nothing is announced and nothing is synced.
        if (fresh == 0) return false;

        List<GameSpells> newlyTaught = new ArrayList<>();                 // the ones a boss actually taught
        for (GameSpells s : GameSpells.values()) {
            if ((fresh & s.bit()) == 0) continue;
            // Seed an empty category slot with the newly learned spell.
            if (SpellData.equipped(player, s.category()) == null)
                SpellData.setEquipped(player, s.category(), s);
            // Chat lines go only to spells taught purely by bosses. Fresh spells that are
            // peach-taught or unlocked for all are still marked announced below, just silently.
            if (bossTaught(player, s) && !peachTaught(player, s) && !SpellConfig.ALL_UNLOCKED.get())
                newlyTaught.add(s);
        }
        // The old bits are kept even if a spell is no longer learned, so it is never announced a
        // second time.
        SpellData.setAnnounced(player, before | fresh);

        if (!newlyTaught.isEmpty()) {
            if (burst) {
                // Each spell "learned" on its own line, then the golden burst.
                for (GameSpells s : newlyTaught)
                    player.m_5661_(Component.m_237110_(s.isForm() ? "message.wukong.spells.learned_form" : "message.wukong.spells.learned",
                            s.displayName().m_6881_().m_130940_(ChatFormatting.YELLOW),
                            s.category().displayName(),
                            Component.m_237117_("key.wukong.set_spells").m_130940_(ChatFormatting.YELLOW)
                    ).m_130940_(ChatFormatting.GOLD), false);
                goldenBurst(player);
            } else {
                // One line naming every new spell, without the burst.
                MutableComponent names = Component.m_237119_();
                // The names are joined with ", ", e.g. "A, B, C".
                for (int i = 0; i < newlyTaught.size(); i++) {
                    if (i > 0) names.m_130946_(", ");
                    names.m_7220_(newlyTaught.get(i).displayName().m_6881_().m_130940_(ChatFormatting.YELLOW));
                }
                player.m_5661_(Component.m_237110_("message.wukong.spells.learned_before",
                        names, Component.m_237117_("key.wukong.set_spells").m_130940_(ChatFormatting.YELLOW)
                ).m_130940_(ChatFormatting.GOLD), false);
            }
        }

        // This runs whenever anything was fresh, even if no chat line was sent.
        SagePowers.sync(player);
        SpellSync.send(player);
        return true;
    }

    /** The golden burst played around the player when spells are learned. */
    static void goldenBurst(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // This is the point at 0.55 of the player's height, e.g. 0.99 above the feet for a height
        // of 1.8.
        Vec3 chest = player.m_20182_().m_82520_(0, player.m_20206_() * 0.55, 0);
        DivineLightEntity.burst(level, player.m_20182_().m_82520_(0, 0.1, 0), new Vec3(0, 1, 0), 2.4, 0xFFC23D, 0.12f, 12);
        RockSolid.aroundOwner(level, player, ParticleTypes.f_123767_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 40, 0.4, 0.6, 0.4, 0.3);
        level.m_8767_(ParticleTypes.f_123810_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 16, 0.3, 0.5, 0.3, 0.05);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0f, 1.2f);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.5f, 0.8f);
    }

    /**
     * Static helpers only.
     */
    private SpellUnlocks() {}
}
