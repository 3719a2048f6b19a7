package com.mivorio.dev283381.app341670;

final class RefreshHistoryRunnable implements Runnable {

    final ReadHistoryTask holder;

    RefreshHistoryRunnable(ReadHistoryTask parent) {
        holder = parent;
    }

    @Override
    public void run() {
        // The target's history is cut to its cap under its lock, then its activities are sorted.
        synchronized (holder.target.lock) {
            holder.target.pruneHistory();
            holder.target.updateActivities();
        }
    }
}
