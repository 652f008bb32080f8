// Stand-in for the platform class kd.bos.metadata.form.control.FieldAp: the control that shows an entity
// field (same key), with its label layout and display mask.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class FieldAp extends ControlAp<Object> {
    private String labelDirection;
    private String labelWidth;
    private boolean showTitle = true;
    private boolean fullLine;
    private String mask;

    public String getLabelDirection() {
        return labelDirection;
    }

    public String getLabelWidth() {
        return labelWidth;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isFullLine() {
        return fullLine;
    }

    public String getMask() {
        return mask;
    }
}
