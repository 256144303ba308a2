/*
 * Builds a warning that lists UEV offences grouped by agency, with one line per offence formatted
 * by getText. Offences are loaded once for all agencies, and each is tied to an agency by looking
 * up its vehicle. Matched offences are removed so later agencies skip them.
 */
package transpo.system.automatic;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.UevOffence;
import fr.bradevio.data.bdd.Vehicule;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.util.ArrayList;
import java.util.Vector;

import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * This class handles the vehicle offences warning sent by mail 
 */
public class AWVehicleOffence extends AbstractAutomaticWarning {

	@Override
	public void execute() {
		Vector<Agence> agencies = Agence.getList();
		this.warnContent = "\r\n" + LanguageTranslator.getString("mail.vehicle.offence") + "\r\n";
		
		String sBegin ="";
		String sEnd = "";
		ArrayList<UevOffence> offenceUev = UevOffence.load(agencies,null,sBegin,sEnd);
				
		for (Agence agency : agencies) {
			String agencyWarn = "Agence de " + agency + "\r\n";
			boolean toAdd = false;			
			for (int x = 0; x < offenceUev.size(); x++) {

				// get offenceUev
				UevOffence offence = offenceUev.get(x);
				try {
					// The vehicle is fetched again for every agency that examines this offence. If
					// it is not found, the error is printed and the offence stays in the list, so
					// it is never reported.
					Vehicule currentVehicle = Vehicule.getVehicule(null, offence.getVehicleId());
					
					if (agency.getCleAgence() == currentVehicle.getAgencyId()) {
						// générer le texte
						toAdd = true;
						agencyWarn += getText(offence);
						offenceUev.remove(x);
						x--;
					}
				} catch (DBObjectNotFoundException e) {
					e.printStackTrace();
				}
				
			}
			if (toAdd) this.warnContent += agencyWarn;
		}
	}
	
	/**
	 * The offence's line: vehicle registration, date and offence type.
	 */
	private String getText(UevOffence offence){return "\t" + offence.getRegistrationNumber() + " " + ConversionTime.dateToString(offence.getBegin(), "dd/MM/yyyy HH:mm") + " " + LanguageTranslator.getString("uev.offence." + offence.getType()) + "\r\n";
		
	}


}
