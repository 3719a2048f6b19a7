/*
 * Scores each resolved activity by the usage history of its package, then sorts the list.
 * onListsChanged sets every score to zero and indexes entries by package name. It then walks the
 * weight list from last to first, adding each weight times a decaying multiplier. Finally it sorts
 * the list in place by the entries' own ordering.
 */
package com.mivorio.dev283381.app341670;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AppUsageSorter implements ListsCallback {

    private final Map packageNameToActivity = new HashMap();

    final IntentActivityModel resolver;

    AppUsageSorter(IntentActivityModel resolver){
        this.resolver = resolver;
    }

    @Override
    public final void onListsChanged(List intentActivities, List activityWeights) {
        packageNameToActivity.clear();
        int iaSize = intentActivities.size();
        WeightedResolveInfo wrInfo;
        ActivityTimeWeight activityWeight;
        String packageName;
        float multiplier = 1f;
        int i;
        float FREQUENCY_WEIGHT;

        // set score of all package names to 0
        for (i=0; i<iaSize; i++) {
            wrInfo = (WeightedResolveInfo) intentActivities.get(i);
            wrInfo.weight = 0f;
            packageName = wrInfo.resolveInfo.activityInfo.packageName;
            // If two entries share a package name, the later one replaces the earlier in the map,
            // so only that one collects usage weight.
            packageNameToActivity.put(packageName, wrInfo);

        }

        // each older entry counts 0.95x as much as the one after it
        FREQUENCY_WEIGHT = 0.95f;

        // calculate weights, starting from the last entry
        for (i=activityWeights.size()-1; i>=0; i--){
            activityWeight = (ActivityTimeWeight) activityWeights.get(i);
            wrInfo = (WeightedResolveInfo) packageNameToActivity.get(activityWeight.component.getPackageName());
            if (wrInfo != null) {
                wrInfo.weight = wrInfo.weight + activityWeight.weight * multiplier;
                // The multiplier shrinks only after a match; matched weights 2 then 1 from the end
                // give 2*1 + 1*0.95 = 2.95.
                multiplier = multiplier * FREQUENCY_WEIGHT;
            }
        }

        // sort results
        Collections.sort(intentActivities);

    }

}
