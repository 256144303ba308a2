/*
 * Sets a warning naming the company when at least one unprocessed waiting file exists; otherwise
 * warnContent is left unchanged.
 */
package transpo.system.automatic;

import fr.bradevio.data.bdd.WaitingFile;

import java.util.Vector;

import transpo.system.Transport;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * Warning only for WaitingDiscs
 */
public class WaitingDisc extends AbstractAutomaticWarning {

	@Override
	public void execute() {
		Vector<WaitingFile> list = WaitingFile.searchUnprocessed();
		if (list.size() != 0) this.warnContent = "\r\n"
				+ LanguageTranslator.getString("mail.waiting", Transport.bdd.getCompany().getNomSociete()) + "\r\n";
	}
}
