/*
 * Builds a quarterly report of kilometres driven and fuel bought per vehicle and agency, then
 * hands it to the inherited report machinery. process() prepares and compiles a DJGenerator
 * layout, then walks each agency's daily readings in the order they are returned. It cuts them
 * into runs of one vehicle within one calendar quarter, and turns each run into a row map through
 * fillMap. The date-to-quarter key from getPeriod(Date) drives both the grouping and the range
 * check in inDateFilter, and getPeriod(String) turns that key back into the text shown in the row.
 */
package transport.report;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.Agence;
import fr.bradevio.data.bdd.FuelConsumption;
import fr.bradevio.data.bdd.JourUEV;
import fr.bradevio.data.bdd.Vehicule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;

import transport.report.generator.DJGenerator;

/**
 * Reads inherited state (report, begin, end, agencies, vehicles, pb, userParameters, customReport)
 * that must be set before process() runs.
 */
public class VehicleTIPP extends DynamicGeneric {

    /**
     * Rows for the Jasper data source, each keyed by translated column label; replaced with a new
     * list on every process() call.
     */
    private Collection<Map<String, ?>> data = null;

    /**
     * process the data (loading in the report)
     */
    @Override
    public void process() {
        // The generator receives the custom report before prebuild, and the parameters are added
        // before compile because compile receives them.
        customReport = CustomReportFactory.getVehicleTIPP();
        customReport.setName(report.getCustomizedName());
        setGenerator(new DJGenerator());
        getGenerator().setReport(customReport);
        getGenerator().prebuild();
        userParameters.put("DEBUT", begin);
        userParameters.put("FIN", end);
        userParameters.put("TITLE", customReport.getName());
        try {
            getGenerator().compile(userParameters);
        } catch (Exception ex) {
            TimsLogger.warn("#VehicleLocation.process# error on compilation");
            ex.printStackTrace();
            return;
        }
        // The bar counts agencies: its maximum is their number, and it moves one step as each
        // agency begins.
        if (pb != null) {
            pb.getBar().setMaximum(agencies.size());
        }
        if (pb != null) {
            pb.getBar().setMinimum(0);
        }

        data = new ArrayList<Map<String, ?>>();
        for (Agence agency : agencies) {
            if (pb != null) {
                pb.getBar().setString(agency.getDescription());
            }
            if (pb != null) {
                pb.getBar().setValue(pb.getBar().getValue() + 1);
            }
            // Only the days of the report range are fetched, so no distance from outside it is
            // counted in a row. A single selected vehicle narrows the query, otherwise 0 is passed.
            Vector<JourUEV> days = JourUEV.getJourUEV(begin, end, agency.getCleAgence(), vehicles.size() == 1 ? vehicles.get(0).getCleVehicule() : 0, false);
            // These run-tracking values are reset for each agency, so a run never spans two
            // agencies.
            Vector<FuelConsumption> fuelCons = null;
            Vehicule currentVehicle = null;
            String currentPeriod = null;
            int beginKm = 0;
            int endKm = 0;
            for (JourUEV day : days) {
                String period = getPeriod(day.getDay());
                // A new run starts on the first day, or when the vehicle id or the quarter key
                // differs from the current run's; days with the same vehicle and quarter only move
                // endKm.
                if (currentVehicle == null || (currentVehicle.getCleVehicule() != day.getVehicleId()) || currentPeriod == null || !currentPeriod.equals(period)) {
                    // Writes out the run that just ended before its state is overwritten.
                    if (currentVehicle != null && currentPeriod != null) {
                        TimsLogger.debug("on inscrit les données de " + currentPeriod + " pour " + currentVehicle.getRegistrationNumber() + "(de " + beginKm + " à " + endKm + ")");
                        int liters = 0;
                        // Fuel is summed only over fill-ups whose date falls in the run's quarter,
                        // since the list holds the vehicle's fill-ups for the whole report range.
                        for (FuelConsumption tmp : fuelCons) {
                            if (currentPeriod.equals(getPeriod(tmp.getDate()))) {
                                liters += tmp.getLiters();
                            }
                        }
                        if (inDateFilter(currentPeriod)) {
                            data.add(fillMap(currentVehicle, agency, currentPeriod, beginKm, endKm, liters));
                        }
                    }
                    TimsLogger.debug("changement véhicule");

                    currentPeriod = period;
                    // A period opens at the previous reading of the same vehicle when the day
                    // reports no daily distance; otherwise at this day's odometer minus its daily
                    // distance. Example: km 12500 with daily 200 gives 12300.
                    beginKm = day.getDailyKm() == 0 && currentVehicle != null && currentVehicle.getCleVehicule() == day.getVehicleId() ? endKm : day.getKm() - day.getDailyKm();
                    // The vehicle lookup and fuel load happen only when the vehicle id changes, so
                    // a quarter change for the same vehicle reuses the fuel list already loaded.
                    if (currentVehicle == null || currentVehicle.getCleVehicule() != day.getVehicleId()) {
                        try {
                            currentVehicle = Vehicule.getVehicule(vehicles, day.getVehicleId());
                            fuelCons = FuelConsumption.loadList(0, 0, day.getVehicleId(), begin, end);
                            TimsLogger.debug("nouveau véhicule : " + currentVehicle.getRegistrationNumber() + "(début " + beginKm + " km sur la période " + currentPeriod + ")");
                        } catch (Exception ex) {
                            TimsLogger.warn("process() unable to find vehicle id " + day.getVehicleId());
                            currentVehicle = null;
                        }
                    }
                }
                // Every day overwrites endKm, so a run ends at the odometer of its last day.
                endKm = day.getKm();
            }
            //on inscrit les dernières données
            if (currentVehicle != null && currentPeriod != null) {
                int liters = 0;
                for (FuelConsumption tmp : fuelCons) {
                    if (currentPeriod.equals(getPeriod(tmp.getDate()))) {
                        liters += tmp.getLiters();
                    }
                }
                if (inDateFilter(currentPeriod)) {
                    data.add(fillMap(currentVehicle, agency, currentPeriod, beginKm, endKm, liters));
                }
            }
        }
        // All agencies' rows go into one data source; if loading throws, generate() is skipped.
        try {
            //FIXME gerer l'interruption
            load(new JRMapCollectionDataSource(data), report.getCustomizedName());
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        generate();
    }

    /**
     * convert a "set of km, liters, etc." for a vehicle, on a given period to a
     * Map to be added in the list for jasper
     *
     * @param currentVehicle
     * @param agence
     * @param currentPeriod
     * @param beginKm
     * @param endKm
     * @param liters
     * @return
     */
    public Map<String, Object> fillMap(Vehicule currentVehicle, Agence agence, String currentPeriod, int beginKm, int endKm, int liters) {
        TimsLogger.debug("#VehicleTIPP.fillMap()# on ajoute une ligne ");

        Map<String, Object> vehicleData = new HashMap<String, Object>();
        // The period cell holds readable text built from the quarter key, not the key itself.
        vehicleData.put(LanguageTranslator.getString("generics.period"), getPeriod(currentPeriod));
        vehicleData.put(LanguageTranslator.getString("vehicle.registrationNumber"), currentVehicle.getRegistrationNumber());
        vehicleData.put(LanguageTranslator.getString("generics.agency"), agence.getDescription());
        // "L" when the vehicle has a location limit, otherwise "P".
        vehicleData.put(LanguageTranslator.getString("vehicle.state"), currentVehicle.getLocationLimit() != null ? "L" : "P");
        vehicleData.put(LanguageTranslator.getString("vehicle.beginKm"), beginKm);
        vehicleData.put(LanguageTranslator.getString("vehicle.endKm"), endKm);
        // Distance is the difference of the two readings, e.g. begin 12300 and end 13100 give 800.
        vehicleData.put(LanguageTranslator.getString("vehicle.totalKm"), endKm - beginKm);
        vehicleData.put(LanguageTranslator.getString("fuel.consumption"), liters);
        return vehicleData;
    }

    /**
     * convert a date to a "TIPP period"
     *
     * @param date
     * @return
     */
    private String getPeriod(Date date) {
        // Months 1 to 3 map to quarter 1, 4 to 6 to quarter 2, and so on; e.g. month 8 gives
        // quarter 3.
        int month = Integer.parseInt(ConversionTime.dateToString(date, "MM"));
        int quartOfYear = 1;
        if (month <= 3) {
            quartOfYear = 1;
        } else if (month <= 6) {
            quartOfYear = 2;
        } else if (month <= 9) {
            quartOfYear = 3;
        } else {
            quartOfYear = 4;
        }
        // The key is the four-digit year followed by "0" and the quarter, e.g. year Y in quarter 3
        // gives "Y03"; these six digits compare in time order when read as integers.
        return ConversionTime.dateToString(date, "yyyy") + "0" + quartOfYear;
    }

    /**
     * check if "period" is between the beginning & the end of the report
     *
     * @param period
     * @return
     */
    private boolean inDateFilter(String period) {
        // Compares the run's key numerically with the keys of the report's first and last days,
        // bounds included; e.g. begin in month 2 and end in month 8 of the same year accept
        // quarters 01 to 03.
        int iPeriod = Integer.parseInt(period);
        int beginPeriod = Integer.parseInt(getPeriod(begin));
        int endPeriod = Integer.parseInt(getPeriod(end));
        TimsLogger.debug("#VehicleTIPP.inDateFilter# " + period + " in filter ? (" + beginPeriod + "-" + endPeriod + ") " + (beginPeriod <= iPeriod && iPeriod <= endPeriod));
        if (beginPeriod <= iPeriod && iPeriod <= endPeriod) {
            return true;
        }
        return false;
    }

    /**
     * get a user friendly string from a period
     *
     * @param period
     * @return
     */
    private String getPeriod(String period) {
        // Reads the quarter from characters 4 and 5 and the year from the first four, matching the
        // keys built by getPeriod(Date).
        int quartOfYear = Integer.parseInt(period.substring(4, 6));
        int year = Integer.parseInt(period.substring(0, 4));
        TimsLogger.debug("getPeriod " + period + " returns " + quartOfYear + " " + year);
        // Quarter 3 gives endMonth 9, beginMonth 7 and end day 30, producing "01/07/year" to
        // "30/09/year"; months below 10 get a leading zero.
        int day = quartOfYear == 1 || quartOfYear == 4 ? 31 : 30;
        int endMonth = quartOfYear * 3;
        int beginMonth = endMonth - 2;

        String sBegin = "01/" + (beginMonth < 10 ? "0" + beginMonth : beginMonth) + "/" + year;
        String sEnd = day + "/" + (endMonth < 10 ? "0" + endMonth : endMonth) + "/" + year;

        TimsLogger.debug("#VehicleTIPP.getPeriod# " + LanguageTranslator.getString("generics.from") + " " + sBegin + " " + LanguageTranslator.getString("generics.to") + " " + sEnd);
        return LanguageTranslator.getString("generics.from") + " " + sBegin + " " + LanguageTranslator.getString("generics.to") + " " + sEnd;
    }
}
