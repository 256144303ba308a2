/*
 * Lists the open conflicts in a modal dialog and acts on the selected one. Detail opens the
 * comparison dialog; keepStored calls the conflict's delete and keepAnalysed calls its replaceDay.
 * After either of those two, load reads the list again and a DELETE event on the conflict table is
 * fired. load rebuilds the conflicts vector and the table model together, so a selected row index
 * always points at the conflict with the same index.
 */
package transpo.system.ui.views;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.bdd.Conflit;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;

/**
 * The open conflicts; the chosen one is settled keeping the stored day or taking the analysed one,
 * or shown in detail.
 */
public class DialogGestionConflit extends JDialog {

    private static final long serialVersionUID = 1L;
    private final JTable table = new JTable();
    /**
     * Runs in step with the table's rows: row i shows conflicts.get(i), and load replaces both at
     * once.
     */
    private Vector<Conflit> conflicts;

    public DialogGestionConflit(MainFrameTransport owner) {
        // The dialog is modal; the constructor fills and places it but does not show it.
        super(owner, LanguageTranslator.getString("dashboard.conflictManagement"), true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // Detail only reads the conflict, so it neither reloads the list nor fires an event.
        buttons.add(button("conflict.detail", c -> new DialogDetailConflit(this, c), false));
        buttons.add(button("conflict.keepStored", Conflit::delete, true));
        buttons.add(button("conflict.keepAnalysed", Conflit::replaceDay, true));
        JButton close = new JButton(LanguageTranslator.getString("button.close"));
        close.addActionListener(e -> dispose());
        buttons.add(close);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        load();
        setSize(700, 400);
        setLocationRelativeTo(owner);
    }

    /**
     * A button acting on the chosen conflict; settling one reloads the list and tells the
     * listeners (the dashboard) that the conflicts changed.
     */
    private JButton button(String key, java.util.function.Consumer<Conflit> action, boolean settles) {
        JButton button = new JButton(LanguageTranslator.getString(key));
        button.addActionListener(e -> {
            int row = table.getSelectedRow();
            // With no selection the row is -1 and the click does nothing.
            if (row < 0) return;
            action.accept(conflicts.get(row));
            if (settles) {
                // Reloading rebuilds the vector and the model together, keeping row indexes
                // matched to conflicts after the settled one is gone.
                load();
                // The same DELETE event on the conflict table is sent for both settling buttons.
                Transport.bdd.fireDBChanged(new BddEvent(Conflit.table, Constants.ACTION_TYPE.DELETE));
            }
        });
        return button;
    }

    private void load() {
        conflicts = Transport.bdd.getConflitList(0, null, 0, true);
        DefaultTableModel model = DialogDetailConflit.readOnlyModel("generics.driver", "generics.agency", "generics.date", "conflict.kmStored", "conflict.kmAnalysed");
        for (Conflit c : conflicts)
            model.addRow(new Object[] {c.getNomConducteur() + "   " + c.getPrenomConducteur(), c.getAgence(), ConversionTime.dateFromBDDToFrance(c.getDateConflit(), false, false), c.getKmBase(), c.getKmAnalyse()});
        // Setting a new model drops the old rows and any selection.
        table.setModel(model);
    }
}
