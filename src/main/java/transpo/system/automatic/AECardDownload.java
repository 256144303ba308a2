/*
 * Builds a mail body listing, agency by agency, the drivers returned by BddTransport's red-driver
 * query. The text goes into the inherited warnContent, which stays untouched when that query
 * returns nothing.
 */
package transpo.system.automatic;

import fr.bradevio.data.BddTransport;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.Conducteur;

import java.util.Vector;

import transpo.system.ui.resources.i18n.LanguageTranslator;

public class AECardDownload extends AbstractAutomaticWarning{

	@Override
	public void execute() {
		Vector<Conducteur> list = BddTransport.getInstance().getConducteurRougeList();
		if(list.size() != 0){
			Vector<Agence> agencies = Agence.getList();
			warnContent = "\r\n" + LanguageTranslator.getString("mail.card.error", System.getProperty("driver.red.threshold", String.valueOf(25))) + "\r\n";	
			for(Agence agency : agencies){
				boolean toAdd = false;
				String agencyWarn = "Agence de " + String.valueOf(agency) + "\r\n";
				for(int x=0; x < list.size(); x++){
					Conducteur rouge = list.get(x);
					// A matched driver is removed so it is listed only once and later agencies
					// scan fewer entries. x-- re-reads the slot the next driver shifted into: with
					// [A(key 1), B(key 2), C(key 1)] and agency 1, A goes, x returns to 0, B is
					// skipped, then C goes. Drivers whose key matches no agency are never listed.
					if(agency.getCleAgence() == rouge.getCleAgence()){
						toAdd = true;
						agencyWarn += "\t" + rouge.getNom()+ " " + rouge.getPrenom() + "\r\n"; 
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
