// Stand-in of Minecraft 1.20.1 (net.minecraft.world.damagesource.DamageSources), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** The damage sources a level hands out, built from the damage_type registry. */
public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registries) {
        this.damageTypes = registries.m_175515_(Registries.f_268580_);
    }

    /**
     * Wraps a new DamageSource on every call, and DamageSource defines no equals, so two calls for
     * the same type give unequal objects. The game's DamageSources builds its no-argument sources
     * (fire, fall, drown and the rest) once in its constructor and hands back those same objects
     * on each call.
     */
    public DamageSource m_269079_(ResourceKey<DamageType> key) {
        return new DamageSource(damageTypes.m_246971_(key));
    }

    public DamageSource m_268998_(ResourceKey<DamageType> key, Entity entity) {
        return new DamageSource(damageTypes.m_246971_(key), entity);
    }

    public DamageSource m_269036_(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(damageTypes.m_246971_(key), direct, causing);
    }

    public DamageSource m_269387_() {
        return m_269079_(DamageTypes.f_268631_);
    }

    public DamageSource m_269549_() {
        return m_269079_(DamageTypes.f_268468_);
    }

    public DamageSource m_269515_() {
        return m_269079_(DamageTypes.f_268546_);
    }

    public DamageSource m_269063_() {
        return m_269079_(DamageTypes.f_268722_);
    }

    public DamageSource m_269064_() {
        return m_269079_(DamageTypes.STARVE);
    }

    public DamageSource m_268989_() {
        return m_269079_(DamageTypes.f_268671_);
    }

    public DamageSource m_269318_() {
        return m_269079_(DamageTypes.f_268612_);
    }

    public DamageSource m_269341_() {
        return m_269079_(DamageTypes.f_268724_);
    }

    public DamageSource m_269264_() {
        return m_269079_(DamageTypes.f_268433_);
    }

    public DamageSource m_287172_() {
        return m_269079_(DamageTypes.f_286979_);
    }

    public DamageSource m_269425_() {
        return m_269079_(DamageTypes.f_268515_);
    }

    public DamageSource m_269251_() {
        return m_269079_(DamageTypes.f_268493_);
    }

    public DamageSource m_269483_() {
        return m_269079_(DamageTypes.f_268469_);
    }

    public DamageSource m_269109_() {
        return m_269079_(DamageTypes.f_268444_);
    }

    public DamageSource m_269548_() {
        return m_269079_(DamageTypes.f_268482_);
    }

    public DamageSource m_269564_(Entity entity) {
        return m_268998_(DamageTypes.f_268585_, entity);
    }

    public DamageSource m_269333_(LivingEntity mob) {
        return m_268998_(DamageTypes.f_268566_, mob);
    }

    public DamageSource m_269075_(Player player) {
        return m_268998_(DamageTypes.f_268464_, player);
    }

    public DamageSource m_269390_(Entity projectile, Entity owner) {
        return m_269036_(DamageTypes.MOB_PROJECTILE, projectile, owner);
    }

    public DamageSource m_269299_(Entity thrown, Entity owner) {
        return m_269036_(DamageTypes.f_268714_, thrown, owner);
    }

    public DamageSource m_269104_(Entity direct, Entity causing) {
        return m_269036_(DamageTypes.f_268530_, direct, causing);
    }

    public DamageSource m_269374_(Entity entity) {
        return m_268998_(DamageTypes.f_268440_, entity);
    }

    public DamageSource m_269285_(Entity entity) {
        return m_268998_(DamageTypes.SONIC_BOOM, entity);
    }

    public DamageSource m_269093_(Entity direct, Entity causing) {
        return m_269036_(causing != null && direct != null ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.f_268565_, direct, causing);
    }
}
