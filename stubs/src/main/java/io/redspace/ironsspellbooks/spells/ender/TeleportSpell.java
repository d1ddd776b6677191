// Stand-in of another mod (io.redspace.ironsspellbooks.spells.ender.TeleportSpell), for building and running the mod without the real product: a shell, filled as the mod needs.
package io.redspace.ironsspellbooks.spells.ender;

public class TeleportSpell {
    public static class TeleportData {
    }
}
