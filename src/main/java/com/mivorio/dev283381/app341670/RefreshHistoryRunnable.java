/*
 * Posted by ReadHistoryTask after a merge; it reaches the model through the task's target field
 * and runs on the thread behind the model's handler.
 */
package com.mivorio.dev283381.app341670;

final class RefreshHistoryRunnable implements Runnable {

    final ReadHistoryTask readTask;

    RefreshHistoryRunnable(ReadHistoryTask readTask) {
        this.readTask = readTask;
    }

    @Override
    public void run() {
        // The target's history is cut to its cap under its lock, then its activities are sorted.
        synchronized (readTask.target.lock) {
            readTask.target.pruneHistory();
            readTask.target.updateActivities();
        }
    }
}
