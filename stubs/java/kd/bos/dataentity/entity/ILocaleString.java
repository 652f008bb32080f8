// Stand-in for the platform interface kd.bos.dataentity.entity.ILocaleString: a text per locale.
package kd.bos.dataentity.entity;

public interface ILocaleString {
    String getLocaleValue();
}
