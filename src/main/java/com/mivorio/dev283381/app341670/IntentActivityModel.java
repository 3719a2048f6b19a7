/*
 * Keeps one shared model per history file name. The model holds the activities that can handle an
 * intent and a capped list of past choices used to rank them. getInstance creates or reuses the
 * model and queues a history read on a single background thread. setIntent fills the activity list
 * from the package manager. chooseActivity and setDefaultActivity append weighted records, and
 * each record leads to pruning, a queued history write and a re-sort through the sorter callback,
 * after which registered observers are notified.
 */
package com.mivorio.dev283381.app341670;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class IntentActivityModel extends DataSetObservable {
    static final String TAG = IntentActivityModel.class.getSimpleName();

    private static final Object REGISTRY_LOCK = new Object();
    /**
     * Models are keyed by the file name as passed in, before ".xml" is added, so "recent" and
     * "recent.xml" give two separate models.
     */
    private static final Map instances = new HashMap();
    /**
     * One thread runs every read and write task in the order they were queued.
     */
    private static final Executor historyExecutor = Executors.newSingleThreadExecutor();

    final Object lock = new Object();

    private final List activities = new ArrayList();
    final List historyRecords = new ArrayList();
    private ListsCallback activitySorter = new AppUsageSorter(this);
    private BooleanCondition chooseListener;
    /**
     * Cap on history records; pruneHistory removes the oldest records beyond it.
     */
    private int historySize = 50;
    final Context context;
    final String historyFileName;
    /**
     * readPending and historyChanged both start true, so the first getInstance call for a name
     * queues a read.
     */
    private boolean readPending = true;
    /**
     * addHistoricalRecord throws IllegalStateException until getInstance has set this flag. The
     * flag is set even when the file name is empty and no read is queued.
     */
    private boolean historyRead = false;
    boolean historyChanged = true;
    final Handler handler = new Handler();
    private Intent intent;

    public static IntentActivityModel getInstance(Context context, String historyFileName) {
        IntentActivityModel intentActivityModel;
        synchronized (REGISTRY_LOCK) {
            intentActivityModel = (IntentActivityModel) instances.get(historyFileName);
            if (intentActivityModel == null) {
                intentActivityModel = new IntentActivityModel(context, historyFileName);
                instances.put(historyFileName, intentActivityModel);
            }
            synchronized (intentActivityModel.lock) {
                if (intentActivityModel.readPending && intentActivityModel.historyChanged) {
                    intentActivityModel.readPending = false;
                    intentActivityModel.historyRead = true;
                    if (!TextUtils.isEmpty(intentActivityModel.historyFileName)) {
                        historyExecutor.execute(new ReadHistoryTask(intentActivityModel));
                    }
                }
            }
        }
        return intentActivityModel;
    }

    private IntentActivityModel(Context context, String historyFileName) {
        this.context = context.getApplicationContext();
        // A null or empty name is kept as it is, and "recent" becomes "recent.xml".
        if (TextUtils.isEmpty(historyFileName) || historyFileName.endsWith(".xml")) {
            this.historyFileName = historyFileName;
        } else {
            this.historyFileName = historyFileName + ".xml";
        }
    }

    /**
     * Appends a record, prunes the list to historySize, queues a write and re-sorts the
     * activities. Because the lock is reentrant, the nested synchronized block does not block the
     * thread that already holds the lock.
     */
    private boolean addHistoricalRecord(ActivityTimeWeight record) {
        boolean added;
        synchronized (lock) {
            added = historyRecords.add(record);
            if (added) {
                historyChanged = true;
                pruneHistory();
                synchronized (lock) {
                    if (historyRead) {
                        if (historyChanged) {
                            // The flags change before the write is queued, so the next getInstance
                            // call sees a read pending but no changed history and queues no read.
                            historyChanged = false;
                            readPending = true;
                            if (!TextUtils.isEmpty(historyFileName)) {
                                historyExecutor.execute(new WriteHistoryTask(this));
                            }
                        }
                    } else {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                }
                updateActivities();
            }
        }
        return added;
    }

    /**
     * Does nothing, and does not notify, when no sorter is set or no activities are loaded. The
     * callback gets a read-only view of the history.
     */
    final void updateActivities() {
        synchronized (lock) {
            if (!(activitySorter == null || activities.isEmpty())) {
                activitySorter.onListsChanged(activities, Collections.unmodifiableList(historyRecords));
                notifyChanged();
            }
        }
    }

    final void pruneHistory() {
        // With 53 records and a cap of 50, excessCount is 3 and index 0 is removed three times.
        // Records are added at the end, so those three are the oldest. The method takes no lock
        // itself, and addHistoricalRecord calls it with the lock held.
        int excessCount = historyRecords.size() - historySize;
        if (excessCount > 0) {
            historyChanged = true;
            for (int i = 0; i < excessCount; i++) {
                historyRecords.remove(0);
            }
        }
    }

    public final int getActivityCount() {
        int size;
        synchronized (lock) {
            size = activities.size();
        }
        return size;
    }

    public final int getActivityIndex(ResolveInfo activity) {
        int activityCount = activities.size();
        for (int i = 0; i < activityCount; i++) {
            // The match is by reference, so an equal but distinct ResolveInfo gives -1.
            if (((WeightedResolveInfo) activities.get(i)).resolveInfo == activity) {
                return i;
            }
        }
        return -1;
    }

    public final ResolveInfo getActivity(int index) {
        ResolveInfo resolveInfo;
        synchronized (lock) {
            resolveInfo = ((WeightedResolveInfo) activities.get(index)).resolveInfo;
        }
        return resolveInfo;
    }

    public final void setIntent(Intent intent) {
        synchronized (lock) {
            // Passing the same Intent reference again changes nothing. A different one, including
            // null, clears the list and rebuilds it.
            if (this.intent != intent) {
                this.intent = intent;
                activities.clear();
                if (this.intent != null) {
                    List resolved = context.getPackageManager().queryIntentActivities(intent, 0);
                    int activityCount = resolved.size();
                    for (int i = 0; i < activityCount; i++) {
                        WeightedResolveInfo weightedResolveInfo = new WeightedResolveInfo(this, (ResolveInfo) resolved.get(i));
                        activities.add(weightedResolveInfo);
                    }
                    // If the query finds no activities, updateActivities sends no notification.
                    updateActivities();
                } else {
                    notifyChanged();
                }
            }
        }
    }

    public final void setChooseListener(BooleanCondition cond) {
        chooseListener = cond;
    }

    /**
     * Returns a copy of the current intent aimed at the chosen component. If the listener's check
     * returns true, the result is null and no history record is added.
     */
    public final Intent chooseActivity(int index) {
        WeightedResolveInfo weightedResolveInfo = (WeightedResolveInfo) activities.get(index);
        ComponentName componentName = new ComponentName(weightedResolveInfo.resolveInfo.activityInfo.packageName, weightedResolveInfo.resolveInfo.activityInfo.name);
        Intent intent = new Intent(this.intent);
        intent.setComponent(componentName);
        if (chooseListener != null) {
            if (chooseListener.check()) {
                return null;
            }
        }
        addHistoricalRecord(new ActivityTimeWeight(componentName, System.currentTimeMillis(), 1.0f));
        return intent;
    }

    public final ResolveInfo getDefaultActivity() {
        ResolveInfo resolveInfo;
        synchronized (lock) {
            if (!activities.isEmpty()) {
                // Index 0 is the first entry in the order the sorter callback last left the list
                // in.
                resolveInfo = ((WeightedResolveInfo) activities.get(0)).resolveInfo;
            } else {
                resolveInfo = null;
            }
        }
        return resolveInfo;
    }

    public final void setDefaultActivity(int index) {
        WeightedResolveInfo newDefaultActivity = (WeightedResolveInfo) activities.get(index);
        WeightedResolveInfo oldDefaultActivity = (WeightedResolveInfo) activities.get(0);
        // With an old default of weight 3.0 and a new one of 1.0, the record weighs 3.0 - 1.0 +
        // 5.0 = 7.0. Choosing index 0 itself gives 5.0.
        float weight = oldDefaultActivity != null ? (oldDefaultActivity.weight - newDefaultActivity.weight) + 5.0f : 1.0f;
        addHistoricalRecord(new ActivityTimeWeight(new ComponentName(newDefaultActivity.resolveInfo.activityInfo.packageName, newDefaultActivity.resolveInfo.activityInfo.name), System.currentTimeMillis(), weight));
    }
}
