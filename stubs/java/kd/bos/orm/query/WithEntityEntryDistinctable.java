// Stand-in for the platform class kd.bos.orm.query.WithEntityEntryDistinctable: the shared "distinct with entity entries" query option.
package kd.bos.orm.query;

public class WithEntityEntryDistinctable {
    private static final WithEntityEntryDistinctable INSTANCE = new WithEntityEntryDistinctable();

    public static WithEntityEntryDistinctable get() {
        return INSTANCE;
    }
}
