// Stand-in of another mod (com.github.alexthe666.iceandfire.entity.util.StymphalianBirdFlock), for building and running the mod without the real product: a shell, filled as the mod needs.
package com.github.alexthe666.iceandfire.entity.util;

import java.util.ArrayList;
import java.util.List;

import com.github.alexthe666.iceandfire.entity.EntityStymphalianBird;

public class StymphalianBirdFlock {
    private final EntityStymphalianBird leader;
    private final List<EntityStymphalianBird> members = new ArrayList<>();

    private StymphalianBirdFlock(EntityStymphalianBird leader) {
        this.leader = leader;
        members.add(leader);
    }

    /** A new flock led by the bird, joined by the birds of its kind near it. */
    public static StymphalianBirdFlock createFlock(EntityStymphalianBird bird) {
        StymphalianBirdFlock flock = new StymphalianBirdFlock(bird);
        for (EntityStymphalianBird other : bird.m_9236_().m_45976_(EntityStymphalianBird.class, bird.m_20191_().m_82400_(16.0))) {
            if (other != bird && other.flock == null) {
                other.flock = flock;
                flock.members.add(other);
            }
        }
        return flock;
    }

    public EntityStymphalianBird getLeader() {
        return leader;
    }

    public List<EntityStymphalianBird> getMembers() {
        return members;
    }
    public boolean isLeader(EntityStymphalianBird bird) {
        return bird == leader;
    }
}
