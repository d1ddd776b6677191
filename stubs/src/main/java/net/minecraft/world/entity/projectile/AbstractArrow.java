// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.projectile.AbstractArrow), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY;
    }

    public Pickup f_36705_ = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    private int knockback;
    private boolean critArrow, inGround;
    private byte pierceLevel;
    private SoundEvent soundEvent;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level) {
        this(type, level);
        m_6034_(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_(), level);
        m_5602_(shooter);
        if (shooter instanceof net.minecraft.world.entity.player.Player) f_36705_ = Pickup.ALLOWED;
    }

    public void m_36781_(double damage) { baseDamage = damage; }
    public void m_36735_(int knockback) { this.knockback = knockback; }
    public int m_150123_() { return knockback; }
    public void m_36793_(boolean crit) { critArrow = crit; }
    public byte m_36796_() { return pierceLevel; }
    public void m_36740_(SoundEvent sound) { soundEvent = sound; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Once in the ground the arrow stays for good, while Minecraft despawns it after 1200
        // ticks.
        if (inGround) return;
        Vec3 motion = m_20184_();
        HitResult hit = ProjectileUtil.m_278158_(this, this::m_5603_);
        hostImpact(hit);
        if (m_213877_() || inGround) return;
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        m_37283_();
        // Always 0.99, while Minecraft slows the arrow by 0.6 a tick in water.
        m_20256_(motion.m_82490_(0.99));
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -0.05, 0.0));
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        Entity target = hit.m_82443_();
        float speed = (float) m_20184_().m_82553_();
        int damage = (int) Math.ceil(Math.max(speed * baseDamage, 0.0));
        if (critArrow) damage += f_19796_.m_188503_(damage / 2 + 2);
        Entity owner = m_19749_();
        net.minecraft.world.damagesource.DamageSource source = owner instanceof LivingEntity by ? m_269291_().m_269333_(by) : m_269291_().m_269264_();
        if (target.m_6469_(source, damage)) {
            if (target instanceof LivingEntity living && knockback > 0) {
                Vec3 push = m_20184_().m_82542_(1.0, 0.0, 1.0).m_82541_().m_82490_(knockback * 0.6);
                if (push.m_82556_() > 0.0) living.m_5997_(push.f_82479_, 0.1, push.f_82481_);
            }
            if (pierceLevel <= 0) m_146870_();
        } else {
            m_20256_(m_20184_().m_82490_(-0.1));
        }
    }

    @Override
    protected void m_8060_(BlockHitResult hit) {
        Vec3 at = hit.m_82450_();
        m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        m_20256_(Vec3.f_82478_);
        inGround = true;
        critArrow = false;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only damage, crit and pickup are written, while Minecraft also keeps ground state, life,
        // shake and pierce level.
        tag.m_128347_("damage", baseDamage);
        tag.m_128379_("crit", critArrow);
        tag.m_128405_("pickup", f_36705_.ordinal());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("damage")) baseDamage = tag.m_128459_("damage");
        critArrow = tag.m_128471_("crit");
        f_36705_ = Pickup.values()[Math.max(0, Math.min(2, tag.m_128451_("pickup")))];
    }
}
