// Stand-in for the platform class kd.bos.metadata.form.DesignFormMetaL: a form's texts in one locale.
package kd.bos.metadata.form;

import kd.bos.metadata.AbstractDesignMeta;

public class DesignFormMetaL extends AbstractDesignMeta {
}
