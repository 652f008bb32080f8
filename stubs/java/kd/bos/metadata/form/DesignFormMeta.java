// Stand-in for the platform class kd.bos.metadata.form.DesignFormMeta: a form's stored design.
package kd.bos.metadata.form;

import kd.bos.metadata.AbstractDesignMeta;

public class DesignFormMeta extends AbstractDesignMeta {
}
