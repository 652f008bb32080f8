// Stand-in for the platform class kd.bos.metadata.entity.DesignEntityMetaL: an entity's texts in one locale.
package kd.bos.metadata.entity;

import kd.bos.metadata.AbstractDesignMeta;

public class DesignEntityMetaL extends AbstractDesignMeta {
}
