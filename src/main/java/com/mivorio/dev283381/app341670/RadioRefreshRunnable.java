package com.mivorio.dev283381.app341670;

final class RadioRefreshRunnable implements Runnable {

    final RadioHolder holder;

    RadioRefreshRunnable(RadioHolder parent) {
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
