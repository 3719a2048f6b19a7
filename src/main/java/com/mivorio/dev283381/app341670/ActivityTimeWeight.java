/*
 * Holds an activity ComponentName, a long time and a float weight in public final fields, with
 * value-based equals and hashCode so instances compare by content and can be used as keys. The
 * String constructor parses a flattened component name first, and equals, hashCode and toString
 * all treat a null component as a normal value.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight {
    public final ComponentName component;
    public final long time;
    public final float weight;

    public ActivityTimeWeight(ComponentName component, long time, float weight) {
        this.component = component;
        this.time = time;
        this.weight = weight;
    }

    /**
     * ComponentName.unflattenFromString returns null for a string without a package/class
     * separator, so this yields an instance whose component is null rather than throwing.
     */
    public ActivityTimeWeight(String component, long time, float weight) {
        this(ComponentName.unflattenFromString(component), time, weight);
    }

    @Override
    public final boolean equals(final Object that) {
        if (this == that) {
            return true;
        }
        if (that == null) {
            return false;
        }
        if (getClass() != that.getClass()) {
            return false;
        }
        final ActivityTimeWeight thatAtw = (ActivityTimeWeight) that;

        if (component == null) {
            if (thatAtw.component != null) {
                return false;
            }
        } else if (!component.equals(thatAtw.component)) {
            return false;
        }

        if (time != thatAtw.time) {
            return false;
        }

        // Comparing bit patterns makes NaN equal to NaN and keeps 0.0f and -0.0f apart, which
        // matches hashCode using the same bits.
        if (Float.floatToIntBits(weight) != Float.floatToIntBits(thatAtw.weight)) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;

        result = prime * result + ((component == null) ? 0 : component.hashCode());
        // XORs the high 32 bits into the low ones before truncating, so times that differ only
        // above bit 31 still hash differently.
        result = prime * result + (int) (time ^ (time >>> 32));
        result = prime * result + Float.floatToIntBits(weight);
        return result;
    }

    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("; activity:").append(component);
        sb.append("; time:").append(time);
        // new BigDecimal(float) prints the exact binary value, so a weight of 0.1f appears as
        // 0.100000001490116119384765625.
        sb.append("; weight:").append(new BigDecimal(weight));
        sb.append("]");
        return sb.toString();
    }

}
