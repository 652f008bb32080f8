// Stand-in for the platform class kd.bos.metadata.entity.DesignEntityMeta: an entity's stored design.
package kd.bos.metadata.entity;

import kd.bos.metadata.AbstractDesignMeta;

public class DesignEntityMeta extends AbstractDesignMeta {
}
