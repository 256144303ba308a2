/*
 * Produces the "consumption" report as a PDF for the previous month. When the file exists, it sets
 * a mail line naming that month and attaches it. The Report loaded by translation id picks the
 * MasterReport class, and the params map carries the period, the ALERT flag, the format and the
 * destination. process() writes the file, which is then found through reportName(). main allows a
 * single standalone run.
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
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

import transport.report.MasterReport;

/**
 * generate fuel consumption report for previous month
 *
 */
public class ARConsumption extends AbstractAutomaticWarning{
	Vector<Conducteur> drivers = null;
	Vector<Agence> agencies = null;
	
	/**
	 * Transport must read the arguments and initialise before apiMode is set. execute then runs
	 * once, and its result only lands in warnContent and attachment.
	 */
	public static void main(String args[]){
		Transport.getArgs(args);
		Transport.init();
		Transport.apiMode = 1;				
		ARConsumption test = new ARConsumption();
		test.execute();
	}
	
	/**
	 * Loads the agency list and the loadList(0) driver list when the object is built, so
	 * construction already queries the data layer.
	 */
	public ARConsumption(){
		agencies = Agence.getList();
		drivers = Conducteur.loadList(0);
	}
	
	@Override
	public void execute() {				 			
		Date firstDay = Fonctions.getFirstDayOfPreviousMonth(null);
		Date lastDay = Fonctions.getLastDayOfPreviousMonth(null);
		
		Report offenceReport = new Report();
		offenceReport.loadByTranslationId("consumption");
		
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
			params.put("ALERT","1");
			params.put("OUT", "pdf");
			params.put("DESTINATION", Transport.savePath);	
			
			//chargement de la classe associée
			MasterReport mr = null;
			
			// "NONE" falls back to the base MasterReport. Otherwise the named class is built
			// reflectively and must be a MasterReport subclass with a no-argument constructor.
			if(!offenceReport.getClassToLoad().equals("NONE")){
				Class c = Class.forName(offenceReport.getClassToLoad());
				mr = (MasterReport) c.newInstance();
			}else{
				mr = new MasterReport();
			}
			
			mr.setValues(null, offenceReport, Agence.loadList(null,0), Conducteur.loadList(), null, params);
			mr.process();
			TimsLogger.info("consumption file " + mr.reportName() + ".pdf");
			// Concatenating savePath and the report name requires savePath to end with a
			// separator. When the PDF is missing, nothing is added to the mail.
			if(new File(Transport.savePath + mr.reportName() + ".pdf").exists()){				
				warnContent = "\r\n" + LanguageTranslator.getString("mail.consumption",new SimpleDateFormat("MMMM yyyy").format(firstDay)) + "\r\n";
				attachment.add(new File(Transport.savePath + mr.reportName() + ".pdf"));
			}

		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (InstantiationException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			// Any other failure, including a failed cast or a missing class name, is logged and
			// printed. warnContent is left unchanged.
			TimsLogger.warn("#ARUevOffence.printTbl()# error during report process");
			ex.printStackTrace();
		}
	}
}
