/*
 * Builds a PDF table of each driver's next expiry date per obligation type. When the file is
 * found, it sets a mail line and attaches it. A generic CustomReport titled with the translated
 * driverState text gets one column per obligation type. Its rows come from the TMObligationState
 * model read through TableSorter, and Fonctions.tblToReport writes the file to savePath.
 */
package transpo.system.automatic;

import fr.bradevio.component.TableSorter;
import fr.bradevio.data.bdd.Conducteur;
import fr.bradevio.data.bdd.CustomReport;
import fr.bradevio.data.bdd.CustomReportColumn;
import fr.bradevio.data.bdd.EmployeeObligation;
import fr.bradevio.data.bdd.EmployeeObligationType;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.ui.MainFrameTransport;
import transpo.system.ui.modele.TMObligationState;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Fonctions;

import transport.report.CustomReportFactory;
import transport.report.generator.DJAdvancedDateStyle;

/**
 * generate synthetic expiry status for each driver
 *
 */
public class ARObligation extends AbstractAutomaticWarning{
	@Override
	public void execute() {						
		Vector<Conducteur> drivers = Conducteur.loadList();
		Vector<Color> conditionalColors = new Vector<Color>();
		// The colours are added in too-late, alert, OK order, and DJAdvancedDateStyle receives
		// them as this list.
		conditionalColors.add(MainFrameTransport.BG_COLOR_TOO_LATE_DEFAULT);
		conditionalColors.add(MainFrameTransport.BG_COLOR_ALERTE_DEFAULT);
		conditionalColors.add(MainFrameTransport.BG_COLOR_OK_DEFAULT);
		CustomReport cr = CustomReportFactory.getGeneric(LanguageTranslator.getString("generics.driverState"));
		Vector<CustomReportColumn> columns = CustomReportFactory.getDefaultDriverExpirationStateColumn(EmployeeObligationType.getList());
		cr.setColumn(columns);
		
		//tableau de données : pour chaque conducteur, la prochaine date d'expiration de chaque type d'obligation
		ArrayList<Map<String,?>> data = (new TableSorter(new TMObligationState(
				drivers, 
				EmployeeObligationType.loadList(false), 
				Fonctions.getNextObligation(EmployeeObligation.loadLastList(0, 0),false, null, null)))).getData();
		Fonctions.tblToReport(cr, new DJAdvancedDateStyle(conditionalColors), data, "pdf", Transport.savePath);
		
		// The expected name is the translated title plus ".pdf", the same string that titles the
		// report, so the file is found only if tblToReport names it after that title. Otherwise
		// only a warning is logged.
		if(new File(Transport.savePath + LanguageTranslator.getString("generics.driverState") + ".pdf").exists()){				
			warnContent = "\r\n" + LanguageTranslator.getString("mail.obligation") + "\r\n";
			attachment.add(new File(Transport.savePath +LanguageTranslator.getString("generics.driverState") + ".pdf"));
		}else{
			TimsLogger.warn("Can't find report");
		}
	}
}
