// Stand-in for the platform class kd.bos.metadata.form.container.AdvConBarItemAp: a toolbar item of an
// advanced container.
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ControlAp;

public class AdvConBarItemAp extends ControlAp<Object> {
}
