// Stand-in of Minecraft 1.20.1 (net.minecraft.world.entity.Mob), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_;
    public final GoalSelector f_21346_;
    protected LookControl f_21365_;
    protected MoveControl f_21342_;
    protected PathNavigation f_21344_;
    private final BodyRotationControl bodyRotationControl;
    public int f_21364_;
    @Nullable private LivingEntity target;
    private boolean persistenceRequired, noAi, leftHanded, aggressive;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    public int f_21363_;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21345_ = new GoalSelector();
        this.f_21346_ = new GoalSelector();
        this.f_21365_ = new LookControl(this);
        this.f_21342_ = new MoveControl(this);
        this.f_21344_ = new PathNavigation(this, level);
        this.bodyRotationControl = m_7560_();
        if (level != null && !level.f_46443_) m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22268_(Attributes.f_22282_, 0.0);
    }

    protected void m_8099_() { }
    protected BodyRotationControl m_7560_() { return new BodyRotationControl(this); }

    private final Sensing sensing = new Sensing(this);

    /**
     * What the mob sees, asked once per tick per entity (vanilla's ai.sensing.Sensing; kept here until that package
     * has it, since the mod only calls m_148306_ on what m_21574_ gives).
     */
    public static class Sensing {
        private final Mob mob;
        private final java.util.Set<Integer> seen = new java.util.HashSet<>(), unseen = new java.util.HashSet<>();

        public Sensing(Mob mob) { this.mob = mob; }

        public void m_26789_() { seen.clear(); unseen.clear(); }

        public boolean m_148306_(Entity entity) {
            int id = entity.m_19879_();
            if (seen.contains(id)) return true;
            if (unseen.contains(id)) return false;
            boolean sees = mob.m_142582_(entity);
            (sees ? seen : unseen).add(id);
            return sees;
        }
    }

    public Sensing m_21574_() { return sensing; }
    public LookControl m_21563_() { return f_21365_; }
    public MoveControl m_21566_() { return f_21342_; }
    public PathNavigation m_21573_() { return f_21344_; }

    @Nullable public LivingEntity m_5448_() { return target; }
    public void m_6710_(@Nullable LivingEntity target) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        this.target = event.getNewTarget();
    }
    @Override
    public boolean m_6779_(LivingEntity target) { return super.m_6779_(target); }

    /**
     * Vanilla adds the held item's enchantment damage and knockback, applies fire aspect and can
     * disable a player's shield; none of that happens here.
     */
    public boolean m_7327_(Entity target) {
        float damage = (float) m_21133_(Attributes.f_22281_);
        float knockback = (float) m_21133_(Attributes.f_22282_);
        boolean hurt = target.m_6469_(m_269291_().m_269333_(this), damage);
        if (hurt) {
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                living.m_147240_(knockback * 0.5F, Math.sin(m_146908_() * Math.PI / 180.0), -Math.cos(m_146908_() * Math.PI / 180.0));
                m_20256_(m_20184_().m_82542_(0.6, 1.0, 0.6));
            }
            m_21335_(target);
        }
        return hurt;
    }

    // ---- spawning and persistence
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // Vanilla's base method only adds a random MULTIPLY_BASE follow-range bonus and picks the
        // hand from the level's random; it never calls m_213945_.
        m_213945_(m_217043_(), difficulty);
        leftHanded = m_217043_().m_188501_() < 0.05F;
        return data;
    }
    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) { }
    @Override
    protected int experienceReward() { return f_21364_; }
    public boolean m_21444_(net.minecraft.core.BlockPos pos) { return true; }
    private final Map<net.minecraft.world.level.pathfinder.BlockPathTypes, Float> pathfindingMalus = new java.util.HashMap<>();
    public void m_21441_(net.minecraft.world.level.pathfinder.BlockPathTypes type, float malus) { pathfindingMalus.put(type, malus); }
    public void m_21530_() { persistenceRequired = true; }
    public boolean m_6785_(double distanceSqr) { return true; }
    protected boolean m_8028_() { return false; }
    public boolean m_6149_() { return true; }
    public boolean m_6573_(Player player) { return true; }
    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    public boolean m_21525_() { return noAi; }
    public void m_21561_(boolean aggressive) { this.aggressive = aggressive; }
    public void m_21559_(boolean leftHanded) { this.leftHanded = leftHanded; }
    @Override public HumanoidArm m_5737_() { return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT; }
    public void m_21409_(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }
    /**
     * The despawn rules: peaceful removes the mobs that go there; a mob that isn't kept goes when no player is within
     * 128 blocks, or at random once idle for 600 ticks with none within 32.
     */
    public void m_6043_() {
        if (m_9236_().m_46791_() == net.minecraft.world.Difficulty.PEACEFUL && m_8028_()) { m_146870_(); return; }
        // Vanilla zeroes f_20891_ for a kept or riding mob, takes both distances from its category
        // and lets a Forge event decide; this stub does none of that.
        if (persistenceRequired || m_20159_()) return;
        Player nearest = null;
        double best = Double.MAX_VALUE;
        for (Player p : m_9236_().m_6907_()) {
            if (p.m_5833_()) continue;
            double d = p.m_20280_(this);
            if (d < best) { best = d; nearest = p; }
        }
        if (nearest == null) return;
        if (best > 128.0 * 128.0 && m_6785_(best)) m_146870_();
        else if (f_20891_ > 600 && f_19796_.m_188503_(800) == 0 && best > 32.0 * 32.0 && m_6785_(best)) m_146870_();
        else if (best < 32.0 * 32.0) f_20891_ = 0;
    }

    // ---- sounds and heads
    @Nullable protected SoundEvent m_7515_() { return null; }
    public void m_8032_() {
        SoundEvent sound = m_7515_();
        if (sound != null) m_5496_(sound, m_6121_(), m_6100_());
    }
    public int m_8100_() { return 80; }
    public int m_8085_() { return 40; }
    public int m_8132_() { return 75; }
    public int m_21529_() { return 10; }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    @Override
    public final InteractionResult m_6096_(Player player, InteractionHand hand) {
        // Vanilla handles leads, name tags and spawn eggs before m_6071_ and falls back to the
        // entity's own interaction.
        if (!m_6084_()) return InteractionResult.PASS;
        return m_6071_(player, hand);
    }

    // ---- the AI tick
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!m_9236_().f_46443_) m_6043_();
    }

    @Override
    public void m_6075_() {
        super.m_6075_();
        if (m_6084_() && f_19796_.m_188503_(1000) < f_21363_++) {
            f_21363_ = -m_8100_();
            m_8032_();
        }
    }

    protected void m_8024_() { }

    @Override
    protected void m_6140_() {
        ++f_20891_;
        sensing.m_26789_();
        // Vanilla runs both selectors in full only every other tick, ticking just running goals
        // between; here both run fully every tick.
        f_21346_.m_25373_();
        f_21345_.m_25373_();
        f_21344_.m_7638_();
        m_8024_();
        f_21342_.m_8126_();
        // A mob walking into a block jumps, as it would at a step of its path.
        if (f_19862_ && m_20096_() && f_20902_ != 0.0F) m_6862_(true);
        f_21365_.m_8128_();
    }

    @Override
    protected float m_5632_(float yRot, float xRot) {
        bodyRotationControl.m_8121_();
        return xRot;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Vanilla also saves equipment, drop chances, loot pick-up, leash and death loot table.
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        tag.m_128379_("LeftHanded", leftHanded);
        if (noAi) tag.m_128379_("NoAI", true);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        leftHanded = tag.m_128471_("LeftHanded");
        noAi = tag.m_128471_("NoAI");
    }
}
