/*
 * Reports, for each agency, the drivers who have weekdays in the previous month with no recorded
 * activity. execute builds the header from the month of the first day, then calls
 * checkingDataProcess for each agency and prints every returned driver with the missing dates.
 * checkingDataProcess walks each day of the period for each driver. A day counts as covered when a
 * service starts on it, a driver day link falls on it, or the driver's calendar has it.
 */
package transpo.system.automatic;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.GlobalCalendarDay;
import fr.bradevio.data.bdd.LienJourConducteur;
import fr.bradevio.data.bdd.Service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

public class MissingActivity extends AbstractAutomaticWarning {
    @Override
	public void execute() {
		final Date firstDay = Fonctions.getFirstDayOfPreviousMonth(null);
		final Date lastDay = Fonctions.getLastDayOfPreviousMonth(null);
		HashMap<Conducteur, ArrayList<Date>> missingDays;
		this.warnContent = "\r\n"
				+ LanguageTranslator.getString("mail.driver.missingActivity",
						new SimpleDateFormat("MMMM yyyy").format(firstDay)) + "\r\n";
		for (final Agence agency : Agence.loadList(null, 0)) {
			missingDays = this.checkingDataProcess(agency, firstDay, lastDay);
			// The agency line is written even when no driver is missing activity, giving a count
			// of 0.
			this.warnContent += "Agence de " + agency.getDescription() + " => " + missingDays.size()
					+ " conducteurs ont des activité manquantes\r\n";
			for (final Conducteur driver : missingDays.keySet()) {
				this.warnContent += driver.getNom() + " " + driver.getPrenom() + " => ";
				for (final Date date : missingDays.get(driver)) {
					this.warnContent += ConversionTime.dateToString(date, "dd/MM/yyyy") + " ";
				}
				this.warnContent += "\r\n";
			}
		}
	}

	/**
	 * Methode qui va jouer l'objet de calcul
	 */
	public HashMap<Conducteur, ArrayList<Date>> checkingDataProcess(final Agence agence, final Date firstDate,
			final Date lastDate) {
		// Only drivers with at least one uncovered weekday become keys, and each value holds that
		// driver's dates in ascending order.
		final HashMap<Conducteur, ArrayList<Date>> toReturn = new HashMap<Conducteur, ArrayList<Date>>();
		final Vector<Conducteur> drivers = Conducteur.loadList(Integer.valueOf(agence.getCleAgence()));
		Vector<Service> services = Service.getService(agence.getCleAgence(), 0, firstDate, lastDate);
		Vector<GlobalCalendarDay> calendarDays = null;
		Vector<LienJourConducteur> dayLinks = LienJourConducteur.loadList(agence.getCleAgence(), 0, firstDate, lastDate);
		Conducteur currentDriver = null;
		boolean serviceLeft;
		boolean ljcLeft;
		// The walk assumes services and dayLinks are sorted by driver then date in the same order as
		// drivers; entries are consumed from the head, and once a head belongs to another driver
		// that source is ignored for the rest of this driver.
		for (int x = 0; x < drivers.size(); x++) {
			currentDriver = drivers.get(x);
			final ArrayList<Date> errorList = new ArrayList<Date>();
			// Reset for each driver; drivers with calendar id 0 get no calendar check at all.
			calendarDays = null;
			if (currentDriver.getCalendarId() != 0) calendarDays = GlobalCalendarDay.loadList(currentDriver.getCalendarId(),
					firstDate, lastDate);
			serviceLeft = true;
			ljcLeft = true;
			for (Date day = firstDate; day.compareTo(lastDate) <= 0; day = ConversionTime.addDay(day, 1)) {
				boolean dayFound = false;
				// serviceLeft turns false once the list is empty or its head belongs to another
				// driver, and it stays false for the rest of this driver's days. A head service
				// that starts on a later day stays in place until that day is reached.
				if (serviceLeft && services.size() == 0) {
					serviceLeft = false;
				} else if (serviceLeft) {
					if (services.get(0).getDriverId() != currentDriver.getCleConducteur()) {
						serviceLeft = false;
					} else if (day.equals(ConversionTime.stringToDate(services.get(0).getBeginDate().substring(0, 10),
							"yyyy-MM-dd"))) {
						dayFound = true;
						services.remove(0);
						// Every further service of the driver on the same day is consumed too.
						while (services.size() != 0
								&& day.equals(ConversionTime.stringToDate(
										services.get(0).getBeginDate().substring(0, 10), "yyyy-MM-dd"))
								&& services.get(0).getDriverId() == currentDriver.getCleConducteur()) {
							// another service in the day
							services.remove(0);
						}
					}
				}
				if (ljcLeft && dayLinks.size() == 0) {
					ljcLeft = false;
				} else if (ljcLeft) {
					if (dayLinks.get(0).getCleConducteur() != currentDriver.getCleConducteur()) {
						ljcLeft = false;
					} else while (dayLinks.size() != 0 && day.equals(dayLinks.get(0).getDateJour())
							&& dayLinks.get(0).getCleConducteur() == currentDriver.getCleConducteur()) {
						dayFound = true;
						dayLinks.remove(0);
					}
				}
				if (calendarDays != null) {
					for (int y = 0; y < calendarDays.size(); y++) {
						if (day.equals(calendarDays.get(y).getDate())) {
							final LienJourConducteur toAdd = new LienJourConducteur();
							toAdd.setValues(-1, currentDriver.getCleConducteur(), calendarDays.get(y).getDayTypeId(), 0, day, 0,
									0, 2, null);
							dayFound = true;
							// Removing the matched calendar day shortens later scans, and break
							// stops after the first match.
							calendarDays.remove(y);
							break;
						}
					}
				}
				// Example: in a 30-day month, a driver with only a service on the 2nd is reported
				// for every weekday except the 2nd. Weekend days are never reported.
				if (!dayFound && !ConversionTime.isWE(day)) errorList.add(day);
			}
			if (errorList.size() != 0) toReturn.put(currentDriver, errorList);
		}
		TimsLogger.debug("#MissingActivity.CheckingDataProcess# return " + toReturn);
		return toReturn;
	}
}
