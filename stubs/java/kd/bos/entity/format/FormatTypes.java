// Stand-in for the platform enum kd.bos.entity.format.FormatTypes: the kinds of display format.
package kd.bos.entity.format;

public enum FormatTypes {
    Number, Currency
}
