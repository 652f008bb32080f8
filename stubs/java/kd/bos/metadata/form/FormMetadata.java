// Stand-in for the platform class kd.bos.metadata.form.FormMetadata: a form (layout) design and its controls.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;

public class FormMetadata extends AbstractMetadata {
    private List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }

    @Override
    public List<Object[]> texts() {
        List<Object[]> texts = super.texts();
        addTexts(texts, items);
        return texts;
    }

    private static void addTexts(List<Object[]> texts, List<ControlAp<?>> items) {
        for (ControlAp<?> item : items) {
            texts.add(new Object[]{item.getKey(), item.getId(), item.getName()});
            if (item instanceof BillFormAp && ((BillFormAp) item).getListMeta() != null) {
                addTexts(texts, ((BillFormAp) item).getListMeta().getItems());
            }
        }
    }
}
