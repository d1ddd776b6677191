// Stand-in of another mod (it.yuruni.dog.entity.segment.DevourerSegmentEntity), for building and running the mod without the real product: a shell, filled as the mod needs.
package it.yuruni.dog.entity.segment;

public class DevourerSegmentEntity {
}
