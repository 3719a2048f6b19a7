/*
 * Wraps a ResolveInfo with a mutable float weight so entries can be ranked, and orders and
 * compares them by weight alone.
 */
package com.mivorio.dev283381.app341670;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements
        Comparable {

    final IntentActivityModel owner;
    public final ResolveInfo resolveInfo;
    public float weight;

    public WeightedResolveInfo(IntentActivityModel owner, ResolveInfo info) {
        this.owner = owner;
        this.resolveInfo = info;
    }

    @Override
    public final int compareTo(Object another) {
        // higher weights sort first
        return Float.floatToIntBits(((WeightedResolveInfo) another).weight)
                - Float.floatToIntBits(this.weight);
    }

    @Override
    public final boolean equals(Object object) {
        // Two entries with the same weight are equal even when they wrap different ResolveInfo
        // objects. Bit patterns are compared, so NaN equals NaN while 0.0f and -0.0f differ.
        boolean result = false;
        if (object == null || object.getClass() != this.getClass()) {
            result = false;
        } else {
            WeightedResolveInfo info = (WeightedResolveInfo) object;
            result = (Float.floatToIntBits(this.weight) == Float
                    .floatToIntBits(info.weight));
        }
        return result;
    }

    @Override
    public final int hashCode() {
        // hash code computed from non-transient, significant fields
        int result = 1;
        // Only weight feeds the hash, which matches equals.
        result = 31 * result + Float.floatToIntBits(this.weight);
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("resolveInfo:").append(this.resolveInfo.toString());
        // BigDecimal prints the float's exact binary value, so a weight of 0.1f appears as
        // 0.100000001490116119384765625.
        sb.append("; weight:").append(new BigDecimal(this.weight));
        sb.append("]");
        return sb.toString();
    }
}
