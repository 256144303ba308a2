/*
 * Warns about drivers and vehicles whose last download falls before the end of the previous month,
 * grouped by agency, and attaches the "card" report as a CSV file. execute first fills warnContent
 * from the two download lists. It then configures a report through a parameter map, runs it and
 * adds the output file to the inherited attachment list. Report failures are only printed or
 * logged, so the text warning is still produced.
 */
package transpo.system.automatic;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Report;
import fr.bradevio.data.bdd.Vehicule;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

import transport.report.MasterReport;

/**
 * Warning only for download
 */
public class AWLDownload extends AbstractAutomaticWarning {

	@Override
	public void execute() {
		// This cutoff date is passed as yyyy-MM-dd to both download queries. The header also gives
		// the number of days from the cutoff to now.
		Date date = Fonctions.getLastDayOfPreviousMonth(new Date());
		String sDate = ConversionTime.dateToString(date, "yyyy-MM-dd");
		Vector<Conducteur> drivers = Conducteur.getDownloadBefore(sDate);
		Vector<Vehicule> vehicles = Vehicule.getDownloadBefore(sDate);
		Vector<Agence> agencies = Agence.getList();
		this.warnContent = "\r\n" + LanguageTranslator.getString("mail.ldownload", String.valueOf(ConversionTime.getDaysBetween(date, new Date())) )
				+ "\r\n";
		for (Agence agency : agencies) {
			boolean toAdd = false;
			// Text for this agency is collected separately and appended only if a driver or
			// vehicle matched, so agencies with nothing to report are left out.
			String agencyWarn = "\r\nAgence de " + agency + "\r\n";
			// Driver
			for (int x = 0; x < drivers.size(); x++) {
				Conducteur driver = drivers.get(x);
				if (agency.getCleAgence() == driver.getCleAgence()) {
					toAdd = true;
					agencyWarn += "\t" + driver.getNom() + " " + driver.getPrenom() + "\r\n";
					// Removing the match shrinks the list for later agencies, and the decrement
					// keeps the element that shifts into index x from being skipped. Entries whose
					// agency key matches no agency are never listed.
					drivers.remove(x);
                    x--;
				}
			}
			// Vehicle
			for (int x = 0; x < vehicles.size(); x++) {
				Vehicule vehicle = vehicles.get(x);
				if (agency.getCleAgence() == vehicle.getAgencyId()) {
					toAdd = true;
					agencyWarn += "\t" + vehicle.getRegistrationNumber() + " " + vehicle.getIdentificationNumber() + "\r\n";
					vehicles.remove(x);
                    x--;
				}
			}
			if (toAdd) this.warnContent += agencyWarn;
		}
		// report to attach
		Date firstDay = Fonctions.getFirstDayOfPreviousMonth(ConversionTime.add(new Date(), Calendar.MONTH, 3));
		Date lastDay = Fonctions.getLastDayOfPreviousMonth(ConversionTime.add(new Date(), Calendar.MONTH, 3));
		Report offenceReport = new Report();
		offenceReport.loadByTranslationId("card");
		try {
			HashMap<String, Object> params = new HashMap<String, Object>();
			if (System.getProperty("URL") != null) params.put("SERVEUR", System.getProperty("HOME_PATH"));
			else params.put("SERVEUR", "");
			params.put("DATE_DEBUT", ConversionTime.dateToString(firstDay, "dd/MM/yyyy"));
			params.put("DATE_FIN", ConversionTime.dateToString(lastDay, "dd/MM/yyyy"));
			params.put("NOM_SOC", null);
			params.put("BEGIN", firstDay);
			params.put("END", lastDay);
			params.put("RESOLUTION", 1);
			params.put("DETAIL", false);
			params.put("BRUTE", "1");
			params.put("OUT", "csv");
			params.put("DESTINATION", Transport.savePath);
			MasterReport mr = null;
			// With "NONE" the base MasterReport is used; otherwise the configured class is loaded
			// by reflection and must have a no-argument constructor and be a MasterReport.
			if (!offenceReport.getClassToLoad().equals("NONE")) {
				Class<?> reportClass = Class.forName(offenceReport.getClassToLoad());
				mr = (MasterReport) reportClass.newInstance();
			} else mr = new MasterReport();
			mr.setValues(null, offenceReport, Agence.loadList(null, 0), Conducteur.loadList(), null, params);
			mr.process();
			// The file is attached only if the report wrote it under the save path with its report
			// name and a .csv extension.
			if (new File(Transport.savePath + mr.reportName() + ".csv").exists()) {
				TimsLogger.info("#AWLDownload()# join " + Transport.savePath + mr.reportName() + ".csv");
                attachment.add(new File(Transport.savePath + mr.reportName() + ".csv"));
			}
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (InstantiationException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			TimsLogger.warn("#AWLDownload()# error during report process");
			ex.printStackTrace();
		}
	}
}
