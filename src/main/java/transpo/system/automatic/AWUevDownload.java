/*
 * Lists the vehicles returned by the orange list, grouped by agency, with the threshold from the
 * vehicle.orange.threshold property (default 60) in the header. When the list is empty,
 * warnContent is left untouched.
 */
package transpo.system.automatic;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Vehicule;

import java.util.Vector;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Warning only for UEV File exception
 */
public class AWUevDownload extends AbstractAutomaticWarning {

	@Override
	public void execute() {
		Vector<Vehicule> list = BddTransport.getInstance().getVehiculeOrangeList();
		if (list.size() != 0) {
			Vector<Agence> agencies = Agence.getList();
			this.warnContent = "\r\n"
					+ LanguageTranslator.getString("mail.uev.warning",
							System.getProperty("vehicle.orange.threshold", String.valueOf(60)))
					+ "\r\n";
			for (Agence agency : agencies) {
				boolean toAdd = false;
				String agencyWarn = "Agence de " + agency + "\r\n";
				for (int x = 0; x < list.size(); x++) {
					Vehicule orange = list.get(x);
					if (agency.getCleAgence() == orange.getAgencyId()) {
						toAdd = true;
						// The identification number is shown in parentheses only when it is
						// present. Matched vehicles are removed and x is stepped back, so each
						// vehicle appears under at most one agency.
						agencyWarn += "\t" + orange.getRegistrationNumber()
								+ (orange.getIdentificationNumber() == null ? "" : " ("
										+ orange.getIdentificationNumber() + ")") + "\r\n";
						list.remove(x);
						x--;
					}
				}
				if (toAdd) this.warnContent += agencyWarn;
			}
		}
	}
}
