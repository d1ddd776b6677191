package com.elneren.wukong.gourd;

import com.elneren.wukong.reward.BossRewards;

/** Refills the gourd when a boss is defeated, if the config allows it. */
final class GourdRewards {

    static void register() {
        // The config is read at each defeat, so a changed setting applies to later fights.
        BossRewards.listen((player, boss, first) -> {
            if (GourdConfig.refillOnBossDefeat()) {
                Sips.refill(player, Sips.Refill.BOSS);
            }
        });
    }

    private GourdRewards() {}
}
