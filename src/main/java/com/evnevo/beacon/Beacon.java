/*
 * Serializable beacon key built from uuid, major and minor, whose equals and hashCode both compare
 * the identifier string that BeaconUtil builds from those three fields.
 */
package com.evnevo.beacon;

import java.io.Serializable;

public class Beacon implements Serializable {
    private static final long serialVersionUID = 1L;
    private String identifier;
    public String uuid;
    public Integer major;
    public Integer minor;

    public String getIdentifier() {
        // Built once on first use and then cached, so later changes to uuid, major or minor do not
        // change equality or the hash.
        if (identifier == null) identifier = BeaconUtil.getIdentifier(uuid, major, minor);
        return identifier;
    }

    @Override
    public int hashCode() {
        return getIdentifier().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof Beacon == false) {
            return false;
        }
        return getIdentifier().equals(((Beacon) o).getIdentifier());
    }
}
