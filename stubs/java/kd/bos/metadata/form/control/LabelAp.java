// Stand-in for the platform class kd.bos.metadata.form.control.LabelAp: a label of a form design.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp<Object> {
}
