/*
 * Produces the "soffence" report as a detailed PDF for the previous month. When the file exists,
 * it sets a mail line naming that month and attaches it. It follows the other report warnings, but
 * hands the report the driver list from Conducteur.loadList(0) instead of loadList(). It sets
 * DETAIL to true and BRUTE to "1".
 */
package transpo.system.automatic;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Report;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

import transport.report.MasterReport;

public class AROffence extends AbstractAutomaticWarning{		
	
	
	public AROffence(){}
	
	@Override
	public void execute() {				 			
		Date firstDay = Fonctions.getFirstDayOfPreviousMonth(null);
		Date lastDay = Fonctions.getLastDayOfPreviousMonth(null);
		
		Report offenceReport = new Report();
		offenceReport.loadByTranslationId("soffence");
		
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
			params.put("DETAIL", true);
			params.put("BRUTE","1");
			params.put("OUT", "pdf");
			params.put("DESTINATION", Transport.savePath);	
			//chargement de la classe associée
			MasterReport mr = null;
			
			// "NONE" selects the base MasterReport. Any other value is instantiated by name and
			// must be a MasterReport subclass with a no-argument constructor.
			if(!offenceReport.getClassToLoad().equals("NONE")){
				Class c = Class.forName(offenceReport.getClassToLoad());
				mr = (MasterReport) c.newInstance();
			}else{
				mr = new MasterReport();
			}
			
			mr.setValues(null, offenceReport, Agence.loadList(null,0), Conducteur.loadList(0), null, params);
			mr.process();
			TimsLogger.info("offence file " + mr.reportName() + ".pdf");
			// savePath must end with a separator for this path to match. If no PDF was written,
			// warnContent and the attachments are left as they were.
			if(new File(Transport.savePath + mr.reportName() + ".pdf").exists()){				
				// The month text uses the default locale's full month name followed by the year.
				warnContent = "\r\n" + LanguageTranslator.getString("mail.driver.offence",new SimpleDateFormat("MMMM yyyy").format(firstDay)) + "\r\n";
				attachment.add(new File(Transport.savePath + mr.reportName() + ".pdf"));
			}

		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (InstantiationException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			// Any other failure, such as a failed cast or a missing class name, is logged and
			// printed. No exception leaves execute.
			TimsLogger.warn("#PCA.printTbl()# error during report process");
			ex.printStackTrace();
		}
	}
}
