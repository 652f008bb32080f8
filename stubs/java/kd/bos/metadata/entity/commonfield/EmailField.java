// Stand-in for the platform class kd.bos.metadata.entity.commonfield.EmailField: an e-mail address field.
package kd.bos.metadata.entity.commonfield;

public class EmailField extends Field<String> {
}
