/*
 * Drives the client-side visuals of terramity creatures while a player is morphed into them.
 * startPower looks a power name up in the clip table and plays that clip, and powerLength reports
 * the same entry's tick count. beforeTick reads the player's look bits from Morph and updates the
 * creature's skin. It then compares the move counter with the sample stored for that player on the
 * previous call, which can replay a built-in clip. Every clip is played by calling
 * setAnimation(String) reflectively, and the resolved method is cached per creature class in a
 * shared map.
 */
package com.elneren.wukong.client.morph.compat;

import com.elneren.wukong.morph.Morph;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.mcreator.terramity.entity.GnomeEntity;
import net.mcreator.terramity.entity.HellrokEntity;
import net.mcreator.terramity.entity.SuperSnifferEntity;
import net.mcreator.terramity.entity.TrialGuardianEntity;
import net.mcreator.terramity.entity.UltraSnifferEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Client half of the Terramity morphs: plays power clips on the creature and mirrors the player's look bits.
 *
 * <p><b>Look bits</b>: {@code & 0x1000000} selects the second-phase skin (trial guardian / sniffers);
 * {@code & 0xFFFFFF} is a move counter whose changes replay the matching own-AI clip. Bit 0 switches the
 * hellrok to its cracked skin and the gnome to its bald skin.
 *
 * <p>Animations are played through each creature's {@code setAnimation(String)}.
 */
final class TerramityCompatClient implements CreatureCompatClient {

    /**
     * knows() compares this string against the value it derives from the creature's entity type.
     */
    private static final String MOD = "terramity";
    /**
     * Only the name reaches setAnimation, and the ticks only feed powerLength. That is why several
     * powers can share a clip name such as slam with different lengths.
     */
    private record Clip(String name, int ticks) {}

    /** Animation clips and their lengths in ticks, keyed by power. */
    private static final Map<String, Clip> CLIPS = Map.ofEntries(
            Map.entry("tm_gob_spin", new Clip("spin", 54)),
            Map.entry("tm_gob_soulshot", new Clip("projectile", 48)),
            Map.entry("tm_gob_punch", new Clip("punch", 40)),
            Map.entry("tm_gob_jump", new Clip("jump", 46)),
            Map.entry("tm_gob_summon", new Clip("point", 43)),
            Map.entry("tm_gob_slam", new Clip("slam", 45)),
            Map.entry("tm_tg_explode", new Clip("explode", 80)),
            Map.entry("tm_tg_laser", new Clip("laser", 177)),
            Map.entry("tm_tg_teleport", new Clip("teleport", 57)),
            Map.entry("tm_tg_summon", new Clip("summon", 48)),
            Map.entry("tm_tg_breath", new Clip("breath", 61)),
            Map.entry("tm_tg_clap", new Clip("clap", 48)),
            Map.entry("tm_virtue_beam", new Clip("special", 60)),
            Map.entry("tm_duskrok_swing", new Clip("swing", 35)),
            Map.entry("tm_hellrok_slam", new Clip("slam", 49)),
            Map.entry("tm_hellrok_buff", new Clip("buff", 57)),
            Map.entry("tm_super_kamehameha", new Clip("kamehameha", 197)),
            Map.entry("tm_super_uppercut", new Clip("uppercut", 33)),
            Map.entry("tm_super_dash", new Clip("dash", 69)),
            Map.entry("tm_super_stomp", new Clip("stomp", 40)),
            Map.entry("tm_super_slam", new Clip("slam", 80)),
            Map.entry("tm_super_teleport", new Clip("teleport", 43)),
            Map.entry("tm_super_teleport_slam", new Clip("teleport_slam", 100)),
            Map.entry("tm_super_spirit_bomb", new Clip("spirit_bomb", 245)),
            Map.entry("tm_ultra_galick", new Clip("jump_kamehameha", 178)),
            Map.entry("tm_ultra_uppercut", new Clip("uppercut", 33)),
            Map.entry("tm_ultra_dash", new Clip("dash", 82)),
            Map.entry("tm_ultra_slam", new Clip("slam", 58)),
            Map.entry("tm_ultra_teleport_slam", new Clip("teleport_slam", 75)),
            Map.entry("tm_ultra_flip", new Clip("flip", 135)),
            Map.entry("tm_ultra_counter", new Clip("counter", 80)),
            Map.entry("tm_ultra_final_kamehameha", new Clip("final_kamehameha", 480)),
            Map.entry("tm_merlin_cast", new Clip("cast", 35)),
            Map.entry("tm_merlin_teleport", new Clip("teleport", 22)),
            Map.entry("tm_merlin_buff", new Clip("buff", 42)),
            Map.entry("tm_circe_souls", new Clip("cast", 35)),
            Map.entry("tm_circe_pull", new Clip("teleport", 65)),
            Map.entry("tm_circe_summon", new Clip("summon", 40)),
            Map.entry("tm_gundalf_shotgun", new Clip("shotgun", 71)),
            Map.entry("tm_gundalf_teleport", new Clip("teleport", 40)),
            Map.entry("tm_gundalf_spin", new Clip("spin", 68)),
            Map.entry("tm_gundalf_slam", new Clip("slam", 110)),
            Map.entry("tm_gundalf_gale", new Clip("gale", 160)),
            Map.entry("tm_gundalf_sniper", new Clip("sniper", 72)),
            Map.entry("tm_gundalf_transmute", new Clip("transmute", 181)),
            Map.entry("tm_gundalf_summon", new Clip("summon", 47)),
            Map.entry("tm_gundalf_fire", new Clip("fire", 52)),
            Map.entry("tm_gundalf_buff", new Clip("teleport", 40)),
            Map.entry("tm_gundalf_bomb", new Clip("bomb", 46)),
            Map.entry("tm_ultra_stomp", new Clip("stomp", 40)),
            Map.entry("tm_ultra_teleport", new Clip("teleport", 26)),
            Map.entry("tm_uvogre_slam", new Clip("slam", 71)),
            Map.entry("tm_uvogre_swing", new Clip("swing", 80)),
            Map.entry("tm_gatmancer_holyround", new Clip("fire", 23)),
            Map.entry("tm_conjurling_onyx", new Clip("cast2", 33)),
            Map.entry("tm_conjurling_antigrav", new Clip("cast1", 33)),
            Map.entry("tm_conjurling_shock", new Clip("cast1", 33)),
            Map.entry("tm_conjurling_fireball", new Clip("cast2", 33)),
            Map.entry("tm_eliteskel_shot", new Clip("fire", 16)),
            Map.entry("tm_effigy_slam", new Clip("slam", 26)));

    /** Low nibble of the move counter mapped to the own-AI clip it replays. */
    private static final Map<Integer, String> OWN_MOVES = Map.of(
            1, "phase", 2, "transformation", 3, "jump",
            4, "teleport", 5, "spawn", 6, "death");

    /**
     * Equals 0x1000000, the first bit above MOVE_BITS, so setting or clearing the phase flag never
     * alters the counter value.
     */
    private static final int PHASE_LOOK = 1 << 24;

    /** Last seen move counter per player, keyed by player UUID; long[]{lastMove, lastTick}. */
    private static final Map<UUID, long[]> SEEN = new HashMap<>();
    /**
     * Keeps the low 24 bits, so a look of 0x1000013 yields a counter of 0x13 with the phase bit
     * stripped.
     */
    private static final int MOVE_BITS = 0xFFFFFF;

    /** setAnimation(String) cached per creature class. */
    private static final Map<Class<?>, Method> SETTERS = new HashMap<>();

    static CreatureCompatClient create() {
        return new TerramityCompatClient();
    }

    @Override
    public boolean knows(LivingEntity creature) {
        return MOD.equals(EntityType.m_20613_(creature.m_6095_()).m_135827_());
    }

    @Override
    public int powerLength(String power) {
        Clip c = CLIPS.get(power);
        // Unknown powers report 0 ticks instead of failing.
        return c == null ? 0 : c.ticks();
    }

    @Override
    public void startPower(LivingEntity creature, String power, Player player) {
        Clip c = CLIPS.get(power);
        // Uses the same lookup as powerLength, so any power with a nonzero length also has a clip
        // to play.
        if (c != null) {
            play(creature, c.name());
        }
    }

    @Override
    public void beforeTick(LivingEntity creature, Player player) {
        int look = Morph.lookOf(player);

        // Hellrok and gnome read only bit 0 and return early. They never get phase skins, and they
        // never store or replay move counters in SEEN.
        if (creature instanceof HellrokEntity hellrok) {
            // Bit 0 switches to the cracked skin once, together with its synced flag.
            if ((look & 0b1) != 0 && !hellrok.m_20088_().m_135370_(HellrokEntity.DATA_Cracked)) {
                hellrok.setTexture("hellrok_cracked");
                // This flag is the guard tested at the top of the branch. Without writing it, the
                // texture would be set again on every call.
                hellrok.m_20088_().m_135381_(HellrokEntity.DATA_Cracked, true);
            }
            return;
        } else if (creature instanceof GnomeEntity gnome) {
            // The gnome has no flag, so the current texture name serves as the guard. Neither
            // creature reverts when bit 0 later clears.
            if ((look & 0b1) != 0 && !"gnome_bald".equals(gnome.getTexture())) {
                gnome.setTexture("gnome_bald");
            }
            return;
        }

        // Unlike bit 0, the phase skin follows the bit both ways: clearing it switches the
        // creature back to its base skin.
        boolean mirror = (look & PHASE_LOOK) != 0;
        if (creature instanceof TrialGuardianEntity guardian) {
            skin(guardian.getTexture(), mirror ? "trial_guardian_2" : "trial_guardian", guardian::setTexture);
        } else if (creature instanceof SuperSnifferEntity sniffer) {
            skin(sniffer.getTexture(), mirror ? "super_sniffer_super" : "super_sniffer_base", sniffer::setTexture);
        } else if (creature instanceof UltraSnifferEntity sniffer) {
            skin(sniffer.getTexture(), mirror ? "ultra_sniffer_ultra" : "ultra_sniffer_blue", sniffer::setTexture);
        }

        // Replay an own-AI clip when the move counter changes between consecutive ticks.
        int now = look & MOVE_BITS;
        // This stamp is stored with the counter and drives the two-tick staleness test below.
        long tick = player.m_9236_().m_46467_();
        // put stores the new sample and returns the previous one in a single step. Every call
        // therefore refreshes the entry, even when the checks below return early.
        long[] last = SEEN.put(player.m_20148_(), new long[]{now, tick});
        // Example: previous {18, 100}, now 19 at tick 101 gives a gap of 1 and a changed counter,
        // so a clip plays. At tick 104 the gap of 4 exceeds 2 and the change is dropped, so a
        // counter change seen after a pause does not replay an old move.
        if (last == null || last[0] == now || tick - last[1] > 2) {
            return;   // first sight, no change, or a stale edge
        }
        // Only the low nibble picks the clip: 0x13 gives 3, which plays jump. Nibbles 0 and 7 to
        // 15 have no entry and play nothing.
        String move = OWN_MOVES.get(now & 0xF);
        if (move != null) {
            play(creature, move);
        }
    }

    /** Writes the skin only when it differs from the current one. */
    private static void skin(String prev, String want, Consumer<String> set) {
        // A null prev never equals want, so a creature with no texture yet always receives one.
        if (!want.equals(prev)) {
            set.accept(want);
        }
    }

    /** Plays a clip through the creature's public setAnimation(String), looked up reflectively. */
    private static void play(LivingEntity creature, String clip) {
        // Keyed by the concrete runtime class, so each subclass gets its own cache entry.
        Method setter = SETTERS.get(creature.getClass());
        if (setter == null) {
            try {
                // getMethod finds only public methods, including inherited ones.
                setter = creature.getClass().getMethod("setAnimation", String.class);
            } catch (NoSuchMethodException e) {
                // Nothing is cached on failure, so each later call for that class repeats the
                // lookup and throws again.
                throw new IllegalStateException("no setAnimation on " + creature.getClass().getName(), e);
            }
            SETTERS.put(creature.getClass(), setter);
        }
        try {
            // Exceptions thrown inside setAnimation arrive wrapped in InvocationTargetException, a
            // ReflectiveOperationException, so they also surface as the IllegalStateException
            // below.
            setter.invoke(creature, clip);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't play " + clip, e);
        }
    }
}
