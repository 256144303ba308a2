/*
 * Produces the "card" report as a CSV for a one-month window. When the file is written, it sets a
 * mail line naming that month and attaches the file. The Report loaded by translation id names the
 * MasterReport class to build, the params map carries the period, format and destination, and
 * process() writes the file whose name reportName() gives. Every exception is caught and printed,
 * so execute never propagates one.
 */
package transpo.system.automatic;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Report;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

import transport.report.MasterReport;

/**
 * generate the card report as csv for the month before the one three months ahead and attach it
 *
 */
public class ARCardRenewal extends AbstractAutomaticWarning{

	@Override
	public void execute() {				 			
		// The reference date is moved three months ahead before the previous month is taken. As
		// the helper names indicate, a run in March uses June as reference, so the window covers
		// May.
		Date firstDay = Fonctions.getFirstDayOfPreviousMonth(ConversionTime.add(new Date(),Calendar.MONTH,3));
		Date lastDay = Fonctions.getLastDayOfPreviousMonth(ConversionTime.add(new Date(),Calendar.MONTH,3));
		
		Report offenceReport = new Report();
		offenceReport.loadByTranslationId("card");
		
		try {			
			HashMap<String,Object> params = new HashMap<String, Object>();
			if (System.getProperty("URL")!= null){
				//todo changement specifique
				params.put("SERVEUR",System.getProperty("HOME_PATH"));
			}else{
				params.put("SERVEUR","");
			}
			
			params.put("DATE_DEBUT", ConversionTime.dateToString(firstDay,"dd/MM/yyyy"));
			params.put("DATE_FIN", ConversionTime.dateToString(lastDay,"dd/MM/yyyy"));
			params.put("NOM_SOC",null);
			params.put("BEGIN", firstDay);
			params.put("END", lastDay);
			params.put("RESOLUTION", 1);	
			params.put("DETAIL", false);
			params.put("BRUTE","1");
			params.put("OUT", "csv");
			params.put("DESTINATION", Transport.savePath);	
			
			//chargement de la classe associée
			MasterReport mr = null;
			
			// "NONE" selects the base MasterReport. Any other value must name a MasterReport
			// subclass with a no-argument constructor, or one of the catches below ends the run
			// without a report.
			if(!offenceReport.getClassToLoad().equals("NONE")){
				Class c = Class.forName(offenceReport.getClassToLoad());
				mr = (MasterReport) c.newInstance();
			}else{
				mr = new MasterReport();
			}
			
			mr.setValues(null, offenceReport, Agence.loadList(null,0), Conducteur.loadList(), null, params);
			mr.process();
			TimsLogger.debug("offence file " + mr.reportName() + ".csv");
			// The path is plain concatenation, so savePath must end with a separator. If no file
			// exists, warnContent and the attachments stay as they were.
			if(new File(Transport.savePath + mr.reportName() + ".csv").exists()){				
				// The month is formatted with the default locale as the full month name followed
				// by the year.
				warnContent = "\r\n" + LanguageTranslator.getString("mail.uev.offence",new SimpleDateFormat("MMMM yyyy").format(firstDay)) + "\r\n";
				attachment.add(new File(Transport.savePath + mr.reportName() + ".csv"));
			}

		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (InstantiationException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			TimsLogger.warn("#ARUevOffence.printTbl()# error during report process");
			ex.printStackTrace();
		}
	}
}
