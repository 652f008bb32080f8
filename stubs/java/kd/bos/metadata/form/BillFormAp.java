// Stand-in for the platform class kd.bos.metadata.form.BillFormAp: the root control of a bill or basedata
// form, with the design of its list form (if any).
package kd.bos.metadata.form;

public class BillFormAp extends ControlAp<Object> {
    private FormMetadata listMeta;

    public FormMetadata getListMeta() {
        return listMeta;
    }
}
