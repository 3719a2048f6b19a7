/*
 * Lists the lifecycle states only; the shown code defines no transitions among them.
 */
package com.mivorio.dev283381.app341670;

/** The state of a playlist store or expander run. */
public enum TaskState
{
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
