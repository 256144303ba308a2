/*
 * Builds the dashboard view as a two-row grid: the driver download widget, the conflict management
 * panel, the vehicle download widget and the driver card expiration board, with the conflict panel
 * and the board added only when LicenceManager.isExploitationLevel() is true. The constructor lays
 * out the grid, then fills the expiration table through reloadTblDriver. reload() rebuilds the
 * conflict model, the expiration table and both widgets. The conflict table is backed by the inner
 * TableConflitModele, and a click on one of its rows opens the conflict detail dialog. Each lazy
 * getter builds its component on first call and caches it in a field, so later calls return that
 * same instance.
 */
package transpo.system.ui.views;

import fr.bradevio.component.TableSorter;
import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Conflit;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;
import fr.bradevio.data.bdd.MainPanelFault;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import transpo.system.LicenceManager;
import transpo.system.PerformanceScanner;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.ViewPanel;
import transpo.system.ui.modele.TMDriverExpiration;
import transpo.system.ui.modele.TMMainPanelFault;
import transpo.system.ui.renderer.DriverStateRenderer;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.ui.views.widget.DriverDownloadWidget;
import transpo.system.ui.views.widget.TimsWidget;
import transpo.system.ui.views.widget.VehicleDownloadWidget;
import transpo.system.util.Fonctions;

import transport.report.CustomReportFactory;
import transport.report.generator.DJGeneratorColoredCellStyle;

public class PnlAccueil extends ViewPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * When a driver's stored last-change value equals this exact string, ListModelCond shows
	 * "aucun" instead of a converted date.
	 */
	private static String STRING_NO_DL = "1970-01-01 00:00:00.0";
	
	private JButton btnGestionConflit = null;
	private JButton boutonDepassement = null;
	private JButton boutonAbsences = null;
	private JPanel panelGestion = null;
	private JPanel panelDepassement = null;
	private JPanel panelAbsences = null;
	/**
	 * Builds the dashboard layout
	 */
	private void initialize() {
		setSize(new Dimension(712, 341));
		// With rows fixed at 2, GridLayout derives the column count from the number of components
		// as (n + 1) / 2. With four components this gives two columns filled row by row, so the
		// conflict panel lands top right and the expiration board bottom right. Without the
		// licence level only the two widgets are added, which gives one column with the driver
		// widget above the vehicle widget.
		GridLayout gridLayout = new GridLayout();
		gridLayout.setRows(2);
		gridLayout.setColumns(2);
		gridLayout.setHgap(10);
		gridLayout.setVgap(5);
		this.setLayout(gridLayout);
		add(widgetDriver.build(), null);
		if (LicenceManager.isExploitationLevel()) {
			this.add(getPanelGestion(), null);
		}
		add(widgetVehicle.build(), null);
		if (LicenceManager.isExploitationLevel()) {
			this.add(getPnlDriver(), null);
		}
		
	}

	/**
	 * Appends after the components placed by initialize; because the grid keeps two rows, a fifth
	 * component raises the column count to three.
	 */
	public void addWidget(TimsWidget widget) {
		add(widget.build());
	}
	@Override
	public String getViewName() {
		return LanguageTranslator.getString("dashboard.title");
	}

	@Override
	public void refresh() {
		
	}

	@Override
	public String getMnemo() {
		return "";
	}

	@Override
	public void close() {
		
	}

	@Override
	public void loadData() {
		// Only flips the load flag, which is not declared in this class. The data is fetched by
		// the constructor and by reload(), not here.
		if (!load) {
			load = true;
		}
		
	}
	
	/**
	 * initialize must run first because it adds the widgets and panels that the later loads fill.
	 * reloadTblDriver runs whatever the licence level, even when the board holding the table was
	 * not added.
	 */
	public PnlAccueil() {
		super();
		initialize();
		reloadTblDriver();
	}
	/**
	 * Does nothing below the exploitation level, because the conflict panel and the board are not
	 * on screen then.
	 */
	public void reload() {
		if (LicenceManager.isExploitationLevel()) {
			this.modeleTable = new TableConflitModele(Transport.bdd.getConflitList(0, null, 0, true));
			// setModel makes the JTable rebuild its columns, which drops the renderers set
			// earlier, so centrerTable has to be applied again after it. The new model also
			// re-reads the translated column titles.
			getTableConflit().setModel(modeleTable);
			centrerTable(getTableConflit());
			reloadTblDriver();
			widgetDriver.load();
			widgetVehicle.load();
		}
	}
	
	/**
	 * This method initializes btnGestionConflit	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnGestionConflit() {
		if (btnGestionConflit == null) {
			btnGestionConflit = new JButton();
			// Uses the same key as the panel border, and reloadLabel updates both together.
			btnGestionConflit.setText(LanguageTranslator.getString("dashboard.conflictManagement"));
			btnGestionConflit.addActionListener(new ActionListener()  {
				@Override
				public void actionPerformed(ActionEvent e) {
					(new DialogGestionConflit(MainFrameTransport.getInstance())).setVisible(true);				
				}
			});
		}
		return btnGestionConflit;
	}

	/**
	 * This method initializes boutonDepassement	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBoutonDepassement() {
		if (boutonDepassement == null) {
			boutonDepassement = new JButton();
			boutonDepassement.setText("Depassement d'heures");
			boutonDepassement.addActionListener(new ActionListener()  {
				@Override
				public void actionPerformed(ActionEvent e) {
				}
			});
		}
		return boutonDepassement;
	}

	/**
	 * This method initializes boutonAbsences	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBoutonAbsences() {
		if (boutonAbsences == null) {
			boutonAbsences = new JButton();
			boutonAbsences.setText("Absences injustifiées");
			boutonAbsences.addActionListener(new ActionListener()  {
				@Override
				public void actionPerformed(ActionEvent e) {
				}
			});
		}
		return boutonAbsences;
	}

	/**
	 * This method initializes panelGestion	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanelGestion() {
		if (panelGestion == null) {
			// The scroll pane sits in row 0 and takes all spare space through its weights and BOTH
			// fill. The button sits alone in row 1 below it, with 5 pixels above and below.
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.fill = GridBagConstraints.BOTH;
			gridBagConstraints12.gridy = 0;
			gridBagConstraints12.weightx = 1.0;
			gridBagConstraints12.weighty = 1.0;
			gridBagConstraints12.insets = new Insets(0, 10, 0, 10);
			gridBagConstraints12.gridx = 0;
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.insets = new Insets(5, 0, 5, 0);
			gridBagConstraints5.gridy = 1;
			panelGestion = new JPanel();
			panelGestion.setLayout(new GridBagLayout());
			panelGestion.setBorder(BorderFactory.createTitledBorder(LanguageTranslator.getString("dashboard.conflictManagement")));
			panelGestion.add(getBtnGestionConflit(), gridBagConstraints5);
			panelGestion.add(getJScrollPane(), gridBagConstraints12);
		}
		return panelGestion;
	}

	/**
	 * This method initializes panelDepassement	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanelDepassement() {
		if (panelDepassement == null) {
			// With both weights at 1 and a SOUTH anchor, the button's cell takes the spare space
			// and the button sits at the bottom centre of the panel.
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.anchor = GridBagConstraints.SOUTH;
			gridBagConstraints6.insets = new Insets(0, 0, 5, 0);
			gridBagConstraints6.weightx = 1.0D;
			gridBagConstraints6.weighty = 1.0D;
			gridBagConstraints6.gridy = 1;
			panelDepassement = new JPanel();
			panelDepassement.setBorder(BorderFactory.createTitledBorder("Depassement de contrat"));
			panelDepassement.setLayout(new GridBagLayout());
			panelDepassement.add(getBoutonDepassement(), gridBagConstraints6);
		}
		return panelDepassement;
	}

	/**
	 * This method initializes panelAbsences	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanelAbsences() {
		if (panelAbsences == null) {
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.gridx = 0;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 0;
			// Only this constraint is used: column 1, row 2, anchored SOUTH with full weights, so
			// the button sits at the bottom of the panel above a 5-pixel margin.
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 1;
			gridBagConstraints3.anchor = GridBagConstraints.SOUTH;
			gridBagConstraints3.insets = new Insets(0, 0, 5, 0);
			gridBagConstraints3.weightx = 1.0D;
			gridBagConstraints3.weighty = 1.0D;
			gridBagConstraints3.gridy = 2;
			panelAbsences = new JPanel();
			panelAbsences.setBorder(BorderFactory.createTitledBorder("Absences non renseignées"));
			panelAbsences.setLayout(new GridBagLayout());
			panelAbsences.add(getBoutonAbsences(), gridBagConstraints3);
		}
		return panelAbsences;
	}

	
	/**
	 * Turns each driver into one display line of the form "NOM  PRENOM (date)", or "NOM  PRENOM
	 * (aucun)" when no change was recorded.
	 */
	class ListModelCond extends DefaultListModel<Object> {
		
		private static final long serialVersionUID = 1L;
		
		public ListModelCond(Vector<Conducteur> list) {
			super();
			setVector(list);
		}
		
		public void setVector(Vector<Conducteur> list) {
			// Clears the list first so that setVector can be called again to replace the contents
			// rather than append to them. An empty vector leaves an empty list.
			this.removeAllElements();
		    Iterator<Conducteur> iter = list.iterator();
		    while (iter.hasNext()) 
		    {
		    	Conducteur elt = iter.next();
		    	String time="";
		    	// getDernierChangement must not return null here, since equals is called on it
		    	// directly.
		    	if (elt.getDernierChangement().equals(STRING_NO_DL)) {
		    		time="aucun";
		    	} else {
		    		time = ConversionTime.dateFromBDDToFrance(elt.getDernierChangement(), false, false);
		    	}
		        addElement(elt.getNom() + "  " + elt.getPrenom() + " (" + time + ")");
		    }
		}
	}
	
	private JScrollPane jScrollPane = null;

	private JTable tableConflit = null;

	private TableConflitModele modeleTable = null;
	private JPanel pnlFault = null;
	private JScrollPane jspFault = null;
	private JTable tblFault = null;
	
	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			// A zero preferred size stops the scroll pane from asking for the whole table's
			// height. The GridBag weights alone then decide how much room the conflict list gets.
			jScrollPane.setPreferredSize(new Dimension(0, 0));
			jScrollPane.setViewportView(getTableConflit());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes tableConflit	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getTableConflit() {
		if (tableConflit == null) {
			// Building the table here also creates the first conflict model, so the first call of
			// this getter queries the database.
			modeleTable = new TableConflitModele(Transport.bdd.getConflitList(0, null, 0, true));
			tableConflit = new JTable(modeleTable);
			centrerTable(tableConflit);
			tableConflit.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					// rowAtPoint returns -1 when the click falls below the last row: no detail then.
					int index = getTableConflit().rowAtPoint(e.getPoint());
					if (index >= 0) detailConflit(index);
				}
			});
		}
		return tableConflit;
	}

	/**
	 * Centre les colonnes d'une table, sauf la derniere
	 */
	private void centrerTable(JTable table) {
		// A single renderer instance is shared by the centred columns. For the three-column
		// conflict table, columns 0 and 1 are centred and the date column keeps the default
		// renderer.
		DefaultTableCellRenderer custom = new DefaultTableCellRenderer();
		custom.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		for (int i=0;i<table.getColumnCount()-1;i++){
			table.getColumnModel().getColumn(i).setCellRenderer(custom);
		}
	}
	/**
	 * Ouvre le dialog de detail du conflit
	 */
	private void detailConflit(int index) {
		// The row index from rowAtPoint is a view index. It can be used directly on the model only
		// because the conflict table has no sorter; adding one would need convertRowIndexToModel
		// first.
		new DialogDetailConflit(MainFrameTransport.getInstance(), modeleTable.getSelected(index));
		
	}

	/*
	 * Classe TableModele 
	 */
	public class TableConflitModele extends AbstractTableModel {

		/**
		 * Holds the vector passed in, and rows are read from it by index on every call.
		 */
		Vector<Conflit> donnees;
		/**
		 * Titles are translated once, when the model is built. A language change shows up only
		 * after reload() creates a new model; reloadLabel does not refresh them.
		 */
		String[] titres= {LanguageTranslator.getString("generics.driver"),LanguageTranslator.getString("generics.agency"),LanguageTranslator.getString("generics.date")};
		
		public TableConflitModele(Vector<Conflit> donnees)
		{
			this.donnees = donnees;
		}
			@Override
			public int getColumnCount()	{
				return titres.length;
			}

			@Override
			public Object getValueAt(int row, int column) {
			
				// Column 0 joins last and first name with three spaces, and column 2 converts the
				// database date into display form. Any other column index falls through to the
				// translated not-found text.
				Conflit tmp = donnees.get(row);
				
				switch (column) {
				
				case 0 : return tmp.getNomConducteur() + "   " + tmp.getPrenomConducteur();
				case 1 : return tmp.getAgence();
				case 2: return ConversionTime.dateFromBDDToFrance(tmp.getDateConflit(), false, false);
				}
				
				return LanguageTranslator.getString("generics.notFound");
			}
			
			@Override
			public int getRowCount() {	
				return donnees.size();
			}

			@Override
			public Class<?> getColumnClass(int c) {
				// The class of each column is taken from row 0, so this holds only while the model
				// contains at least one row.
				return getValueAt(0, c).getClass();
			}

			@Override
			public String getColumnName(int col) {
				return titres[col];
				
			}

			public Conflit getSelected(int index) {
				return donnees.get(index);
			}
		}
		
	
	public void reloadLabel() {
		((TitledBorder)getPanelGestion().getBorder()).setTitle(LanguageTranslator.getString("dashboard.conflictManagement"));
		getBtnGestionConflit().setText(LanguageTranslator.getString("dashboard.conflictManagement"));
	}
	
	/**
	 * This method initializes pnlFault	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlFault() {
		if (pnlFault == null) {
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.fill = GridBagConstraints.BOTH;
			gridBagConstraints13.gridy = 0;
			gridBagConstraints13.weightx = 1.0;
			gridBagConstraints13.weighty = 1.0;
			gridBagConstraints13.gridx = 0;
			pnlFault = new JPanel();
			pnlFault.setBorder(BorderFactory.createTitledBorder(LanguageTranslator.getString("dashboard.driverFault")));
			pnlFault.setLayout(new GridBagLayout());
			pnlFault.setPreferredSize(new Dimension(284, 83));
			pnlFault.add(getJspFault(), gridBagConstraints13);
		}
		return pnlFault;
	}

	/**
	 * This method initializes jspFault	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJspFault() {
		if (jspFault == null) {
			jspFault = new JScrollPane();
			jspFault.setViewportView(getTblFault());
		}
		return jspFault;
	}

	/**
	 * This method initializes tblFault	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getTblFault() {
		if (tblFault == null) {
			tblFault = new JTable();
			tblFault.setModel(new TMMainPanelFault(
					MainPanelFault.loadList(0, null, null)));
		}
		return tblFault;
	}
	
	private JPanel pnlDriver = null;
	private JTable tblDriver = null;
	private JScrollPane jspDriver = null;
	private JButton btnPrint = null;
	
	/**
	 * Field initializers run after super() and before the constructor body, so both widgets exist
	 * by the time initialize calls build() on them.
	 */
	DriverDownloadWidget widgetDriver = new DriverDownloadWidget();
	VehicleDownloadWidget widgetVehicle = new VehicleDownloadWidget();
	
	/**
	 * This method initializes pnlDriver	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlDriver() {
		if (pnlDriver == null) {
			// The print button sits in column 2 of row 4, right-aligned under the table. The table
			// is in row 3 and spans all three columns, so the button lines up with the table's
			// right edge. Rows 0 to 2 hold nothing and collapse.
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 2;
			gridBagConstraints11.insets = new Insets(0, 0, 5, 5);
			gridBagConstraints11.anchor = GridBagConstraints.EAST;
			gridBagConstraints11.gridy = 4;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.gridy = 3;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.weighty = 1.0;
			gridBagConstraints2.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints2.gridwidth = 3;
			gridBagConstraints2.gridx = 0;
			pnlDriver = new JPanel();
			pnlDriver.setBorder(BorderFactory.createTitledBorder(LanguageTranslator.getString("driver.expirationBoard")));
			pnlDriver.setLayout(new GridBagLayout());
			pnlDriver.setPreferredSize(new Dimension(284, 83));
			pnlDriver.add(getJspDriver(), gridBagConstraints2);
			pnlDriver.add(getBtnPrint(), gridBagConstraints11);
		}
		return pnlDriver;
	}
	/**
	 * This method initializes jspDriver	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJspDriver() {
		if (jspDriver == null) {
			jspDriver = new JScrollPane();
			jspDriver.setViewportView(getTblDriver());
		}
		return jspDriver;
	}

	/**
	 * This method initializes tblDriver	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getTblDriver() {
		if (tblDriver == null) {
			tblDriver = new JTable();
		}
		return tblDriver;
	}
	
	private void reloadTblDriver() {
		// The start and end calls bracket the whole rebuild, so the time recorded under the board
		// title covers filtering, model creation and column setup. The %s in the message receives
		// the measured value.
		Transport.ps.startOperation();
		TableSorter sorter = new TableSorter(new TMDriverExpiration(driverFilter(Conducteur.getList())));
		// The sorter wraps the expiration model, so the table shows sorted rows. Attaching it to
		// the header lets clicks on a column title change the sort.
		getTblDriver().setModel(sorter);
		sorter.setTableHeader(getTblDriver().getTableHeader());
		// The renderer is installed after setModel because setting a model rebuilds the columns
		// and would drop a renderer applied earlier.
		DriverStateRenderer.initialize(getTblDriver());
		// Columns are found by their translated header text. JTable.getColumn throws
		// IllegalArgumentException when no column has that identifier, so these keys must match
		// the headers produced by TMDriverExpiration.
		Fonctions.hideColumn(getTblDriver().getColumn(LanguageTranslator.getString("driver.fimoFco")));
		Fonctions.hideColumn(getTblDriver().getColumn(LanguageTranslator.getString("user.medicalExam")));
		Fonctions.hideColumn(getTblDriver().getColumn(LanguageTranslator.getString("driver.licenceMedicalExam")));
		Fonctions.hideColumn(getTblDriver().getColumn(LanguageTranslator.getString("driver.adr")));
		Fonctions.hideColumn(getTblDriver().getColumn(LanguageTranslator.getString("driver.caces")));
		// Sets the initial sort on column 3 with status 1 before the table is shown.
		sorter.setSortingStatus(3, 1);
		Transport.ps.endOperation(PerformanceScanner.PROCESS, LanguageTranslator.getString("driver.expirationBoard"), LanguageTranslator.getString("driver.expirationBoard") + " => %s ");
	}
	
	/**
	 * Keeps the drivers whose card expires within the warning delay,
	 * ignoring dates before 2000 and pending renewals
	 */
	private Vector<Conducteur> driverFilter(Vector<Conducteur> loadList) {
		Vector<Conducteur> toReturn = new Vector<Conducteur>();
		// Any card end date before this reference date is ignored.
		Date old = ConversionTime.stringToDate("01/01/2000", "dd/MM/yyyy");
		int days;
		Date renew;
		Date today = new Date();
		for (int x=0;x<loadList.size();x++) {
			renew = ConversionTime.stringToDate(loadList.get(x).getDateFinValiditeCarte(), "yyyy-MM-dd");
			// Drivers whose end date cannot be parsed as yyyy-MM-dd are skipped instead of being
			// listed.
			if (renew == null) continue;
			days = ConversionTime.getDaysBetween(today, renew);
			// The driver_warning property is re-read and parsed for each driver, and a non-numeric
			// value makes Integer.parseInt throw NumberFormatException. With the default of 60, a
			// driver whose day count comes out as 30 is kept unless a renewal is pending, and one
			// at 90 is dropped.
			if (days<Integer.parseInt(System.getProperty("driver_warning", "60")) && !renew.before(old) && !loadList.get(x).isRenewalPending()) {
				toReturn.add(loadList.get(x));
			}
		}
		return toReturn;
	}

	/**
	 * This method initializes btnPrint	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnPrint() {
		if (btnPrint == null) {
			btnPrint = new JButton();
			btnPrint.setText(LanguageTranslator.getString("button.print"));
			btnPrint.addActionListener(new ActionListener() { 
				@Override
				public void actionPerformed(ActionEvent e) {
					driverPrint();
				}
			});
		}
		return btnPrint;
	}

	private void driverPrint() {
		// The colours and thresholds are filled in parallel order: too-late with -1, alert with
		// driver_error (default 10), ok with driver_warning (default 60). The thresholds list then
		// gets a trailing -1, so it holds one more entry than the colours list.
		Vector<Color> conditionalColors = new Vector<Color>();
		Vector<Integer> conditionalThresholds = new Vector<Integer>();
		conditionalColors.add(MainFrameTransport.BG_COLOR_TOO_LATE_DEFAULT);
		conditionalThresholds.add(-1);
		conditionalColors.add(MainFrameTransport.BG_COLOR_ALERTE_DEFAULT);
		conditionalThresholds.add(Integer.parseInt(System.getProperty("driver_error", "10")));
		conditionalColors.add(MainFrameTransport.BG_COLOR_OK_DEFAULT);
		conditionalThresholds.add(Integer.parseInt(System.getProperty("driver_warning", "60")));
		conditionalThresholds.add(-1);
		
		CustomReport cr = CustomReportFactory.getGeneric(LanguageTranslator.getString("generics.cardRenewal"));
		Vector<CustomReportColumn> columns = CustomReportFactory.getDefaultDriverExpirationStateColumn(false, true, false, false, false, false);
		cr.setColumn(columns);
		// The cast holds because reloadTblDriver always installs a TableSorter, and it runs in the
		// constructor before the button can be clicked. The report therefore prints the filtered
		// driver list currently loaded in the table.
		Fonctions.tblToReport(cr, new DJGeneratorColoredCellStyle(conditionalColors, conditionalThresholds), ((TableSorter)getTblDriver().getModel()).getData());
	}
    
}
