/*
 * Shows a vehicle's speed records in a table that can be clicked to open the vehicle activity
 * view. setVehicle stores the vehicle and clears the inherited load flag. loadData then calls
 * loadTable once, which fetches UevSpeed rows through Transport.bdd.getSpeedUEV, wraps them in a
 * TMSpeed model and gives column 5 a driver combo editor. Components are created in field
 * initializers and wired together by jbInit from the constructor.
 */
package transpo.system.ui.views.vehicule;

import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.UevSpeed;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.ViewPanel;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.TMSpeed;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class PnlSpeedUEV extends ViewPanel {
	/**
	 * Model of the last loaded speed rows; null until loadTable runs.
	 */
	TMSpeed listeModele = null;

	@Override
	public String getViewName() {
		return LanguageTranslator.getString("vehicle.speed");
	}

	@Override
	public void refresh() {

	}

	@Override
	public void close() {

	}

	@Override
	public String getMnemo() {
		return "";
	}

	private Vehicule current = null;
	/**
	 * jbInit nests this table in jScrollPane2, that pane in jPanel3, and jPanel3 in jScrollPane1.
	 */
	JTable jTable = new JTable();
	JScrollPane jScrollPane1 = new JScrollPane();
	JPanel jPanel3 = new JPanel();
	JScrollPane jScrollPane2 = new JScrollPane();

	public PnlSpeedUEV() throws HeadlessException {
		// An exception from jbInit is printed and the panel is kept, possibly only partly built.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setLayout(new BorderLayout());
		jPanel3.setLayout(new BorderLayout());
		jTable.setRowHeight(21);
		// jPanel3 takes this preferred size from its centre child, so the outer scroll pane shows
		// scroll bars when the view is smaller than 800 by 500.
		jScrollPane2.setPreferredSize(new Dimension(800, 500));
		this.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(jPanel3, null);
		jPanel3.add(jScrollPane2, BorderLayout.CENTER);
		jScrollPane2.getViewport().add(jTable, null);
		jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Added once here, so reloading the table does not add it again.
		jTable.addMouseListener(new MouseAdapter() {
					// Shows the vehicle activity of the clicked row's date
					public void mouseClicked(MouseEvent e) {
						// A click in columns 0 to 3 of a selected row hands that row's column-0
						// value to setActiviteVehicule.
						if (jTable.getSelectedRow() >= 0 && jTable.getSelectedColumn() < 4) {
							String selectedDate = listeModele.getValueAt(
									jTable.getSelectedRow(), 0).toString();
							MainFrameTransport.getInstance()
									.setActiviteVehicule(selectedDate);
						}
					}
				});
		this.setLocation(170, 90);

	}

	@Override
	public void loadData() {
		// Loads once for each setVehicle call.
		if (!load) {
			loadTable();
			load = true;
		}

	}

	public void setVehicle(Vehicule current) {
		this.current = current;
		load = false;
	}

	public void loadTable() {
		// current must have been set by setVehicle first, since its key is read without a check;
		// both other arguments are null.
		Vector<UevSpeed> listeVitesse = Transport.bdd.getSpeedUEV(
				current.getCleVehicule(), null, null);
		listeModele = new TMSpeed(listeVitesse);
		jTable.setModel(listeModele);
		// setModel recreates the columns, so column 5's editor and renderer are attached again
		// after each load.
		cbModificationEditor(jTable.getColumnModel().getColumn(5));
	}

	// ///////////////////////////////////cbModificationEditor///////////////////////////////////
	// Methode permettant de surcharger le cellEditor utilisé pour une colonne de la Jtable
	private void cbModificationEditor(TableColumn col) {
		col.setCellEditor(new DefaultCellEditor(this.getCbDriver()) {

			public Object getCellEditorValue() {
				ComboBoxModel model = (ComboBoxModel) ((JComboBox) this.editorComponent)
						.getModel();
				// The combo being edited is cbDriver itself, so its selected index picks the model
				// object returned as the cell value.
				return model.getObjectAt(getCbDriver().getSelectedIndex());
			}
		});
		DefaultTableCellRenderer rendererM = new DefaultTableCellRenderer();
		rendererM.setToolTipText("Selection");
		col.setCellRenderer(rendererM);
	}

	private JComboBox cbDriver = null;

	private JComboBox getCbDriver() {
		// Built on first use and shared by every edited row.
		if (cbDriver == null) {
			cbDriver = Fonctions.getCustomizedCB();
			cbDriver.setModel(new ComboBoxModel(
					Conducteur.getList(),
					true,
					LanguageTranslator
							.getString("generics.none")));
		}
		return cbDriver;
	}
}
