package com.elneren.wukong.morph.compat;

import com.github.alexthe666.iceandfire.entity.DragonType;
import com.github.alexthe666.iceandfire.entity.EntityAmphithere;
import com.github.alexthe666.iceandfire.entity.EntityCockatrice;
import com.github.alexthe666.iceandfire.entity.EntityDeathWorm;
import com.github.alexthe666.iceandfire.entity.EntityDragonBase;
import com.github.alexthe666.iceandfire.entity.EntityDreadHorse;
import com.github.alexthe666.iceandfire.entity.EntityDreadLichSkull;
import com.github.alexthe666.iceandfire.entity.EntityDreadMob;
import com.github.alexthe666.iceandfire.entity.EntityDreadScuttler;
import com.github.alexthe666.iceandfire.entity.EntityGhost;
import com.github.alexthe666.iceandfire.entity.EntityHippocampus;
import com.github.alexthe666.iceandfire.entity.EntityHippogryph;
import com.github.alexthe666.iceandfire.entity.EntityMyrmexBase;
import com.github.alexthe666.iceandfire.entity.EntityMyrmexRoyal;
import com.github.alexthe666.iceandfire.entity.EntityPixie;
import com.github.alexthe666.iceandfire.entity.EntitySeaSerpent;
import com.github.alexthe666.iceandfire.entity.EntitySiren;
import com.github.alexthe666.iceandfire.entity.EntityStymphalianBird;
import com.github.alexthe666.iceandfire.entity.EntityStymphalianFeather;
import com.github.alexthe666.iceandfire.entity.EntityTroll;
import com.github.alexthe666.iceandfire.entity.props.EntityDataProvider;
import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.morph.MorphForm;
import com.elneren.wukong.morph.MorphPowers;
import com.elneren.wukong.morph.MorphTools;
import com.mojang.logging.LogUtils;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.level.ExplosionEvent;

/**
 * Creature support for Ice and Fire. Dragons, myrmex and dread mobs go to their own helpers, all other creatures to
 * {@code IceAndFireBeasts}.
 */

final class IceAndFireCompat implements CreatureCompat {
    private static final String MOD = "iceandfire";
    /* Ice and Fire entity types that aren't creatures and can't be taken as forms. */
    private static final java.util.Set<String> NOT_CREATURES = java.util.Set.of(
            "dragon_egg", "dragon_skull", "stone_statue", "mob_skull", "myrmex_egg");

    /* Powers still running, per player. */
    private static final java.util.Map<ServerPlayer, java.util.List<Going>> GOING = new java.util.WeakHashMap<>();

    /* Entities a form's power must not affect, with what restores their state once the power is done. */
    private static final java.util.Map<LivingEntity, Runnable> SPARED = new java.util.IdentityHashMap<>();

    /**
     * Each call registers all four listeners again, so create is meant to run once.
     */
    static CreatureCompat create() {
        MinecraftForge.EVENT_BUS.addListener(IceAndFireCompat::onAttacked);
        MinecraftForge.EVENT_BUS.addListener(IceAndFireCompat::onHurt);
        MinecraftForge.EVENT_BUS.addListener(IceAndFireCompat::onImpact);
        MinecraftForge.EVENT_BUS.addListener(IceAndFireCompat::onExplode);
        return new IceAndFireCompat();
    }

    @Override
    public boolean knows(LivingEntity e) {
        return MOD.equals(EntityType.m_20613_(e.m_6095_()).m_135827_())
                /* dread horses are left out */
                && !(e instanceof EntityDreadHorse);
    }

    @Override
    public boolean isCreature(EntityType<?> type) {
        ResourceLocation key = EntityType.m_20613_(type);
        // Types from other namespaces always pass. Only the five listed Ice and Fire names are
        // refused.
        return !MOD.equals(key.m_135827_()) || !NOT_CREATURES.contains(key.m_135815_());
    }

    @Override
    public java.util.List<String> powers(LivingEntity e) {
        // The first matching type decides, in the order dragon, myrmex, dread. Anything else falls
        // to the beasts helper.
        if (e instanceof EntityDragonBase d) return IceAndFireDragons.powers(d);
        if (e instanceof EntityMyrmexBase m) return IceAndFireMyrmex.powers(m);
        if (e instanceof EntityDreadMob d) return IceAndFireDread.powers(d);
        return IceAndFireBeasts.powers(e);
    }

    @Override
    public int use(String power, ServerPlayer owner, LivingEntity creature) {
        if (creature instanceof EntityDragonBase d) return IceAndFireDragons.use(power, owner, d);
        if (creature instanceof EntityMyrmexBase m) return IceAndFireMyrmex.use(power, owner, m);
        if (creature instanceof EntityDreadMob d) return IceAndFireDread.use(power, owner, d);
        return IceAndFireBeasts.use(power, owner, creature);
    }

    @Override
    public boolean strike(ServerPlayer owner, LivingEntity creature, LivingEntity target) {
        /* A target this player may not hit is left alone, and the strike counts as handled. */
        if (!MorphTools.canHit(owner, target)) return true;
        if (creature instanceof EntityDragonBase d) return IceAndFireDragons.strike(owner, d, target);
        if (creature instanceof EntityMyrmexBase m) return IceAndFireMyrmex.strike(owner, m, target);
        if (creature instanceof EntityDreadMob d) return IceAndFireDread.strike(owner, d, target);
        return IceAndFireBeasts.strike(owner, creature, target);
    }

    @Override
    public void tick(ServerPlayer owner, LivingEntity creature) {
        // Myrmex and dread forms get no per-tick helper. They only advance the running powers
        // below.
        if (creature instanceof EntityDragonBase d) IceAndFireDragons.tick(owner, d);
        else if (!(creature instanceof EntityMyrmexBase) && !(creature instanceof EntityDreadMob)) IceAndFireBeasts.tick(owner, creature);

        java.util.List<Going> going = GOING.get(owner);
        if (going == null || going.isEmpty()) return;
        // Iterates a copy because a step or an end action may call go or stop, which changes the
        // live list.
        for (Going g : new java.util.ArrayList<>(going)) {
            if (!going.contains(g)) continue; /* already ended during this tick */
            boolean on;
            try {
                // The step sees its age before the increment. With length 3, it runs at ages 0, 1
                // and 2, and is removed once age reaches 3.
                on = g.step.run(g.age++);
            } catch (RuntimeException e) {
                /* a failing step ends only its own power */
                on = false;
                LogUtils.getLogger().warn("Wukong: a transformed player's {} lost its {}", EntityType.m_20613_(creature.m_6095_()), g.power, e);
            }
            // The power is removed before its end action runs. An end action that restarts the
            // same power therefore adds a fresh entry that stays.
            if (!on || g.age >= g.length) {
                going.remove(g);
                g.ended();
            }
        }
    }

    @Override
    public void reset(ServerPlayer owner) {
        // The whole list is detached before any end action runs, so the player has no running
        // powers while the ends run.
        java.util.List<Going> dropped = GOING.remove(owner);
        if (dropped != null) dropped.forEach(Going::ended);
        IceAndFireMyrmex.reset(owner);
    }

    @Override
    public void prepare(LivingEntity form) {
        IceAndFireLooks.prepare(form);
    }

    /* Gives the form the flight, swimming, fire immunity, climbing and fall protection the creature has. */
    @Override
    public MorphForm adjust(MorphForm form, LivingEntity creature) {
        if (creature instanceof EntityDragonBase d) {
            // Dragons always fly at 2.5. Fire dragons add fire immunity, ice dragons water
            // breathing and swimming, and other types get flight alone.
            MorphForm o = form.withFlight(true, 2.5f);
            if (d.dragonType == DragonType.FIRE) return o.withFireImmunity(true);
            return d.dragonType == DragonType.ICE ? o.withWater(true, true) : o;
        }
        if (creature instanceof EntityHippogryph || creature instanceof EntityAmphithere) {
            // The attribute may be absent, which falls back to 1.0. Speeds under 1.0 are raised,
            // so 0.6 becomes 1.0.
            double fly = creature.m_21204_().m_22171_(Attributes.f_22280_)
                    ? creature.m_21133_(Attributes.f_22280_) : 1.0;
            return form.withFlight(true, (float) Math.max(1.0, fly));
        }
        if (creature instanceof EntityStymphalianBird || creature instanceof EntityPixie
                || creature instanceof EntityMyrmexRoyal)
            return form.withFlight(true, 1.0f);
        if (creature instanceof EntityGhost) return form.withFlight(true, 1.0f).withFireImmunity(true);
        if (creature instanceof EntitySiren || creature instanceof EntityHippocampus)
            return form.withWater(true, true);
        // Sea serpents swim and take no fall damage, and keep the climbing the form already had.
        if (creature instanceof EntitySeaSerpent) return with(form.withWater(true, true), form.climbs(), true);
        if (creature instanceof EntityDeathWorm) return with(form, form.climbs(), true);
        if (creature instanceof EntityDreadScuttler) return with(form, true, form.noFallDamage());
        return form;
    }

    private static MorphForm with(MorphForm f, boolean climbs, boolean noFallDamage) {
        // Rebuilds the form with only climbs and noFallDamage replaced. The argument order has to
        // follow the MorphForm constructor.
        return new MorphForm(f.type(), f.width(), f.height(), f.eyeHeight(), f.scale(), f.maxHealth(), f.attackDamage(), f.armor(),
                f.knockbackResistance(), f.speedFactor(), f.flies(), f.flySpeed(), f.breathesWater(), f.swimmer(), f.fireImmune(),
                climbs, noFallDamage, f.slowFalls(), f.jumpBoost(), f.nightVision(), f.lavaWalker(), f.snowTrail());
    }
    static void go(ServerPlayer owner, String power, int length, Step step, @Nullable Runnable ended) {
        // Starting a power stops any running power of the same name first, running its end action.
        // Each name therefore runs at most once per player.
        stop(owner, power);
        GOING.computeIfAbsent(owner, k -> new java.util.ArrayList<>()).add(new Going(power, length, step, ended));
    }

    /** Runs an action once, the given number of ticks from now, through {@link #go}. */
    static void later(ServerPlayer owner, String power, int ticks, Runnable whenComesTo) {
        // The length is one more than ticks, so age reaches ticks before removal. ticks 0 runs on
        // the next tick, and ticks 5 runs at age 5 with length 6.
        go(owner, power, ticks + 1, age -> {
            // Returning true leaves the end to the length alone.
            if (age == ticks) whenComesTo.run();
            return true;
        }, null);
    }

    /** Whether this power is still running for the player. */
    static boolean going(ServerPlayer owner, String power) {
        java.util.List<Going> going = GOING.get(owner);
        return going != null && going.stream().anyMatch(g -> g.power.equals(power));
    }

    /** Ends this power for the player, if it is running. */
    static void stop(ServerPlayer owner, String power) {
        java.util.List<Going> going = GOING.get(owner);
        if (going == null) return;
        // Iterates a copy because an end action may itself start or stop powers.
        for (Going g : new java.util.ArrayList<>(going))
            if (g.power.equals(power)) {
                going.remove(g);
                g.ended();
            }
    }

    /** Moves the creature to the player's position, rotation and ground state. */
    static void place(LivingEntity creature, ServerPlayer owner) {
        creature.m_7678_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), owner.m_146908_(), owner.m_146909_());
        creature.m_5616_(owner.m_6080_());
        creature.m_5618_(owner.m_146908_());
        creature.m_6853_(owner.m_20096_());
    }

    /** The target in front of the player, within the given squared reach plus the player's eye height and half width. */
    @Nullable
    static LivingEntity inReach(ServerPlayer owner, double blocksSq) {
        // The reach is the square root of blocksSq plus the player's offsets. blocksSq 9 gives 3
        // blocks plus eye height plus half the width.
        return MorphTools.target(owner, Math.sqrt(blocksSq) + owner.m_20192_() + owner.m_20205_() * 0.5);
    }

    /** Whether the target is still alive, in the player's level, within reach and may still be hit. */
    static boolean stillThere(ServerPlayer owner, @Nullable LivingEntity target, double blocksSq) {
        // blocksSq is compared without a square root, and the comparison is strict.
        return target != null && target.m_6084_() && target.m_9236_() == owner.m_9236_() && owner.m_20280_(target) < blocksSq && MorphTools.canHit(owner, target);
    }

    /** The puppet creature of the player's current form, or null when the player isn't transformed. */
    @Nullable
    static LivingEntity creatureOf(ServerPlayer owner) {
        EntityType<?> type = Morph.formOf(owner);
        return type == null ? null : MorphPowers.puppet(owner.m_284548_(), type);
    }

    /**
     * Runs an action as the creature on the player's behalf: damage the creature deals meanwhile is credited to the
     * player, and entities the player may not hit are spared and restored once the outermost call ends.
     */
    static void actAs(ServerPlayer owner, LivingEntity creature, Runnable act) {
        // The previous acting pair is saved, so nested calls restore it. Only the outermost call,
        // where ownerBefore is null, restores the spared entities.
        ServerPlayer ownerBefore = acting;
        LivingEntity as = actingAs;
        acting = owner;
        actingAs = creature;
        // The finally block resets the acting pair and restores spared entities even when the
        // action throws.
        try {
            act.run();
        } finally {
            acting = ownerBefore;
            actingAs = as;
            if (ownerBefore == null) {
                SPARED.values().forEach(Runnable::run);
                SPARED.clear();
            }
        }
    }

    /** Remembers an entity's fire, motion and freeze so they can be put back after the power. */
    private static void spare(LivingEntity entity) {
        // The first snapshot wins. Later hits inside the same outermost call would otherwise
        // record state the power already changed.
        if (SPARED.containsKey(entity)) return;
        int fire = entity.m_20094_();
        Vec3 motion = entity.m_20184_();
        /* an entity that was frozen before keeps its freeze; any other gets it lifted again */
        boolean freezing = EntityDataProvider.getCapability(entity)
                .map(data -> data.frozenData.isFrozen).orElse(true);
        // The restore puts back fire and motion. A freeze is cleared only if the entity had the
        // capability and was not frozen when first spared.
        SPARED.put(entity, () -> {
            entity.m_7311_(fire);
            entity.m_20256_(motion);
            if (!freezing) {
                EntityDataProvider.getCapability(entity)
                        .ifPresent(data -> data.frozenData.frozenTicks = 0);
            }
        });
    }

    /** Hurts the target with the player credited as attacker. */
    static boolean hurtAs(ServerPlayer owner, LivingEntity target, DamageSource source, float amount) {
        // The attacker is set on both sides before the hit lands. The result is that of the hurt
        // call.
        target.m_6598_(owner);
        owner.m_21335_(target);
        return target.m_6469_(source, amount);
    }

    /* The player and creature an action is currently run for, see actAs. */
    @Nullable private static ServerPlayer acting;
    @Nullable private static LivingEntity actingAs;

    /**
     * Redirects attacks the acting creature makes to the player, and lets a transformed player ignore damage the form
     * is immune to.
     */
    private static void onAttacked(LivingAttackEvent event) {
        LivingEntity v = event.getEntity();
        // Only the server side redirects or cancels attacks.
        if (v.m_9236_().m_5776_()) return;
        ServerPlayer owner = acting;
        LivingEntity as = actingAs;
        if (owner != null && as != null && event.getSource().m_7639_() == as) {
            // The creature's own attack is always cancelled. It is replaced by a hit credited to
            // the player, or by nothing.
            event.setCanceled(true);
            if (v != owner && MorphTools.canHit(owner, v)) {
                // Dragons get their own credited source. Other creatures get a copy of the source
                // with the player as attacker.
                DamageSource source = as instanceof EntityDragonBase d ? IceAndFireDragons.credit(d, owner)
                        : new DamageSource(event.getSource().m_269150_(), event.getSource().m_7640_(), owner);
                acting = null; actingAs = null; /* so the credited hit isn't redirected again */
                try { hurtAs(owner, v, source, event.getAmount()); } finally { acting = owner; actingAs = as; }
            } else {
                // The player and entities the player may not hit are not damaged. Their state is
                // recorded so the power's side effects can be undone.
                spare(v);
            }
            return;
        }
        if (!(v instanceof ServerPlayer pp)) return;
        LivingEntity form = creatureOf(pp);
        // The immunity check applies only to forms from Ice and Fire.
        if (form != null && MOD.equals(EntityType.m_20613_(form.m_6095_()).m_135827_())
                && IceAndFireBeasts.immune(pp, form, event.getSource())) event.setCanceled(true);
    }

    private static void onHurt(LivingHurtEvent event) {
        LivingEntity form = event.getEntity() instanceof ServerPlayer pp ? creatureOf(pp) : null;
        // form is non-null only for a server player. The second check binds that player.
        if (form == null || !(event.getEntity() instanceof ServerPlayer source)) return;
        if (form instanceof EntityCockatrice) {
            event.setAmount(IceAndFireBeasts.cockatriceHurt(event.getSource(), event.getAmount()));
        } else if (form instanceof EntityMyrmexBase && event.getAmount() >= 1.0f) IceAndFireMyrmex.hurt(source);
    }

    private static void onImpact(ProjectileImpactEvent event) {
        var projectile = event.getProjectile();
        if (projectile.m_9236_().m_5776_()) return;
        /* A feather or lich skull shot by a transformed player passes through the player and whatever it may not hit. */
        if ((projectile instanceof EntityStymphalianFeather || projectile instanceof EntityDreadLichSkull)
                && projectile.m_19749_() instanceof ServerPlayer owner && creatureOf(owner) != null
                && event.getRayTraceResult() instanceof EntityHitResult hit && hit.m_82443_() instanceof LivingEntity living) {
            if (living == owner || !MorphTools.canHit(owner, living)) {
                event.setCanceled(true);
                return;
            }
        }
        // Dragons are asked first. Once they handle the impact, beasts are not consulted.
        if (IceAndFireDragons.impact(projectile, event.getRayTraceResult()) || IceAndFireBeasts.impact(projectile, event.getRayTraceResult()))
            event.setCanceled(true);
    }

    /** A troll form's explosion spares the player, what the player may not hit and blocks the player may not break. */
    private static void onExplode(ExplosionEvent.Detonate event) {
        if (!(event.getExplosion().m_252906_() instanceof ServerPlayer owner)
                || !(creatureOf(owner) instanceof EntityTroll)) return;
        event.getAffectedEntities().removeIf(e -> e == owner
                || e instanceof LivingEntity le && !MorphTools.canHit(owner, le));
        // A block leaves the blast only when both checks fail.
        event.getAffectedBlocks().removeIf(p -> !owner.m_284548_().m_8055_(p).m_60795_()
                && !MorphTools.breakable(owner.m_284548_(), owner, p));
    }

    @FunctionalInterface
    interface Step {
        /** Runs one tick of a power; returns whether the power goes on. */
        boolean run(int tick);
    }

    /** A power that runs over several ticks; its end action runs once, however it stops. */
    private static final class Going {
        final String power;
        final int length;
        final Step step;
        @Nullable final Runnable end;
        /**
         * Counts the steps already run.
         */
        int age;
        /* whether ended() already ran */
        boolean over;
        Going(String power, int length, Step step, @Nullable Runnable end) {
            this.power = power; this.length = length; this.step = step; this.end = end;
        }
        void ended() {
            // stop, tick and reset can each reach a power, so the end action is guarded to run
            // once.
            if (over) return;
            over = true;
            if (end != null) end.run();
        }
    }
}
