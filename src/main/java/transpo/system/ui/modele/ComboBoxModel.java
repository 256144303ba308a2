/*
 * Presents a driver list to a combo box, optionally preceded by a label entry that stands for no
 * driver. withNone decides whether noneLabel is stored, and each index mapping checks that field
 * for null.
 */
package transpo.system.ui.modele;

import fr.bradevio.data.bdd.Conducteur;

import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * The drivers of a combo box, a "none" entry first when asked.
 */
public class ComboBoxModel extends AbstractListModel<Object> implements javax.swing.ComboBoxModel<Object> {

    private final Vector<Conducteur> list;
    private final String noneLabel;
    private Object selected;

    public ComboBoxModel(Vector<Conducteur> list, boolean withNone, String noneLabel) {
        this.list = list;
        // A null label means the model has no "none" entry, so withNone true with a null label
        // also gives none.
        this.noneLabel = withNone ? noneLabel : null;
    }

    /**
     * The driver at a combo index, null for "none".
     */
    public Conducteur getObjectAt(int index) {
        // With the label, combo index 1 maps to list index 0, while index 0 maps to -1 and returns
        // null, as does any index past the list.
        int i = noneLabel == null ? index : index - 1;
        return i >= 0 && i < list.size() ? list.get(i) : null;
    }

    @Override
    public int getSize() {
        return list.size() + (noneLabel == null ? 0 : 1);
    }

    @Override
    public Object getElementAt(int index) {
        return noneLabel != null && index == 0 ? noneLabel : getObjectAt(index);
    }

    @Override
    public void setSelectedItem(Object anItem) {
        selected = anItem;
        // The -1, -1 range signals a selection change rather than a change of contents.
        fireContentsChanged(this, -1, -1);
    }

    @Override
    public Object getSelectedItem() {
        return selected;
    }
}
