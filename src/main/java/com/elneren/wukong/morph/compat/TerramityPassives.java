package com.elneren.wukong.morph.compat;

import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.morph.MorphTools;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.mcreator.terramity.init.TerramityModEntities;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Passive traits of players transformed into Terramity mobs: damage each form ignores, the
 * Hellrok's crack at low health, boss forms that change instead of dying, the Super Sniffer's
 * kill sound and lightning, and the upkeep of move stand-ins.
 */
public final class TerramityPassives {

    /**
     * Matches a source whose direct entity is a thrown potion or a lingering area cloud, so splash
     * and lingering potion hits both count.
     */
    private static final Predicate<DamageSource> POTIONS =
            src -> src.m_7640_() instanceof ThrownPotion
                    || src.m_7640_() instanceof AreaEffectCloud;

    /**
     * Matches a source whose direct entity is any subclass of AbstractArrow.
     */
    private static final Predicate<DamageSource> ARROWS =
            src -> src.m_7640_() instanceof AbstractArrow;

    /**
     * Matches only when the direct entity is a player, which covers a player's own blows but not
     * what a player fired.
     */
    private static final Predicate<DamageSource> BY_HAND =
            src -> src.m_7640_()
                    instanceof Player;

    /** Damage forms shrug off per entity path; an absent entry means nothing is ignored. */
    private static final Map<String, Predicate<DamageSource>> IMMUNE = Map.ofEntries(
            Map.entry("duskrok", of(DamageTypes.f_268631_)),
            Map.entry("hellrok", of(DamageTypes.f_268631_, DamageTypes.f_268722_)),
            Map.entry("virtue", of(DamageTypes.f_268722_)),
            Map.entry("gob", of(DamageTypes.f_268671_)),
            Map.entry("thunker", of(DamageTypes.f_268671_)),
            Map.entry("trial_guardian", of(DamageTypes.f_268631_, DamageTypes.f_268671_,
                    DamageTypes.f_268565_).or(ARROWS)),
            Map.entry("super_sniffer", of(DamageTypes.f_268631_, DamageTypes.f_268671_,
                    DamageTypes.f_268450_)),
            Map.entry("ultra_sniffer", of(DamageTypes.f_268631_, DamageTypes.f_268671_,
                    DamageTypes.f_268450_)),
            Map.entry("enchanter_merlin", of(DamageTypes.f_268631_, DamageTypes.f_268671_)),
            Map.entry("sorceress_circe", of(DamageTypes.f_268631_, DamageTypes.f_268671_)),
            Map.entry("gundalf", of(DamageTypes.f_268631_, DamageTypes.f_268671_)),
            Map.entry("dungeon_effigy", of(DamageTypes.f_268631_, DamageTypes.f_268722_).or(POTIONS)),
            Map.entry("dungeon_sentry", POTIONS),
            Map.entry("apparition", of(DamageTypes.f_268631_, DamageTypes.f_268671_,
                    DamageTypes.f_268585_, DamageTypes.f_268722_, DamageTypes.f_268450_, DamageTypes.f_268565_,
                    DamageTypes.f_268714_, DamageTypes.f_268526_, DamageTypes.f_268482_,
                    DamageTypes.f_268493_, DamageTypes.f_268641_)
                    .or(ARROWS).or(BY_HAND).or(POTIONS)));

    /**
     * Builds a predicate that is true when the source is of any listed damage type; List.of
     * rejects null keys, and with no types the predicate is always false.
     */
    @SafeVarargs
    private static Predicate<DamageSource> of(ResourceKey<DamageType>... types) {
        List<ResourceKey<DamageType>> list = List.of(types);
        // Each test walks the list in order and stops at the first matching type.
        return src -> list.stream().anyMatch(src::m_276093_);
    }

    /** The Terramity entity path of the form a player wears, or null for any other entity or form. */
    @Nullable
    static String formPath(Entity entity) {
        // Only server-side players are handled, so client players and every other entity give
        // null.
        if (entity instanceof ServerPlayer player) {
            EntityType<?> type = Morph.formOf(player);
            if (type == null) return null;
            // Only the terramity namespace yields a path; forms from vanilla or other mods give
            // null and so match no rule in this class.
            ResourceLocation id = EntityType.m_20613_(type);
            return "terramity".equals(id.m_135827_()) ? id.m_135815_() : null;
        }
        return null;
    }

    /** Look flag set once a Hellrok-form player drops below a fifth of their health. */
    public static final int HELLROK_CRACKED = 1;

    /**
     * HIGH priority lets the cancel happen ahead of listeners at NORMAL and lower priority.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onAttacked(LivingAttackEvent event) {
        // The ServerPlayer casts below hold because formPath is non-null only for a ServerPlayer.
        String path = formPath(event.getEntity());
        // The crack check runs before immunity is decided, so even an ignored hit can crack a
        // Hellrok whose health is already low.
        if ("hellrok".equals(path)) crack((ServerPlayer) event.getEntity());
        // The containsKey check guards forms with no table entry, whose hits fall through to the
        // later branches.
        if (path != null && IMMUNE.containsKey(path)
                && IMMUNE.get(path).test(event.getSource())) {
            // An Ultra Sniffer in its entrance ignores every hit except sources carrying the
            // DamageTypeTags tag tested here.
            event.setCanceled(true);
        } else if ("ultra_sniffer".equals(path)
                && TerramityBossesB.inEntrance((ServerPlayer) event.getEntity())
                && !event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
            event.setCanceled(true);
        } else if (("enchanter_merlin".equals(path)
                || "sorceress_circe".equals(path))
                && TerramityBossesC.defeated((ServerPlayer) event.getEntity())
                && !event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
            // Merlin and Circe forms that TerramityBossesC reports as defeated ignore every hit
            // except sources in that same tag.
            event.setCanceled(true);
        }
    }

    /** Cracks a player once, when they fall under a fifth of their health. */
    private static void crack(ServerPlayer player) {
        // The look is a bit set, so other look flags are kept when this one is added.
        int look = MorphTools.look(player);
        // Health is read before this attack lands: with 100 max health, 19 is under 20 and cracks,
        // while 20 does not; the flag check makes the sound play only the first time.
        if (player.m_21223_() < player.m_21233_() * 0.2F && (look & HELLROK_CRACKED) == 0) {
            MorphTools.setLook(player, look | HELLROK_CRACKED);
            TerramitySounds.play(player, player.m_20182_(),
                    "entity.iron_golem.damage", SoundSource.NEUTRAL, 1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Cancelling the death keeps the player alive, which happens only when the called boss method
     * returns true.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onDeath(LivingDeathEvent event) {
        String path = formPath(event.getEntity());
        // A dying Super or Ultra Sniffer may transform instead of dying.
        if (("super_sniffer".equals(path) || "ultra_sniffer".equals(path))
                && TerramityBossesB.transform((ServerPlayer) event.getEntity(),
                "ultra_sniffer".equals(path))) {
            event.setCanceled(true);
        } else if (("enchanter_merlin".equals(path)
                || "sorceress_circe".equals(path))
                && !event.getSource().m_276093_(DamageTypes.f_268724_)
                && !event.getSource().m_276093_(DamageTypes.f_286979_)
                && TerramityBossesC.defeat((ServerPlayer) event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * At LOWEST, and without receiving cancelled events, this runs only for deaths that onDeath
     * and other listeners let stand.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public void onKill(LivingDeathEvent event) {
        String dying = formPath(event.getEntity());
        if (dying != null) TerramityDeaths.dies((ServerPlayer) event.getEntity(), dying);
        // Deaths with no player credited, or where the player killed themself, get no kill sound.
        if (!(event.getEntity().m_21232_() instanceof ServerPlayer killer)
                || killer == event.getEntity()) return;
        String path = formPath(killer);
        if (!"super_sniffer".equals(path) && !"ultra_sniffer".equals(path)) return;
        TerramitySounds.play(killer, killer.m_20182_(),
                "terramity:super_sniffer_kill", SoundSource.NEUTRAL, 6.0F, 1.0F, 1.0F);
    }

    /**
     * Priority is left at the default; only the form change below sends titles and sound.
     */
    @SubscribeEvent
    public void onLightning(EntityStruckByLightningEvent event) {
        // A Super Sniffer struck by lightning reacts; a player in the other form checked here
        // becomes a Super Sniffer.
        if ("super_sniffer".equals(formPath(event.getEntity()))) {
            TerramityBossesB.struckByLightning((ServerPlayer) event.getEntity());
        } else if (event.getEntity() instanceof ServerPlayer player
                && Morph.formOf(player) == EntityType.f_271264_) {
            // The position is read before the form change and used for the sound afterwards.
            Vec3 at = player.m_20182_();
            // If the change does not happen, nothing else runs: no titles and no sound.
            if (!MorphTools.become(player,
                    TerramityModEntities.SUPER_SNIFFER.get())) return;
            // Every server player whose box meets the player's box grown by 32 blocks, the player
            // included, receives the title and subtitle.
            for (ServerPlayer near : player.m_284548_()
                    .m_6443_(ServerPlayer.class,
                            player.m_20191_().m_82400_(32.0), p -> true)) {
                // Title and subtitle are sent as packets straight to each player's connection.
                near.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(
                        Component
                                .m_237113_("§2§l§oSuper Sniffer")));
                near.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(
                        Component
                                .m_237113_("§7§lA monster unchained...")));
            }
            TerramitySounds.play(player, at,
                    "terramity:super_sniffer_extreme_sniff", SoundSource.NEUTRAL, 3.0F, 1.0F, 1.0F);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onImpact(ProjectileImpactEvent event) {
        if (event.getProjectile().m_9236_().m_5776_() || !TerramityStandIns.isStandIn(event.getProjectile())) return;
        // An entity hit is skipped so the projectile carries on past it; any other hit stops it
        // where it is without damage.
        event.setImpactResult(event.getRayTraceResult().m_6662_()
                == HitResult.Type.ENTITY
                ? ProjectileImpactEvent
                .ImpactResult.SKIP_ENTITY
                : ProjectileImpactEvent
                .ImpactResult.STOP_AT_CURRENT_NO_DAMAGE);
    }

    /**
     * Drops stand-ins loaded back from a save; they only exist while a move uses them.
     */
    @SubscribeEvent
    public void onJoin(EntityJoinLevelEvent event) {
        if (event.loadedFromDisk() && !event.getLevel().m_5776_()
                && TerramityStandIns.isStandIn(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // TerramityLooks.keep sets a look's due tick two ahead: a look kept at tick 100 is due at
        // 102, survives hold at 101 and 102, and is ended by hold at tick 103 unless kept again.
        if (event.phase == TickEvent.Phase.START) {
            TerramityLooks.hold();
        } else if (event.phase == TickEvent.Phase.END) {
            // Stand-ins are swept once the rest of the tick has run.
            TerramityStandIns.sweep();
        }
    }

}
