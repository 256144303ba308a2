package transpo.system.ui.views.vehicule;

import fr.bradevio.conversion.ConversionTime;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Minute;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Modal dialog that lists the days of the speed map on the left and charts the chosen day's speeds
 * per second on the right.
 */
public class DialogSpeedNew extends JDialog
{
	
	private static final long serialVersionUID = 1L;

	private JPanel jContentPane = null;

	private JScrollPane jspList = null;

	private JList listeJour = null;

	private JFreeChart jfcVitesse = null;

	private TimeSeriesCollection tscVitesse = null;

	private TimeSeries tsVitesse = null;

	private ChartPanel cpVitesse = null;

	/**
	 * Keyed by day string in "dd/MM/yyyy" form; each value maps a minute of the day (0 to 1439) to
	 * a ";"-separated list of speeds.
	 */
	private TreeMap<String, Hashtable<Integer, String>> vitesse = null;

	@Override
	public void dispose()
	{
		TimsLogger.verbose("#DialogSpeedNew.dispose()#");
		super.dispose();
	}

	private DefaultListModel model = null;

	/**
	 * Creates the dialog, fills the list of days and shows it
	 */
	public DialogSpeedNew(Frame owner, TreeMap<String, Hashtable<Integer, String>> vitesse)
	{
		// The constructor blocks in setVisible(true) until the modal dialog closes, so
		// initialize() and load(null) must run before it.
		super(owner);
		TimsLogger.verbose("#DialogSpeedNew()#");
		this.vitesse = vitesse;
		initialize();
		load(null);
		setVisible(true);
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize()
	{
		setModal(true);
		this.setSize(750, 400);
		this.setLocationRelativeTo(getParent());
		this.setTitle(LanguageTranslator.getString("generics.speed"));
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane()
	{
		if (jContentPane == null)
		{
			GridBagConstraints chartConstraints = new GridBagConstraints();
			chartConstraints.gridx = 1;
			chartConstraints.fill = GridBagConstraints.BOTH;
			chartConstraints.weightx = 1;
			chartConstraints.weighty = 1;
			chartConstraints.gridy = 0;
			GridBagConstraints listConstraints = new GridBagConstraints();
			listConstraints.fill = GridBagConstraints.BOTH;
			listConstraints.gridy = 0;
			listConstraints.weightx = 0.15;
			listConstraints.weighty = 0;
			listConstraints.insets = new Insets(5, 5, 5, 5);
			listConstraints.gridx = 0;
			jContentPane = new JPanel();
			jContentPane.setLayout(new GridBagLayout());
			jContentPane.add(getJspList(), listConstraints);
			jContentPane.add(getCpVitesse(), chartConstraints);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jspList
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJspList()
	{
		if (jspList == null)
		{
			jspList = new JScrollPane();
			jspList.setViewportView(getListeJour());
		}
		return jspList;
	}

	/**
	 * This method initializes listeJour
	 * 
	 * @return javax.swing.JList
	 */
	private JList getListeJour()
	{
		if (listeJour == null)
		{
			listeJour = new JList();
			model = new DefaultListModel();
			listeJour.setModel(model);
			listeJour.addListSelectionListener(new ListSelectionListener()
			{

				@Override
				public void valueChanged(ListSelectionEvent e)
				{
					// Loads once the selection is settled, whether made with the mouse or the
					// keyboard.
					if (!e.getValueIsAdjusting())
					{
						load(getListeJour().getSelectedValue().toString());
					}
				}
			});
		}
		return listeJour;
	}

	/**
	 * This method initializes jfcVitesse
	 * 
	 * @return org.jfree.chart.JFreeChart
	 */
	private JFreeChart getJfcVitesse()
	{
		if (jfcVitesse == null)
		{
			// No legend, tooltips on, no URLs; the series is the only dataset.
			jfcVitesse = ChartFactory.createTimeSeriesChart("", LanguageTranslator.getString("generics.hour"), LanguageTranslator.getString("generics.speed"), getTscVitesse(), false, true, false);
		}
		return jfcVitesse;
	}

	/**
	 * This method initializes tscVitesse
	 * 
	 * @return org.jfree.data.time.TimeSeriesCollection
	 */
	private TimeSeriesCollection getTscVitesse()
	{
		if (tscVitesse == null)
		{
			tscVitesse = new TimeSeriesCollection(getTsVitesse());
		}
		return tscVitesse;
	}

	/**
	 * This method initializes tsVitesse
	 * 
	 * @return org.jfree.data.time.TimeSeries
	 */
	private TimeSeries getTsVitesse()
	{
		if (tsVitesse == null)
		{
			// Series of one-second periods, so a second added twice for the same day throws rather
			// than overwriting.
			tsVitesse = new TimeSeries(LanguageTranslator.getString("generics.speed"), Second.class);
		}
		return tsVitesse;
	}

	/**
	 * This method initializes cpVitesse
	 * 
	 * @return ChartPanel
	 */
	private ChartPanel getCpVitesse()
	{
		if (cpVitesse == null)
		{
			cpVitesse = new ChartPanel(getJfcVitesse(), true);
			// Tooltips stay ten seconds and reappear almost at once as the mouse moves over
			// points.
			cpVitesse.setDismissDelay(10000);
			cpVitesse.setInitialDelay(10);
			cpVitesse.setReshowDelay(10);
			// Only the time axis can be zoomed, keeping the speed scale fixed.
			cpVitesse.setRangeZoomable(false);
			cpVitesse.setFillZoomRectangle(true);
		}
		return cpVitesse;
	}

	/**
	 * Fills the list of days when day is null, otherwise draws the speeds of that day
	 * 
	 * @param day
	 */
	private void load(String day)
	{
		if (day == null)
		{
			// Days are listed in the map's order (UevSpeed.loadDetails orders them by date).
			Set<String> listeJour = vitesse.keySet();
			Iterator<String> it = listeJour.iterator();
			while (it.hasNext())
			{
				String element = it.next();
				model.addElement(element);
			}
		}
		else
		{
			Hashtable<Integer, String> detailVitesse = vitesse.get(day);
			// On test si le jour est correct
			if (detailVitesse == null)
			{
				// A day that is not a key leaves the current chart untouched.
				return;
			}
			// Clears the previous day's points before drawing the new day.
			getTsVitesse().clear();
			Day dateJour = new Day(ConversionTime.stringToDate(day, "dd/MM/yyyy"));
			String tmp;
			String[] tabVitesse;
			// i is the minute of the day, x the second within that minute
			for (int i = 0; i < 1440; i++)
			{
				tmp = detailVitesse.get(i);
				if (tmp != null)
				{
					tabVitesse = tmp.split(";");
					// Only every fifth entry is plotted, at seconds 0, 5, 10 and so on; an entry
					// at index 60 or more would make Second throw, so a minute holds at most 60
					// values.
					for (int x = 0; x < tabVitesse.length; x += 5)
					{
						// Splits the minute of the day into hour and minute, e.g. i = 135 gives
						// Hour 2, Minute 15; an entry that is not an integer throws
						// NumberFormatException.
						getTsVitesse().add(new Second(x, new Minute(i - i / 60 * 60, new Hour(i / 60, dateJour))), Integer.parseInt(tabVitesse[x]));
					}
				}
			}
		}
	}
}
