/*
 * Adds value-based equality, hashing and text output to the generated dataset type by reading its
 * declared fields through reflection. It also carries two extra string properties. equals,
 * hashCode and toString all walk the same field list, so they agree on which values count.
 */
package com.ralnoro.tools.installs.it.schema.mvsdsdata;

import java.lang.reflect.Field;

public class DatasetType extends com.ralnoro.tools.installs.it.schema.mvsdsdata.gen.DatasetType {
    /**
     * These two fields belong to this subclass, so the reflective methods below, which only list
     * the generated class's fields, never compare, hash or print them.
     */
    private String dirBlocksActual = null;
    private String dirBlocksNeeded = null;

    @Override
    public boolean equals(Object obj) {
        // Accepts any instance of the generated type, not only this subclass.
        if (!(obj instanceof com.ralnoro.tools.installs.it.schema.mvsdsdata.gen.DatasetType)) {
            return false;
        }
        Class<com.ralnoro.tools.installs.it.schema.mvsdsdata.gen.DatasetType> clazz = com.ralnoro.tools.installs.it.schema.mvsdsdata.gen.DatasetType.class;
        // getDeclaredFields covers only fields declared directly on the generated class, not ones
        // it inherits.
        Field[] fields = clazz.getDeclaredFields();
        for (Field f : fields) {
            try {
                Object thisVal = f.get(this);
                Object thatVal = f.get(obj);
                // Two nulls count as equal, one null against a value is unequal, and two values
                // are compared with their own equals.
                if (thisVal == null && thatVal != null) {
                    return false;
                }
                if (thatVal == null && thisVal != null) {
                    return false;
                }
                if (thisVal != null || thatVal != null) {
                    if (!thisVal.equals(thatVal)) {
                        return false;
                    }
                }

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        Class<com.ralnoro.tools.installs.it.schema.mvsdsdata.gen.DatasetType> clazz = com.ralnoro.tools.installs.it.schema.mvsdsdata.gen.DatasetType.class;
        // Uses the usual 31-multiplier fold: for field hashes 5 and null, 1 becomes 31*1+5=36,
        // then 36*31+0=1116.
        int result = 1;
        for (Field f : clazz.getDeclaredFields()) {
            try {
                Object val = f.get(this);
                result = 31 * result + (val == null ? 0 : val.hashCode());
            } catch (IllegalAccessException e) {
                // Returns 0 for the whole object if any field cannot be read.
                return 0;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        Class<com.ralnoro.tools.installs.it.schema.mvsdsdata.gen.DatasetType> clazz = com.ralnoro.tools.installs.it.schema.mvsdsdata.gen.DatasetType.class;
        Field[] fields = clazz.getDeclaredFields();
        StringBuffer retval = new StringBuffer("[");
        for (Field f : fields) {
            try {
                // Each value is appended with a trailing ", ", including null as the text null.
                retval.append(f.get(this) + ", ");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                // On failure, returns the text built so far, without the closing bracket.
                return retval.toString();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return retval.toString();
            }
        }
        String returnValue = retval.toString();
        // Drops the last ", ": values A and null build "[A, null, ", which becomes "[A, null]".
        returnValue = returnValue.substring(0, returnValue.length() - 2);
        return returnValue + "]";
    }

    public String getDIRBLOCKSACTUAL() {
        return dirBlocksActual;
    }

    public String getDIRBLOCKSNEEDED() {
        return dirBlocksNeeded;
    }

    public void setDIRBLOCKSACTUAL(String dirBlocks) {
        this.dirBlocksActual = dirBlocks;
    }

    public void setDIRBLOCKSNEEDED(String dirBlocks) {
        this.dirBlocksNeeded = dirBlocks;
    }
}
