/*
 * Supplies the rows of an activity chooser list from an IntentActivityModel. Activity rows show
 * each entry's icon and label, can be capped in number, and can hide the model's default entry.
 * They can be followed by one "see all" footer row. getCount, getItemViewType and getItem share
 * the same rules for the hidden default and the footer, so they must stay in step. Each setter
 * notifies observers only when a value actually changes, and setDataModel moves the chooser view's
 * model observer from the old model to the new one.
 */
package com.mivorio.dev283381.app341670;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ActivityChooserAdapter extends BaseAdapter {
  /**
   * measureContentWidth uses this to lift the cap, so every row is measured.
   */
  private static final int MAX_ACTIVITY_COUNT_UNLIMITED = Integer.MAX_VALUE;
  private static final int MAX_ACTIVITY_COUNT_DEFAULT = 4;
  private static final int ITEM_VIEW_TYPE_ACTIVITY = 0;
  private static final int ITEM_VIEW_TYPE_FOOTER = 1;
  private static final int ITEM_VIEW_TYPE_COUNT = 3;

  private boolean showFooter;
  private IntentActivityModel dataModel;
  private boolean showDefaultActivity;
  private int maxActivityCount;
  private boolean highlightDefault;
  final ActivityChooserView chooserView;

  ActivityChooserAdapter(ActivityChooserView cv) {
    chooserView = cv;
    maxActivityCount = MAX_ACTIVITY_COUNT_DEFAULT;
    showDefaultActivity = true;
  }

  @Override
  public final int getItemViewType(int position) {
    // When the footer is shown, it is always the last position.
    if (showFooter && position == getCount() - 1) {
        return ITEM_VIEW_TYPE_FOOTER;
    }
    return ITEM_VIEW_TYPE_ACTIVITY;
  }

  @Override
  public final int getViewTypeCount() { return ITEM_VIEW_TYPE_COUNT; }
  @Override
  public final int getCount() {
    // Example: 6 model entries with a default that is hidden, cap 4: 6-1=5, min(5,4)=4, plus the
    // footer gives 5 rows.
    int count = dataModel.getActivityCount();
    if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
        count--;
    }
    int limited = Math.min(count, maxActivityCount);
    if (showFooter) {
        limited++;
    }
    return limited;
  }

  @Override
  public final Object getItem(int position) {
    int viewType = getItemViewType(position);
    switch (viewType) {
        case ITEM_VIEW_TYPE_ACTIVITY:
            // With the default hidden, position 0 maps to model index 1 and so on, so the model's
            // first entry is skipped.
            if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
                position++;
            }
            return dataModel.getActivity(position);
        case ITEM_VIEW_TYPE_FOOTER:
            return null;
        default:
            throw new IllegalArgumentException();
    }
  }

  @Override
  public final long getItemId(int position) { return position; }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    View rowView;
    switch (getItemViewType(position)) {
        case ITEM_VIEW_TYPE_ACTIVITY:
            // A recycled view is reused only if it still carries the activity row id; a footer
            // view fails this check because its id was replaced.
            if (convertView == null || convertView.getId() != R.id.abs__list_item) {
                LayoutInflater inflater = LayoutInflater.from(chooserView.getContext());
                rowView = inflater.inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
            } else {
                rowView = convertView;
            }
            PackageManager pm = chooserView.context.getPackageManager();
            ImageView icon = (ImageView) rowView.findViewById(R.id.abs__icon);
            ResolveInfo info = (ResolveInfo) getItem(position);
            icon.setImageDrawable(info.loadIcon(pm));
            TextView title = (TextView) rowView.findViewById(R.id.abs__title);
            title.setText(info.loadLabel(pm));
            // Only the first row is marked activated, and only when the default is both shown and
            // highlighted; the else branch clears state left on a recycled view.
            if (ActivityChooserView.ROWS_CAN_BE_ACTIVATED) {
                if (showDefaultActivity && position == 0 && highlightDefault) {
                    rowView.setActivated(true);
                } else {
                    rowView.setActivated(false);
                }
            }
            break;
        case ITEM_VIEW_TYPE_FOOTER:
            // Footer rows get id 1 when created, so a recycled footer is recognised and reused
            // without setting its text again.
            if (convertView == null || convertView.getId() != ITEM_VIEW_TYPE_FOOTER) {
                LayoutInflater inflater = LayoutInflater.from(chooserView.getContext());
                rowView = inflater.inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
                rowView.setId(ITEM_VIEW_TYPE_FOOTER);
                TextView title2 = (TextView) rowView.findViewById(R.id.abs__title);
                title2.setText(chooserView.context.getString(R.string.activity_chooser_view_see_all));
            } else {
                rowView = convertView;
            }
            break;
        default:
            throw new IllegalArgumentException();
    }
    return rowView;
  }

  public final int measureContentWidth() {
    // The cap is lifted so rows beyond it are measured too, then restored. Each row is measured
    // without size limits, and a single view is reused across iterations.
    int savedLimit = maxActivityCount;
    maxActivityCount = MAX_ACTIVITY_COUNT_UNLIMITED;
    int maxWidth = 0;
    View tempChild = null;
    int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    int count = getCount();
    for (int i = 0; i < count; i++) {
        tempChild = getView(i, tempChild, null);
        tempChild.measure(widthSpec, heightSpec);
        maxWidth = Math.max(maxWidth, tempChild.getMeasuredWidth());
    }
    maxActivityCount = savedLimit;
    return maxWidth;
  }

  public final void setMaxActivityCount(int count) {
    if (maxActivityCount != count) {
        maxActivityCount = count;
        notifyDataSetChanged();
    }
  }

  public final ResolveInfo getDefaultActivity() { return dataModel.getDefaultActivity(); }
  public final void setShowFooter(boolean show) {
    if (showFooter != show) {
        showFooter = show;
        notifyDataSetChanged();
    }
  }
  public final IntentActivityModel getDataModel() { return dataModel; }

  public final void setDataModel(IntentActivityModel dataModel) {
    IntentActivityModel oldModel = this.dataModel;
    // The observer is attached only while the chooser view is shown, so it is detached only under
    // that same condition. An IllegalStateException from unregistering is ignored, so the swap
    // still goes ahead.
    if (oldModel != null && chooserView.isShown()) {
        try {
            oldModel.unregisterObserver(chooserView.modelObserver);
        } catch (IllegalStateException e) {
        }
    }
    this.dataModel = dataModel;
    if (dataModel != null && chooserView.isShown()) {
        dataModel.registerObserver(chooserView.modelObserver);
    }
    notifyDataSetChanged();
  }

  public final void setShowDefaultAndHighlight(boolean showDefault, boolean highlight) {
    if (showDefaultActivity != showDefault || highlightDefault != highlight) {
        showDefaultActivity = showDefault;
        highlightDefault = highlight;
        notifyDataSetChanged();
    }
  }

  /**
   * Counts every model entry, ignoring the cap, the hidden default and the footer.
   */
  public final int getActivityCount() { return dataModel.getActivityCount(); }
  public final int getMaxActivityCount() { return maxActivityCount; }
  public final boolean isShowDefaultActivity() { return showDefaultActivity; }
}
