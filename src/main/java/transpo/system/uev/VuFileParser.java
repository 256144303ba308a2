/*
 * Reads a vehicle unit download held as one byte array, made of consecutive sub-files that each
 * open with a two-byte identifier, and turns it into a VuFile, a sub-file offset or debug logs.
 * parseFile walks the buffer and uses searchEnd to find where each sub-file stops by hopping over
 * record headers (one type byte, a two-byte record size, a two-byte record count). It hands each
 * slice to the matching parse method, which repeats the same header walk, checks bounds with
 * checkRecordBounds and builds typed objects by record type. getOffset instead finds a sub-file by
 * skipping fixed layouts whose lengths come from counts in the data, and printOffsetRecords logs
 * every record through printRecord. The helpers at the end split a 16-bit activity word into slot,
 * crew state, card state, activity code and time value.
 */
package transpo.system.uev;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.ChangementActivite;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import transpo.system.TimsLogger;
import transpo.system.Transport;
import transpo.system.uev.exception.VuFileStructureException;
import transpo.system.uev.object.ActivityInfo;
import transpo.system.uev.object.CardSlotStatus;
import transpo.system.uev.object.EventInfo;
import transpo.system.uev.object.IdentificationInfo;
import transpo.system.uev.object.SpeedInfo;
import transpo.system.uev.object.TechnicalInfo;
import transpo.system.uev.object.VehicleRegistrationNumber;
import transpo.system.uev.object.VuActivityDailyRecord;
import transpo.system.uev.object.VuCalibration;
import transpo.system.uev.object.VuCardRecord;
import transpo.system.uev.object.VuCompanyLockData;
import transpo.system.uev.object.VuControlActivityData;
import transpo.system.uev.object.VuDetailedBlockSpeed;
import transpo.system.uev.object.VuDownloadActivityData;
import transpo.system.uev.object.VuDownloadablePeriod;
import transpo.system.uev.object.VuEventRecord;
import transpo.system.uev.object.VuFaultRecord;
import transpo.system.uev.object.VuFile;
import transpo.system.uev.object.VuGNSS;
import transpo.system.uev.object.VuITSConsent;
import transpo.system.uev.object.VuIdentification;
import transpo.system.uev.object.VuOverSpeedingControl;
import transpo.system.uev.object.VuOverSpeedingEvent;
import transpo.system.uev.object.VuPlaceDailyWorkPeriod;
import transpo.system.uev.object.VuPowerSupplyInterruption;
import transpo.system.uev.object.VuSensorExternalGNSSCoupled;
import transpo.system.uev.object.VuSensorPaired;
import transpo.system.uev.object.VuSpecificCondition;
import transpo.system.uev.object.VuTimeAdjustement;
import transpo.system.uev.object.VuTimeAdjustementGNSS;
import transpo.system.util.Fonctions;

/** Cette classe permet de parser les différents fichier d'une vu */
public class VuFileParser {
	
	public static final int EVER_READ = 1;
	public static final int READ_SUCCESS = 2;
	public static final int INFORMATION_ERROR = 3;
	public static final int SAVING_ERROR = 4;
	public static final int UNKNOWN_ERROR = 5;
	public static final int NO_DATA = 6;
	public static final int BAD_FILE = 7;
	public static final int WRITING_ERROR = 8;
	public static final int READ_CANCELLED = 9;
	public static final int DATA_ERROR = 10;
	/**
	 * Labels used by the state helpers at the end of the class: getEtatCarte returns INSEREE or
	 * NON INSEREE, getEtatConduite returns SEUL or EQUIPAGE, and getLecteur returns one of the two
	 * reader labels.
	 */
	public static final String ETAT_NON_INSERE = "NON INSEREE";
	public static final String ETAT_INSERE = "INSEREE";
	public static final String ETAT_SM = "S. MAN";
	public static final String ETAT_SEUL = "SEUL";
	public static final String ETAT_INCONNU = "INCONNU";
	public static final String ETAT_EQUIPAGE = "EQUIPAGE";
	public static final String LECTEUR_CONDUCTEUR = "CONDUCTEUR";
	public static final String LECTEUR_CONVOYEUR = "CONVOYEUR";
	
	// identifiants des fichiers de la vu
	public static int ID_IDENTIFICATION = 0x7601;
	public static int ID_ACTIVITE = 0x7602;
	public static int ID_EVT_ANOMALIE = 0x7603;
	public static int ID_SPEED = 0x7604;
	public static int ID_TECHNIQUE = 0x7605;
	
	/**
	 * Fixed sizes that getOffset adds when it skips an identification block; they are public and
	 * not final, so changing them at runtime shifts every later skip.
	 */
	public static int MemberStateCertificateSize = 194;
	public static int VUCertificateSize = 194;
	public static int vehicleIdentificationNumberSize = 17;
	public static int vehicleMemberStateSize = 1;
	
	/**
	 * Record type codes, matched against the single type byte that opens each record header in
	 * printRecord and in the parse methods. They run from 1 to 33, just below the 0x22 (34) limit
	 * those loops use to tell a record header from any other byte.
	 */
	public static final int RT_ActivityChangeInfo = 1;
	public static final int RT_CardSlotStatus = 2;
	public static final int RT_CurrentDateTime = 3;
	public static final int RT_MemberStateCertificate = 4;
	public static final int RT_OdometerValueMidnight = 5;
	public static final int RT_DateOfDayDownloaded = 6;
	public static final int RT_SensorPaired = 7;
	public static final int RT_Signature = 8;
	public static final int RT_SpecificConditionRecord = 9;
	public static final int RT_VehicleIdentificationNumber = 10;
	public static final int RT_VehicleRegistrationNumber = 11;
	public static final int RT_VuCalibrationRecord = 12;
	public static final int RT_VuCardIWRecord = 13;
	public static final int RT_VuCardRecord = 14;
	public static final int RT_VuCertificate = 15;
	public static final int RT_VuCompanyLockRecord = 16;
	public static final int RT_VuControlActivityRecord = 17;
	public static final int RT_VuDetailedSpeedBlock = 18;
	public static final int RT_VuDownloadablePeriod = 19;
	public static final int RT_VuDownloadActivityData = 20;
	public static final int RT_VuEventRecord = 21;
	public static final int RT_VuGNSSCDRecord = 22;
	public static final int RT_VuITSConsentRecord = 23;
	public static final int RT_VuFaultRecord = 24;
	public static final int RT_VuIdentification = 25;
	public static final int RT_VuOverSpeedingControlData = 26;
	public static final int RT_VuOverSpeedingEventRecord = 27;
	public static final int RT_VuPlaceDailyWorkPeriodRecord = 28;
	public static final int RT_VuTimeAdjustmentGNSSRecord = 29;
	public static final int RT_VuTimeAdjustmentRecord = 30;
	public static final int RT_VuPowerSupplyInterruptionRecord = 31;
	public static final int RT_SensorPairedRecord = 32;
	public static final int RT_SensorExternalGNSSCoupledRecord = 33;
	
	/**
	 * Permet de determiner le point debut d'un des fichiers dans le fichier de la vu
	 * @method getOffset
	 * @param fileBuffer le fichier vu
	 * @param idOffset l'identifiant du fichier à rechercher
	 * @return le point de debut du fichier idOffset dans le fichier vu fileBuffer, -1 si la fin du fichier est atteinte,
	 *         -2 si des donnees sont incomprises, -3 si une erreure est survenue
	 */
	public static int getOffset(byte[] fileBuffer, int idOffset) {
		// Scanning always starts at byte 0 and hops one whole block at a time, so the buffer must
		// begin on a block identifier; the loop stops as soon as the two bytes at offset equal
		// idOffset.
		int offset = 0;
		try {
			while (offset < fileBuffer.length && Fonctions.bytesToInt(fileBuffer, offset, 2) != idOffset) {
				// Cas ID identification
				if (Fonctions.bytesToInt(fileBuffer, offset, 2) == ID_IDENTIFICATION) {
					// The fixed part adds up to 493 bytes; each of the two one-byte counts that
					// follow then adds count times 98 plus 1 and count times 31 plus 1, and 128
					// bytes close the block. Example: counts 2 and 0 give 493 + 197 + 1 + 128 =
					// 819 bytes.
					int begin = offset;
					// 2 type + 194 equipartId + 194 vuid + 17 vid + 1 VRI
					// Nation + 14 VRI number + 4 + 4 + 4 + 1 vuDownload + 4 +
					// 18 vuActivityDownload + 36 vuCompSer
					offset += 2 + MemberStateCertificateSize + VUCertificateSize + vehicleIdentificationNumberSize
							+ vehicleMemberStateSize + 14 + 4 + 4 + 4 + 1 + 4 + 18 + 36;
					// lockin debut
					offset += Fonctions.bytesToInt(fileBuffer, offset, 1) * 98 + 1;
					// lockout debut
					offset += Fonctions.bytesToInt(fileBuffer, offset, 1) * 31 + 1;
					// Signature
					offset += 128;
					// Verbose logging here and in every branch below runs only when
					// Transport.apiMode is 0.
					if (Transport.apiMode == 0)
						TimsLogger.verbose("#UEVDP.offsetEF# identification at " + begin + "(end at " + offset + ")");
					// Cas ID activite
					continue;
				} else if (Fonctions.bytesToInt(fileBuffer, offset, 2) == ID_ACTIVITE) {
					// Consecutive activity blocks share the same identifier, so this inner loop
					// consumes all of them in one pass. Each block is 9 fixed bytes, then four
					// counted lists whose count fields are 2, 2, 1 and 2 bytes long, then 128
					// bytes.
					int begin = offset;
					// toutes les activites (1 activite daily par bloc)
					while (offset < fileBuffer.length && Fonctions.bytesToInt(fileBuffer, offset, 2) == ID_ACTIVITE) {
						// 2 type + 4 dateOfDailyWorkPeriod + 3
						offset += 2 + 4 + 3;
						// The count is read after the 9 fixed bytes, and the list takes count
						// times 129 bytes plus the 2-byte count itself; for example, a count of 3
						// moves offset by 389.
						offset += Fonctions.bytesToInt(fileBuffer, offset, 2) * 129 + 2;
						// activity change (change of activity)
						offset += Fonctions.bytesToInt(fileBuffer, offset, 2) * 2 + 2;
						// Activity daily Placemet debut
						offset += Fonctions.bytesToInt(fileBuffer, offset, 1) * 28 + 1;
						// Activity daily Placemet fin
						offset += Fonctions.bytesToInt(fileBuffer, offset, 2) * 5 + 2;
						// Signature
						offset += 128;
					}
					if (Transport.apiMode == 0)
						TimsLogger.verbose("#UEVDP.offsetEF# activity at " + begin + "(end at " + offset + ")");
					// Cas ID anomalie
					continue;
				} else if (Fonctions.bytesToInt(fileBuffer, offset, 2) == ID_EVT_ANOMALIE) {
					// Four one-byte counts head lists of 82, 83, 31 and 98 bytes, and 9 fixed
					// bytes (4 + 4 + 1) follow the event list before the next count.
					int begin = offset;
					// 2 type +
					offset += 2;
					// fault
					int faultNb = Fonctions.bytesToInt(fileBuffer, offset, 1);
					offset += faultNb * 82 + 1;
					// event
					int eventNb = Fonctions.bytesToInt(fileBuffer, offset, 1);
					// Example: 2 events advance offset by 2 * 83 + 1 + 4 + 4 + 1 = 176 bytes.
					offset += eventNb * 83 + 1 + 4 + 4 + 1 ;
					// speed
					int speedNb = Fonctions.bytesToInt(fileBuffer, offset, 1);
					offset += speedNb * 31 + 1;
					// adjustement
					int adjustementNb = Fonctions.bytesToInt(fileBuffer, offset, 1);
					offset += adjustementNb * 98 + 1;
					// Signature
					offset += 128;
					// The hex positions logged here are recomputed from begin and the counts. Each
					// one is the index of the next count byte: begin + faultNb*82 + 3 is the event
					// count, +13 after the events is the speed count, and +14 after the speeds is
					// the adjustment count.
					if (Transport.apiMode == 0)
						TimsLogger.verbose("#UEVDP.offsetEF# anomalie at " + begin + "(end at " + offset + ", "
								+ faultNb + " fault (offset end " + Integer.toHexString(begin + faultNb * 82 + 3)
								+ ") and " + eventNb + " event (offset end "
								+ Integer.toHexString(begin + faultNb * 82 + eventNb * 83 + 13) + ") and " + speedNb
								+ " speed (offset end "
								+ Integer.toHexString(begin + faultNb * 82 + eventNb * 83 + speedNb * 31 + 14) + ") and "
								+ adjustementNb + " adjustement)");
					// Cas ID speed
					continue;
				} else if (Fonctions.bytesToInt(fileBuffer, offset, 2) == ID_SPEED) {
					// A 2-byte count of 64-byte blocks; for example, 10 blocks give 2 + 642 + 128
					// = 772 bytes for the whole speed block.
					int begin = offset;
					// 2 type +
					offset += 2;
					// Detailed Speed
					offset += Fonctions.bytesToInt(fileBuffer, offset, 2) * 64 + 2;
					// Signature
					offset += 128;
					if (Transport.apiMode == 0)
						TimsLogger.verbose("#UEVDP.offsetEF# speed at " + begin + "(end at " + offset + ")");
					// Cas ID technic
					continue;
				} else if (Fonctions.bytesToInt(fileBuffer, offset, 2) == ID_TECHNIQUE) {
					// The fixed part adds up to 138 bytes. It is followed by a one-byte count of
					// 167-byte calibration entries and 128 bytes.
					int begin = offset;
					// 2 type + 36 techSoft + 36 techInstal + 16 CalibCardSerNum
					// + 8 + 4 + 4 + 4 + 8 + 8 + 8 + 4
					offset += 2 + 36 + 36 + 16 + 8 + 4 + 4 + 4 + 8 + 8 + 8 + 4;
					// Calibration
					offset += Fonctions.bytesToInt(fileBuffer, offset, 1) * 167 + 1;
					// Signature
					offset += 128;
					if (Transport.apiMode == 0)
						TimsLogger.verbose("#UEVDP.offsetEF# technic at " + begin + "(end at " + offset + ")");
					// Cas incompris
					continue;
				} else {
					// donnees incompris
					if (Transport.apiMode == 0)
						TimsLogger.verbose("#UEVDP.offsetEF# unknown " + Fonctions.bytesToInt(fileBuffer, offset, 2) + " at " + offset);
					// -2 also ends the loop, and because it is below the buffer length it passes
					// the final check and is returned unchanged.
					offset = -2;
					break;
				}
			}
		} catch (Exception ex) {
			// Any exception raised while reading ends the scan. If offset had already moved more
			// than 2 bytes past the buffer end, the result is -1; otherwise it is -3.
			ex.printStackTrace();
			if (offset > fileBuffer.length + 2)
				return -1;
			else
				return -3;
		}
		// Reaching or passing the end without a match gives -1, for example when the counts of the
		// last block push offset beyond the buffer.
		if (offset >= fileBuffer.length)
			return -1;
		return offset;
	}
	
	/**
	 * Permet d'afficher tous les offsets rencontres dans un fichier 
	 * @method printOffsetRecords
	 * @param toParse le fichier byte[] a parser
	 */
	public static void printOffsetRecords(byte[] toParse) {
		// Runs the same header walk as searchEnd, but over the whole buffer, logging each record
		// and passing each element to printRecord.
		for (int x = 0; x < toParse.length; x++) {

			int begin = x;
			int recordType = toParse[x];
			// A byte above 0x22 cannot be a record type. 0x76 is taken as the first byte of a
			// sub-file identifier, which is logged and skipped so that the byte after it is read
			// as the type; any other value stops the scan.
			if (recordType > 0x22) {
				if (recordType == 0x76) {
					TimsLogger.debug("#UEVProperty.printOffsetRecords# Printing records of offset "
							+ Integer.toHexString(Fonctions.bytesToInt(toParse, x, 2)));
					x += 2;
					recordType = toParse[x];
				} else {
					TimsLogger.debug("#UEVProperty.printOffsetRecords# Unrecognize recort type " + recordType);
					break;
				}
			}
			x++;
			int recordSize = Fonctions.bytesToInt(toParse, x, 2);
			x += 2;
			int noOfRecords = Fonctions.bytesToInt(toParse, x, 2);
			x += 2;
			if (noOfRecords != 0) {
				for (int y = 0; y < noOfRecords; y++) {
					// Each element is copied on its own, so printRecord receives exactly
					// recordSize bytes; with size 4 and count 3 the slices are x..x+4, x+4..x+8
					// and x+8..x+12.
					byte[] tmp = Arrays.copyOfRange(toParse, x + y * recordSize, x + (y + 1) * recordSize);
					printRecord(recordType, tmp);
				}
			}
			// The minus one offsets the loop's x++, so the next pass starts exactly on the next
			// header.
			x += recordSize * noOfRecords - 1;
			TimsLogger.debug("#UEVProperty.printOffsetRecords# recordType: "
					+ Integer.toHexString(recordType) + "(from "
					+ Integer.toHexString(begin) + " to "
					+ Integer.toHexString(x) + "), "
					+ "recordSize: " + recordSize + " ("
					+ Integer.toHexString(recordSize) + "), " + "noOfRecords: "
					+ noOfRecords);
		}
		// When Transport.debug is 1 or more, this ends the whole JVM after printing, so in that
		// mode the method never returns to its caller.
		if (Transport.debug >= 1)
			System.exit(0);
	}

	/**
	 * Permet de parse les donnees de la VU dans un objet manipulable
	 * @method parseFile
	 * @param toParse : Le fichier a parse
	 * @param fileName : le nom du fichier
	 * @return un objet contenant les donnees de la VU ou null si un type de fichier est incorrect
	 * @throws VuFileStructureException 
	 */
	public static VuFile parseFile(byte[] toParse, String fileName) throws VuFileStructureException {
		VuFile toReturn = new VuFile();
		toReturn.setFileName(fileName);
		// At the top of each pass x sits on a sub-file identifier: after a sub-file is handled, x
		// is set to its last byte and the loop increment moves it onto the next identifier.
		for (int x = 0; x < toParse.length; x++) {
			int fileType = Fonctions.bytesToInt(toParse, x, 2);
			String type = Integer.toHexString(fileType);
			// The test works on hex text, so any value whose hex digits begin with 76 passes. A
			// failing value makes the whole parse return null instead of throwing.
			if (!type.startsWith("76")) {
				TimsLogger.debug("#VuFileParser.parseFile# bad file type " + Integer.toHexString(fileType) + " at " + Integer.toHexString(x));	
				return null;
			}
			// searchEnd returns the inclusive index of the sub-file's last byte, hence the +1; the
			// Math.min cap keeps the copy inside the buffer.
			int endOfFile = searchEnd(toParse, x);
			byte[] dataFileToParse = Arrays.copyOfRange(toParse, x, Math.min(endOfFile + 1, toParse.length));
			try {
				// An identifier that passes the 76 test but matches no case is skipped silently,
				// and its bytes are still consumed through x = endOfFile.
				switch (fileType) {
					case UEVProperty.ID_IDENTIFICATION_G2:
						TimsLogger.debug("#VuFileParser.parseFile# parseIdentification from " + Integer.toHexString(x + 2) + " to " + Integer.toHexString(endOfFile));
						toReturn.setIdentification(parseIdentification(dataFileToParse));
						break;
					case UEVProperty.ID_ACTIVITE_G2:
						TimsLogger.debug("#VuFileParser.parseFile# parseActivity from " + Integer.toHexString(x + 2) + " to " + Integer.toHexString(endOfFile));
						// Activity is the only case that calls an add method, so each activity
						// sub-file passes its own ActivityInfo; every other case goes through a
						// setter.
						toReturn.addActivityInfo(parseActivity(dataFileToParse));
						break;
					case UEVProperty.ID_EVT_ANOMALIE_G2:
						TimsLogger.debug("#VuFileParser.parseFile# parseEvent from " + Integer.toHexString(x + 2) + " to " + Integer.toHexString(endOfFile));
						toReturn.setEvent(parseEvent(dataFileToParse));
						break;
					case UEVProperty.ID_SPEED_G2:
						TimsLogger.debug("#VuFileParser.parseFile# parseSpeed from " + Integer.toHexString(x + 2) + " to " + Integer.toHexString(endOfFile));
						toReturn.setSpeed(parseSpeed(dataFileToParse));
						break;
					case UEVProperty.ID_TECHNIQUE_G2:
						TimsLogger.debug("#VuFileParser.parseFile# parseTechnique from " + Integer.toHexString(x + 2) + " to " + Integer.toHexString(endOfFile));
						toReturn.setTechnical(parseTechnical(dataFileToParse));
						break;
					default:
						break;
				}
			} catch(VuFileStructureException ex) {
				// Structure errors pass through unchanged. Any other failure, such as a
				// ParseException from parseActivity, is wrapped with the hex text of the
				// identifier.
				throw ex;
			}
			catch (Exception ex) {
				throw new VuFileStructureException("File " + type + " unreadable: " + ex);
			}
			x = endOfFile;
		}
		return toReturn;
	}

	/**
	 * Finds the inclusive end of the sub-file that starts at x by hopping over record headers
	 * until it reads a type byte of 0x22 or more. Example: identifier at 0, type at 2, size 4 in
	 * bytes 3-4, count 2 in bytes 5-6, data in bytes 7-14; the next type is read at 15, so 14 is
	 * returned. If a record would reach or pass the buffer end, x becomes the length and length-1
	 * is returned, so a sub-file that ends exactly at the buffer end is still closed correctly.
	 */
	private static int searchEnd(byte[] toParse, int x) {
		String searchedEnd = Integer.toHexString(Fonctions.bytesToInt(toParse, x, 2));
		String searchLog = "";
		x += 2;
		int recordType = toParse[x];
		while (recordType < 0x22) {
			x++;
			int recordSize = Fonctions.bytesToInt(toParse, x, 2);
			x += 2;
			int noOfRecords = Fonctions.bytesToInt(toParse, x, 2);
			x += 2;
			// Computed as a long so that a large size times count cannot overflow int before the
			// comparison.
			long next = (long) x + (long) recordSize * noOfRecords;
			if (recordSize < 0 || noOfRecords < 0 || next >= toParse.length) {
				TimsLogger.warn("#VuFileParser.searchEnd# Reach the end");
				x = toParse.length;
				break;
			}
			x = (int) next;

			searchLog += Integer.toHexString(recordType) + " <" + Integer.toHexString(noOfRecords) + " * "
					+ Integer.toHexString(recordSize) + "> // " + Integer.toHexString(x) + " // --- ";
			recordType = toParse[x];

		}
		TimsLogger.debug("#VuFileParser.searchEnd# end of " + searchedEnd + " is "
				+ Integer.toHexString(x - 1) + " (" + searchLog + " " + Integer.toHexString(recordType) + ")");
		return x - 1;
	}

	/**
	 * Throws when the data announced by a header would run past the array. Unlike searchEnd, it
	 * accepts data that ends exactly on the last byte. The long arithmetic keeps size times count
	 * from overflowing, and negative values are rejected too.
	 */
	private static void checkRecordBounds(byte[] toParse, int x, int recordSize, int noOfRecords)
			throws VuFileStructureException {
		if (recordSize < 0 || noOfRecords < 0 || (long) x + (long) recordSize * noOfRecords > toParse.length) {
			throw new VuFileStructureException("Record data exceeds file size at " + Integer.toHexString(x));
		}
	}

	/**
	 * Dispatches one element slice by its record type code; codes outside 1 to 33 fall to the
	 * default branch and are ignored.
	 */
	private static void printRecord(int recordType, byte[] toPrint) {
		switch (recordType) {
			case RT_ActivityChangeInfo:
				printActivityChangeInfo(toPrint);
				break;
			case RT_CardSlotStatus:
				printCardSlotStatus(toPrint);
				break;
			case RT_CurrentDateTime:
				printCurrentDateTime(toPrint);
				break;
			case RT_MemberStateCertificate:
				printMemberStateCertificate(toPrint);
				break;
			case RT_OdometerValueMidnight:
				printOdometerValueMidnight(toPrint);
				break;
			case RT_DateOfDayDownloaded:
				printDateOfDayDownloaded(toPrint);
				break;
			case RT_SensorPaired:
				printSensorPaired(toPrint);
				break;
			case RT_Signature:
				printSignature(toPrint);
				break;
			case RT_SpecificConditionRecord:
				printSpecificConditionRecord(toPrint);
				break;
			case RT_VehicleIdentificationNumber:
				printVehicleIdentificationNumber(toPrint);
				break;
			case RT_VehicleRegistrationNumber:
				printVehicleRegistrationNumber(toPrint);
				break;
			case RT_VuCalibrationRecord:
				printVuCalibrationRecord(toPrint);
				break;
			case RT_VuCardIWRecord:
				printVuCardIWRecord(toPrint);
				break;
			case RT_VuCardRecord:
				printVuCardRecord(toPrint);
				break;
			case RT_VuCertificate:
				printVuCertificate(toPrint);
				break;
			case RT_VuCompanyLockRecord:
				printVuCompanyLockRecord(toPrint);
				break;
			case RT_VuControlActivityRecord:
				printVuControlActivityRecord(toPrint);
				break;
			case RT_VuDetailedSpeedBlock:
				printVuDetailedSpeedBlock(toPrint);
				break;
			case RT_VuDownloadablePeriod:
				printVuDownloadablePeriod(toPrint);
				break;
			case RT_VuDownloadActivityData:
				printVuDownloadActivityData(toPrint);
				break;
			case RT_VuEventRecord:
				printVuEventRecord(toPrint);
				break;
			case RT_VuGNSSCDRecord:
				printVuGNSSCDRecord(toPrint);
				break;
			case RT_VuITSConsentRecord:
				printVuITSConsentRecord(toPrint);
				break;
			case RT_VuFaultRecord:
				printVuFaultRecord(toPrint);
				break;
			case RT_VuIdentification:
				printVuIdentification(toPrint);
				break;
			case RT_VuOverSpeedingControlData:
				printVuOverSpeedingControlData(toPrint);
				break;
			case RT_VuOverSpeedingEventRecord:
				printVuOverSpeedingEventRecord(toPrint);
				break;
			case RT_VuPlaceDailyWorkPeriodRecord:
				printVuPlaceDailyWorkPeriodRecord(toPrint);
				break;
			case RT_VuTimeAdjustmentGNSSRecord:
				printVuTimeAdjustmentGNSSRecord(toPrint);
				break;
			case RT_VuTimeAdjustmentRecord:
				printVuTimeAdjustmentRecord(toPrint);
				break;
			case RT_VuPowerSupplyInterruptionRecord:
				printVuPowerSupplyInterruptionRecord(toPrint);
				break;
			case RT_SensorPairedRecord:
				printSensorPairedRecord(toPrint);
				break;
			case RT_SensorExternalGNSSCoupledRecord:
				printSensorExternalGNSSCoupledRecord(toPrint);
				break;
			default:
				break;
		}
	}

	public static void printActivityChangeInfo(byte[] toPrint) {
		
	}

	public static void printCardSlotStatus(byte[] toPrint) {
		
	}

	/**
	 * The 4-byte value is multiplied by 1000 as a long, so it is read as seconds and passed to
	 * ConversionTime.getDate as milliseconds without int overflow.
	 */
	public static void printCurrentDateTime(byte[] toPrint) {
		TimsLogger.debug("#currentDateTime# " + ConversionTime.getDate(Fonctions.bytesToInt(toPrint, 0, 4) * 1000L));
	}

	public static void printMemberStateCertificate(byte[] toPrint) {
		TimsLogger.debug("#MemberStateCertificate# ");
		
	}

	/**
	 * Only the first 3 bytes of the element are read as the odometer value.
	 */
	public static void printOdometerValueMidnight(byte[] toPrint) {
		TimsLogger.debug("#odometerValueMidnight# " + Fonctions.bytesToInt(toPrint, 0, 3));
	}

	public static void printDateOfDayDownloaded(byte[] toPrint) {
		TimsLogger.debug("#dateOfDayDownloaded# " + ConversionTime.getDate(Fonctions.bytesToInt(toPrint, 0, 4) * 1000L));
	}

	public static void printSensorPaired(byte[] toPrint) {
		
	}

	public static void printSignature(byte[] toPrint) {
		TimsLogger.debug("#printSignature#");
		
	}

	public static void printSpecificConditionRecord(byte[] toPrint) {
		
	}

	public static void printVehicleIdentificationNumber(byte[] toPrint) {
		
	}

	public static void printVehicleRegistrationNumber(byte[] toPrint) {
		
	}

	public static void printVuCalibrationRecord(byte[] toPrint) {
		
	}

	public static void printVuCardIWRecord(byte[] toPrint) {
		
	}

	public static void printVuCardRecord(byte[] toPrint) {
		
	}

	public static void printVuCertificate(byte[] toPrint) {
		
	}

	public static void printVuCompanyLockRecord(byte[] toPrint) {
		TimsLogger.debug("#printVuCompanyLockRecord#");
	}

	public static void printVuControlActivityRecord(byte[] toPrint) {
		
	}

	public static void printVuDetailedSpeedBlock(byte[] toPrint) {
		
	}

	public static void printVuDownloadablePeriod(byte[] toPrint) {
		
	}

	public static void printVuDownloadActivityData(byte[] toPrint) {
		
	}

	public static void printVuEventRecord(byte[] toPrint) {
		
	}

	public static void printVuGNSSCDRecord(byte[] toPrint) {
		
	}

	public static void printVuITSConsentRecord(byte[] toPrint) {
		
	}

	public static void printVuFaultRecord(byte[] toPrint) {
		
	}

	public static void printVuIdentification(byte[] toPrint) {
		
	}

	public static void printVuOverSpeedingControlData(byte[] toPrint) {
		
	}

	public static void printVuOverSpeedingEventRecord(byte[] toPrint) {
		
	}

	public static void printVuPlaceDailyWorkPeriodRecord(byte[] toPrint) {
		
	}

	public static void printVuTimeAdjustmentGNSSRecord(byte[] toPrint) {
		
	}

	public static void printVuTimeAdjustmentRecord(byte[] toPrint) {
		
	}

	public static void printVuPowerSupplyInterruptionRecord(byte[] toPrint) {
		
	}

	public static void printSensorPairedRecord(byte[] toPrint) {
		
	}

	public static void printSensorExternalGNSSCoupledRecord(byte[] toPrint) {
		
	}

	/**
	 * Returns null without throwing when the first two bytes are not the identification
	 * identifier; otherwise it walks the records from byte 2 and fills one IdentificationInfo. A
	 * record type above 0x22 throws, while a type at or below 0x22 that has no case is only
	 * logged.
	 */
	public static IdentificationInfo parseIdentification(byte[] toParse) throws VuFileStructureException {
		IdentificationInfo toReturn = null;
		if (Fonctions.bytesToInt(toParse, 0, 2) != UEVProperty.ID_IDENTIFICATION_G2) {
			TimsLogger.error("#VuFileParser.parseIdentification# bad identification file "
					+ Integer.toHexString(Fonctions.bytesToInt(toParse, 0, 2)));
			return toReturn;
		}
		toReturn = new IdentificationInfo();
		// Each pass reads a 5-byte header, so x must land exactly on a header. With zero records,
		// a header at 2 moves x to 7, the += -1 below takes it to 6, and the loop's ++ puts the
		// next header at 7.
		for (int x = 2; x < toParse.length; x++) {

			int begin = x;
			int recordType = toParse[x];
			if (recordType > 0x22) {
				throw new VuFileStructureException("Unrecognize recordType " + recordType);
			}
			x++;
			int recordSize = Fonctions.bytesToInt(toParse, x, 2);
			x += 2;
			int noOfRecords = Fonctions.bytesToInt(toParse, x, 2);
			x += 2;
			// Must run before the debug line and the copy, because both slice size times count
			// bytes starting at x.
			checkRecordBounds(toParse, x, recordSize, noOfRecords);
			TimsLogger.debug("#VuFileParser.parseIdentification# recordType: "
					+ Fonctions.getVuRecordTypeLibelle(recordType) + "(from " + Integer.toHexString(begin) + " to "
					+ Integer.toHexString(x + recordSize * noOfRecords - 1) + "), " + "recordSize: " + recordSize
					+ " (" + Integer.toHexString(recordSize) + "), " + "noOfRecords: " + noOfRecords + " -> "
					+ ( noOfRecords != 0 ? Fonctions.parseHexAscii(Arrays.copyOfRange(toParse, x, x + recordSize * noOfRecords)) : ""));

			if (noOfRecords != 0) {
				byte[] tmp = Arrays.copyOfRange(toParse, x, x + recordSize * noOfRecords);
				switch (recordType) {
					case RT_CardSlotStatus:
						toReturn.setCardSlotStatus(new CardSlotStatus(tmp));
						break;
					case RT_CurrentDateTime:
						toReturn.setCurrentDateTime(ConversionTime.getDate(Fonctions.bytesToInt(tmp)));
						break;
					case RT_MemberStateCertificate:
						// new String decodes the raw bytes with the platform default charset, so
						// the certificate, signature and identification number strings depend on
						// that setting.
						toReturn.setMemberStateCertificate(new String(tmp));
						break;
					case RT_Signature:
						toReturn.setSignature(new String(tmp));
						break;
					case RT_VehicleIdentificationNumber:
						toReturn.setVehicleIdentificationNumber(new String(tmp));
						break;
					case RT_VehicleRegistrationNumber:
						toReturn.setVehicleRegistrationIdentification(new VehicleRegistrationNumber(tmp));
						break;
					case RT_VuCertificate:
						toReturn.setVuCertificate(new String(tmp));
						break;
					case RT_VuCompanyLockRecord:
						toReturn.setVuCompanyLocksData(VuCompanyLockData.parse(tmp));
						break;
					case RT_VuControlActivityRecord:
						toReturn.setVuControlActivityData(VuControlActivityData.parse(tmp));
						break;
					case RT_VuDownloadablePeriod:
						toReturn.setVuDownloadablePeriod(new VuDownloadablePeriod(tmp));
						break;
					case RT_VuDownloadActivityData:
						// Only the first RECORD_SIZE bytes are passed on, so when several records
						// are present just the first is used; copyOfRange pads with zeros if the
						// data is shorter.
						toReturn.setVuDownloadActivityData(new VuDownloadActivityData(Arrays.copyOfRange(tmp, 0, VuDownloadActivityData.RECORD_SIZE)));
						break;
	
					default:
						TimsLogger.warn("#VuFileParser.parseIdentification# unknown recordType : " + recordType);
						break;
				}
			}
			// The minus one offsets the loop's x++, so the next pass starts on the following
			// header.
			x += recordSize * noOfRecords - 1;
		}

		return toReturn;
	}

	/**
	 * Follows the same walk as parseIdentification, but throws on any record type it has no case
	 * for, and it can raise ParseException from the day truncation. The SimpleDateFormat is
	 * created on each call and fixed to GMT.
	 */
	public static ActivityInfo parseActivity(byte[] toParse) throws VuFileStructureException, ParseException {
		ActivityInfo toReturn = null;
		DateFormat GMTFormat = new SimpleDateFormat("yyyy-MM-dd");
		GMTFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		if (Fonctions.bytesToInt(toParse, 0, 2) != UEVProperty.ID_ACTIVITE_G2) {
			TimsLogger.error("#VuFileParser.parseActivity# bad activity file "
					+ Integer.toHexString(Fonctions.bytesToInt(toParse, 0, 2)));
			return toReturn;
		}
		toReturn = new ActivityInfo();
		for (int x = 2; x < toParse.length; x++) {
			int begin = x;
			int recordType = toParse[x];
			if (recordType > 0x22) {
				TimsLogger.error("Unrecognize recordType " + recordType);
				throw new VuFileStructureException("Unrecognize recordType " + recordType);
			}
			x++;
			int recordSize = Fonctions.bytesToInt(toParse, x, 2);
			x += 2;
			int noOfRecords = Fonctions.bytesToInt(toParse, x, 2);
			x += 2;
			checkRecordBounds(toParse, x, recordSize, noOfRecords);
			TimsLogger.debug("#VuFileParser.parseActivity# recordType: "
					+ Fonctions.getVuRecordTypeLibelle(recordType) + "(from " + Integer.toHexString(begin)
					+ " to " + Integer.toHexString(x + recordSize * noOfRecords - 1) + "), ");
			TimsLogger.debug("#VuFileParser.parseActivity# recordSize: " + recordSize
					+ " (" + Integer.toHexString(recordSize) + "), ");
			// The hex dump is written only when the data is non-empty and under 2000 bytes, which
			// keeps the log line short; larger payloads are reported by their byte count.
			TimsLogger.debug("#VuFileParser.parseActivity# noOfRecords: " + noOfRecords
					+ " -> " + (noOfRecords != 0  && recordSize * noOfRecords < 2000 ? Fonctions.parseHexAscii(Arrays.copyOfRange(toParse, x, x + recordSize * noOfRecords))
							: "no record or too much car (" + (recordSize * noOfRecords) + ")"));

			// A zero-count record is only logged. x still advances correctly below, because size
			// times count is 0.
			if (noOfRecords == 0) {
				TimsLogger.warn("#VuFileParser.parseActivity# 0 record : " + recordType);
			} else {
				byte[] tmp = Arrays.copyOfRange(toParse, x, x + recordSize * noOfRecords);
				switch (recordType) {
					case RT_ActivityChangeInfo:
						toReturn.setActivities(new VuActivityDailyRecord(tmp));
						break;
					case RT_OdometerValueMidnight:
						toReturn.setOdometerValueMidnight(Fonctions.bytesToInt(tmp, 0, 3));
						break;
					case RT_DateOfDayDownloaded:
						// on ne garde que le jour (GMT) de la date telechargee
						String dateTruncated = GMTFormat.format(ConversionTime.getDate(Fonctions.bytesToInt(tmp)));
						toReturn.setDay(GMTFormat.parse(dateTruncated));
						TimsLogger.debug("#VuFileParser# dateofdaydownloaded = " + toReturn.getDay() + " " + ConversionTime.dateToString(ConversionTime.getDate(Fonctions.bytesToInt(tmp)), "dd/MM/yyyy HH:mm"));
						break;
					case RT_Signature:
						toReturn.setSignature(new String(tmp));
						break;
					case RT_SpecificConditionRecord:
						toReturn.setSpecificConditions(VuSpecificCondition.parse(tmp));
						break;
					case RT_VuCardIWRecord:
						toReturn.setVuCardRecords(VuCardRecord.parse(tmp));
						break;
					case RT_VuGNSSCDRecord:
						toReturn.setGnss(VuGNSS.parse(tmp));
						break;
					case RT_VuPlaceDailyWorkPeriodRecord:
						toReturn.setPlaces(VuPlaceDailyWorkPeriod.parse(tmp));
						break;
	
					default:
						TimsLogger.warn("#VuFileParser.parseActivity# unknown recordType : " + recordType);
						// Unlike the other parse methods, an unhandled type here aborts the whole
						// file parse, because parseFile rethrows the structure exception.
						throw new VuFileStructureException("Unrecognize recordType " + recordType);
				}
			}
			x += recordSize * noOfRecords - 1;
			TimsLogger.debug("#VuFileParser.parseActivity# end of record (" + x + ")");

		}
		// A day without activity record (null list) is logged with 0 activities.
		TimsLogger.debug("#VuFileParser.parseActivity# end of parseActivity " + toReturn.getDay() + " : odometer value " + toReturn.getOdometerValueMidnight() + " - " + (toReturn.getActivities() == null ? 0 : toReturn.getActivities().size()) + " activities");
		return toReturn;
	}

	/**
	 * Returns null when the first two bytes are not the event identifier; otherwise it uses the
	 * same header walk and bounds check. Seven record types are mapped into the EventInfo, and any
	 * other type at or below 0x22 is only logged.
	 */
	public static EventInfo parseEvent(byte[] toParse) throws VuFileStructureException {
		EventInfo toReturn = null;
		if (Fonctions.bytesToInt(toParse, 0, 2) != UEVProperty.ID_EVT_ANOMALIE_G2) {
			TimsLogger.error("#VuFileParser.parseEvent# bad event file "
					+ Integer.toHexString(Fonctions.bytesToInt(toParse, 0, 2)));
			return toReturn;
		}
		toReturn = new EventInfo();
		for (int x = 2; x < toParse.length; x++) {
			int begin = x;
			int recordType = toParse[x];
			if (recordType > 0x22) {
				throw new VuFileStructureException("Unrecognize recordType " + recordType);
			}
			x++;
			int recordSize = Fonctions.bytesToInt(toParse, x, 2);
			x += 2;
			int noOfRecords = Fonctions.bytesToInt(toParse, x, 2);
			x += 2;
			checkRecordBounds(toParse, x, recordSize, noOfRecords);
			TimsLogger.debug("#VuFileParser.parseEvent# recordType: "
					+ Fonctions.getVuRecordTypeLibelle(recordType) + "(from " + Integer.toHexString(begin) + " to "
					+ Integer.toHexString(x + recordSize * noOfRecords - 1) + "), " + "recordSize: " + recordSize
					+ " (" + Integer.toHexString(recordSize) + "), " + "noOfRecords: " + noOfRecords + " -> "
					+ (noOfRecords != 0 ? Fonctions.parseHexAscii(Arrays.copyOfRange(toParse, x, x + recordSize * noOfRecords))
							: ""));

			if (noOfRecords != 0) {
				byte[] tmp = Arrays.copyOfRange(toParse, x, x + recordSize * noOfRecords);
				switch (recordType) {
					case RT_Signature:
						toReturn.setSignature(new String(tmp));
						break;
					case RT_VuEventRecord:
						toReturn.setVuEvents(VuEventRecord.parse(tmp));
						break;
					case RT_VuFaultRecord:
						toReturn.setVuFaults(VuFaultRecord.parse(tmp));
						break;
					case RT_VuOverSpeedingControlData:
						// Over-speeding control data goes as one block to a constructor, while the
						// list-type records are passed to static parse methods.
						toReturn.setVuOverSpeedingControl(new VuOverSpeedingControl(tmp));
						break;
					case RT_VuOverSpeedingEventRecord:
						toReturn.setVuOverSpeeding(VuOverSpeedingEvent.parse(tmp));
						break;
					case RT_VuTimeAdjustmentGNSSRecord:
						toReturn.setVuTimeAdjustementGNSS(VuTimeAdjustementGNSS.parse(tmp));
						break;
					case RT_VuTimeAdjustmentRecord:
						toReturn.setVuTimeAdjustements(VuTimeAdjustement.parse(tmp));
						break;
	
					default:
						TimsLogger.warn("#VuFileParser.parseEvent# unknown recordType : " + recordType);
						break;
				}
			}
			x += recordSize * noOfRecords - 1;
		}

		return toReturn;
	}

	/**
	 * Uses the same identifier check and header walk as the other parse methods. Only detailed
	 * speed blocks are stored; every other type, including RT_Signature, is logged and dropped.
	 */
	public static SpeedInfo parseSpeed(byte[] toParse) throws VuFileStructureException {
		SpeedInfo toReturn = null;
		if (Fonctions.bytesToInt(toParse, 0, 2) != UEVProperty.ID_SPEED_G2) {
			TimsLogger.error("#VuFileParser.parseSpeed# bad speed file "
					+ Integer.toHexString(Fonctions.bytesToInt(toParse, 0, 2)));
			return toReturn;
		}
		toReturn = new SpeedInfo();
		for (int x = 2; x < toParse.length; x++) {
			int begin = x;
			int recordType = toParse[x];
			if (recordType > 0x22) {
				throw new VuFileStructureException("Unrecognize recordType " + recordType);
			}
			x++;
			int recordSize = Fonctions.bytesToInt(toParse, x, 2);
			x += 2;
			int noOfRecords = Fonctions.bytesToInt(toParse, x, 2);
			x += 2;
			checkRecordBounds(toParse, x, recordSize, noOfRecords);
			TimsLogger.debug("#VuFileParser.parseSpeed# recordType: "
					+ Fonctions.getVuRecordTypeLibelle(recordType) + "(from " + Integer.toHexString(begin) + " to "
					+ Integer.toHexString(x + recordSize * noOfRecords - 1) + "), " + "recordSize: " + recordSize
					+ " (" + Integer.toHexString(recordSize) + "), " + "noOfRecords: " + noOfRecords);

			if (noOfRecords != 0) {
				byte[] tmp = Arrays.copyOfRange(toParse, x, x + recordSize * noOfRecords);
				switch (recordType) {
	
					case RT_VuDetailedSpeedBlock:
						toReturn.setVuDetailedBlockSpeed(VuDetailedBlockSpeed.parse(tmp));
						break;
	
					default:
						TimsLogger.warn("#VuFileParser.parseSpeed# unknown recordType : " + recordType);
						break;
				}
			}
			x += recordSize * noOfRecords - 1;
		}

		return toReturn;
	}

	/**
	 * Uses the same identifier check and header walk. Seven record types fill the TechnicalInfo,
	 * and any other type at or below 0x22 is logged with its readable label before the walk moves
	 * past it.
	 */
	public static TechnicalInfo parseTechnical(byte[] toParse) throws VuFileStructureException {
		TechnicalInfo toReturn = null;
		if (Fonctions.bytesToInt(toParse, 0, 2) != UEVProperty.ID_TECHNIQUE_G2) {
			TimsLogger.error("#VuFileParser.parseTechnical# bad technical file "
					+ Integer.toHexString(Fonctions.bytesToInt(toParse, 0, 2)));
			return toReturn;
		}
		toReturn = new TechnicalInfo();
		for (int x = 2; x < toParse.length; x++) {

			int begin = x;
			int recordType = toParse[x];
			if (recordType > 0x22) {
				throw new VuFileStructureException("Unrecognize recordType " + recordType);
			}
			x++;
			int recordSize = Fonctions.bytesToInt(toParse, x, 2);
			x += 2;
			int noOfRecords = Fonctions.bytesToInt(toParse, x, 2);
			x += 2;
			checkRecordBounds(toParse, x, recordSize, noOfRecords);
			TimsLogger.debug("#VuFileParser.parseTechnical# recordType: "
					+ Fonctions.getVuRecordTypeLibelle(recordType) + "(from " + Integer.toHexString(begin) + " to "
					+ Integer.toHexString(x + recordSize * noOfRecords - 1) + "), " + "recordSize: " + recordSize
					+ " (" + Integer.toHexString(recordSize) + "), " + "noOfRecords: " + noOfRecords + " -> "
					+ ( noOfRecords != 0 ? Fonctions.parseHexAscii(Arrays.copyOfRange(toParse, x, x + recordSize * noOfRecords)) : ""));

			if (noOfRecords != 0) {
				byte[] tmp = Arrays.copyOfRange(toParse, x, x + recordSize * noOfRecords);
				switch (recordType) {
					case RT_Signature:
						toReturn.setSignature(new String(tmp));
						break;
					case RT_VuCalibrationRecord:
						toReturn.setVuCalibrationList(VuCalibration.parse(tmp));
						break;
					case RT_VuITSConsentRecord:
						toReturn.setVuITSConsentList(VuITSConsent.parse(tmp));
						break;
					case RT_VuIdentification:
						toReturn.setVuIdentification(new VuIdentification(tmp));
						break;
					case RT_VuPowerSupplyInterruptionRecord:
						toReturn.setVuPowerSupplyInterruptionList(VuPowerSupplyInterruption.parse(tmp));
						break;
					case RT_SensorPairedRecord:
						toReturn.setVuSensorPairedList(VuSensorPaired.parse(tmp));
						break;
					case RT_SensorExternalGNSSCoupledRecord:
						toReturn.setVuSensorExternalGNSSCoupledList(VuSensorExternalGNSSCoupled.parse(tmp));
						break;
					default:
						TimsLogger.warn("#VuFileParser.parseTechnical# unprocessed recordType : " + recordType + " (" + Fonctions.getVuRecordTypeLibelle(recordType) + ")");
						break;
				}
			}
			x += recordSize * noOfRecords - 1;
		}

		return toReturn;
	}

	/**
	 * Maps the slot bit. getDetailActivite only ever passes "0" or "1", and any other text gives
	 * an empty string.
	 */
	public static String getLecteur(String value) {
		String lecteur = "";
		if (value.equals("0"))
			lecteur = LECTEUR_CONDUCTEUR;
		if (value.equals("1"))
			lecteur = LECTEUR_CONVOYEUR;
		return lecteur;
	}

	/**
	 * Any text other than "0" maps to EQUIPAGE, and a null value throws NullPointerException from
	 * equals.
	 */
	public static String getEtatConduite(String value) {
		if (value.equals("0"))
			return ETAT_SEUL;
		return ETAT_EQUIPAGE;
	}

	/**
	 * A 0 bit means the card is inserted here, so "1" or any other text maps to NON INSEREE.
	 */
	public static String getEtatCarte(String value) {
		if (value.equals("0"))
			return ETAT_INSERE;
		return ETAT_NON_INSERE;
	}

	/**
	 * Maps the two activity bits to codes 4, 3, 2 and 1, in the reverse of their binary value. Any
	 * other text returns 0, which getDetailActivite never produces because it always passes two
	 * binary digits.
	 */
	public static int getActivite(String value) {
		if (value.equals("00"))
			return 4;
		if (value.equals("01"))
			return 3;
		if (value.equals("10"))
			return 2;
		if (value.equals("11"))
			return 1;
		return 0;
	}

	/**
	 * Parses the text in base 2 and throws NumberFormatException on any other character; the
	 * eleven bits passed by getDetailActivite give values from 0 to 2047.
	 */
	public static int getHeure(String binaryValue) {
		return Integer.parseInt(binaryValue, 2);
	}

	/** Complete la valeur binaire avec des 0 a gauche jusqu'a 16 bits */
	public static String getBinaryActivity(String octet) {
		// A string that already has 16 or more characters is returned unchanged.
		while (octet.length() < 16)
			octet = "0" + octet;
		return octet;
	}

	/**
	 * Reads the first two bytes as one word, turns it into 16 binary characters and slices fixed
	 * positions out of them. Example: 0x8123 gives 1000000100100011, which is slot 1 (CONVOYEUR),
	 * crew bit 0 (SEUL), card bit 0 (INSEREE), activity bits 00 (code 4) and time bits 00100100011
	 * (291).
	 */
	public static ChangementActivite getDetailActivite(byte[] activite, Date day, String source, String sourceName) {
		String binaryActivite = getBinaryActivity(Integer.toBinaryString(Fonctions.bytesToInt(activite, 0, 2)));
		// format sur 16 bits : lecteur (1) / conduite (1) / carte (1) / activite (2) / heure (11)
		String slotBit = binaryActivite.substring(0, 1);
		String drivingStatusBit = binaryActivite.substring(1, 2);
		String cardStatusBit = binaryActivite.substring(2, 3);
		String activityBits = binaryActivite.substring(3, 5);
		// The last 11 characters form the time value, so the fixed positions only line up when the
		// word fits in 16 bits.
		String timeBits = binaryActivite.substring(5, 16);
		String lecteur = getLecteur(slotBit);
		String conduite = getEtatConduite(drivingStatusBit);
		String carte = getEtatCarte(cardStatusBit);
		int typeActivite = getActivite(activityBits);
		int heure = getHeure(timeBits);
		return new ChangementActivite(typeActivite, day, heure, lecteur, conduite, carte, source,
				sourceName);
	}
}
