/*
 * Supplies the shared row and column plumbing for list-backed table models: rows come from the
 * list given to the constructor, headers are the translated column keys, and subclasses supply
 * getValueAt.
 */
package transpo.system.ui.modele;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * A table of one row an object, its columns named by translation keys.
 */
public abstract class TMList<T> extends AbstractTableModel {

    private final String[] columns;
    /**
     * Kept as given rather than copied; protected so subclasses read row objects directly.
     */
    protected final List<T> rows;

    protected TMList(String[] columns, List<T> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public String getColumnName(int column) {
        // Translated on each call, so the header follows whatever LanguageTranslator returns for
        // the key.
        return LanguageTranslator.getString(columns[column]);
    }
}
