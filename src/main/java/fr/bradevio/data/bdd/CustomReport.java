package fr.bradevio.data.bdd;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Definition of a dynamic report: its name (title and file name), its columns and its
 * properties (OUT: the output format).
 */
public class CustomReport {

    private String name;
    /**
     * getColumn hands out this vector itself, so changes made through it change the report.
     */
    private Vector<CustomReportColumn> column = new Vector<>();
    private final Map<String, Object> properties = new HashMap<>();

    public CustomReport(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Vector<CustomReportColumn> getColumn() {
        return column;
    }

    public void setColumn(Vector<CustomReportColumn> column) {
        this.column = column;
    }

    /**
     * The map itself is returned, and properties such as OUT are set by putting into it.
     */
    public Map<String, Object> getProperties() {
        return properties;
    }
}
