package fr.bradevio.data.bdd;

/**
 * A column of a dynamic report: field name (also its title), Java class name of its values and
 * its expression (display pattern of a date, "time" for minutes shown as hours:minutes).
 */
public class CustomReportColumn {

    /**
     * The name is both the field looked up and the column title.
     */
    private final String name;
    /**
     * Fully qualified class name of the values.
     */
    private final String type;
    private final String expression;

    public CustomReportColumn(String name, String type, String expression) {
        this.name = name;
        this.type = type;
        this.expression = expression;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getExpression() {
        return expression;
    }
}
