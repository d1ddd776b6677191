// Stand-in of another mod (io.redspace.ironsspellbooks.api.magic.ICastData), for building and running the mod without the real product: only what the Wukong mod uses.
package io.redspace.ironsspellbooks.api.magic;

/** Data a spell keeps for one cast. */
public interface ICastData {
    /**
     * Does nothing by default here, while in the real mod reset is abstract and each cast data
     * must supply it.
     */
    default void reset() {
    }
}
