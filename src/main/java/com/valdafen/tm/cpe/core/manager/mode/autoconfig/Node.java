package com.valdafen.tm.cpe.core.manager.mode.autoconfig;

import java.io.Serializable;

/**
 * A node of the data model tree: an object or a parameter, named by its full path. Access is two
 * flags, read then write: "11" read-write, "10" read-only.
 */
public abstract class Node implements Serializable {

    private static final long serialVersionUID = 4190412520367340011L;

    private int mId;

    private String mName;

    private String mAccess;

    private String mDescription;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getAccess() {
        return mAccess;
    }

    public void setAccess(String access) {
        this.mAccess = access;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public boolean isWritable() {
        return mAccess != null && mAccess.endsWith("1");
    }

    /**
     * Nodes with the same path are the same node, so a list such as an Inform's parameters holds
     * each once.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Node && String.valueOf(mName).equals(String.valueOf(((Node) o).mName));
    }

    @Override
    public int hashCode() {
        return String.valueOf(mName).hashCode();
    }

    public abstract boolean isValidate();

    public abstract String toSoapXml();
}
