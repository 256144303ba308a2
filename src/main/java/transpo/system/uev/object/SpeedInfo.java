/*
 * Collects the detailed speed blocks of a download. The list is created on the first
 * `addVuDetailedSpeedBlock` call, so the getter returns null until a block is added or a list is
 * set. `print` delegates to each block, or logs that there is no speed data.
 */
package transpo.system.uev.object;

import java.util.ArrayList;

import transpo.system.TimsLogger;

public class SpeedInfo implements VuDataFile {
	
	private ArrayList<VuDetailedBlockSpeed> vuDetailedBlockSpeed = null;

	public ArrayList<VuDetailedBlockSpeed> getVuDetailedBlockSpeed() {
		return vuDetailedBlockSpeed;
	}
	
	public void setVuDetailedBlockSpeed(ArrayList<VuDetailedBlockSpeed> vuDetailedBlockSpeed) {
		this.vuDetailedBlockSpeed = vuDetailedBlockSpeed;
	}
	
	public void addVuDetailedSpeedBlock(VuDetailedBlockSpeed toAdd) {
		if(vuDetailedBlockSpeed == null)
			vuDetailedBlockSpeed = new ArrayList<VuDetailedBlockSpeed>();
		vuDetailedBlockSpeed.add(toAdd);
	}
	
	@Override
	public void print() {
		if(vuDetailedBlockSpeed != null) {
			for(VuDetailedBlockSpeed detailedBlockSpeed : vuDetailedBlockSpeed) {
				detailedBlockSpeed.print();
			}
		} else {
			TimsLogger.debug("#SpeedInfo# no speed data");
		}
	}
}
