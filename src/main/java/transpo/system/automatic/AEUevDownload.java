/*
 * Groups the red vehicle list by agency the same way as the driver warning. Vehicles are matched
 * on their agency id, and the threshold in the heading comes from vehicle.red.threshold, with 90
 * when unset.
 */
package transpo.system.automatic;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Vehicule;

import java.util.Vector;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class AEUevDownload extends AbstractAutomaticWarning{

	@Override
	public void execute() {
		Vector<Vehicule> list = BddTransport.getInstance().getVehiculeRougeList();
		if(list.size() != 0){
			Vector<Agence> agencies = Agence.getList();
			warnContent = "\r\n" + LanguageTranslator.getString("mail.uev.error", System.getProperty("vehicle.red.threshold", String.valueOf(90))) + "\r\n";	
			for(Agence agency : agencies){
				boolean toAdd = false;
				String agencyWarn = "Agence de " + String.valueOf(agency) + "\r\n";
				for(int x=0; x < list.size(); x++){
					Vehicule rouge = list.get(x);
					if(agency.getCleAgence() == rouge.getAgencyId()){
						toAdd = true;
						// The identification number is added in parentheses only when it is not
						// null, giving a line like "\tREG (ID)" or just "\tREG".
						agencyWarn += "\t" + rouge.getRegistrationNumber() + (rouge.getIdentificationNumber() == null ? "" : " (" +rouge.getIdentificationNumber()+")") + "\r\n"; 
						// Removing the match and stepping x back keeps the scan from skipping the
						// element that shifts into slot x.
						list.remove(x);
						x--;
					}
				}
				
				if(toAdd)
					warnContent += agencyWarn;
			}
		}
	}
}
