/*
 * Builds a non-modal dialog that compares the two versions of one driver's day in a conflict. It
 * shows two equal panels side by side, each with a bordered title giving its kilometres and a
 * read-only table of that version's activities, and a close button below. The stored version reads
 * its activities from t_activite_conflit_base and the analysed one from
 * t_activite_conflit_analyse. readOnlyModel is package-visible, so the conflict list builds its
 * table the same way. The constructor sizes, centres and shows the dialog itself.
 */
package transpo.system.ui.views;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ActiviteConducteur;
import fr.bradevio.data.bdd.Conflit;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * The two versions of a conflicting driver's day side by side, the stored one and the analysed
 * one, over the window it is opened from; the dialog shows itself (not modal).
 */
public class DialogDetailConflit extends JDialog {

    private static final long serialVersionUID = 1L;

    public DialogDetailConflit(Window owner, Conflit conflit) {
        // The title fills {0} of conflict.detailTitle with the name, the first name and the
        // conflict date in French format.
        super(owner, LanguageTranslator.getString("conflict.detailTitle", conflit.getNomConducteur() + " " + conflit.getPrenomConducteur() + " "
                + ConversionTime.dateFromBDDToFrance(conflit.getDateConflit(), false, false)));
        // One row of two cells with a 10-pixel gap, so GridLayout gives both versions the same
        // width.
        JPanel versions = new JPanel(new GridLayout(1, 2, 10, 0));
        versions.add(version("conflict.stored", conflit.getKmBase(), conflit.getActivities("t_activite_conflit_base")));
        versions.add(version("conflict.analysed", conflit.getKmAnalyse(), conflit.getActivities("t_activite_conflit_analyse")));
        JButton close = new JButton(LanguageTranslator.getString("button.close"));
        close.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(close);
        getContentPane().add(versions, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setSize(800, 400);
        setLocationRelativeTo(owner);
        // The dialog is shown from the constructor, so creating it is enough to open it; being
        // non-modal, the constructor returns at once.
        setVisible(true);
    }

    private static JPanel version(String key, int km, Vector<ActiviteConducteur> activities) {
        JPanel panel = new JPanel(new BorderLayout());
        // The kilometres become the {0} of the key's text; for example, 412 puts "412" into that
        // version's border title.
        panel.setBorder(BorderFactory.createTitledBorder(LanguageTranslator.getString(key, String.valueOf(km))));
        panel.add(new JScrollPane(new JTable(activityModel(activities))), BorderLayout.CENTER);
        return panel;
    }

    /**
     * One row an activity: type, start, end, duration (hh:mm) and source.
     */
    private static DefaultTableModel activityModel(Vector<ActiviteConducteur> activities) {
        DefaultTableModel model = readOnlyModel("activity.type", "activity.begin", "activity.end", "activity.duration", "activity.source");
        // Activities are added in the vector's order, one row each.
        for (ActiviteConducteur a : activities)
            model.addRow(new Object[] {a.getCleType() <= 4 ? LanguageTranslator.getString("activity." + a.getCleType()) : String.valueOf(a.getCleType()),
                time(a.getHeureDebut()), time(a.getHeureFin()), time(a.getDuree()), a.getNomSource()});
        return model;
    }

    /**
     * An empty read-only table model whose columns are titled by the keys' texts.
     */
    static DefaultTableModel readOnlyModel(String... keys) {
        // The titles follow the order of the keys, and the model starts with no rows.
        Object[] titles = new Object[keys.length];
        for (int i = 0; i < keys.length; i++) titles[i] = LanguageTranslator.getString(keys[i]);
        return new DefaultTableModel(titles, 0) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int column) {
                // No cell can be edited, so the tables only display.
                return false;
            }
        };
    }

    private static String time(int minutes) {
        // Converts minutes to hh:mm: 135 gives 02:15, and 1500 gives 25:00, since hours are not
        // wrapped at 24.
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }
}
