/*
 * Writes one "dssa" PDF per driver with a non-empty matricule, covering the previous month, into
 * the folder given by rma_dest or else savePath. It sets no warnContent and adds no attachment, so
 * its output only lands on disk. apiMode is forced to 1 for the run and restored afterwards.
 */
package transpo.system.automatic;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.Report;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.util.Fonctions;

import transport.report.MasterReport;

/**
 * Generate a monthly dds activity report for each driver that has a registration number
 *
 */
public class ARNDDSServiceGenerator extends AbstractAutomaticWarning{

	@Override
	public void execute() {				 			

		// The previous apiMode is kept so it can be put back at the end. Every failure is caught
		// inside the try, so the restore still runs after a caught exception.
		int old = Transport.apiMode;
		Transport.apiMode = 1;
		//chargement du rapport generique
		Date firstDay = ConversionTime.dateTruncate(Fonctions.getFirstDayOfPreviousMonth(null));
		Date lastDay = ConversionTime.dateTruncate(Fonctions.getLastDayOfPreviousMonth(null));
		
		Report autoService = new Report();
		autoService.loadByTranslationId("dssa");
		
		try {			
			HashMap<String,Object> params = new HashMap<String, Object>();
			if (System.getProperty("URL")!= null){
				//todo changement specifique
				params.put("SERVEUR",System.getProperty("HOME_PATH"));
			}else{
				params.put("SERVEUR","");
			}
			
			params.put("BEGIN", firstDay);
			params.put("END", lastDay);
			params.put("RESOLUTION", 1);	
			params.put("DETAIL", false);
			params.put("OUT", "pdf");
			params.put("DESTINATION", System.getProperty("rma_dest", Transport.savePath));	
			
			Vector<Conducteur> list = Conducteur.loadList(0);
			
			for(Conducteur cond : list){				
				// Drivers with a null or empty matricule get no report.
				if(cond.getMatricule() != null && !cond.getMatricule().equals("")){
					//chargement de la classe associée
					MasterReport mr = null;
					// There is no "NONE" fallback here, so the class must resolve. A lookup or
					// instantiation failure jumps to the outer catch and stops the loop for all
					// remaining drivers. Each driver gets a fresh instance.
					Class c = Class.forName(autoService.getClassToLoad());
					mr = (MasterReport) c.newInstance();
					Vector<Conducteur> drivers = new Vector<Conducteur>();
					drivers.add(cond);
					// The per-driver try means a report failure is logged with the driver's name
					// and the loop moves on to the next driver.
					try {
						// The same params map is passed to every driver's report, with only the
						// one-driver list changing.
						mr.setValues(null, autoService, Agence.loadList(null,0), drivers, null, params);
						mr.process();
					} catch (Exception ex) {
						TimsLogger.warn("#ARServiceGenerator.printTbl()# error during report process of " + cond.getNom());
						ex.printStackTrace();
					}
				}
			}
			
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();
		} catch (InstantiationException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			TimsLogger.warn("#ARServiceGenerator.printTbl()# error during report process");
			ex.printStackTrace();
		}
		
		Transport.apiMode = old;
	}
}
