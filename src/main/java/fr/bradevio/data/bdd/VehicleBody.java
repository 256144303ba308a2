/*
 * Maps rows of the BODY_TYPE table (ID, NAME, CODE, ARCHIVED) to objects and writes them back. The
 * three load methods build a SELECT and pass it to genericLoad, which copies the matching row into
 * the fields. update sends an object with id 0 to insert and any other object to updateValue. Each
 * write fires a BddEvent through BddTransport, and a lost connection triggers showTimeout. A
 * static cache filled by loadList(false) serves getList and get. compareAndUpdate applies only the
 * fields that differ and stores a Tracking entry describing them.
 */
package fr.bradevio.data.bdd;

import com.mysql.jdbc.CommunicationsException;

import fr.bradevio.connexion.ConnexionSettings;
import fr.bradevio.data.BddEvent;
import fr.bradevio.data.BddTransport;
import fr.bradevio.exception.DBObjectNotFoundException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.Vector;

import transpo.system.TimsLogger;
import transpo.system.ui.resources.i18n.LanguageTranslator;
import transpo.system.util.Constants;
import transpo.system.util.Fonctions;

/**
 * Class VehicleBody : holds a vehicle type (body) Extends MainElement
 *
 */
public class VehicleBody extends MainElement {

    /**
     * Table name used in every statement here and passed in each BddEvent and Tracking entry, so
     * listeners can tell which table changed.
     */
    public static final String table = "BODY_TYPE";
    /**
     * Cache shared by all instances, filled on demand by getList or replaced through setList;
     * insert, update and delete never touch it.
     */
    private static Vector<VehicleBody> list = null;
    /**
     * An id of 0 marks an object not yet stored; update relies on it to choose between INSERT and
     * UPDATE.
     */
    private int id = 0;
    private String name = null;
    private String code = null;
    private boolean archived = false;

    public VehicleBody() {
        super();
    }

    /**
     * Constructor VehicleBody.
     *
     * @param id
     * @param name
     * @param code
     * @param archive
     */
    public VehicleBody(int id, String name, String code, boolean archive) {
        super();
        this.id = id;
        this.name = name;
        this.code = code;
        this.archived = archive;
    }

    /**
     * Method equals.
     *
     * @param o
     * @return boolean
     * @see java.lang.Object#equals(Object)
     */
    @Override
    public boolean equals(Object o) {
        // Equality compares names only, so two bodies with different ids or codes but the same
        // name are equal.
        if (o instanceof VehicleBody) {
            if (name.equals(((VehicleBody) o).getName())) return true;
        }
        return false;
    }

    /**
     * Method toString.
     *
     * @return String
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return getName();
    }

    /**
     * Method loadByName.
     *
     * @param designation
     * @return boolean
     */
    public boolean loadByName(String designation) {
        // The designation is escaped with addSlashes because it is placed inside a quoted SQL
        // literal, not bound as a parameter.
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE NAME='" + BddTransport.getInstance().addSlashes(designation) + "'";
        return genericLoad(sql);
    }

    /**
     * Method loadByCode.
     *
     * @param code
     * @return boolean
     */
    public boolean loadByCode(String code) {
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE CODE='" + BddTransport.getInstance().addSlashes(code) + "'";
        return genericLoad(sql);
    }

    /**
     * Method loadById.
     *
     * @param cle
     * @return boolean
     */
    public boolean loadById(int cle) {
        // The key is an int, so it is appended directly with no quoting.
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ID=" + cle;
        return genericLoad(sql);
    }

    /**
     * Method genericLoad.
     *
     * @param sql
     * @return boolean
     */
    public boolean genericLoad(String sql) {
        // Stays false unless at least one row matches; with no match the fields keep their
        // previous values.
        boolean toReturn = false;
        ResultSet rs = null;
        Statement statement = null;
        try {
            statement = getConnection().createStatement();
            rs = statement.executeQuery(sql);
            TimsLogger.debug("#VehicleBody.genericLoad# sql " + sql);
            // If several rows match, each one overwrites the fields, so the object ends up holding
            // the last row.
            while (rs.next()) {
                TimsLogger.debug("#VehicleBody.genericLoad# Found id " + rs.getInt("ID"));
                id = rs.getInt("ID");
                name = rs.getString("NAME");
                code = rs.getString("CODE");
                archived = rs.getBoolean("ARCHIVED");
                toReturn = true;
            }
        } catch (CommunicationsException ex) {
            // CommunicationsException is caught before the general SQLException so a lost
            // connection shows the timeout notice instead of only being logged.
            BddTransport.getInstance().showTimeout();
        } catch (SQLException ex) {
            TimsLogger.warn("#VehicleBody.genericLoad() # : " + ex);
        } finally {
            // Runs in finally so the statement is released whether the query succeeded or failed.
            try {
                if (statement != null) statement.close();
                if (rs != null) rs.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }
        return toReturn;
    }

    /**
     * Method update.
     *
     * @return boolean
     */
    public boolean update() {
        // insert does not read back the generated key, so the object keeps id 0 and a later update
        // call inserts another row.
        if (id == 0) return insert();
        return updateValue();
    }

    /**
     * Method insert.
     *
     * @return boolean
     */
    public boolean insert() {
        boolean toReturn = false;
        String sql = "";
        TimsLogger.debug("#VehicleBody.insert()");
        // The SGBDR system property picks the SQL dialect and defaults to mysql; on Oracle the ID
        // comes from the sequence GEN_BODY_TYPE.
        if (System.getProperty("SGBDR", "mysql").equals("oracle"))
            sql = "INSERT INTO " + table + " (" + getAllFields() + ")" + " VALUES (GEN_" + table + ".nextval,?,?,?)";
        // For MySQL the ID column is cut from the list after the first comma, so "ID, NAME, CODE,
        // ARCHIVED" becomes " NAME, CODE, ARCHIVED" and the database assigns the key.
        if (System.getProperty("SGBDR", "mysql").equals("mysql"))
            sql = "INSERT INTO " + table + " (" + getAllFields().substring(getAllFields().indexOf(",") + 1) + ")" + " VALUES (?,?,?)";
        try {
            statement = getConnection().prepareStatement(sql);
            // Parameters are bound in the order NAME, CODE, ARCHIVED, matching the column list
            // used by both dialects.
            statement.setObject(1, name, Types.VARCHAR);
            statement.setObject(2, code, Types.VARCHAR);
            // The boolean is bound with an INTEGER target type, which lines up with the ARCHIVED =
            // 1 or 0 test in loadList.
            statement.setObject(3, this.archived, Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            // The change event is fired only after executeUpdate returns without an exception.
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.CREATE));
            toReturn = true;
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeStatement();
        }
        return toReturn;
    }

    /**
     * Method updateValue.
     *
     * @return boolean
     */
    public boolean updateValue() {
        boolean toReturn = false;
        // The update count is not checked, so an id that matches no row still makes the method
        // return true.
        String sql = "UPDATE " + table + " SET  NAME=? , CODE=? , ARCHIVED=?  WHERE ID=?";
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, name, Types.VARCHAR);
            statement.setObject(2, code, Types.VARCHAR);
            statement.setObject(3, this.archived, Types.INTEGER);
            statement.setObject(4, id, Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            toReturn = true;
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.UPDATE));
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeStatement();
        }
        return toReturn;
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
     * Set method for the variable id.
     *
     * @param id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Get method for the variable name.
     *
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * Set method for the variable name.
     *
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get method for the variable code.
     *
     * @return String
     */
    public String getCode() {
        return code;
    }

    /**
     * Set method for the variable code.
     *
     * @param code
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Method getAllFields.
     *
     * @return String
     */
    private static String getAllFields() {
        // ID must stay first: insert drops everything up to the first comma to remove it for
        // MySQL.
        return "ID, NAME, CODE, ARCHIVED";
    }

    /**
     * Method compareAndUpdate.
     *
     * @param id
     * @param name
     * @param code
     * @param archive
     * @return boolean
     */
    public boolean compareAndUpdate(int id, String name, String code, boolean archive) {
        // The heading is built before any setter runs, so it shows the old name; the id in it is
        // the parameter, while updateValue writes by this.id.
        String tracer = LanguageTranslator.getString("generics.body") + " n° " + id + " (" + this.getName() + ") \n";
        // Each field is replaced only when Fonctions.fieldChange reports a difference, and each
        // change adds an "old => new" line to the trace.
        if (Fonctions.fieldChange(name, this.name)) {
            tracer += LanguageTranslator.getString("generics.designation") + " '" + this.name + "' => '" + name + "'\n";
            this.setName(name);
        }
        if (Fonctions.fieldChange(code, this.code)) {
            tracer += LanguageTranslator.getString("generics.code") + " '" + this.code + "' => '" + code + "'\n";
            this.setCode(code);
        }
        // The archive flag is a primitive, so a plain inequality test detects the change.
        if (archive != this.archived) {
            tracer += LanguageTranslator.getString("generics.archive") + " '" + this.archived + "' => '" + archive + "'\n";
            this.setArchived(archive);
        }
        // The heading is rebuilt here for comparison; if nothing changed the trace still equals
        // it, so the method logs and returns true without touching the database.
        if (!tracer.equals(LanguageTranslator.getString("generics.body") + " n° " + id + " (" + this.getName() + ") \n")) {
            if (updateValue()) {
                // A Tracking row holding the trace and the current user's key is written only when
                // the database update succeeded.
                new Tracking(0, ConnexionSettings.getInstance().getUserCle(), table, 2, new Date(), tracer).insert();
                return true;
            }
            return false;
        }
        TimsLogger.warn("#VehicleBody# no changes");
        return true;
    }

    /**
     * Method delete.
     */
    public void delete() {
        // Deletes by the current id; the cached list from getList still holds the object
        // afterwards.
        String sql = "DELETE FROM " + table + " WHERE ID=?";
        try {
            statement = getConnection().prepareStatement(sql);
            statement.setObject(1, id, Types.INTEGER);
            statement.executeUpdate();
            statement.close();
            BddTransport.getInstance().fireDBChanged(new BddEvent(table, Constants.ACTION_TYPE.DELETE));
        } catch (CommunicationsException ex) {
            BddTransport.getInstance().showTimeout();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            closeStatement();
        }
    }

    /**
     * Method isArchived.
     *
     * @return boolean
     */
    public boolean isArchived() {
        return archived;
    }

    /**
     * Method setArchived.
     *
     * @param archive
     */
    public void setArchived(boolean archive) {
        this.archived = archive;
    }

    /**
     * Method loadList.
     *
     * @param archive
     * @return Vector<VehicleBody>
     */
    public static Vector<VehicleBody> loadList(boolean archive) {
        Vector<VehicleBody> liste = new Vector<>();
        // The archive flag selects rows stored as 1 or 0, and results are sorted by NAME.
        String sql = "SELECT " + getAllFields() + " FROM " + table + " WHERE ARCHIVED = " + (archive ? "1" : "0") + " ORDER BY NAME";
        // The statement is closed automatically; on any error the list collected so far, possibly
        // empty, is still returned.
        try (Statement stm = getConnection().createStatement()) {
            ResultSet rs = stm.executeQuery(sql);
            while (rs.next()) {
                liste.add(new VehicleBody(rs.getInt("ID"), rs.getString("NAME"), rs.getString("CODE"), rs.getBoolean("ARCHIVED")));
            }
            rs.close();
        } catch (CommunicationsException ex) {
            ex.printStackTrace();
            BddTransport.getInstance().showTimeout();
        } catch (Exception ex) {
            TimsLogger.warn("VehicleBody.loadList()  : " + ex);
            TimsLogger.debug("sql = " + sql);
            ex.printStackTrace();
        }
        return liste;
    }

    /**
     * Get method for the variable list.
     *
     * @return Vector<VehicleBody>
     */
    public static Vector<VehicleBody> getList() {
        // The first call that finds bodies loads the non-archived ones and later calls reuse them,
        // so get never finds archived bodies or rows added after the load; an empty list, as left
        // by a failed load, is read again.
        if (list == null || list.isEmpty()) list = loadList(false);
        return list;
    }

    /**
     * Set method for the variable list.
     *
     * @param list
     */
    public static void setList(Vector<VehicleBody> list) {
        VehicleBody.list = list;
    }

    /**
     * Method get.
     *
     * @param id
     * @return VehicleBody
     * @throws DBObjectNotFoundException
     */
    public static VehicleBody get(int id) throws DBObjectNotFoundException {
        // Searches the cached non-archived list linearly; an id absent from it, including an
        // archived body, raises DBObjectNotFoundException.
        for (VehicleBody tmp : VehicleBody.getList()) if (tmp.getId() == id) return tmp;
        throw new DBObjectNotFoundException("VehicleBody " + id);
    }
}
