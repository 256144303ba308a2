/*
 * Holds the parsed parts of a technical-data download: unit identification, paired motion sensors,
 * coupled external GNSS modules, calibrations, power supply interruptions, ITS consents and the
 * signature. Fields are plain mutable references set one by one through setters and null until
 * then; lists are stored and returned without copying.
 */
package transpo.system.uev.object;

import java.util.ArrayList;

/**
 * The technical data file of a second-generation download.
 */
public class TechnicalInfo {

    private VuIdentification vuIdentification;
    private ArrayList<VuSensorPaired> vuSensorPairedList;
    private ArrayList<VuSensorExternalGNSSCoupled> vuSensorExternalGNSSCoupledList;
    /**
     * Calibration entries of the form VuCalibration.parse returns, one per 246-byte chunk of
     * input.
     */
    private ArrayList<VuCalibration> vuCalibrationList;
    private ArrayList<VuPowerSupplyInterruption> vuPowerSupplyInterruptionList;
    /**
     * Consent entries as VuITSConsent.parse yields them, one per 20 bytes: the 19-byte card
     * followed by a flag that is true for any non-zero byte.
     */
    private ArrayList<VuITSConsent> vuITSConsentList;
    private String signature;

    public VuIdentification getVuIdentification() { return vuIdentification; }
    public void setVuIdentification(VuIdentification vuIdentification) { this.vuIdentification = vuIdentification; }
    public ArrayList<VuSensorPaired> getVuSensorPairedList() { return vuSensorPairedList; }
    public void setVuSensorPairedList(ArrayList<VuSensorPaired> list) { this.vuSensorPairedList = list; }
    public ArrayList<VuSensorExternalGNSSCoupled> getVuSensorExternalGNSSCoupledList() { return vuSensorExternalGNSSCoupledList; }
    public void setVuSensorExternalGNSSCoupledList(ArrayList<VuSensorExternalGNSSCoupled> list) { this.vuSensorExternalGNSSCoupledList = list; }
    public ArrayList<VuCalibration> getVuCalibrationList() { return vuCalibrationList; }
    public void setVuCalibrationList(ArrayList<VuCalibration> vuCalibrationList) { this.vuCalibrationList = vuCalibrationList; }
    public ArrayList<VuPowerSupplyInterruption> getVuPowerSupplyInterruptionList() { return vuPowerSupplyInterruptionList; }
    public void setVuPowerSupplyInterruptionList(ArrayList<VuPowerSupplyInterruption> list) { this.vuPowerSupplyInterruptionList = list; }
    public ArrayList<VuITSConsent> getVuITSConsentList() { return vuITSConsentList; }
    public void setVuITSConsentList(ArrayList<VuITSConsent> vuITSConsentList) { this.vuITSConsentList = vuITSConsentList; }
    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
}
