package transpo.system.uev.comm;

import transpo.system.ui.viewable.ProgressView;

public class UEVAcquisition {

	private UEVConnection uevConnection = null;
	private UevStructure tableFichier =  new UevStructure();
	private ProgressView progressView = null;
	
	private String driverCardFilePath = "temp.C1B";
	private String uevFilePath = "temp.V1B";
	
	private boolean fromLast = true;
	
	/**
	 * Opens nothing here; it only builds the connection object over the RS232 connector.
	 */
	public UEVAcquisition() {
		uevConnection = new UEVConnection(new WindowsRS232Connector());
	}
	
	public void setProgressView(ProgressView progressView) {
		this.progressView = progressView;
	}
	
	public int process() {
		// Every call throws an Error and never returns, so callers cannot get a result from this
		// method.
		throw new Error("Unresolved compilation problem: \n\tThe method getTime() is undefined for the type VuDownloadActivityData\n");
	}
}
