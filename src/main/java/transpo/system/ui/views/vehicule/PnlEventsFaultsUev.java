/*
 * Shows a vehicle's recorded events and faults in a table, with a row of filter inputs above it.
 * setVehicle stores the vehicle and clears the inherited load flag. loadData then calls loadTbl
 * once, which fetches the records through UevEventsFaults.load. It wraps them in a
 * TMEventsFaultsUev, installs that as the table model and gives column 5 a driver combo editor.
 * Clicking one of the first four columns of the selected row passes that row's column-0 value to
 * the main frame's setActiviteVehicule. Each component is built lazily by its getter on first
 * call, and later calls return the same instance.
 */
package transpo.system.ui.views.vehicule;

import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.UevEventsFaults;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.ViewPanel;
import transpo.system.ui.modele.ComboBoxModel;
import transpo.system.ui.modele.TMEventsFaultsUev;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class PnlEventsFaultsUev extends ViewPanel
{
	/**
	 * Records returned by the last loadTbl call; replaced on each reload.
	 */
	ArrayList<UevEventsFaults> data = null;

	/**
	 * Current table model; it stays null until the first load, which is why the click handler
	 * tests it before reading a row.
	 */
	TMEventsFaultsUev model = null;

	/**
	 * Vehicle whose records are shown; while it is null, loadTbl returns without touching the
	 * table.
	 */
	Vehicule vehicle = null;

	@Override
	public String getViewName()
	{
		return LanguageTranslator.getString("vehicle.eventsFaults");
	}

	@Override
	public void refresh()
	{
	}

	@Override
	public void close()
	{
	}

	@Override
	public String getMnemo()
	{
		return "";
	}

	private JTable tbl = null;

	private JScrollPane jspTbl = null;

	private JPanel pnlFilter = null;

	/**
	 * Filter inputs placed left to right in the filter row, in declaration order from txtBegin to
	 * cbCodriverCardEnd.
	 */
	private JTextField txtBegin = null;

	private JTextField txtEnd = null;

	private JComboBox cbPurpose = null;

	private JComboBox cbDetail = null;

	private JComboBox cbDriverCardBegin = null;

	private JComboBox cbDriverCardEnd = null;

	private JComboBox cbCodriverCardBegin = null;

	private JComboBox cbCodriverCardEnd = null;

	/**
	 * This is the default constructor
	 */
	public PnlEventsFaultsUev()
	{
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		this.setPreferredSize(new Dimension(400, 300));
		// The filter row sits in grid row 0 with no vertical weight, so it keeps its preferred
		// height while the table in row 1 takes all extra space.
		GridBagConstraints filterConstraints = new GridBagConstraints();
		filterConstraints.gridx = 0;
		filterConstraints.weightx = 1.0;
		filterConstraints.fill = GridBagConstraints.BOTH;
		filterConstraints.weighty = 0;
		filterConstraints.insets = new Insets(0, 5, 0, 5);
		filterConstraints.gridy = 0;
		GridBagConstraints tableConstraints = new GridBagConstraints();
		tableConstraints.fill = GridBagConstraints.BOTH;
		tableConstraints.gridy = 1;
		tableConstraints.weightx = 1.0;
		tableConstraints.weighty = 1.0;
		tableConstraints.insets = new Insets(5, 5, 5, 5);
		tableConstraints.gridx = 0;
		this.setLayout(new GridBagLayout());
		// Adding the table before the filter does not change their placement; gridy decides which
		// one is on top.
		this.add(getJspTbl(), tableConstraints);
		this.add(getPnlFilter(), filterConstraints);
	}

	/**
	 * This method initializes jspTbl
	 * 
	 * @return javax.swing.JScrollPane
	 */
	public JScrollPane getJspTbl()
	{
		if (jspTbl == null)
		{
			jspTbl = new JScrollPane();
			jspTbl.setViewportView(getTbl());
		}
		return jspTbl;
	}

	/**
	 * This method initializes tbl
	 * 
	 * @return javax.swing.JTable
	 */
	public JTable getTbl()
	{
		if (tbl == null)
		{
			tbl = new JTable();
			// With single selection, getSelectedRow names the one row the user clicked.
			tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			tbl.setRowHeight(21);
			// JTable updates its selection on mouse press, so by the time mouseClicked runs, the
			// selected row and column are those of the clicked cell.
			tbl.addMouseListener(new MouseAdapter()
			{
						// Shows the vehicle activity of the clicked row's date
						public void mouseClicked(MouseEvent e)
						{
							// Clicks in the first four columns open the vehicle activity for the
							// date in column 0 of the selected row; nothing while no row is selected.
							if (model != null && tbl.getSelectedRow() >= 0 && tbl.getSelectedColumn() < 4)
							{
								// The view row index is used directly as the model row, which
								// matches because no row sorter is installed on this table.
								String selectedDate = model.getValueAt(tbl.getSelectedRow(), 0).toString();
								MainFrameTransport.getInstance().setActiviteVehicule(selectedDate);
							}
						}
					});
		}
		return tbl;
	}

	@Override
	public void loadData()
	{
		// Loads only on the first call after setVehicle. The flag is set even when no vehicle is
		// set, so later calls do nothing until setVehicle runs again.
		if (!load)
		{
			loadTbl();
			load = true;
		}
	}

	public void setVehicle(Vehicule current)
	{
		// Stores the vehicle and clears the flag without loading; the table changes on the next
		// loadData call.
		this.vehicle = current;
		load = false;
	}

	public void loadTbl()
	{
		if (vehicle == null)
		{
			return;
		}
		// Passes the vehicle key, with both other arguments null.
		data = UevEventsFaults.load(vehicle.getCleVehicule(), null, null);
		model = new TMEventsFaultsUev(data);
		getTbl().setModel(model);
		// setModel rebuilds the column model from the new table model, so the column 5 editor and
		// renderer must be set again after every reload. tbl is non-null here because getTbl was
		// just called.
		cbModificationEditor(tbl.getColumnModel().getColumn(5));
	}

	// ///////////////////////////////////cbModificationEditor/////////////////////////////////////////////////
	/***
	 * Methode permettant de surcharger le cellEditor utilisé pour une colonne de la JTable
	 * 
	 * @param col
	 */
	private void cbModificationEditor(TableColumn col)
	{
		// Column 5 is edited with the shared driver combo, so the same combo instance serves every
		// row.
		col.setCellEditor(new DefaultCellEditor(this.getCbDriver())
		{

			public Object getCellEditorValue()
			{
				// editorComponent is the combo handed to the constructor, which is cbDriver, so
				// getCbDriver's selected index is that of the combo being edited. The editor
				// returns the model's object at that index, not the displayed item.
				ComboBoxModel model = (ComboBoxModel) ((JComboBox) this.editorComponent).getModel();
				return model.getObjectAt(PnlEventsFaultsUev.this.getCbDriver().getSelectedIndex());
			}
		});
		// The plain renderer shows each cell's value as text and gives every cell of the column
		// the same tooltip.
		DefaultTableCellRenderer rendererM = new DefaultTableCellRenderer();
		rendererM.setToolTipText("Selection");
		col.setCellRenderer(rendererM);

	}

	private JComboBox cbDriver = null;

	/**
	 * This method initializes cbDriver
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbDriver()
	{
		if (cbDriver == null)
		{
			// Filled from Conducteur.getList only on first use; later reloads reuse this combo and
			// its list.
			cbDriver = Fonctions.getCustomizedCB();
			cbDriver.setModel(new ComboBoxModel(Conducteur.getList(), true, LanguageTranslator.getString("generics.none")));
		}
		return cbDriver;
	}

	/**
	 * This method initializes pnlFilter
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPnlFilter()
	{
		if (pnlFilter == null)
		{
			// Eight cells in row 0, columns 0 to 7, each with weight 1 and 2-pixel side insets, so
			// the inputs share any extra width equally.
			GridBagConstraints codriverCardEndConstraints = new GridBagConstraints();
			codriverCardEndConstraints.fill = GridBagConstraints.BOTH;
			codriverCardEndConstraints.gridy = 0;
			codriverCardEndConstraints.weightx = 1.0;
			codriverCardEndConstraints.insets = new Insets(0, 2, 0, 2);
			codriverCardEndConstraints.gridx = 7;
			GridBagConstraints codriverCardBeginConstraints = new GridBagConstraints();
			codriverCardBeginConstraints.fill = GridBagConstraints.BOTH;
			codriverCardBeginConstraints.gridy = 0;
			codriverCardBeginConstraints.weightx = 1.0;
			codriverCardBeginConstraints.insets = new Insets(0, 2, 0, 2);
			codriverCardBeginConstraints.gridx = 6;
			GridBagConstraints driverCardEndConstraints = new GridBagConstraints();
			driverCardEndConstraints.fill = GridBagConstraints.BOTH;
			driverCardEndConstraints.gridy = 0;
			driverCardEndConstraints.weightx = 1.0;
			driverCardEndConstraints.insets = new Insets(0, 2, 0, 2);
			driverCardEndConstraints.gridx = 5;
			GridBagConstraints driverCardBeginConstraints = new GridBagConstraints();
			driverCardBeginConstraints.fill = GridBagConstraints.BOTH;
			driverCardBeginConstraints.gridy = 0;
			driverCardBeginConstraints.weightx = 1.0;
			driverCardBeginConstraints.insets = new Insets(0, 2, 0, 2);
			driverCardBeginConstraints.gridx = 4;
			GridBagConstraints detailConstraints = new GridBagConstraints();
			detailConstraints.fill = GridBagConstraints.BOTH;
			detailConstraints.gridy = 0;
			detailConstraints.weightx = 1.0;
			detailConstraints.insets = new Insets(0, 2, 0, 2);
			detailConstraints.gridx = 3;
			GridBagConstraints purposeConstraints = new GridBagConstraints();
			purposeConstraints.fill = GridBagConstraints.BOTH;
			purposeConstraints.gridy = 0;
			purposeConstraints.weightx = 1.0;
			purposeConstraints.insets = new Insets(0, 2, 0, 2);
			purposeConstraints.gridx = 2;
			GridBagConstraints endConstraints = new GridBagConstraints();
			endConstraints.fill = GridBagConstraints.BOTH;
			endConstraints.gridy = 0;
			endConstraints.weightx = 1.0;
			endConstraints.insets = new Insets(0, 2, 0, 2);
			endConstraints.gridx = 1;
			GridBagConstraints beginConstraints = new GridBagConstraints();
			beginConstraints.fill = GridBagConstraints.BOTH;
			beginConstraints.gridy = 0;
			beginConstraints.weightx = 1.0;
			beginConstraints.insets = new Insets(0, 2, 0, 2);
			beginConstraints.gridx = 0;
			pnlFilter = new JPanel();
			pnlFilter.setLayout(new GridBagLayout());
			pnlFilter.add(getTxtBegin(), beginConstraints);
			pnlFilter.add(getTxtEnd(), endConstraints);
			pnlFilter.add(getCbPurpose(), purposeConstraints);
			pnlFilter.add(getCbDetail(), detailConstraints);
			pnlFilter.add(getCbDriverCardBegin(), driverCardBeginConstraints);
			pnlFilter.add(getCbDriverCardEnd(), driverCardEndConstraints);
			pnlFilter.add(getCbCodriverCardBegin(), codriverCardBeginConstraints);
			pnlFilter.add(getCbCodriverCardEnd(), codriverCardEndConstraints);
		}
		return pnlFilter;
	}

	/**
	 * This method initializes txtBegin
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtBegin()
	{
		if (txtBegin == null)
		{
			txtBegin = new JTextField();
			// Any click on the field, not only a double click, hands the field to
			// Fonctions.afficheCalendrier; getTxtBegin inside the listener returns the field
			// already built.
			txtBegin.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(final MouseEvent e)
				{
					Fonctions.afficheCalendrier(getTxtBegin());
				}
			});
		}
		return txtBegin;
	}

	/**
	 * This method initializes txtEnd
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtEnd()
	{
		if (txtEnd == null)
		{
			txtEnd = new JTextField();
			// Same click behaviour as the begin field, applied to the end field.
			txtEnd.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(final MouseEvent e)
				{
					Fonctions.afficheCalendrier(getTxtEnd());
				}
			});
		}
		return txtEnd;
	}

	/**
	 * This method initializes cbPurpose
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbPurpose()
	{
		if (cbPurpose == null)
		{
			// Created with no items.
			cbPurpose = new JComboBox();
		}
		return cbPurpose;
	}

	/**
	 * This method initializes cbDetail
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbDetail()
	{
		if (cbDetail == null)
		{
			cbDetail = new JComboBox();
		}
		return cbDetail;
	}

	/**
	 * This method initializes cbDriverCardBegin
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbDriverCardBegin()
	{
		if (cbDriverCardBegin == null)
		{
			cbDriverCardBegin = new JComboBox();
		}
		return cbDriverCardBegin;
	}

	/**
	 * This method initializes cbDriverCardEnd
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbDriverCardEnd()
	{
		if (cbDriverCardEnd == null)
		{
			cbDriverCardEnd = new JComboBox();
		}
		return cbDriverCardEnd;
	}

	/**
	 * This method initializes cbCodriverCardBegin
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbCodriverCardBegin()
	{
		if (cbCodriverCardBegin == null)
		{
			cbCodriverCardBegin = new JComboBox();
		}
		return cbCodriverCardBegin;
	}

	/**
	 * This method initializes cbCodriverCardEnd
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getCbCodriverCardEnd()
	{
		if (cbCodriverCardEnd == null)
		{
			cbCodriverCardEnd = new JComboBox();
		}
		return cbCodriverCardEnd;
	}
}
