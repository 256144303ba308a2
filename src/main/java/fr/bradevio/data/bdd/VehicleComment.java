/*
 * Reads and writes dated comments about a vehicle, stored as rows of DAILY_VEHICLE_COMMENT with
 * columns ID, VEHICLE_ID, DAY and COMM. insert, updateValue and delete each run one statement and
 * fire a BddEvent, and update sends an object with id 0 to insert. insert also records a Tracking
 * entry built from affiche. loadList assembles a WHERE clause from optional date, agency and
 * vehicle filters and binds the values in the order the clauses were added. The mailed flag lives
 * only in memory, since none of the SQL here reads or writes it.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.util.Constants;

/**
 * Class VehicleComment : Vehicle comment Extends MainElement
 *
 */
public class VehicleComment extends MainElement {

    /**
     * Table name used in every statement and passed in each BddEvent and Tracking entry.
     */
    public static final String table = "DAILY_VEHICLE_COMMENT";
    public static final int OFFSET = 117;
    /**
     * 0 means not yet stored; update uses this to decide between insert and updateValue.
     */
    private int id = 0;
    private int vehicleId = 0;
    private Date date = null;
    private String comment = null;
    private boolean mailed = false;

    public VehicleComment() {
        super();
    }

    /**
     * Constructor VehicleComment.
     *
     * @param cle
     * @param vehicleId
     * @param date
     * @param designation
     * @param mailed
     */
    public VehicleComment(int cle, int vehicleId, Date date, String designation, boolean mailed) {
        super();
        this.id = cle;
        this.vehicleId = vehicleId;
        this.date = date;
        this.comment = designation;
        this.mailed = mailed;
    }

    /**
     * Method insert.
     *
     * @return boolean
     */
    public boolean insert() {
        String sql = "";
        TimsLogger.debug("#VehicleComment.insert()");
        // The SGBDR property chooses the dialect, defaulting to mysql; on Oracle the key comes
        // from the sequence GEN_DAILY_VEHICLE_COMMENT, on MySQL the ID column is left out.
        if (System.getProperty("SGBDR", "mysql").equals("oracle"))
            sql = "INSERT INTO " + table + " (ID, VEHICLE_ID, DAY, COMM) VALUES (GEN_" + table + ".nextval,?,?,?)";
        if (System.getProperty("SGBDR", "mysql").equals("mysql"))
            sql = "INSERT INTO " + table + " (VEHICLE_ID, DAY, COMM) VALUES (?,?,?)";
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, vehicleId, Types.INTEGER);
            // java.sql.Date keeps only the day; a null date throws NullPointerException here,
            // which the generic Exception handler turns into a false result.
            statement.setDate(2, new java.sql.Date(date.getTime()));
            statement.setObject(3, comment, Types.VARCHAR);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
            // The Tracking entry with the affiche text is written after the change event and only
            // when the insert succeeded.
            new Tracking(0, ConnexionSettings.getInstance().getUserCle(), VehicleComment.table, 0, new Date(), affiche()).insert();
            return true;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStatement();
        }
        return false;
    }

    /**
     * Method updateValue.
     *
     * @return boolean
     */
    public boolean updateValue() {
        String sql = "UPDATE " + table + " SET  VEHICLE_ID=? , DAY=? , COMM=? WHERE ID = ?";
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, vehicleId, Types.INTEGER);
            // Unlike insert, this method catches only SQL exceptions, so a null date propagates to
            // the caller.
            statement.setDate(2, new java.sql.Date(date.getTime()));
            statement.setObject(3, comment, Types.VARCHAR);
            statement.setObject(4, id, Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
            return true;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeStatement();
        }
        return false;
    }

    /**
     * Method update.
     *
     * @return boolean
     */
    public boolean update() {
        if (id == 0) return insert();
        return updateValue();
    }

    /**
     * Method delete.
     *
     * @return boolean
     */
    public boolean delete() {
        String sql = "DELETE FROM " + table + " WHERE ID=?";
        try {
            statement = getConnection().prepareStatement(sql);
            // The id is bound without an explicit SQL type, unlike the other statements here.
            statement.setObject(1, id);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
            return true;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeStatement();
        }
        return false;
    }

    /**
     * Get method for the variable id.
     *
     * @return int
     */
    public int getId() {
        return id;
    }

    /**
     * Get method for the variable comment.
     *
     * @return String
     */
    public String getComment() {
        return comment;
    }

    /**
     * Set method for the variable comment.
     *
     * @param designation
     */
    public void setComment(String designation) {
        this.comment = designation;
    }

    /**
     * Method affiche.
     *
     * @return String
     */
    public String affiche() {
        // Builds a multi-line summary with CRLF endings, using the Date's default toString; insert
        // stores it as the tracking text.
        String toReturn = "d\u00e9tail commentaire\r\n";
        toReturn += "id v\u00e9hicule : " + vehicleId + "\r\n";
        toReturn += "date : " + date + "\r\n";
        toReturn += "designation : " + comment + "\r\n";
        return toReturn;
    }

    /**
     * Get method for the variable vehicleId.
     *
     * @return int
     */
    public int getVehicleId() {
        return vehicleId;
    }

    /**
     * Set method for the variable vehicleId.
     *
     * @param vehicleId
     */
    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    /**
     * Get method for the variable date.
     *
     * @return Date
     */
    public Date getDate() {
        return date;
    }

    /**
     * Set method for the variable date.
     *
     * @param date
     */
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Method isMailed.
     *
     * @return boolean
     */
    public boolean isMailed() {
        return mailed;
    }

    /**
     * Set method for the variable mailed.
     *
     * @param mailed
     */
    public void setMailed(boolean mailed) {
        this.mailed = mailed;
    }

    /**
     * Method loadList.
     *
     * @param agencyId
     * @param vehicleId
     * @param begin
     * @param end
     * @return Vector<VehicleComment>
     */
    public static Vector<VehicleComment> loadList(int agencyId, int vehicleId, Date begin, Date end) {
        Vector<VehicleComment> toReturn = new Vector<>();
        String sql = "";
        String res = "";
        // Each filter starts with " AND "; begin with end gives an inclusive BETWEEN, begin alone
        // matches that exact day, and end without begin is ignored.
        if (begin != null) {
            if (end != null)
                res += " AND DAY BETWEEN ? AND ?";
            else
                res += " AND DAY = ?";
        }
        // The agency filter applies only when no vehicle is given, so a vehicle id takes priority
        // over the agency.
        if (agencyId != 0 && vehicleId == 0)
            res += " AND VEHICLE_ID IN (SELECT CLE_VEHICULE FROM t_vehicule WHERE CLE_AGENCE = ?)";
        if (vehicleId != 0)
            res += " AND VEHICLE_ID = ?";
        try {
            sql = "SELECT ID, VEHICLE_ID, DAY, COMM  FROM " + table;
            // substring(5) removes the leading " AND ", for example " AND DAY = ? AND VEHICLE_ID =
            // ?" becomes "DAY = ? AND VEHICLE_ID = ?"; with no filters there is no WHERE and every
            // row is read.
            if (res != null && !res.equals("")) {
                sql += " WHERE " + res.substring(5);
            }
            sql += " ORDER BY VEHICLE_ID, DAY";
            try (PreparedStatement stm = getConnection().prepareStatement(sql)) {
                // x tracks the next placeholder and must follow the same order as the clauses
                // above; for example begin, end and vehicle 7 bind positions 1, 2 and 3.
                int x = 1;
                if (begin != null) {
                    stm.setDate(x, new java.sql.Date(begin.getTime()));
                    x++;
                }
                if (begin != null && end != null) {
                    stm.setDate(x, new java.sql.Date(end.getTime()));
                    x++;
                }
                if (agencyId != 0 && vehicleId == 0) {
                    stm.setObject(x, agencyId, Types.INTEGER);
                    x++;
                }
                if (vehicleId != 0) {
                    stm.setObject(x, vehicleId, Types.INTEGER);
                    x++;
                }
                ResultSet rs = stm.executeQuery();
                while (rs.next()) {
                    // mailed is always false here because the query does not select it.
                    toReturn.add(new VehicleComment(rs.getInt("ID"), rs.getInt("VEHICLE_ID"), rs.getDate("DAY"), rs.getString("COMM"), false));
                }
                rs.close();
            }
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            BddTransport.getInstance().showTimeout();
        } catch (Exception ex) {
            TimsLogger.warn("VehicleComment.loadList() : " + ex);
            TimsLogger.debug("sql = " + sql);
        }
        return toReturn;
    }

}
