// Stand-in for the platform class kd.bos.list.column.ComboSearchValue: a search typed in a list column.
package kd.bos.list.column;

public class ComboSearchValue {
}
