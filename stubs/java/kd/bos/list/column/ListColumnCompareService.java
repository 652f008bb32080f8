// Stand-in for the platform class kd.bos.list.column.ListColumnCompareService: a list column's own compare
// options, search filter and sort.
package kd.bos.list.column;

import kd.bos.orm.query.QFilter;

public interface ListColumnCompareService {
    ListColumnCompares getListColumnCompares(ListColumnMeta listColumnMeta);

    /** The filter for the column search, or null for none. */
    QFilter search(ComboSearchValue searchValue);

    /** The sort expression, or null for none. */
    String sort(SortValue sortValue);
}
