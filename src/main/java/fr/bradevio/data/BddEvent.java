/*
 * An immutable value that pairs a table name with the kind of action applied to it;
 * BddTransport.fireDBChanged hands it unchanged to each registered listener.
 */
package fr.bradevio.data;

import transpo.system.util.Constants;

/**
 * A change made to a table.
 */
public class BddEvent {

    private final String table;
    private final Constants.ACTION_TYPE actionType;

    public BddEvent(String table, Constants.ACTION_TYPE actionType) {
        this.table = table;
        this.actionType = actionType;
    }

    public String getTable() {
        return table;
    }

    public Constants.ACTION_TYPE getActionType() {
        return actionType;
    }
}
