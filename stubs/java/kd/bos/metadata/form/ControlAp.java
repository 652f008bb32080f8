// Stand-in for the platform class kd.bos.metadata.form.ControlAp: a control (layout item) of a form design.
package kd.bos.metadata.form;

import kd.bos.dataentity.entity.LocaleString;

public abstract class ControlAp<T> {
    private String id;
    private String key;
    private LocaleString name = new LocaleString();
    private String visible;
    private String width;
    private boolean hidden;
    private boolean autoTextWrap;

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public LocaleString getName() {
        return name;
    }

    public String getVisible() {
        return visible;
    }

    public String getWidth() {
        return width;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isAutoTextWrap() {
        return autoTextWrap;
    }
}
