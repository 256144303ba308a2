/*
 * Shared type of the decoded unit blocks, each able to log itself through `print`; it also
 * declares the second-generation block ids.
 */
package transpo.system.uev.object;

public interface VuDataFile {
	
	public static final int ID_IDENTIFICATION_G2 = 0x7621;
	public static final int ID_ACTIVITE_G2 = 0x7622;
	public static final int ID_EVT_ANOMALIE_G2 = 0x7623;
	public static final int ID_SPEED_G2 = 0x7624;
	public static final int ID_TECHNIQUE_G2 = 0x7625;
	
	public void print();
	
}
