// Stand-in for the platform class kd.bos.list.column.SortValue: a sort asked for on a list column.
package kd.bos.list.column;

public class SortValue {
}
