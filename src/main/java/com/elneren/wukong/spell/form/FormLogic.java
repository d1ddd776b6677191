package com.elneren.wukong.spell.form;

import com.elneren.wukong.entity.RockSolidEntity;
import com.elneren.wukong.item.Immobilize;
import com.elneren.wukong.morph.Morph;
import com.elneren.wukong.spell.CloudStep;
import com.elneren.wukong.spell.FormState;
import com.elneren.wukong.spell.RingOfFireBuffs;
import com.elneren.wukong.spell.SpellBinder;
import com.elneren.wukong.spell.SpellConfig;
import com.elneren.wukong.spell.SpellData;
import com.elneren.wukong.spell.SpellEvents;
import com.elneren.wukong.spell.SpellSync;
import com.elneren.wukong.spell.form.azuredome.AzureDome;
import com.elneren.wukong.weapon.Focus;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Transformation into a {@link GameForm}: starts, steps and ends the form, turns input into moves, and
 * keeps the body's rules while transformed. What a form <em>does</em> lives with the form ({@link FormMoves}).
 */
@Mod.EventBusSubscriber(modid = "wukong")
public final class FormLogic {

    /**
     * Why the form ended.
     */
    public enum Revert {
        /**
         * ACTIVE is the only reason a form may refuse, through activeRevert. Only ACTIVE, MIGHT
         * and HEALTH reach onRevert, and DEATH skips the smoke and the message.
         */
        ACTIVE, MIGHT, HEALTH, DEATH, FORCED
    }

    /** Gold dust for the transformation puff. */
    private static final DustParticleOptions GOLD = new DustParticleOptions(new Vector3f(1f, 0.82f, 0.3f), 1.3f);

    /** Ticks of invulnerability after transforming. */
    public static final int ENTRANCE_TICKS = 12;

    /**
     * The runtime for each player who has taken a form, held weakly.
     */
    private static final Map<Player, FormRuntime> RUNS = new WeakHashMap<>();

    /** The runtime for {@code player}, made the first time asked. */
    public static FormRuntime run(Player player) {
        // The runtime outlives a form: one object per player serves every transform, which clears
        // it with stop(). Asking also creates it, even for a player who never transforms.
        return RUNS.computeIfAbsent(player, p -> new FormRuntime());
    }

    private FormLogic() {
    }

    // ------------------------------------------------------------ 变身 / 现身

    /**
     * Transform into {@code form}. Needs the form's might bar to be full.
     *
     * @return false if the transformation did not happen
     */
    public static boolean transform(ServerPlayer player, GameForm form) {
        // The might bar is checked only after every other refusal, so the wait message shows only
        // when the bar is the last thing in the way.
        if (FormState.get(player) != null) {
            return false;
        }
        if (!player.m_6084_()) {
            return false;
        }
        if (Morph.formOf(player) != null) {
            tell(player, Component.m_237115_("message.wukong.spells.morphed"));
            return false;
        }
        if (SpellBinder.binds(player)) {
            tell(player, Component.m_237115_("message.wukong.spells.bound"));
            return false;
        }
        // Held in place, the form cannot start.
        if (Immobilize.isBound(player) || RockSolidEntity.of(player) != null) {
            return false;
        }
        // The bar refills tick by tick; while it is not full, say when it will be.
        float might = SpellData.might(player, form);
        // The 0.001 slack lets a bar that refilled to just under max through float rounding count
        // as full.
        if (might < form.mightMax() - 0.001f) {
            // Example: mightMax 100, might 40, refill 0.5 per tick gives 60 / 0.5 = 120 ticks, or
            // 6 seconds. The 1e-6 floor keeps a zero refill rate from dividing by zero.
            int seconds = (int) Math.ceil((form.mightMax() - might) / Math.max(1.0e-6f, form.refillPerTick()) / 20.0f);
            tell(player, Component.m_237110_("message.wukong.spells.might_not_full", form.spell().displayName(), seconds));
            return false;
        }

        // Out of any vehicle before the form takes hold.
        if (player.m_20159_()) {
            player.m_8127_();
        }
        player.m_5810_();

        // The mist ends before the form state starts.
        if (CloudStep.isMist(player)) {
            CloudStep.end(player, false);
        }

        ServerLevel level = player.m_284548_();

        // Example: an m_21233_ of 20, healthMultiplier 2 and FORM_HEALTH 1.5 give the form 60
        // health.
        float health = (float) (player.m_21233_() * form.healthMultiplier() * SpellConfig.FORM_HEALTH.get());
        FormState state = FormState.start(player, form, health);
        // A staff form takes over the staff's focus points: three points fill the form's focus.
        if (form.convertsStaffFocus()) {
            // Example: focusMax 100 with 2 points gives about 66.7, and 3 or more points give 100.
            // Points are read and the state saved before spendAll empties them.
            state.setFocus(form.focusMax() * Math.min(1.0f, Focus.points(player) / 3.0f));
            state.save(player);
            Focus.spendAll(player);
        }
        // Pins the bar at exactly max, covering the 0.001 slack allowed above.
        SpellData.setMight(player, form, form.mightMax());

        FormRuntime run = run(player);
        // Clears any move, queued input and struck list left from an earlier form.
        run.stop();
        run.heavyHeld = false;
        // 12 ticks is 0.6 s at 20 ticks a second, and onAttacked cancels attacks until then.
        run.untouchableUntil = level.m_46467_() + ENTRANCE_TICKS;
        SpellEvents.countForm(player);

        puff(level, player, true);
        player.m_5661_(Component.m_237110_("message.wukong.spells.transform",
                form.spell().displayName()).m_130940_(ChatFormatting.GOLD), true);
        SpellSync.send(player);

        // entrance runs last, after the state, bar and runtime are set and synced, so a move it
        // starts is not cleared by stop().
        form.moves().entrance(player, run);
        return true;
    }

    /**
     * End the form.
     *
     * @param reason why the form ended
     */
    public static void revert(ServerPlayer player, Revert reason) {
        FormState state = FormState.get(player);
        if (state == null) {
            return;
        }
        GameForm form = state.form();

        // The form may answer a chosen revert itself and stay.
        if (reason == Revert.ACTIVE && form.moves().activeRevert(player, run(player))) {
            return;
        }

        // DEATH and FORCED skip onRevert.
        if (reason == Revert.ACTIVE || reason == Revert.MIGHT || reason == Revert.HEALTH) {
            form.moves().onRevert(player, run(player), reason);
        }

        // A chosen or forced end keeps up to 40% of the bar; anything else empties it.
        float might = SpellData.might(player, form);
        float kept = switch (reason) {
            // Example with mightMax 100: might 70 keeps 40, and might 25 keeps 25.
            case ACTIVE, FORCED -> Math.min(might, form.mightMax() * 0.4f);
            case MIGHT, HEALTH, DEATH -> 0f;
        };

        // Example: staffFocusKept 0.5 halves the staff's focus. A value of 1 or more skips this,
        // so the focus is never raised.
        if (form.staffFocusKept() < 1.0f) {
            Focus.set(player, Focus.get(player) * form.staffFocusKept());
        }
        // The state is cleared first, so FormState.get is null from here on. input is then ignored
        // and tick no longer adds the stride back.
        FormState.clear(player);
        stride(player, false);
        SpellData.setMight(player, form, kept);
        FormRuntime run = run(player);
        // A move still running when the form ends is dropped here.
        run.stop();
        run.heavyHeld = false;

        ServerLevel level = player.m_284548_();
        // A short grace after reverting.
        run.untouchableUntil = level.m_46467_() + 6;
        // A dead player gets no smoke and no message.
        if (reason != Revert.DEATH) {
            puff(level, player, false);
            player.m_5661_(Component.m_237115_(switch (reason) {
                case MIGHT -> "message.wukong.spells.revert_might";
                case HEALTH -> "message.wukong.spells.revert_health";
                case FORCED, ACTIVE -> "message.wukong.spells.revert";
                case DEATH -> "message.wukong.spells.revert";
            }).m_130940_(ChatFormatting.GOLD), true);
        }
        SpellSync.send(player);
        // Sent with the same arguments addFocus uses to redraw the look, so viewers see the look
        // without the form.
        SpellSync.look(player, -1, 0, 0, Float.NaN);
    }

    /** The step height modifier's id — fixed, so it is never added twice. */
    private static final UUID STRIDE = UUID.fromString("7d2c9e41-6a3b-4f58-9e1d-2b8c4a6f0e37");

    /**
     * tick calls this with on = true every tick, and the id check keeps it to one modifier. Off
     * removes it by the same id. Without the attribute this does nothing.
     */
    static void stride(ServerPlayer player, boolean on) {
        AttributeInstance step = player.m_21051_(ForgeMod.STEP_HEIGHT_ADDITION.get());
        if (step == null) {
            return;
        }
        if (on && step.m_22111_(STRIDE) == null) {
            step.m_22118_(new AttributeModifier(STRIDE, "Wukong: a form's stride", 0.5,
                    AttributeModifier.Operation.ADDITION));
        } else if (!on) {
            step.m_22120_(STRIDE);
        }
    }

    /**
     * Entering adds a third sound and lowers the pitch of the other two.
     */
    private static void puff(ServerLevel level, ServerPlayer player, boolean entering) {
        Vec3 feet = player.m_20182_();
        Vec3 chest = feet.m_82520_(0.0, 1.0, 0.0);
        level.m_8767_(ParticleTypes.f_123796_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 40, 0.6, 0.9, 0.6, 0.05);
        level.m_8767_(ParticleTypes.f_123759_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 24, 0.5, 0.8, 0.5, 0.04);
        level.m_8767_(GOLD, chest.f_82479_, chest.f_82480_, chest.f_82481_, 40, 0.6, 0.9, 0.6, 0.0);
        level.m_8767_(ParticleTypes.f_123810_, chest.f_82479_, chest.f_82480_, chest.f_82481_, 14, 0.4, 0.7, 0.4, 0.06);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12052_, SoundSource.PLAYERS, 1.2f, entering ? 0.9f : 1.3f);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 1.4f, entering ? 0.7f : 1.1f);
        if (entering) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11874_, SoundSource.PLAYERS, 1.0f, 0.6f);
        }
    }

    // ------------------------------------------------------------ 帧

    /**
     * One in-form tick: the bar drains, the form steps, and an empty bar or a broken body ends the form.
     */
    public static void tick(ServerPlayer player) {
        FormState state = FormState.get(player);
        if (state == null) {
            return;
        }
        GameForm form = state.form();
        // Spell cooldowns stand still while in form.
        SpellEvents.pauseCooldowns(player);
        // Extra step height while in form.
        stride(player, true);

        // ----- the bar
        float might = SpellData.might(player, form) - form.drainPerTick();
        SpellData.setMight(player, form, might);

        // ----- the form steps
        FormRuntime run = run(player);
        form.moves().tick(player, run);
        // Counted after moves.tick, so a move sees tick 0 on its first tick after startMove.
        run.tick++;

        // ----- the ring of fire feeds focus twice a second, up to the form's cap
        if (form.ringFocusPerSecond() > 0 && player.f_19797_ % 10 == 0 && RingOfFireBuffs.inside(player)) {
            float cap = form.moves().ringFocusCap(player, run);
            float room = cap - state.focus();
            if (room > 0) {
                addFocus(player, Math.min(form.ringFocusPerSecond() / 2f, room));
            }
        }

        // ----- the body
        state = FormState.get(player);
        if (state == null) {
            return;
        }
        // Health is checked before might, so a broken form with an empty bar reverts as HEALTH.
        if (state.health() <= 0) {
            revert(player, Revert.HEALTH);
        } else if (SpellData.might(player, form) <= 0 && !form.moves().holdsOnWithoutMight(player, run)) {
            revert(player, Revert.MIGHT);
        } else if (player.m_9236_().m_46467_() % 5 == 0) {
            // Enough to redraw the bars, not a torrent.
            SpellSync.send(player);
        }
    }

    // ------------------------------------------------------------ 输入

    /**
     * The player's input while in form: 0 light, 1 heavy down, 2 heavy up, 3 dodge.
     */
    public static void input(ServerPlayer player, int kind, float forward, float left) {
        FormState state = FormState.get(player);
        // Input is dropped when there is no form or the m_6084_ check fails.
        if (state == null || !player.m_6084_()) {
            return;
        }
        FormRuntime run = run(player);
        FormMoves moves = state.form().moves();
        switch (kind) {
            case 0 -> moves.light(player, run);
            case 1 -> {
                // heavyHeld is set before heavyPress and cleared before heavyRelease, so the move
                // reads the new state.
                run.heavyHeld = true;
                moves.heavyPress(player, run);
            }
            case 2 -> {
                run.heavyHeld = false;
                moves.heavyRelease(player, run);
            }
            // Example: forward 3.0 arrives as 1 and left -2.5 as -1.
            case 3 -> moves.dodge(player,
                    run,
                    Math.max(-1, Math.min(1, forward)),
                    Math.max(-1, Math.min(1, left)));
            // Unknown kinds are ignored.
            default -> {
            }
        }
    }

    /**
     * The in-form spell key; tells the player when the form has no spell.
     */
    public static void formSpell(ServerPlayer player, FormState state) {
        if (!state.form().moves().spell(player, run(player))) {
            tell(player, Component.m_237110_("message.wukong.spells.form_no_spell", state.form().spell().displayName()));
        }
    }

    /**
     * Sends a look to the clients.
     */
    public static void show(ServerPlayer player, int action, int offset, int lock, float faceYaw) {
        SpellSync.look(player, action, offset, lock, faceYaw);
    }

    /**
     * Spends might from the current form's bar, scaled by the form's cost.
     */
    public static void spendMight(ServerPlayer player, float cost) {
        FormState state = FormState.get(player);
        if (state != null) {
            // The raw cost goes through the form's own cost() before it is taken off the bar.
            SpellData.setMight(player, state.form(), SpellData.might(player, state.form()) - state.form().cost(cost));
        }
    }

    /**
     * Adds focus to the current form.
     */
    public static void addFocus(ServerPlayer player, float amount) {
        FormState state = FormState.get(player);
        if (state != null) {
            // The state is read before the change, so the look is sent only on a change of
            // fullness.
            boolean was = state.focusFull();
            state.setFocus(state.focus() + amount);
            state.save(player);
            // Redraw the look only when the bar turns full or stops being full.
            if (was != state.focusFull()) {
                SpellSync.look(player, -1, 0, 0, Float.NaN);
            }
        }
    }

    /**
     * Damages the form's own health; a broken form reverts unless Azure Dome revives it.
     */
    public static void hurtForm(ServerPlayer player, float amount) {
        FormState state = FormState.get(player);
        if (state == null) {
            return;
        }
        // A negative amount raises the form's health, and nothing here caps it.
        state.setHealth(state.health() - amount);
        state.save(player);
        // The client sees the new health before any revert sends again.
        SpellSync.send(player);
        // AzureDome.revives is asked only once health is at or below zero.
        if (state.health() <= 0 && !AzureDome.revives(player)) {
            revert(player, Revert.HEALTH);
        }
    }

    static void tell(ServerPlayer player, Component message) {
        player.m_5661_(message.m_6881_().m_130940_(ChatFormatting.GRAY), true);
    }

    // ------------------------------------------------------------ 身体 / 伤害

    /**
     * While in form, damage goes to the form's health instead of the player's: armor first, then the
     * form's damage reduction, then its fire or frost resistance.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHurt(LivingHurtEvent event) {
        // LOWEST priority lets other handlers change or cancel the damage first, so the amount
        // read here is theirs.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        FormState state = FormState.get(player);
        // Sources in the f_268738_ tag skip the form and reach the player as usual. onAttacked
        // lets the same tag through.
        if (state == null || event.getSource().m_269533_(DamageTypeTags.f_268738_)) {
            return;
        }

        float amount = event.getAmount();
        DamageSource source = event.getSource();
        // Sources in the f_268490_ tag skip the armor step.
        if (!source.m_269533_(DamageTypeTags.f_268490_)) {
            amount = CombatRules.m_19272_(amount, player.m_21230_(), (float) player.m_21133_(Attributes.f_22285_));
        }
        // Example: 10 after armor with damageReduction 0.3 gives 7, and fireResistance 0.5 then
        // gives 3.5. Fire and frost never stack, and the fire tag is checked first.
        amount *= (1f - state.form().damageReduction());
        if (source.m_269533_(DamageTypeTags.f_268745_)) {
            amount *= (1f - state.form().fireResistance());
        } else if (source.m_269533_(DamageTypeTags.f_268419_)) {
            amount *= (1f - state.form().frostResistance());
        }
        // Cancelling leaves the player's own health untouched, so all of the damage lands on the
        // form.
        event.setCanceled(true);
        hurtForm(player, amount);
    }

    /**
     * No healing while in form.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onHeal(LivingHealEvent event) {
        // HIGH priority, so later handlers already see the heal cancelled.
        if (event.getEntity() instanceof ServerPlayer player && FormState.get(player) != null) {
            event.setCanceled(true);
        }
    }

    // ------------------------------------------------------------ 立场

    /**
     * @return whether a grab fails on {@code victim}: any transformed player
     */
    public static boolean grabImmune(@Nullable Entity victim) {
        return victim instanceof Player player && FormState.transformed(player);
    }

    /**
     * @return whether a freeze fails on {@code victim}: a player in a form with full frost resistance
     */
    public static boolean frostImmune(@Nullable Entity victim) {
        // On the client side this always answers false. The 0.999 lets a resistance of 1 held with
        // float error count, and frostRefused fires on every check that finds immunity.
        if (victim instanceof Player player && !player.m_9236_().f_46443_) {
            FormState state = FormState.get(player);
            boolean immune = state != null && state.form().frostResistance() >= 0.999f;
            if (immune && victim instanceof ServerPlayer server) {
                AzureDome.frostRefused(server);
            }
            return immune;
        }
        return false;
    }

    /**
     * Ends the form of {@code victim}, if it is a transformed player.
     */
    public static void forceRevert(@Nullable Entity victim) {
        if (victim instanceof ServerPlayer player && FormState.get(player) != null) {
            revert(player, Revert.FORCED);
        }
    }

    /**
     * @return whether a lightning strike fails on {@code victim}: a player in one of the thunder forms
     */
    public static boolean thunderImmune(@Nullable Entity victim) {
        // Lightning immunity follows these three forms, not any resistance value.
        if (victim instanceof Player player && !player.m_9236_().f_46443_) {
            FormState state = FormState.get(player);
            return state != null && (state.form() == GameForm.GOLDEN_LINING
                    || state.form() == GameForm.DARK_THUNDER
                    || state.form() == GameForm.AZURE_DUST);
        }
        return false;
    }

    /**
     * Attacks miss while the player is still untouchable after a transformation or revert.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttacked(LivingAttackEvent event) {
        // untouchableUntil starts at 0, so no one is shielded until a transform or revert sets it.
        // This check also creates a runtime for every player who is attacked.
        if (event.getEntity() instanceof ServerPlayer player && !event.getSource().m_269533_(DamageTypeTags.f_268738_)
                && player.m_9236_().m_46467_() < run(player).untouchableUntil) {
            event.setCanceled(true);
        }
    }

    /**
     * No fall damage while in form.
     */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (event.getEntity() instanceof Player player && FormState.transformed(player)) {
            // The fall distance is zeroed as well as the event cancelled.
            event.setDistance(0);
            event.setCanceled(true);
        }
    }

    // ---------- no interaction with the world while in form

    @SubscribeEvent
    public static void onUseItem(PlayerInteractEvent.RightClickItem event) {
        cancelIfTransformed(event, event.getEntity());
    }

    @SubscribeEvent
    public static void onUseBlock(PlayerInteractEvent.RightClickBlock event) {
        cancelIfTransformed(event, event.getEntity());
    }

    @SubscribeEvent
    public static void onHitBlock(PlayerInteractEvent.LeftClickBlock event) {
        cancelIfTransformed(event, event.getEntity());
    }

    @SubscribeEvent
    public static void onUseEntity(PlayerInteractEvent.EntityInteract event) {
        cancelIfTransformed(event, event.getEntity());
    }

    @SubscribeEvent
    public static void onUseEntityAt(PlayerInteractEvent.EntityInteractSpecific event) {
        cancelIfTransformed(event, event.getEntity());
    }

    /**
     * Vanilla attacks are cancelled too; a form fights only through its own moves.
     */
    @SubscribeEvent
    public static void onAttack(AttackEntityEvent event) {
        cancelIfTransformed(event, event.getEntity());
    }

    /**
     * Cancels a cancelable event if the player is transformed.
     */
    private static void cancelIfTransformed(Event event, Player player) {
        // Events that cannot be cancelled pass through unchanged.
        if (event.isCancelable() && FormState.transformed(player)) {
            event.setCanceled(true);
        }
    }

    // ---------- death and respawn

    /**
     * Dying ends the form, with nothing kept.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && FormState.get(player) != null) {
            revert(player, Revert.DEATH);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // A form still on at respawn is ended the same way, with an empty bar.
        if (event.getEntity() instanceof ServerPlayer player && FormState.get(player) != null) {
            revert(player, Revert.DEATH);
        }
    }

    /**
     * A player who starts seeing another player gets that player's current look.
     */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof ServerPlayer seen && event.getEntity() instanceof ServerPlayer viewer) {
            SpellSync.lookTo(seen, viewer);
        }
    }

}
