/*
 * Extends DJGenerator so that, outside xls output, date columns get cell backgrounds chosen by
 * conditions on a companion integer field named after the column with "_ID" appended. prebuild()
 * builds each column from the report definition, declares that companion field, and attaches sum
 * footers to integer columns when totals are on. coloredCellStyle() pairs the colors and
 * thresholds by index and gives one conditional style per color. The finished layout is stored in
 * buildReport.
 */
package transport.report.generator;

import ar.com.fdvs.dj.domain.DJCalculation;
import ar.com.fdvs.dj.domain.Style;
import ar.com.fdvs.dj.domain.builders.ColumnBuilder;
import ar.com.fdvs.dj.domain.builders.DynamicReportBuilder;
import ar.com.fdvs.dj.domain.entities.columns.AbstractColumn;
import ar.com.fdvs.dj.domain.entities.conditionalStyle.ConditionalStyle;

import fr.bradevio.data.bdd.CustomReportColumn;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Vector;

import transpo.system.TimsLogger;

import transport.report.generator.style.ColoredCellByFieldCondition;

public class DJGeneratorColoredCellStyle extends DJGenerator {

    private Vector<Color> conditionalColors = null;
    private Vector<Integer> conditionalThresholds = null;

    /**
     * Colors and thresholds are paired by position: the color at index x applies under the
     * condition built from the threshold at index x.
     */
    public DJGeneratorColoredCellStyle(Vector<Color> conditionalColors,Vector<Integer> conditionalThresholds){
        super();
        this.conditionalColors = conditionalColors;
        this.conditionalThresholds = conditionalThresholds;
    }

    @Override
    public void prebuild() {
        // Without a report definition nothing is built and buildReport keeps its previous value.
        if (report == null) {
            return;
        }
        try {
            DynamicReportBuilder detailed = globalPrebuild(new DynamicReportBuilder());
            for (CustomReportColumn column : report.getColumn()) {
                ColumnBuilder cb = prebuildColumn(column, null, null);
                    // The "_ID" field is declared for every column, not only date columns.
                    detailed.addField(column.getName() + "_ID", Integer.class.getName());
                // xls output gets neither the colors nor the pattern taken from the column
                // expression.
                if(!"xls".equals(report.getProperties().get("OUT")) && column.getType().equals("java.util.Date")){
                    cb.addConditionalStyles(coloredCellStyle(getContentStyle(),column.getName() + "_ID",conditionalThresholds,conditionalColors));
                    cb.setPattern(column.getExpression());
                }
                AbstractColumn col = cb.build();
                if (column.getType().equals(Integer.class.getName()) && withTotal) {
                    // Integer columns whose expression is "time" get a sum footer formatted by the
                    // time formatter; other integer columns get a plain sum.
                    if ("time".equals(column.getExpression())) {
                        detailed.addGlobalFooterVariable(col, DJCalculation.SUM, getFooterStyle(), getTimeFormatter());
                    } else {
                        detailed.addGlobalFooterVariable(col, DJCalculation.SUM, getFooterStyle());
                    }
                }
                detailed.addColumn(col);
            }
            buildReport = detailed.build();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    protected ArrayList<ConditionalStyle> coloredCellStyle(Style baseStyle, String fieldName,Vector<Integer> thresholds,Vector<Color> colors) {
        // A size mismatch is only logged; the loop runs over the colors, so thresholds beyond the
        // number of colors are never used.
        if (thresholds.size()!= colors.size())
            TimsLogger.warn("#DJGenerator.coloredCellStyle# Warning incorrect numbers of thresholds and colors");
        ArrayList<ConditionalStyle> styles = new ArrayList<ConditionalStyle>();
        try {
            
            for (int x = 0;x < colors.size();x++) {
                Color color = colors.get(x);
                // Each color gets its own clone of the base style, so setting its background
                // leaves the shared content style unchanged.
                Style style = (Style) baseStyle.clone();
                style.setBackgroundColor(color);
                int threshold = thresholds.get(x);
                ConditionalStyle conditional = new ConditionalStyle(new ColoredCellByFieldCondition(fieldName, threshold), style);
                TimsLogger.debug("#DJGenerator.coloredLineIdStyle# add style : color =>" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + " for ID = " + threshold);
                styles.add(conditional);
            }
            return styles;
        } catch (CloneNotSupportedException ex) {
            TimsLogger.warn("#DJGenerator.coloredTimeStyle# Can't clone style");
        }
        return styles;
    }
}
