// Stand-in for the platform enum kd.bos.metadata.dao.MetaCategory: form (layout) or entity metadata.
package kd.bos.metadata.dao;

public enum MetaCategory {
    Form, Entity
}
