/*
 * Collects the parsed parts of an overview download: certificates, VIN, registration number,
 * current time, downloadable period, slot status, last download, company locks, controls and
 * signature. It is a mutable holder with no parsing of its own; each field stays null until its
 * setter runs, and the values set are objects that the record classes decode from raw bytes.
 */
package transpo.system.uev.object;

import java.util.ArrayList;
import java.util.Date;

/**
 * The overview file of a second-generation download (vehicle, downloadable period, last download,
 * locks and controls).
 */
public class IdentificationInfo {

    private String memberStateCertificate;
    private String vuCertificate;
    private String vehicleIdentificationNumber;
    private VehicleRegistrationNumber vehicleRegistrationNumber;
    private Date currentDateTime;
    private VuDownloadablePeriod vuDownloadablePeriod;
    /**
     * Decoded from one byte: the low four bits give the driver slot and the high four bits the
     * co-driver slot, so 0x31 gives driver 1 and co-driver 3.
     */
    private CardSlotStatus cardSlotStatus;
    private VuDownloadActivityData vuDownloadActivityData;
    /**
     * Company lock entries of the form VuCompanyLockData.parse returns from 99-byte chunks; stored
     * and returned as given, without copying.
     */
    private ArrayList<VuCompanyLockData> vuCompanyLocksData;
    private ArrayList<VuControlActivityData> vuControlActivityData;
    private String signature;

    public String getMemberStateCertificate() { return memberStateCertificate; }
    public void setMemberStateCertificate(String memberStateCertificate) { this.memberStateCertificate = memberStateCertificate; }
    public String getVuCertificate() { return vuCertificate; }
    public void setVuCertificate(String vuCertificate) { this.vuCertificate = vuCertificate; }
    public String getVehicleIdentificationNumber() { return vehicleIdentificationNumber; }

    /** The VIN without the padding of its 17 bytes. */
    public void setVehicleIdentificationNumber(String vehicleIdentificationNumber) {
        // Trims leading and trailing whitespace, so 'ABC' followed by 14 padding spaces is kept as
        // 'ABC'; a null argument throws NullPointerException here.
        this.vehicleIdentificationNumber = vehicleIdentificationNumber.trim();
    }

    public VehicleRegistrationNumber getVehicleRegistrationNumber() { return vehicleRegistrationNumber; }
    /**
     * The value comes back from getVehicleRegistrationNumber; the object holds the number decoded
     * from bytes 1 to 13 of its 14-byte block, trimmed.
     */
    public void setVehicleRegistrationIdentification(VehicleRegistrationNumber vehicleRegistrationNumber) { this.vehicleRegistrationNumber = vehicleRegistrationNumber; }
    public Date getCurrentDateTime() { return currentDateTime; }
    public void setCurrentDateTime(Date currentDateTime) { this.currentDateTime = currentDateTime; }
    public VuDownloadablePeriod getVuDownloadablePeriod() { return vuDownloadablePeriod; }
    public void setVuDownloadablePeriod(VuDownloadablePeriod vuDownloadablePeriod) { this.vuDownloadablePeriod = vuDownloadablePeriod; }
    public CardSlotStatus getCardSlotStatus() { return cardSlotStatus; }
    public void setCardSlotStatus(CardSlotStatus cardSlotStatus) { this.cardSlotStatus = cardSlotStatus; }
    public VuDownloadActivityData getVuDownloadActivityData() { return vuDownloadActivityData; }
    public void setVuDownloadActivityData(VuDownloadActivityData vuDownloadActivityData) { this.vuDownloadActivityData = vuDownloadActivityData; }
    public ArrayList<VuCompanyLockData> getVuCompanyLocksData() { return vuCompanyLocksData; }
    public void setVuCompanyLocksData(ArrayList<VuCompanyLockData> vuCompanyLocksData) { this.vuCompanyLocksData = vuCompanyLocksData; }
    public ArrayList<VuControlActivityData> getVuControlActivityData() { return vuControlActivityData; }
    public void setVuControlActivityData(ArrayList<VuControlActivityData> vuControlActivityData) { this.vuControlActivityData = vuControlActivityData; }
    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
}
