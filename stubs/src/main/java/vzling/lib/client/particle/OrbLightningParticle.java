// Stand-in of another mod (vzling.lib.client.particle.OrbLightningParticle), for building and running the mod without the real product: a shell, filled as the mod needs.
package vzling.lib.client.particle;

public class OrbLightningParticle {
    public static class OrbData {
    }
}
