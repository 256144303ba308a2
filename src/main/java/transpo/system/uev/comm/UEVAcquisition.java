/*
 * Downloads a unit's second-generation data over a serial connection into a local file. `process`
 * opens the connection and fetches the identification overview first. It parses that overview to
 * learn the downloadable period, then requests one activity block per day followed by the three
 * remaining blocks, reporting progress after each request. Every block received is added to the
 * shared `tableFichier` table. The connection is closed in a `finally` block on every outcome, and
 * the table is written to disk only after that close.
 */
package transpo.system.uev.comm;

import fr.bradevio.conversion.ConversionTime;

import java.io.File;
import java.io.IOException;

import javax.swing.SwingUtilities;

import transpo.system.TimsLogger;
import transpo.system.uev.UEVProperty;
import transpo.system.uev.VuFileParser;
import transpo.system.uev.exception.VuFileStructureException;
import transpo.system.uev.object.IdentificationInfo;
import transpo.system.ui.viewable.ProgressView;

public class UEVAcquisition {

	private UEVConnection uevConnection = null;
	/**
	 * Reused across calls, which is why `process` clears it before downloading.
	 */
	private UevStructure tableFichier =  new UevStructure();
	private ProgressView progressView = null;
	
	private String driverCardFilePath = "temp.C1B";
	private String uevFilePath = "temp.V1B";
	
	/**
	 * When true, the start of the activity range moves forward to the last activity download, if
	 * the overview records one.
	 */
	private boolean fromLast = true;
	
	public UEVAcquisition() {
		uevConnection = new UEVConnection(new WindowsRS232Connector());
	}
	
	public void setProgressView(ProgressView progressView) {
		this.progressView = progressView;
	}
	
	public void setFromLast(boolean fromLast) {
		this.fromLast = fromLast;
	}
	
	/**
	 * Downloads the unit into uevFilePath: the overview, each day's activities from the start of
	 * the downloadable period (or, when fromLast, from the last download) to its end, then events
	 * and faults, detailed speed and technical data. Runs off the Swing thread; the progress view,
	 * when set, is updated on it. The file is written only once everything is downloaded.
	 * @return VuFileParser.READ_SUCCESS, or NO_DATA (no overview), DATA_ERROR (line or overview
	 *         unusable), WRITING_ERROR, UNKNOWN_ERROR
	 */
	public int process() {
		// Removes any earlier output first, so a failed run never leaves an older download under
		// the same name.
		new File(uevFilePath).delete();
		tableFichier.clear();
		try {
			uevConnection.open();
			// The id is masked to its low byte, the form in which both `transfer` and the table
			// take block ids.
			byte[] overview = uevConnection.transfer(UEVProperty.ID_IDENTIFICATION_G2 & 0xFF);
			if (overview == null) {
				TimsLogger.warn("#UEVAcquisition.process# the unit gives no overview");
				return VuFileParser.NO_DATA;
			}
			tableFichier.add(UEVProperty.ID_IDENTIFICATION_G2 & 0xFF, overview);
			// Rebuilds a full record for the parser by putting two header bytes before the
			// payload: 0x76, then the id narrowed to one byte by the cast.
			byte[] file = new byte[overview.length + 2];
			file[0] = 0x76;
			file[1] = (byte) UEVProperty.ID_IDENTIFICATION_G2;
			System.arraycopy(overview, 0, file, 2, overview.length);
			IdentificationInfo identification = VuFileParser.parseIdentification(file);
			if (identification == null || identification.getVuDownloadablePeriod() == null) {
				TimsLogger.warn("#UEVAcquisition.process# overview without downloadable period");
				return VuFileParser.DATA_ERROR;
			}
			// Dates are turned into Unix seconds, the unit in which days are counted and sent.
			long from = identification.getVuDownloadablePeriod().getMinTime().getTime() / 1000;
			long to = identification.getVuDownloadablePeriod().getMaxTime().getTime() / 1000;
			if (fromLast && identification.getVuDownloadActivityData() != null)
				from = Math.max(from, identification.getVuDownloadActivityData().getTime().getTime() / 1000);
			// Rounds down to midnight UTC, e.g. 90000 becomes 90000 - 3600 = 86400.
			from -= from % 86400;
			// One step per day plus three for the final blocks; e.g. from 0 to 172800 gives 3 days
			// and 6 steps. `Math.max` keeps the count from going below 3.
			int steps = (int) Math.max(0, (to - from) / 86400 + 1) + 3, step = 0;
			for (long day = from; day <= to; day += 86400) {
				// The day's seconds follow the id as four bytes, most significant first.
				byte[] activity = uevConnection.transfer(UEVProperty.ID_ACTIVITE_G2 & 0xFF,
						(byte) (day >> 24), (byte) (day >> 16), (byte) (day >> 8), (byte) day);
				// A missing day is only logged, so the remaining days are still requested.
				if (activity != null)
					tableFichier.add(UEVProperty.ID_ACTIVITE_G2 & 0xFF, activity);
				else
					TimsLogger.info("#UEVAcquisition.process# no activity on " + ConversionTime.getDate(day * 1000));
				progress(++step, steps);
			}
			// Events and faults, speed and technical data are fetched in this fixed order; an
			// absent block is skipped.
			for (int id : new int[] {UEVProperty.ID_EVT_ANOMALIE_G2, UEVProperty.ID_SPEED_G2, UEVProperty.ID_TECHNIQUE_G2}) {
				byte[] data = uevConnection.transfer(id & 0xFF);
				if (data != null)
					tableFichier.add(id & 0xFF, data);
				progress(++step, steps);
			}
		} catch (IOException | VuFileStructureException ex) {
			TimsLogger.warn("#UEVAcquisition.process# " + ex.getMessage());
			return VuFileParser.DATA_ERROR;
		} catch (RuntimeException ex) {
			TimsLogger.error("#UEVAcquisition.process# " + ex);
			return VuFileParser.UNKNOWN_ERROR;
		} finally {
			uevConnection.close();
		}
		try {
			tableFichier.write(uevFilePath);
			return VuFileParser.READ_SUCCESS;
		} catch (IOException ex) {
			TimsLogger.warn("#UEVAcquisition.process# " + uevFilePath + ": " + ex);
			return VuFileParser.WRITING_ERROR;
		}
	}
	
	/**
	 * Copies the counts into a task for the Swing event thread, setting the maximum on each call
	 * so the bar follows the current total.
	 */
	private void progress(int step, int steps) {
		if (progressView != null)
			SwingUtilities.invokeLater(() -> {
				progressView.getBar().setMaximum(steps);
				progressView.getBar().setValue(step);
			});
	}
}
