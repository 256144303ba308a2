/*
 * Presents another table model through an index array in which view[i] is the source row shown at
 * position i. sort() rebuilds that array at construction, on every change event of the source and
 * on every sort request. Every read goes through the array, so cell values are not copied. A
 * header bound with setTableHeader turns clicks into setSortingStatus calls, and getData reads the
 * rows back out in displayed order.
 */
package fr.bradevio.component;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table model showing the rows of another one sorted on one column (status 1 ascending, -1
 * descending, 0 as they come); a click on the bound header sorts on the clicked column.
 */
public class TableSorter extends AbstractTableModel {

    private final TableModel tableModel;
    /**
     * Maps each view position to a source row; its length is the row count.
     */
    private Integer[] view;
    private int sortColumn = -1;
    private int status = 0;

    public TableSorter(TableModel tableModel) {
        this.tableModel = tableModel;
        tableModel.addTableModelListener(e -> sort());
        sort();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void sort() {
        // Starting from the identity order means that status 0, or no column, shows the source
        // order.
        view = new Integer[tableModel.getRowCount()];
        for (int i = 0; i < view.length; i++) view[i] = i;
        if (status != 0 && sortColumn >= 0) {
            // Cells are compared as Comparable with nulls after every value; reversed() flips the
            // whole order, so nulls come first when descending. Arrays.sort on objects is stable,
            // so equal values keep their source order. For example, values [3, null, 1] give [2,
            // 0, 1] ascending and [1, 0, 2] descending.
            Comparator<Integer> byValue = Comparator.comparing(row -> (Comparable) tableModel.getValueAt(row, sortColumn), Comparator.nullsLast(Comparator.naturalOrder()));
            Arrays.sort(view, status > 0 ? byValue : byValue.reversed());
        }
        // This is fired even when nothing is sorted, so views pick up a changed row count.
        fireTableDataChanged();
    }

    public void setSortingStatus(int column, int status) {
        this.sortColumn = column;
        this.status = status;
        sort();
    }

    public void setTableHeader(JTableHeader tableHeader) {
        // The listener of a sorter bound before to this header is replaced.
        tableHeader.removeMouseListener((MouseAdapter) tableHeader.getClientProperty(TableSorter.class));
        MouseAdapter sorting = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int column = tableHeader.getTable().convertColumnIndexToModel(tableHeader.columnAtPoint(e.getPoint()));
                // A click on the column already sorted ascending flips it to descending; any other
                // click, including one on a descending column, sorts ascending. A negative index
                // means the click was outside every column.
                if (column >= 0) setSortingStatus(column, column == sortColumn && status == 1 ? -1 : 1);
            }
        };
        // The adapter is stored on the header under this class so a later setTableHeader call can
        // find and remove it.
        tableHeader.putClientProperty(TableSorter.class, sorting);
        tableHeader.addMouseListener(sorting);
    }

    /**
     * Every column of every row, in view order, as maps by column name.
     */
    public ArrayList<Map<String, ?>> getData() {
        ArrayList<Map<String, ?>> data = new ArrayList<>();
        for (int row = 0; row < getRowCount(); row++) {
            Map<String, Object> values = new LinkedHashMap<>();
            // A LinkedHashMap keeps the column order; two columns with the same name leave only
            // the later value.
            for (int col = 0; col < getColumnCount(); col++) values.put(getColumnName(col), getValueAt(row, col));
            data.add(values);
        }
        return data;
    }

    @Override
    public int getRowCount() {
        return view.length;
    }

    @Override
    public int getColumnCount() {
        return tableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return tableModel.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return tableModel.getColumnClass(column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Translates the view row into its source row before reading.
        return tableModel.getValueAt(view[row], column);
    }
}
