/*
 * A yes-or-no test, evaluated each time check is called.
 */
package com.mivorio.dev283381.app341670;

public interface BooleanCondition {
    boolean check();
}
