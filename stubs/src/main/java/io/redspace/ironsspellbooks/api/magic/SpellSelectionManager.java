// Stand-in of another mod (io.redspace.ironsspellbooks.api.magic.SpellSelectionManager), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.api.magic;

public class SpellSelectionManager {
    public static final String MAINHAND = "mainhand";
    public static final String OFFHAND = "offhand";
}
