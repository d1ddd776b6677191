/*
 * Sets up the mod when the loader constructs its entry class, attaching each registry, the
 * attribute listener, the network, the config and, on the client, battle music to the mod event
 * bus taken from the loading context. The DeferredRegister fields only create their entries once
 * the bus fires registry events, so entity types are passed around as holders and resolved with
 * get() only inside the attribute event handler. The constructor finishes by raising the health
 * attribute ceiling through reflection, before the attribute event reaches registerAttributes.
 */
package com.elneren.wukong;

import com.elneren.wukong.armor.ArmorRegistry;
import com.elneren.wukong.boss.apramanabat.ApramanaBatRegistry;
import com.elneren.wukong.boss.bawlanglang.BawLangLangRegistry;
import com.elneren.wukong.boss.bawliguhhbaw.BawLiGuhhBawRegistry;
import com.elneren.wukong.boss.bawliguhhlang.BawLiGuhhLangRegistry;
import com.elneren.wukong.boss.bishuibeast.BishuiBeastRegistry;
import com.elneren.wukong.boss.blackbear.BlackBearRegistry;
import com.elneren.wukong.boss.blackloong.BlackLoongRegistry;
import com.elneren.wukong.boss.blackwind.BlackWindRegistry;
import com.elneren.wukong.boss.brokenshell.BrokenShellRegistry;
import com.elneren.wukong.boss.buddhasrighthand.BuddhasRightHandRegistry;
import com.elneren.wukong.boss.bullguard.BullguardRegistry;
import com.elneren.wukong.boss.centipedeguai.CentipedeGuaiRegistry;
import com.elneren.wukong.boss.chenloong.ChenLoongRegistry;
import com.elneren.wukong.boss.cloudtreadingdeer.CloudtreadingDeerRegistry;
import com.elneren.wukong.boss.cloudymist.CloudyMistRegistry;
import com.elneren.wukong.boss.commanderbeetle.CommanderBeetleRegistry;
import com.elneren.wukong.boss.cyanloong.CyanLoongRegistry;
import com.elneren.wukong.boss.daoistmi.DaoistMiRegistry;
import com.elneren.wukong.boss.duskveil.DuskveilRegistry;
import com.elneren.wukong.boss.earthwolf.EarthWolfRegistry;
import com.elneren.wukong.boss.elderamourworm.ElderAmourwormRegistry;
import com.elneren.wukong.boss.emeraldmantis.EmeraldMantisRegistry;
import com.elneren.wukong.boss.fatherofstones.FatherOfStonesRegistry;
import com.elneren.wukong.boss.fengtail.FengTailRegistry;
import com.elneren.wukong.boss.firstprince.FirstPrinceRegistry;
import com.elneren.wukong.boss.fiveelementcarts.FiveElementCartRegistry;
import com.elneren.wukong.boss.flamingkeeper.FlamingKeeperRegistry;
import com.elneren.wukong.boss.flintchief.FlintChiefRegistry;
import com.elneren.wukong.boss.flintvanguard.FlintVanguardRegistry;
import com.elneren.wukong.boss.fuban.FubanRegistry;
import com.elneren.wukong.boss.fungiwoman.FungiwomanRegistry;
import com.elneren.wukong.boss.giantshigandang.GiantShigandangRegistry;
import com.elneren.wukong.boss.goldarmoredrhino.GoldArmoredRhinoRegistry;
import com.elneren.wukong.boss.goreeyedaoist.GoreEyeDaoistRegistry;
import com.elneren.wukong.boss.greencapped.GreenCappedRegistry;
import com.elneren.wukong.boss.guangmou.GuangmouRegistry;
import com.elneren.wukong.boss.guangzhi.GuangzhiRegistry;
import com.elneren.wukong.boss.heavenlykings.HeavenlyKingsRegistry;
import com.elneren.wukong.boss.hundredeyed.HundredEyedRegistry;
import com.elneren.wukong.boss.jiaoloong.JiaoLoongRegistry;
import com.elneren.wukong.boss.jinchi.JinchiRegistry;
import com.elneren.wukong.boss.kalpawave.KalpaWaveRegistry;
import com.elneren.wukong.boss.kangjinloong.KangJinLoongRegistry;
import com.elneren.wukong.boss.kangjinstar.KangJinStarRegistry;
import com.elneren.wukong.boss.kingofflowingsands.KingOfFlowingSandsRegistry;
import com.elneren.wukong.boss.langbawbaw.LangBawBawRegistry;
import com.elneren.wukong.boss.langliguhhbaw.LangLiGuhhBawRegistry;
import com.elneren.wukong.boss.langliguhhlang.LangLiGuhhLangRegistry;
import com.elneren.wukong.boss.lingxuzi.LingxuziRegistry;
import com.elneren.wukong.boss.lingzhiguai.LingzhiGuaiRegistry;
import com.elneren.wukong.boss.lotusvision.LotusVisionRegistry;
import com.elneren.wukong.boss.macaquechief.MacaqueChiefRegistry;
import com.elneren.wukong.boss.madtiger.MadTigerRegistry;
import com.elneren.wukong.boss.maninstone.ManInStoneRegistry;
import com.elneren.wukong.boss.monkfromthesea.MonkFromTheSeaRegistry;
import com.elneren.wukong.boss.motherofflamlings.MotherOfFlamlingsRegistry;
import com.elneren.wukong.boss.motherofstones.MotherOfStonesRegistry;
import com.elneren.wukong.boss.nonable.NonAbleRegistry;
import com.elneren.wukong.boss.nonpure.NonPureRegistry;
import com.elneren.wukong.boss.nonvoid.NonVoidRegistry;
import com.elneren.wukong.boss.nonwhite.NonWhiteRegistry;
import com.elneren.wukong.boss.oldginseng.OldGinsengRegistry;
import com.elneren.wukong.boss.paleaxestalwart.PaleAxeStalwartRegistry;
import com.elneren.wukong.boss.poisonchief.PoisonChiefRegistry;
import com.elneren.wukong.boss.quickasfire.QuickAsFireRegistry;
import com.elneren.wukong.boss.redboy.RedBoyRegistry;
import com.elneren.wukong.boss.redloong.RedLoongRegistry;
import com.elneren.wukong.boss.scorpionlord.ScorpionlordRegistry;
import com.elneren.wukong.boss.secondprince.SecondPrinceRegistry;
import com.elneren.wukong.boss.secondsister.SecondSisterRegistry;
import com.elneren.wukong.boss.shigandang.ShigandangRegistry;
import com.elneren.wukong.boss.sonofstones.SonOfStonesRegistry;
import com.elneren.wukong.boss.stonemonkey.StoneMonkeyRegistry;
import com.elneren.wukong.boss.stonevanguard.StoneVanguardRegistry;
import com.elneren.wukong.boss.supremeinspector.SupremeInspectorRegistry;
import com.elneren.wukong.boss.tigersacolyte.TigersAcolyteRegistry;
import com.elneren.wukong.boss.tigervanguard.TigerVanguardRegistry;
import com.elneren.wukong.boss.toptakesbottom.TopTakesBottomRegistry;
import com.elneren.wukong.boss.venomdaoist.VenomDaoistRegistry;
import com.elneren.wukong.boss.violetspider.VioletSpiderRegistry;
import com.elneren.wukong.boss.voidillusion.VoidIllusionRegistry;
import com.elneren.wukong.boss.wanderingwight.WanderingWightRegistry;
import com.elneren.wukong.boss.waterwoodbeast.WaterWoodBeastRegistry;
import com.elneren.wukong.boss.whiteclad.WhitecladRegistry;
import com.elneren.wukong.boss.wisevoice.WiseVoiceRegistry;
import com.elneren.wukong.boss.yellowbrow.YellowbrowRegistry;
import com.elneren.wukong.boss.yellowloong.YellowLoongRegistry;
import com.elneren.wukong.boss.yellowrobedsquire.YellowRobedSquireRegistry;
import com.elneren.wukong.boss.yellowwind.YellowWindRegistry;
import com.elneren.wukong.boss.yintiger.YinTigerRegistry;
import com.elneren.wukong.boss.zhubajie.ZhuBajieRegistry;
import com.elneren.wukong.client.music.BattleMusicSetup;
import com.elneren.wukong.entity.ErlangEntity;
import com.elneren.wukong.entity.HairCloneEntity;
import com.elneren.wukong.entity.XiaotianEntity;
import com.elneren.wukong.entity.boss.BossRoster;
import com.elneren.wukong.gourd.GourdRegistry;
import com.elneren.wukong.journey.JourneyRegistry;
import com.elneren.wukong.morph.compat.MorphCompat;
import com.elneren.wukong.network.WukongNetwork;
import com.elneren.wukong.registry.ModBlocks;
import com.elneren.wukong.registry.ModCreativeTabs;
import com.elneren.wukong.registry.ModEffects;
import com.elneren.wukong.registry.ModEntities;
import com.elneren.wukong.registry.ModItems;
import com.elneren.wukong.spell.SpellsRegistry;
import com.elneren.wukong.weapon.WeaponRegistry;
import com.elneren.wukong.weapon.beast.BeastStaves;
import com.elneren.wukong.weapon.insect.InsectStaves;
import com.elneren.wukong.weapon.scale.ScaleStaves;
import com.elneren.wukong.weapon.stone.StoneStaves;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

// The mod entry point: registers all registries, listeners, network and config.
@Mod(WukongMod.MODID)
public class WukongMod
{
    public static final String MODID = "wukong";

    // Upper bound the max-health attribute is raised to.
    private static final double HEALTH_CAP = 10000.0D;

    /**
     * Called once by the loader; everything here only wires up registration, since game objects do
     * not exist yet when the constructor runs.
     */
    public WukongMod(FMLJavaModLoadingContext context)
    {
        // The single mod bus that every register call below attaches to; registry and lifecycle
        // events for this mod are delivered on it.
        IEventBus modEventBus = context.getModEventBus();

        // The four DeferredRegister objects here only hold suppliers until the bus fires its
        // registry events, so the items, entities, effects and tabs they list are not usable until
        // after construction.
        ModItems.ITEMS.register(modEventBus);
        ModEntities.ENTITY_TYPES.register(modEventBus);
        ModEffects.EFFECTS.register(modEventBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modEventBus);

        // ModBlocks exposes a register method that takes the bus, rather than a public
        // DeferredRegister field like the four registers above.
        ModBlocks.register(modEventBus);

        // Each of the following registry classes is handed the same bus; the calls are independent
        // of one another as shown, and a new boss registry needs its own line here or it is never
        // attached.
        JourneyRegistry.register(modEventBus);
        BlackBearRegistry.register(modEventBus);
        YellowbrowRegistry.register(modEventBus);
        BrokenShellRegistry.register(modEventBus);
        StoneMonkeyRegistry.register(modEventBus);
        HundredEyedRegistry.register(modEventBus);
        YellowWindRegistry.register(modEventBus);
        RedBoyRegistry.register(modEventBus);
        LingxuziRegistry.register(modEventBus);
        BlackWindRegistry.register(modEventBus);
        JinchiRegistry.register(modEventBus);
        RedLoongRegistry.register(modEventBus);
        WhitecladRegistry.register(modEventBus);
        BullguardRegistry.register(modEventBus);
        BawLiGuhhLangRegistry.register(modEventBus);
        WanderingWightRegistry.register(modEventBus);
        GuangzhiRegistry.register(modEventBus);
        GuangmouRegistry.register(modEventBus);
        StoneVanguardRegistry.register(modEventBus);
        BlackLoongRegistry.register(modEventBus);
        LangLiGuhhBawRegistry.register(modEventBus);
        EarthWolfRegistry.register(modEventBus);
        TigerVanguardRegistry.register(modEventBus);
        TigersAcolyteRegistry.register(modEventBus);
        MadTigerRegistry.register(modEventBus);
        GoreEyeDaoistRegistry.register(modEventBus);
        YellowRobedSquireRegistry.register(modEventBus);
        ShigandangRegistry.register(modEventBus);
        MotherOfStonesRegistry.register(modEventBus);
        FubanRegistry.register(modEventBus);
        ManInStoneRegistry.register(modEventBus);
        SecondPrinceRegistry.register(modEventBus);
        KingOfFlowingSandsRegistry.register(modEventBus);
        FirstPrinceRegistry.register(modEventBus);
        KangJinStarRegistry.register(modEventBus);
        MacaqueChiefRegistry.register(modEventBus);
        ApramanaBatRegistry.register(modEventBus);
        GreenCappedRegistry.register(modEventBus);
        YinTigerRegistry.register(modEventBus);
        LangLiGuhhLangRegistry.register(modEventBus);
        OldGinsengRegistry.register(modEventBus);
        NonPureRegistry.register(modEventBus);
        NonVoidRegistry.register(modEventBus);
        MonkFromTheSeaRegistry.register(modEventBus);
        WiseVoiceRegistry.register(modEventBus);
        LotusVisionRegistry.register(modEventBus);
        KangJinLoongRegistry.register(modEventBus);
        CyanLoongRegistry.register(modEventBus);
        ChenLoongRegistry.register(modEventBus);
        VoidIllusionRegistry.register(modEventBus);
        KalpaWaveRegistry.register(modEventBus);
        NonWhiteRegistry.register(modEventBus);
        NonAbleRegistry.register(modEventBus);
        SecondSisterRegistry.register(modEventBus);
        VioletSpiderRegistry.register(modEventBus);
        YellowLoongRegistry.register(modEventBus);
        VenomDaoistRegistry.register(modEventBus);
        DaoistMiRegistry.register(modEventBus);
        ScorpionlordRegistry.register(modEventBus);
        DuskveilRegistry.register(modEventBus);
        ElderAmourwormRegistry.register(modEventBus);
        CentipedeGuaiRegistry.register(modEventBus);
        ZhuBajieRegistry.register(modEventBus);
        CommanderBeetleRegistry.register(modEventBus);
        FungiwomanRegistry.register(modEventBus);
        BuddhasRightHandRegistry.register(modEventBus);
        BawLiGuhhBawRegistry.register(modEventBus);
        BishuiBeastRegistry.register(modEventBus);
        BawLangLangRegistry.register(modEventBus);
        TopTakesBottomRegistry.register(modEventBus);
        FiveElementCartRegistry.register(modEventBus);
        FlamingKeeperRegistry.register(modEventBus);
        CloudyMistRegistry.register(modEventBus);
        QuickAsFireRegistry.register(modEventBus);
        FatherOfStonesRegistry.register(modEventBus);
        MotherOfFlamlingsRegistry.register(modEventBus);
        PaleAxeStalwartRegistry.register(modEventBus);
        LingzhiGuaiRegistry.register(modEventBus);
        FlintChiefRegistry.register(modEventBus);
        FlintVanguardRegistry.register(modEventBus);
        SupremeInspectorRegistry.register(modEventBus);
        JiaoLoongRegistry.register(modEventBus);
        PoisonChiefRegistry.register(modEventBus);
        WaterWoodBeastRegistry.register(modEventBus);
        SonOfStonesRegistry.register(modEventBus);
        LangBawBawRegistry.register(modEventBus);
        GiantShigandangRegistry.register(modEventBus);
        GoldArmoredRhinoRegistry.register(modEventBus);
        CloudtreadingDeerRegistry.register(modEventBus);
        EmeraldMantisRegistry.register(modEventBus);
        HeavenlyKingsRegistry.register(modEventBus);
        FengTailRegistry.register(modEventBus);
        ArmorRegistry.register(modEventBus);
        GourdRegistry.register(modEventBus);
        // ModEntities.ERLANG is passed as the holder rather than its get() result, because the
        // entity type is only created later when the bus fires registry events. The arguments 6
        // and 100 go to BossRoster as they stand.
        BossRoster.add(6, 100, ModEntities.ERLANG);
        // The method reference runs registerAttributes when the loader posts
        // EntityAttributeCreationEvent on the mod bus, after the entity types above exist.
        modEventBus.addListener(WukongMod::registerAttributes);
        SpellsRegistry.register(modEventBus);
        WeaponRegistry.register(modEventBus);
        BeastStaves.register(modEventBus);
        ScaleStaves.register(modEventBus);
        InsectStaves.register(modEventBus);
        StoneStaves.register(modEventBus);
        // Unlike the other calls, network setup takes no bus argument.
        WukongNetwork.register();
        MorphCompat.init();

        // WukongConfig.SPEC is registered as a COMMON config, so it is loaded on both the client
        // and the dedicated server.
        context.registerConfig(ModConfig.Type.COMMON, WukongConfig.SPEC);

        // The check uses the physical side, so on a dedicated server BattleMusicSetup.init is
        // never called and the context is never handed to it.
        if (FMLEnvironment.dist.isClient()) {
            BattleMusicSetup.init(context);
        }
        // Runs last, during construction, so the ceiling is already raised when the attribute
        // event later builds attribute maps in registerAttributes.
        raiseHealthCap();
    }

    // Raises the vanilla max-health attribute ceiling via reflection so Erlang's health isn't clamped.
    private static void raiseHealthCap()
    {
        // The pattern match both checks the type and binds health. If the attribute is not a
        // RangedAttribute, or m_147362_() already returns HEALTH_CAP or more, nothing is written.
        // For example, a value of 1024 is below 10000 and is raised, while a value of 20000 is
        // left as it is, so the ceiling is never lowered.
        if (Attributes.f_22276_ instanceof RangedAttribute health && health.m_147362_() < HEALTH_CAP) {
            // RuntimeException covers a failed lookup by findField, and IllegalAccessException
            // covers setDouble. Either failure only logs a warning and construction continues.
            try {
                // The field is found by its runtime name through the reflection helper, which also
                // makes it accessible. Changing the string breaks the lookup, and the code then
                // takes the warning path.
                java.lang.reflect.Field max = ObfuscationReflectionHelper.findField(RangedAttribute.class, "f_22308_");
                // The new ceiling is written straight into the shared attribute instance, so it
                // applies to every entity that uses this attribute, not only Erlang.
                max.setDouble(health, HEALTH_CAP);
            } catch (RuntimeException | IllegalAccessException e) {
                // The message reports the value m_147362_() still returns, because the write did
                // not happen, and passes the exception as the last argument so the logger prints
                // its stack trace.
                LogUtils.getLogger().warn("Couldn't raise the max health cap: Erlang will have at most {} health", health.m_147362_(), e);
            }
        }
    }

    /**
     * Puts default attribute maps for the three entity types whose attributes are built in this
     * class. Each createAttributes() builder is turned into a map by m_22265_() before it is put.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        // get() is safe here because the loader posts this event only after the entity types have
        // been registered. Calling it in the constructor would fail, since the holder is still
        // empty at that point.
        event.put(ModEntities.HAIR_CLONE.get(), HairCloneEntity.createAttributes().m_22265_());
        event.put(ModEntities.ERLANG.get(), ErlangEntity.createAttributes().m_22265_());
        // All three entries follow the same pattern. A further entity type that needs attributes
        // from this class needs its own put here.
        event.put(ModEntities.XIAOTIAN.get(), XiaotianEntity.createAttributes().m_22265_());
    }
}
