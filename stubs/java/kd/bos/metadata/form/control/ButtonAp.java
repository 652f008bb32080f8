// Stand-in for the platform class kd.bos.metadata.form.control.ButtonAp: a button of a form design.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class ButtonAp extends ControlAp<Object> {
}
