package transpo.system.util.reader;

import java.util.EventListener;

/**
 * Listener notified of file reads done by FileReadManager.
 */

public interface FileReadListener extends EventListener{
    /*
     * Read is ended.
     */
    public void readed( FileReadResult result );
    /**
     * Read is started.
     * @param dcr the file currently being read
     */
    public void reading( FileReadManager.CompanyFile dcr );
}
