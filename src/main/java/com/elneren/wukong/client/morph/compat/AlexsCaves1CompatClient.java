/*
 * Drives the client-side look of Alex's Caves creatures used as morph forms, turning the morphing
 * player's state and the integer returned by Morph.lookOf into poses, animations and synced entity
 * data. startPower records the owner and begins a Show, beforeTick ages that Show each tick and
 * hands each creature type its per-tick updates, attack picks a melee animation, and endPower and
 * afterTick reset or finish them. Per-creature state sits in weak maps keyed by the creature, so
 * entries fall away with the creature itself. The owners map is also what the camera-shake
 * listener, registered only by create, scans for creatures that shake the screen.
 */
package com.elneren.wukong.client.morph.compat;

import com.github.alexmodguy.alexscaves.AlexsCaves;
import com.github.alexmodguy.alexscaves.server.entity.living.AtlatitanEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BoundroidWinchEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.BrainiacEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.FerrouslimeEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GammaroachEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.GrottoceratopsEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.LuxtructosaurusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.MagnetronEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.NotorEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.NucleeperEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RadgillEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RaycatEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.RelicheirusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SauropodBaseEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.SubterranodonEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TeletorEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorsaurusEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TremorzillaEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.TrilocarisEntity;
import com.github.alexmodguy.alexscaves.server.entity.living.VallumraptorEntity;
import com.github.alexmodguy.alexscaves.server.entity.util.ShakesScreen;
import com.github.alexthe666.citadel.animation.Animation;
import com.github.alexthe666.citadel.animation.IAnimatedEntity;
import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.morph.compat.AlexsCaves1Magnetic;
import com.elneren.wukong.morph.compat.AlexsCaves1Toxic;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.joml.Vector3f;

/**
 * Per-form visuals for the creatures of Alex's Caves, client side.
 */
final class AlexsCaves1CompatClient implements CreatureCompatClient {
        /**
         * Green dust used only by beamSeenFromInside, with colour components 0.55, 1.0, 0.25 and a
         * particle scale of 1.8.
         */
        private static final DustParticleOptions BEAM_LIGHT =
                        new DustParticleOptions(new Vector3f(0.55F, 1.0F, 0.25F), 1.8F);

        /**
         * The power a creature is currently showing. An age of -1 means none is running;
         * startPower sets it to 0, beforeTick raises it by one per call, and endPower or a
         * finished slam or beam drops it back to -1.
         */
        private static final class Show {
                String power = "";
                int age = -1;
        }

        /**
         * Last player seen for each creature, filled by startPower and beforeTick; attack reads
         * the look from it, stopBeam its tick count, and shake walks its keys.
         */
        private final Map<LivingEntity, Player> owners = new WeakHashMap<>();
        private final Map<LivingEntity, Show> shows = new WeakHashMap<>();
        /**
         * Running count of attack calls per creature; only the Magnetron uses it, to alternate its
         * fists.
         */
        private final Map<LivingEntity, Integer> blows = new WeakHashMap<>();
        /**
         * Creature tick count at which a Magnetron punch pose is cleared by magnetronLooks.
         */
        private final Map<LivingEntity, Integer> punchUntil = new WeakHashMap<>();
        /**
         * The look value last used to build a Magnetron's formed body, so the NBT is rebuilt only
         * when that look changes.
         */
        private final Map<LivingEntity, Integer> bodies = new WeakHashMap<>();
        /**
         * Entity id a Notor was last told to scan; it becomes the hologram entity once the
         * hologram bit is set.
         */
        private final Map<LivingEntity, Integer> scanned = new WeakHashMap<>();
        /**
         * Hologram position chosen once per showing and kept until the look drops back to 0.
         */
        private final Map<LivingEntity, BlockPos> hologramSpots = new WeakHashMap<>();
        /**
         * Current Raycat absorb amount, which falls by 0.05 per tick.
         */
        private final Map<LivingEntity, Float> absorbing = new WeakHashMap<>();
        /**
         * Last aim of a Tremorzilla beam; fed back into AlexsCaves1Toxic.followLook each tick and
         * cleared when a beam starts or stops.
         */
        private final Map<LivingEntity, Vec3> beams = new WeakHashMap<>();
        /**
         * Player tick count at which an emptied Tremorzilla charge is refilled.
         */
        private final Map<LivingEntity, Integer> rechargedAt = new WeakHashMap<>();
        /**
         * Ticks a Nucleeper's fuse has been lit without a break.
         */
        private final Map<LivingEntity, Integer> fuses = new WeakHashMap<>();
        /**
         * Entity data accessors read by reflection, keyed as the class's full name, a dot, and the
         * field name.
         */
        private final Map<String, Object> accessors = new HashMap<>();
        /**
         * Three random shake values kept for a whole game tick and reused by every frame rendered
         * within it.
         */
        private final float[] tremorOffsets = new float[3];
        private int lastTremorTick = -1;
        /**
         * Reflected camera move method; lookedForCameraMove ensures the lookup is tried at most
         * once.
         */
        private @Nullable Method cameraMove;
        private boolean lookedForCameraMove;

        /**
         * The only place shake is added to the Forge event bus, so an instance made any other way
         * never shakes the camera.
         */
        static CreatureCompatClient create() {
                AlexsCaves1CompatClient compat = new AlexsCaves1CompatClient();
                MinecraftForge.EVENT_BUS.addListener(compat::shake);
                return compat;
        }

        /**
         * Twenty creature types are accepted; BoundroidWinchEntity and RadgillEntity have no
         * branch of their own in startPower, attack or beforeTick and only get endPower's
         * animation reset and afterTick's handling.
         */
        @Override
        public boolean knows(LivingEntity creature) {
                return creature instanceof TeletorEntity
                                || creature instanceof MagnetronEntity
                                || creature instanceof BoundroidEntity
                                || creature instanceof BoundroidWinchEntity
                                || creature instanceof FerrouslimeEntity
                                || creature instanceof NotorEntity
                                || creature instanceof SubterranodonEntity
                                || creature instanceof VallumraptorEntity
                                || creature instanceof GrottoceratopsEntity
                                || creature instanceof TrilocarisEntity
                                || creature instanceof TremorsaurusEntity
                                || creature instanceof RelicheirusEntity
                                || creature instanceof LuxtructosaurusEntity
                                || creature instanceof AtlatitanEntity
                                || creature instanceof NucleeperEntity
                                || creature instanceof RadgillEntity
                                || creature instanceof BrainiacEntity
                                || creature instanceof GammaroachEntity
                                || creature instanceof RaycatEntity
                                || creature instanceof TremorzillaEntity;
        }

        /**
         * Duration in ticks of each power. The beam's 406 equals BEAM_BREATH_TIME plus
         * BEAM_SPIKES_TIME plus the 200 firing ticks that tremorzillaLooks counts, and the
         * Nucleeper fuse is five ticks longer than the configured fuse; any unknown power lasts
         * 12.
         */
        @Override
        public int powerLength(String power) {
                return switch (power) {
                        case "ac_magnetron_form" -> 40;
                        case "ac_magnetron_slam" -> 15;
                        case "ac_boundroid_slam" -> 40;
                        case "ac_vallumraptor_leap" -> 40;
                        case "ac_vallumraptor_hide" -> 100;
                        case "ac_tremorsaurus_shake", "ac_atlatitan_whip", "ac_gammaroach_spray",
                                 "ac_tremorzilla_tail" -> 40;
                        case "ac_tremorzilla_roar" -> 60;
                        case "ac_tremorsaurus_roar" -> 55;
                        case "ac_grottoceratops_tail" -> 20;
                        case "ac_grottoceratops_graze" -> 60;
                        case "ac_tremorzilla_beam" -> 190 + 16 + 200; // charging + spikes down + firing
                        case "ac_luxtructosaurus_stomp", "ac_atlatitan_stomp", "ac_relicheirus_eat" -> 50;
                        case "ac_luxtructosaurus_roar", "ac_relicheirus_push_tree" -> 60;
                        case "ac_luxtructosaurus_flames" -> 80;
                        case "ac_nucleeper_fuse" -> AlexsCaves.COMMON_CONFIG.nucleeperFuseTime.get() + 5;
                        case "ac_brainiac_throw" -> 30;
                        case "ac_brainiac_tongue" -> 20;
                        case "ac_brainiac_drink" -> 75;
                        case "ac_raycat_absorb" -> 20;
                        default -> 12;
                };
        }

        /**
         * Powers are matched by name alone, and play ignores creatures without animations, so a
         * name sent for the wrong creature type is harmless. The Tremorsaurus checks and
         * everything below them form one else-if chain, separate from the Magnetron, Vallumraptor
         * and Grottoceratops checks.
         */
        @Override
        public void startPower(LivingEntity creature, String power, Player player) {
                owners.put(creature, player);
                Show show = shows.computeIfAbsent(creature, key -> new Show());
                show.power = power;
                show.age = 0;
                // Single bits of look pick variants here: bit 1 for the Grottoceratops tail and
                // the Brainiac's barrel, bit 2 for the Atlatitan whip side, bit 8 for the
                // Tremorzilla roar and bit 16 for its tail side.
                int look = Morph.lookOf(player);

                // ---- Magnetron: slam ----
                if (creature instanceof MagnetronEntity m && power.equals("ac_magnetron_slam")) {
                        m.setAttackPose(MagnetronEntity.AttackPose.SLAM);
                }

                // ---- Vallumraptor: leap, hide ----
                if (power.equals("ac_vallumraptor_leap")) {
                        play(creature, VallumraptorEntity.ANIMATION_STARTLEAP);
                } else if (creature instanceof VallumraptorEntity r && power.equals("ac_vallumraptor_hide")) {
                        // Hides for the same 100 ticks that powerLength gives the power; endPower
                        // sets it back to 0.
                        r.setHideFor(powerLength(power));
                }

                // ---- Grottoceratops: tail, graze ----
                if (power.equals("ac_grottoceratops_tail")) {
                        play(creature, (look & 1) != 0 ? GrottoceratopsEntity.ANIMATION_MELEE_TAIL_1
                                        : GrottoceratopsEntity.ANIMATION_MELEE_TAIL_2);
                } else if (power.equals("ac_grottoceratops_graze")) {
                        play(creature, GrottoceratopsEntity.ANIMATION_CHEW_FROM_GROUND);
                }

                // ---- Tremorsaurus, Relicheirus ----
                if (power.equals("ac_tremorsaurus_roar")) {
                        play(creature, TremorsaurusEntity.ANIMATION_ROAR);
                } else if (power.equals("ac_tremorsaurus_shake")) {
                        play(creature, look != 0 ? TremorsaurusEntity.ANIMATION_SHAKE_PREY
                                        : TremorsaurusEntity.ANIMATION_BITE);
                } else if (power.equals("ac_relicheirus_push_tree")) {
                        play(creature, RelicheirusEntity.ANIMATION_PUSH_TREE);
                } else if (power.equals("ac_relicheirus_eat")) {
                        play(creature, RelicheirusEntity.ANIMATION_EAT_TRILOCARIS);
                }

                // ---- Sauropods: stomps, roar, flames, whips ----
                else if (power.equals("ac_luxtructosaurus_stomp") || power.equals("ac_atlatitan_stomp")) {
                        play(creature, SauropodBaseEntity.ANIMATION_STOMP);
                } else if (power.equals("ac_luxtructosaurus_roar")) {
                        play(creature, SauropodBaseEntity.ANIMATION_ROAR);
                } else if (power.equals("ac_luxtructosaurus_flames")) {
                        play(creature, SauropodBaseEntity.ANIMATION_SPEW_FLAMES);
                } else if (power.equals("ac_atlatitan_whip")) {
                        play(creature, (look & 2) != 0 ? SauropodBaseEntity.ANIMATION_RIGHT_WHIP
                                        : SauropodBaseEntity.ANIMATION_LEFT_WHIP);
                }

                // ---- Brainiac: barrels, tongue ----
                else if (power.equals("ac_brainiac_throw") || power.equals("ac_brainiac_drink")) {
                        // Matches brainiacLooks, which gives the barrel when bit 1 is clear;
                        // without a barrel, both the throw and the drink play the bite instead.
                        boolean armed = (look & 1) == 0;
                        play(creature,
                                        !armed ? BrainiacEntity.ANIMATION_BITE
                                                        : (power.equals("ac_brainiac_throw")
                                                                        ? BrainiacEntity.ANIMATION_THROW_BARREL
                                                                        : BrainiacEntity.ANIMATION_DRINK_BARREL));
                        // the tongue is set per tick in brainiacLooks
                }

                // ---- Gammaroach: spray ----
                else if (power.equals("ac_gammaroach_spray")) {
                        play(creature, GammaroachEntity.ANIMATION_SPRAY);
                }

                // ---- Tremorzilla: roar, tail, charged beam ----
                else if (power.equals("ac_tremorzilla_roar")) {
                        play(creature, (look & 8) != 0 ? TremorzillaEntity.ANIMATION_ROAR_2
                                        : TremorzillaEntity.ANIMATION_ROAR_1);
                } else if (power.equals("ac_tremorzilla_tail")) {
                        play(creature, (look & 16) != 0 ? TremorzillaEntity.ANIMATION_RIGHT_TAIL
                                        : TremorzillaEntity.ANIMATION_LEFT_TAIL);
                } else if (power.equals("ac_tremorzilla_beam")) {
                        // the beam's aim is followed per tick in tremorzillaLooks
                        beams.remove(creature);
                }
        }

        /**
         * The Show is cleared only when it still holds this power, so ending an older power cannot
         * cancel a newer one. The Magnetron and Vallumraptor resets below run whichever power
         * ended, and any running animation is stopped last.
         */
        @Override
        public void endPower(LivingEntity creature, String power) {
                Show show = shows.get(creature);
                if (show != null && show.power.equals(power)) {
                        show.age = -1;
                }

                if (creature instanceof MagnetronEntity m) {
                        m.setAttackPose(MagnetronEntity.AttackPose.NONE);
                } else if (creature instanceof VallumraptorEntity r) {
                        r.setLeaping(false);
                        r.setHideFor(0);
                } else if (creature instanceof TremorzillaEntity z && power.equals("ac_tremorzilla_beam")) {
                        stopBeam(z);
                }
                if (creature instanceof IAnimatedEntity animated) {
                        animated.setAnimation(IAnimatedEntity.NO_ANIMATION);
                }
        }

        /**
         * Every branch returns true, including creatures that have no branch. The look falls back
         * to 0 when no owner has been recorded yet.
         */
        @Override
        public boolean attack(LivingEntity creature) {
                Player player = owners.get(creature);
                int look = player == null ? 0 : Morph.lookOf(player);
                // merge returns the new count, so subtracting one gives a zero-based index: the
                // first attack is 0 and throws the right punch, the second is 1 and throws the
                // left.
                int blow = blows.merge(creature, 1, Integer::sum) - 1;

                // ---- Magnetron: punches, left and right in turn ----
                if (creature instanceof MagnetronEntity m) {
                        // An unformed Magnetron has no fists, so the attack is accepted with no
                        // pose.
                        if (!m.isFormed()) {
                                return true;
                        }
                        m.setAttackPose(blow % 2 == 1 ? MagnetronEntity.AttackPose.LEFT_PUNCH
                                        : MagnetronEntity.AttackPose.RIGHT_PUNCH);
                        // Holds the pose for 10 ticks of the creature's own counter;
                        // magnetronLooks compares the same counter and clears it.
                        punchUntil.put(creature, creature.f_19797_ + 10);
                        return true;
                }

                // ---- Boundroid: entity event 45 ----
                if (creature instanceof BoundroidEntity) {
                        // Same entity event that beforeTick sends when a Boundroid slam lands.
                        creature.m_7822_((byte) 45);
                        return true;
                }

                // ---- Ferrouslime, Subterranodon, Trilocaris: their attack tick counters are set locally ----
                if (creature instanceof FerrouslimeEntity) {
                        set(creature, FerrouslimeEntity.class, "ATTACK_TICK", 10);
                        return true;
                }
                if (creature instanceof SubterranodonEntity) {
                        set(creature, SubterranodonEntity.class, "ATTACK_TICK", 7);
                        return true;
                }
                if (creature instanceof TrilocarisEntity) {
                        set(creature, TrilocarisEntity.class, "ATTACK_TICK", 5);
                        return true;
                }

                // ---- Vallumraptor: bite / slash 1 / slash 2 ----
                if (creature instanceof VallumraptorEntity) {
                        Animation[] swings = {VallumraptorEntity.ANIMATION_MELEE_BITE,
                                        VallumraptorEntity.ANIMATION_MELEE_SLASH_1,
                                        VallumraptorEntity.ANIMATION_MELEE_SLASH_2};
                        // One of the three swings at random from the creature's own random source.
                        play(creature, swings[creature.m_217043_().m_188503_(swings.length)]);
                        return true;
                }

                // ---- Grottoceratops: ram ----
                if (creature instanceof GrottoceratopsEntity) {
                        play(creature, GrottoceratopsEntity.ANIMATION_MELEE_RAM);
                        return true;
                }

                // ---- Tremorsaurus: bite (shake stays a power) ----
                if (creature instanceof TremorsaurusEntity) {
                        play(creature, TremorsaurusEntity.ANIMATION_BITE);
                        return true;
                }

                // ---- Relicheirus: slashes ----
                if (creature instanceof RelicheirusEntity) {
                        // Random true or false from the creature's random source picks one of the
                        // two slashes.
                        play(creature, creature.m_217043_().m_188499_()
                                        ? RelicheirusEntity.ANIMATION_MELEE_SLASH_1
                                        : RelicheirusEntity.ANIMATION_MELEE_SLASH_2);
                        return true;
                }

                // ---- Sauropods: kicks ----
                if (creature instanceof SauropodBaseEntity) {
                        // Bit 2 of look picks the kicking leg, the same bit the Atlatitan whip
                        // uses.
                        play(creature, (look & 2) != 0 ? SauropodBaseEntity.ANIMATION_RIGHT_KICK
                                        : SauropodBaseEntity.ANIMATION_LEFT_KICK);
                        return true;
                }

                // ---- Brainiac: bite / smash ----
                if (creature instanceof BrainiacEntity) {
                        play(creature, (look & 2) != 0 ? BrainiacEntity.ANIMATION_BITE
                                        : BrainiacEntity.ANIMATION_SMASH);
                        return true;
                }

                // ---- Gammaroach: ram ----
                if (creature instanceof GammaroachEntity) {
                        play(creature, GammaroachEntity.ANIMATION_RAM);
                        return true;
                }

                // ---- Tremorzilla: claws / stomps / bite ----
                if (creature instanceof TremorzillaEntity) {
                        Animation[] swings = {TremorzillaEntity.ANIMATION_LEFT_SCRATCH,
                                        TremorzillaEntity.ANIMATION_RIGHT_SCRATCH,
                                        TremorzillaEntity.ANIMATION_LEFT_STOMP, TremorzillaEntity.ANIMATION_RIGHT_STOMP,
                                        TremorzillaEntity.ANIMATION_BITE};
                        // Only the low three bits count. Values 1 to 5 pick entries 0 to 4, while
                        // 0, 6 and 7 fall back to the bite; a look of 3 gives index 3 and plays
                        // ANIMATION_LEFT_STOMP.
                        int index = look & 7;
                        play(creature, swings[index >= 1 && index <= 5 ? index - 1 : 4]);
                        return true;
                }
                return true;
        }

        /**
         * The age goes up here only, so the first tick after startPower sees age 1, and power is
         * empty when no Show is running. The branches below form one else-if chain on the creature
         * type, so each creature gets at most one update per tick.
         */
        @Override
        public void beforeTick(LivingEntity creature, Player player) {
                owners.put(creature, player);
                int look = Morph.lookOf(player);
                Show show = shows.get(creature);
                int age = (show != null && show.age >= 0 ? ++show.age : -1);
                String power = age < 0 ? "" : show.power;

                // ---- Teletor: weapon ----
                if (creature instanceof TeletorEntity) {
                        set(creature, TeletorEntity.class, "WEAPON_ID", look > 0 ? look - 1 : -1);
                }

                // ---- Magnetron: formed body and punches ----
                else if (creature instanceof MagnetronEntity m) {
                        magnetronLooks(m, look);
                }

                // ---- Boundroid: the slam lands once the player is on the ground ----
                else if (creature instanceof BoundroidEntity && power.equals("ac_boundroid_slam") && age > 1
                                && player.m_20096_()) {
                        creature.m_7822_((byte) 45);
                        show.age = -1;
                }

                // ---- Notor: scan and hologram ----
                else if (creature instanceof NotorEntity n) {
                        notorLooks(n, player, look);
                }

                // ---- Subterranodon: the mount's flight states ----
                else if (creature instanceof SubterranodonEntity subterranodon) {
                        // dx and dz are differences between two of the player's coordinate fields;
                        // hovering needs dx² + dz² under 0.01, so a step of 0.1 or more in a tick
                        // counts as moving.
                        boolean groundBound = player.m_20096_() || player.m_20069_();
                        double dx = player.m_20185_() - player.f_19854_;
                        double dz = player.m_20189_() - player.f_19856_;
                        subterranodon.setFlying(!groundBound);
                        subterranodon.setHovering(!groundBound && dx * dx + dz * dz < 0.01);
                }

                // ---- Vallumraptor: run / leap hold ----
                else if (creature instanceof VallumraptorEntity r) {
                        r.setRunning(player.m_20142_());
                        // Leaping is held only after the first 15 ticks of the leap power and
                        // while player.m_20096_() is false.
                        r.setLeaping(power.equals("ac_vallumraptor_leap") && age > 15 && !player.m_20096_());
                }

                // ---- Tremorsaurus: the hold ----
                else if (creature instanceof TremorsaurusEntity tremorsaurus) {
                        tremorsaurus.setRunning(player.m_20142_());
                        tremorsaurus.setHeldMobId(look > 0 ? look - 1 : -1);
                }

                // ---- Relicheirus: held mob and peck height ----
                else if (creature instanceof RelicheirusEntity relicheirus) {
                        // Look minus one is the held mob's entity id, and -1 when look is 0.
                        relicheirus.setHeldMobId(look > 0 ? look - 1 : -1);
                        Entity held = look > 0 ? player.m_9236_().m_6815_(look - 1) : null;
                        if (held != null) {
                                // The peck height comes from the held entity's m_20186_() value,
                                // cut to an int; it keeps its last value when that id resolves to
                                // no entity.
                                relicheirus.setPeckY((int) held.m_20186_());
                        }
                }

                // ---- Sauropods: walking flag from the player's movement ----
                else if (creature instanceof SauropodBaseEntity) {
                        double dx = player.m_20185_() - player.f_19854_;
                        double dz = player.m_20189_() - player.f_19856_;
                        set(creature, SauropodBaseEntity.class, "WALKING", dx * dx + dz * dz > 1.0E-4);
                        if (creature instanceof LuxtructosaurusEntity luxtructosaurus) {
                                luxtructosaurus.setEnraged((look & 1) != 0);
                        }
                }

                // ---- Nucleeper: fuse / explode ----
                else if (creature instanceof NucleeperEntity n) {
                        nucleeperLooks(n, look);
                }

                // ---- Brainiac: barrel and tongue targets ----
                else if (creature instanceof BrainiacEntity b) {
                        brainiacLooks(b, look);
                }

                // ---- Raycat: the absorb beam ----
                else if (creature instanceof RaycatEntity r) {
                        raycatLooks(r, look);
                }

                // ---- Tremorzilla: swimming, recharge and beam ----
                else if (creature instanceof TremorzillaEntity z) {
                        tremorzillaLooks(z, player, power, age);
                }
        }

        /**
         * Runs after the creature's own tick, so the m_21837_(false) call here replaces whatever
         * that tick set.
         */
        @Override
        public void afterTick(LivingEntity creature, Player player) {
                // tamed creatures are kept standing
                if (creature instanceof TamableAnimal pet) {
                        pet.m_21837_(false);
                }
                if (creature instanceof TremorzillaEntity z) {
                        beamSeenFromInside(z, player);
                }
        }

        /**
         * Bit 1 of look says whether the body is formed; the remaining bits, look >>> 1, are
         * passed to Block.m_49803_ to get the block state. A look of 5, for example, means formed
         * with value 2.
         */
        private void magnetronLooks(MagnetronEntity m, int look) {
                boolean piloted = (look & 1) != 0;
                if (piloted != m.isFormed()) {
                        m.setFormed(piloted);
                }
                // the formed body is read from ten copies of the block state in the NBT
                Integer body = bodies.get(m);
                // Unboxed comparison with the stored look, so the tag is built and loaded only on
                // the first formed tick or when look changes, not every tick.
                if (piloted && (body == null || body != look)) {
                        bodies.put(m, look);
                        BlockState block = Block.m_49803_(look >>> 1);
                        CompoundTag tag = new CompoundTag();
                        tag.m_128379_("Formed", true);
                        ListTag list = new ListTag();
                        for (int i = 0; i < 10; i++) {
                                list.add(NbtUtils.m_129202_(block));
                        }
                        CompoundTag blocks = new CompoundTag();
                        blocks.m_128365_("BlockData", list);
                        tag.m_128365_("Blockstates", blocks);
                        // The tag holds the formed flag plus the ten-entry BlockData list under
                        // Blockstates, and is handed to the entity's m_7378_.
                        m.m_7378_(tag);
                } else if (!piloted) {
                        bodies.remove(m);
                }
                // the punch pose ends once its time is up
                Integer until = punchUntil.get(m);
                // Runs whether or not the body is formed, so an unformed Magnetron still drops a
                // leftover punch pose.
                if (until != null && m.f_19797_ >= until) {
                        punchUntil.remove(m);
                        m.setAttackPose(MagnetronEntity.AttackPose.NONE);
                }
        }

        /**
         * A look of 0 clears scanning and hologram alike. With bit 0x40000000 clear, look minus
         * one is the id to scan. With it set, the remaining bits name the monster whose hologram
         * is shown and the last scanned id becomes the hologram entity.
         */
        private void notorLooks(NotorEntity n, Player player, int look) {
                if (look == 0) {
                        n.setScanningId(-1);
                        n.setShowingHologram(false);
                        n.setHologramPos(null);
                        set(n, NotorEntity.class, "HOLOGRAM_ENTITY_ID", -1);
                        hologramSpots.remove(n);
                        return;
                }

                if ((look & 0x40000000) == 0) {
                        scanned.put(n, look - 1);
                        n.setScanningId(look - 1);
                        return;
                }

                // The mask clears only bit 0x40000000, so a look of 0x40000007 looks up entity 7.
                Entity monster = player.m_9236_().m_6815_(look & 0xBFFFFFFF);
                Integer scannedId = scanned.get(n);
                Entity hologram = scannedId == null ? null : player.m_9236_().m_6815_(scannedId);
                if (monster instanceof LivingEntity living) {
                        // computeIfAbsent keeps the first spot found, so the hologram stays put
                        // until look returns to 0. If the monster id resolves to no living entity,
                        // nothing is changed this tick.
                        BlockPos spot = hologramSpots.computeIfAbsent(n,
                                        key -> AlexsCaves1Magnetic.hologramSpot(player.m_9236_(), living, hologram,
                                                        player.m_146892_()));
                        n.setScanningId(-1);
                        n.setHologramPos(spot);
                        n.setShowingHologram(true);
                        set(n, NotorEntity.class, "HOLOGRAM_ENTITY_ID",
                                        hologram == null ? -1 : hologram.m_19879_());
                }
        }

        /**
         * burnt counts consecutive lit ticks and resets to zero the first tick the light goes out.
         * The close time follows it up to the configured fuse and then stays there.
         */
        private void nucleeperLooks(NucleeperEntity n, int look) {
                boolean lit = (look & 1) != 0;
                int fuse = AlexsCaves.COMMON_CONFIG.nucleeperFuseTime.get();
                // counts the ticks the fuse has been lit
                int burnt = lit ? fuses.merge(n, 1, Integer::sum) : 0;
                if (!lit) {
                        fuses.remove(n);
                }
                n.setTriggered(lit);
                n.setCloseTime(Math.min(burnt, fuse));
                // the explode animation only near the end of the fuse
                n.setExploding(lit && burnt >= fuse - 4 && n.getExplodeProgress(1.0F) < 0.8F);
        }

        /**
         * Bit 1 clear means the Brainiac holds a barrel. The bits above the lowest two, minus one,
         * give the tongue target: a look of 12 gives target 2, while any look under 4 gives -1 and
         * no tongue.
         */
        private void brainiacLooks(BrainiacEntity b, int look) {
                b.setHasBarrel((look & 1) == 0);
                int target = (look >>> 2) - 1;
                // The tongue is aimed again only while getShootTongueAmount(1.0F) is below 0.4;
                // otherwise lick ticks and the target are cleared.
                if (target >= 0 && b.getShootTongueAmount(1.0F) < 0.4F) {
                        b.setLickTicks(20);
                        b.setTongueTargetId(target);
                } else {
                        b.setLickTicks(0);
                        b.setTongueTargetId(-1);
                }
        }

        private void raycatLooks(RaycatEntity r, int look) {
                if (look <= 0) {
                        absorbing.remove(r);
                        r.setAbsorbTargetId(-1);
                        r.setAbsorbAmount(0.0F);
                        return;
                }
                // the absorb amount fades by 0.05 each tick
                float amount = absorbing.merge(r, 1.05F,
                                (old, add) -> old - 0.05F);
                if (amount <= 0.1F) {
                        r.setAbsorbTargetId(-1);
                        r.setAbsorbAmount(0.0F);
                } else {
                        r.setAbsorbTargetId(look - 1);
                        // Capped so the first tick's 1.05 is sent as 1.0.
                        r.setAbsorbAmount(Math.min(amount, 1.0F));
                }
        }

        /**
         * Breath plus spikes give 206 ticks of charging before firing starts, and firing lasts 200
         * ticks more, ending at age 406.
         */
        private static final int BEAM_BREATH_TIME = 190;
        private static final int BEAM_SPIKES_TIME = 16;
        private static final int BEAM_CHARGE = 1000;

        /**
         * The swimming check and recharge run every tick, while the rest runs only while the beam
         * power is showing. The refill compares against the player's tick count.
         */
        private void tremorzillaLooks(TremorzillaEntity z, Player player, String power, int age) {
                // swims when deep enough in water
                z.setTremorzillaSwimming(player.m_20069_()
                                && player.m_204036_(FluidTags.f_13131_) > 2.0);
                // the charge comes back some time after a beam
                Integer regrown = rechargedAt.get(z);
                if (regrown != null && player.f_19797_ >= regrown) {
                        rechargedAt.remove(z);
                        z.setCharge(BEAM_CHARGE);
                }
                if (!power.equals("ac_tremorzilla_beam")) {
                        return;
                }
                if (age <= BEAM_BREATH_TIME + BEAM_SPIKES_TIME) {
                        z.setCharge(BEAM_CHARGE);
                        // The spikes reach half way at age 100 and all the way at age 200, and the
                        // charge is held full throughout this phase.
                        z.setSpikesDownAmount(Math.min(age * 0.005F, 1.0F));
                        if (age == BEAM_BREATH_TIME) {
                                play(z, TremorzillaEntity.ANIMATION_PREPARE_BREATH);
                        }
                        return;
                }
                z.setFiring(true);
                // The previous aim is passed in so the beam follows from where it was; it is null
                // on the first firing tick because startPower cleared it.
                Vec3 look = AlexsCaves1Toxic.followLook(player, beams.get(z));
                beams.put(z, look);
                z.setBeamEndPosition(AlexsCaves1Toxic.beamEnd(player.m_9236_(), player, look));
                if (age >= BEAM_BREATH_TIME + BEAM_SPIKES_TIME + 200) {
                        stopBeam(z);
                        // The Show exists here, since power is only non-empty while one is
                        // running; setting age to -1 ends it after 406 ticks.
                        shows.get(z).age = -1;
                }
        }

        /** Ends the beam; a beam that was firing empties the charge until it comes back. */
        private void stopBeam(TremorzillaEntity z) {
                // Checked before firing is turned off, so only a beam that reached the firing
                // phase empties the charge; one ended while charging leaves it full. The refill is
                // due 1000 ticks after the owner's tick count, or the creature's own if no owner
                // is known.
                if (z.isFiring()) {
                        Player owner = owners.get(z);
                        rechargedAt.put(z, (owner == null ? z.f_19797_ : owner.f_19797_) + 1000);
                        z.setCharge(0);
                }
                z.setFiring(false);
                z.setBeamEndPosition(null);
                z.setSpikesDownAmount(0.0F);
                beams.remove(z);
        }

        /** Beam particles for the local player in first person. */
        private void beamSeenFromInside(TremorzillaEntity z, Player player) {
                Minecraft minecraft = Minecraft.m_91087_();
                Vec3 end = beams.get(z);
                // Drawn only for the local player while the beam fires and has an aim, and only
                // when the camera check on minecraft.f_91066_ passes.
                if (!z.isFiring() || end == null || player != minecraft.f_91074_
                                || !minecraft.f_91066_.m_92176_().m_90612_()) {
                        return;
                }
                Vec3 from = AlexsCaves1Toxic.beamFrom(player);
                Vec3 to = AlexsCaves1Toxic.beamEnd(player.m_9236_(), player, end);
                Vec3 direction = to.m_82546_(from);
                double distance = direction.m_82553_();
                if (distance < 0.001) {
                        return;
                }
                // Unit direction; particles start 3 blocks out and repeat every 1.5 blocks, so a
                // 10-block beam gets points at 3, 4.5, 6, 7.5 and 9.
                Vec3 step = direction.m_82490_(1.0 / distance);
                for (double travelled = 3.0; travelled < distance; travelled += 1.5) {
                        Vec3 point = from.m_82549_(step.m_82490_(travelled));
                        player.m_9236_().m_7106_(BEAM_LIGHT, point.f_82479_, point.f_82480_, point.f_82481_,
                                        0.0, 0.0, 0.0);
                }
        }

        /**
         * Only the nearest qualifying creature under 64 blocks counts, and effects are not summed.
         * At a distance of 10, a shake distance of 20 and a shake amount of 1.0, the amount is (1
         * − 0.5) × 1.0 = 0.5, never more than 2.0.
         */
        private void shake(ViewportEvent.ComputeCameraAngles event) {
                Minecraft minecraft = Minecraft.m_91087_();
                Entity camera = minecraft.m_91288_();
                if (camera == null || !AlexsCaves.CLIENT_CONFIG.screenShaking.get()) {
                        return;
                }
                float partialTick = (float) event.getPartialTick();
                float amount = 0.0F;
                double nearest = 64.0;
                for (LivingEntity creature : owners.keySet()) {
                        if (!(creature instanceof ShakesScreen shaker) || creature.m_213877_()
                                        || creature.m_9236_() != camera.m_9236_()
                                        || !shaker.canFeelShake(camera)) {
                                continue;
                        }
                        double distance = creature.m_20270_(camera);
                        if (distance < nearest) {
                                nearest = distance;
                                amount = (1.0F - (float) Math.min(1.0, distance / shaker.getShakeDistance()))
                                                * Math.max(shaker.getScreenShakeAmount(partialTick), 0.0F);
                                amount = Math.min(amount, 2.0F);
                        }
                }
                if (amount <= 0.0F || !findCameraMove()) {
                        return;
                }
                // new noise every game tick, applied each frame
                if (lastTremorTick != camera.f_19797_) {
                        for (int i = 0; i < 3; i++) {
                                tremorOffsets[i] = camera.m_9236_().f_46441_.m_188501_();
                        }
                        lastTremorTick = camera.f_19797_;
                }
                // The amount is scaled by a value read from minecraft.f_91066_, then by 0.2 on the
                // first two axes and 0.5 on the third.
                double intensity = amount * minecraft.f_91066_.m_231924_().m_231551_();
                try {
                        cameraMove.invoke(event.getCamera(), tremorOffsets[0] * 0.2 * intensity,
                                        tremorOffsets[1] * 0.2 * intensity, tremorOffsets[2] * 0.5 * intensity);
                } catch (ReflectiveOperationException | RuntimeException e) {
                        // Because lookedForCameraMove is already true, findCameraMove will not
                        // look again, and shaking stays off from then on.
                        cameraMove = null;
                }
        }

        /** Camera.move is protected; it is looked up by its SRG name {@code m_90568_}. */
        private boolean findCameraMove() {
                // The lookup is attempted once; a failure leaves cameraMove null and makes every
                // later call return false.
                if (cameraMove == null && !lookedForCameraMove) {
                        lookedForCameraMove = true;
                        try {
                                cameraMove = ObfuscationReflectionHelper.findMethod(Camera.class, "m_90568_",
                                                double.class, double.class, double.class);
                        } catch (RuntimeException e) {
                                cameraMove = null;
                        }
                }
                return cameraMove != null;
        }

        /**
         * Creatures without animations are skipped. The animation tick is zeroed after setting, so
         * the animation plays from its start each time.
         */
        private static void play(LivingEntity creature, Animation animation) {
                if (creature instanceof IAnimatedEntity animated) {
                        animated.setAnimation(IAnimatedEntity.NO_ANIMATION);
                        animated.setAnimation(animation);
                        animated.setAnimationTick(0);
                }
        }

        /**
         * Each field is a static holding an EntityDataAccessor, read with get(null) the first time
         * and then served from accessors. A missing field throws IllegalStateException and nothing
         * is cached, so the next call tries again. value must be non-null and of the accessor's
         * boxed type, such as Integer for ATTACK_TICK or Boolean for WALKING.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private <T> void set(LivingEntity creature, Class<?> owner, String field, T value) {
                EntityDataAccessor<T> accessor = (EntityDataAccessor<T>) accessors.computeIfAbsent(
                                owner.getName() + "." + field, key -> {
                                        try {
                                                Field f = owner.getDeclaredField(field);
                                                f.setAccessible(true);
                                                return f.get(null);
                                        } catch (ReflectiveOperationException e) {
                                                throw new IllegalStateException(
                                                                "No " + field + " on " + owner.getSimpleName(), e);
                                        }
                                });
                // The write is skipped when the stored value already equals the new one.
                if (!value.equals(creature.m_20088_().m_135370_(accessor))) {
                        creature.m_20088_().m_135381_(accessor, value);
                }
        }
}
