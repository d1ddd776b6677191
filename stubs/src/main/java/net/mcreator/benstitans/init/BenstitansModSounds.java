// Stand-in of another mod (net.mcreator.benstitans.init.BenstitansModSounds), for building and running the mod without the real product: a shell, filled as the mod needs.
package net.mcreator.benstitans.init;

public class BenstitansModSounds {
}
