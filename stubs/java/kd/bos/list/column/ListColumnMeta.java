// Stand-in for the platform class kd.bos.list.column.ListColumnMeta: the description of a list column.
package kd.bos.list.column;

public class ListColumnMeta {
}
