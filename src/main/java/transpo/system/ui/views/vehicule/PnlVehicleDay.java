/*
 * Shows one vehicle's day as read-only text. loadData fills it once: the odometer and daily
 * distance of each unit day found for that date, then the comments recorded for the vehicle that
 * day. The inherited load flag turns later calls into no-ops. refresh and close are empty, so the
 * text stays as first loaded.
 */
package transpo.system.ui.views.vehicule;

import fr.bradevio.conversion.ConversionTime;
import fr.bradevio.data.bdd.JourUEV;
import fr.bradevio.data.bdd.VehicleComment;
import fr.bradevio.data.bdd.Vehicule;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import transpo.system.ui.ViewPanel;
import transpo.system.ui.resources.i18n.LanguageTranslator;

/**
 * A vehicle's day: its odometer and distance read from the unit, and the day's comments.
 */
public class PnlVehicleDay extends ViewPanel {

    private final Vehicule vehicle;
    private final Date day;
    private final JTextArea text = new JTextArea();

    public PnlVehicleDay(Vehicule vehicle, Date day) {
        this.vehicle = vehicle;
        this.day = day;
        setLayout(new BorderLayout());
        text.setEditable(false);
        add(new JScrollPane(text), BorderLayout.CENTER);
    }

    @Override
    public String getViewName() {
        // The view title joins the vehicle's text form and the day as dd/MM/yyyy.
        return LanguageTranslator.getString("vehicle.day") + " " + vehicle + " - " + ConversionTime.dateToString(day, "dd/MM/yyyy");
    }

    @Override
    public void loadData() {
        // Once loaded, the panel is not read again.
        if (load) return;
        StringBuilder sb = new StringBuilder();
        // The same date is both bounds, so only that day is asked for; each record found adds its
        // own two lines.
        Vector<JourUEV> days = JourUEV.getJourUEV(day, day, 0, vehicle.getCleVehicule(), false);
        // With no unit day, a "no data" line is written, but the comments section still follows.
        if (days.isEmpty()) sb.append(LanguageTranslator.getString("generics.noData")).append('\n');
        for (JourUEV jour : days) {
            sb.append(LanguageTranslator.getString("vehicle.odometer")).append(" : ").append(jour.getKm()).append(" km\n");
            sb.append(LanguageTranslator.getString("vehicle.dailyKm")).append(" : ").append(jour.getDailyKm()).append(" km\n");
        }
        sb.append('\n').append(LanguageTranslator.getString("generics.comments")).append(" :\n");
        // Each comment goes on its own line; the heading is written even when there are no
        // comments.
        for (VehicleComment comment : VehicleComment.loadList(0, vehicle.getCleVehicule(), day, null)) sb.append(comment.getComment()).append('\n');
        text.setText(sb.toString());
        load = true;
    }

    @Override
    public void refresh() {
    }

    @Override
    public String getMnemo() {
        return "";
    }

    @Override
    public void close() {
    }
}
