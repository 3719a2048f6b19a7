package com.mivorio.dev283381.app341670;

final class RadioRefreshRunnable implements Runnable {

    final RadioHolder holder;

    RadioRefreshRunnable(RadioHolder parent) {
        holder = parent;
    }

    @Override
    public void run() {
        // The target is reset before it is reloaded.
        holder.target.reset();
        holder.target.reload();
    }
}
