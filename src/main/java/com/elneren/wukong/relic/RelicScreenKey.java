package com.elneren.wukong.relic;

public final class RelicScreenKey {
    /** Translation key of the relic screen key mapping. */
    public static final String KEY_MAPPING = "key.wukong.relics";

    private RelicScreenKey() {}
}
