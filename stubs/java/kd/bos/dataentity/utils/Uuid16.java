// Stand-in for the platform class kd.bos.dataentity.utils.Uuid16: a new unique id of 16 characters.
package kd.bos.dataentity.utils;

import java.util.UUID;

public class Uuid16 {
    private final String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);

    public static Uuid16 create() {
        return new Uuid16();
    }

    @Override
    public String toString() {
        return id;
    }
}
