// Stand-in for the platform class kd.bos.metadata.form.control.BarItemAp: a toolbar item of a form design.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class BarItemAp extends ControlAp<Object> {
}
