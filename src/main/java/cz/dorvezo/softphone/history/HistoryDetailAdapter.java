/*
 * Binds one call history group to a list of detail rows and runs a multi-select delete mode over
 * them. Each row shows a date header only when its day differs from the row above, then time,
 * duration, result, an optional diversion target, an optional account name and optional recording
 * controls. A row click reaches handleItemClick through the position last stored in the holder; in
 * edit mode it toggles that event's id in mSelectedItems and rebinds the row. Deletion removes the
 * selected ids from the event store, then from the in-memory group, and endEditMode then clears
 * the selection and redraws every row.
 */
package cz.dorvezo.softphone.history;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.gui.softphone.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.history.CallEventQuery;
import cz.dorvezo.preferences.GuiSoftphonePreferences;
import cz.dorvezo.softphone.app.DetailActivityAdapter;
import cz.dorvezo.softphone.call.util.CallUtil;
import cz.dorvezo.softphone.widget.PlaybackControlsView;
import cz.dorvezo.util.AccountUtil;
import cz.dorvezo.util.DateTimeFormatter;
import cz.dorvezo.util.ToastUtil;

import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

public class HistoryDetailAdapter extends DetailActivityAdapter<HistoryDetailAdapter.HistoryDetailHolder> {

	private final Context mContext;
	private final HistoryGroup mHistoryGroup;
	/**
	 * Chosen once at construction: "kk:mm" when the system uses 24-hour time, "hh:mm a" otherwise.
	 * A later change to the system setting only reaches adapters created after it.
	 */
	private final String mTimeFormat;
	/**
	 * Read once from the callBackUsingSameAccount preference; when it is false, account names are
	 * never shown.
	 */
	private final boolean mShowAccountTitle;
	/**
	 * Holds event ids rather than positions, so a selection stays with the same call even if rows
	 * shift; it is emptied whenever edit mode starts or ends.
	 */
	private final HashSet<Long> mSelectedItems = new HashSet<>();

	private boolean mEditMode;
	/**
	 * Lazily resolved theme drawable; getDefaultInfoBg hands out copies of it and never this
	 * instance.
	 */
	private Drawable mDefaultInfoBg;

	private static final Log LOG = new Log(HistoryDetailAdapter.class);

	public HistoryDetailAdapter(Context context, HistoryGroup historyGroup) {
		super(context);
		mContext = context;
		mHistoryGroup = historyGroup;
		mTimeFormat = DateFormat.is24HourFormat(AndroidUtil.getApplicationContext()) ? "kk:mm" : "hh:mm a";
		mShowAccountTitle = GuiSoftphonePreferences.instance().callBackUsingSameAccount.get();
	}

	@Override
	public HistoryDetailHolder onCreateEntryViewHolder(@NonNull ViewGroup parent) {
		final View view = mInflater.inflate(R.layout.history_detail_child, parent, false);
		// The method reference sends every row click back with the position last bound into that
		// holder.
		return new HistoryDetailHolder(view, this::handleItemClick);
	}

	@Override
	protected int getEntriesCount() {
		return mHistoryGroup.size();
	}

	@Override
	public void onBindEntryViewHolder(@NonNull final HistoryDetailHolder holder, int position) {
		final CallEvent event = mHistoryGroup.get(position);
		// The click listener set in the holder constructor reads this field at click time, so it
		// must be refreshed on every bind.
		holder.position = position;

		// Show the selection if any.
		if (mEditMode)
			handleHolderSelected(holder, mSelectedItems.contains(event.getEventId()));
		else
			restoreHolderInfoBg(holder);

		final Date eventDate = event.getDate();

		// if not first item, then get the date of previous event for comparison
		final Date previousDate = (position == 0) ? null : mHistoryGroup.get(position - 1).getDate();

		// If the previous item has the same day as the current item, we can hide the date.
		if (previousDate != null && DateTimeFormatter.INSTANCE.isSameDay(eventDate, previousDate)) {
			holder.dateView.setVisibility(View.GONE);

		} else {
			// The date header should show the date but no time information.
			holder.dateView.setText(DateUtils.formatDateTime(AndroidUtil.getApplicationContext(), eventDate.getTime(),
					DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR));
			holder.dateView.setVisibility(View.VISIBLE);
		}

		// The time should always be displayed.
		holder.timeView.setText(DateFormat.format(mTimeFormat, event.getDate()));

		holder.duration.setText(DateTimeFormatter.formatDuration(mContext, event.getDuration(), DateTimeFormatter.FormatType.Number));
		// Passes the event's callErrorCode attribute together with the result code to build the
		// label.
		holder.resultView.setText(CallUtil.getResultLabel(event.getResult(), event.getAttribute("callErrorCode")));

		final String diversionUri = event.getAttribute("Diversion");
		// The diversion line shows only when the event has a Diversion attribute and its account
		// has diversion-header display enabled; otherwise it is hidden so a recycled row keeps no
		// old text.
		if (!TextUtils.isEmpty(diversionUri) && AccountUtil.isAccountLevelDiversionHeaderEnabled(event.getAccountId())) {
			holder.calledLabelView.setVisibility(View.VISIBLE);
			holder.calledLabelView.setText(diversionUri);
		} else {
			holder.calledLabelView.setVisibility(View.GONE);
		}

		String accountTitle = null;
		// accountTitle stays null when the preference is off, and the isEmpty check below hides
		// the view for null just as for an empty name.
		if (mShowAccountTitle)
			accountTitle = event.getAccountName();
		if (!TextUtils.isEmpty(accountTitle)) {
			holder.accountView.setText(accountTitle);
			holder.accountView.setVisibility(View.VISIBLE);
		} else {
			holder.accountView.setVisibility(View.GONE);
		}

		if (event.hasRecording()) {
			holder.recordingPlayBackControls.setRecording(event.getRecording());
			holder.recordingPlayBackControls.setPlayerProgress();
			holder.recordingPlayBackControls.setVisibility(View.VISIBLE);
			holder.recordingPlayBackControls.setControlsColor(mContext.getColor(cz.dorvezo.gui.R.color.contact_text_color));
			// A new listener capturing this row's event is attached on every bind, so menu actions
			// always act on the call currently shown.
			holder.recordingPlayBackControls.setOnMenuListener(new PlaybackControlsView.OnMenuListener() {
				@Override
				public void onDeleteRecording() {
					// A protected recording is left in place; it can be deleted only after
					// protection is toggled off.
					if (!event.hasRecordingProtected())
						event.removeRecording();
				}

				@Override
				public void onProtectionChange() {
					// Each call flips the event's protected flag.
					event.setRecordingProtected(!event.hasRecordingProtected());
				}

				@Override
				public boolean isRecordingProtected() {
					return event.hasRecordingProtected();
				}
			});
		} else {
			holder.recordingPlayBackControls.setVisibility(View.GONE);
		}

		// If edit mode is on, the recording controls are disabled.
		holder.recordingPlayBackControls.setEnabled(!mEditMode);

		// The protected icon needs both a recording and the protected flag; the flag alone without
		// a recording keeps it hidden.
		holder.recordingProtected.setVisibility((event.hasRecording() && event.hasRecordingProtected()) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Rows are matched by scanning the group for selected ids, so a selected id not found in this
	 * group is still removed from the store but affects no row.
	 */
	public void deleteSelectedItems() {
		// Unboxes the selected ids into the primitive array that Instance.Events.remove takes.
		final long[] eventIds = new long[mSelectedItems.size()];
		int index = 0;
		for (Long l : mSelectedItems) {
			eventIds[index] = l;
			++index;
		}
		Instance.Events.remove(eventIds);
		// Filled in ascending index order, because the scan below runs from 0 upward.
		final Deque<Integer> indexDeque = new ArrayDeque<>();
		for (int i = 0; i < mHistoryGroup.size(); ++i) {
			final long eventId = mHistoryGroup.get(i).getEventId();
			if (mSelectedItems.contains(eventId))
				indexDeque.add(i);
		}
		// Remove from the highest index down so the remaining indices stay valid.
		while (true) {
			// Example: selected rows 1 and 3 are removed as 3 then 1; removing 1 first would shift
			// the old row 3 to index 2.
			final Integer i = indexDeque.pollLast();
			if (i == null)
				break;

			mHistoryGroup.remove(i.intValue());
		}

		// Clears the selection and rebinds all rows, which also accounts for the removed rows,
		// since no per-item removal is notified.
		endEditMode();
	}

	/**
	 * Drops every selected event whose recording is protected from the selection, then deletes the
	 * rest, so protected calls stay both in the list and in the store.
	 */
	public void deleteUnprotectedSelectedItems() {
		final CallEventQuery query = new CallEventQuery();
		query.eventIds = mSelectedItems.toArray(new Long[0]);
		query.withRecordingProtected = true;
		final Event[] results = Instance.Events.fetch(query).events;
		for (Event event : results)
			mSelectedItems.remove(event.getEventId());
		deleteSelectedItems();
	}

	public void startEditMode() {
		// A second call while editing neither shows the toast again nor clears the current
		// selection.
		if (mEditMode)
			return;

		ToastUtil.longToast(AndroidUtil.getResources().getString(R.string.select_items_to_delete));

		mEditMode = true;
		mSelectedItems.clear();
		// A full rebind is needed because every row's background and recording-control enabled
		// state depend on mEditMode.
		notifyDataSetChanged();
	}

	public void endEditMode() {
		// Unlike startEditMode this has no guard: it always clears the selection and rebinds.
		mEditMode = false;
		mSelectedItems.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns the live set, not a copy, so later toggles and clears are visible to the caller, and
	 * any change the caller makes alters the selection.
	 */
	public Set<Long> getSelectedItems() {
		return mSelectedItems;
	}

	private void handleItemClick(int position) {
		if (!mEditMode)
			return;

		final long eventId = mHistoryGroup.get(position).getEventId();

		// Set.remove returns false when the id was absent, so this one step toggles: an unselected
		// id is added, a selected one removed.
		if (!mSelectedItems.remove(eventId))
			mSelectedItems.add(eventId);

		// Rebinds only this row so that its background shows the new state.
		notifyEntryItemChanged(position);
	}

	private void handleHolderSelected(HistoryDetailHolder holder, boolean selected) {
		// Selected rows get light gray and unselected ones transparent; either color replaces the
		// themed background until restoreHolderInfoBg runs.
		holder.infoView.setBackgroundColor(selected ? Color.LTGRAY : Color.TRANSPARENT);
	}

	private void restoreHolderInfoBg(HistoryDetailHolder holder) {
		holder.infoView.setBackground(getDefaultInfoBg());
	}

	public Drawable getDefaultInfoBg() {
		if (mDefaultInfoBg == null)
			mDefaultInfoBg = loadDefaultInfoBgDrawable();

		// Each call returns a new mutated drawable built from the cached one's constant state, so
		// rows do not share drawable state.
		return mDefaultInfoBg.getConstantState().newDrawable().mutate();
	}

	private Drawable loadDefaultInfoBgDrawable() {
		final TypedValue typedValue = new TypedValue();
		final Resources.Theme theme = AndroidUtil.getContext().getTheme();
		// resolveRefs is true, so resourceId names the final drawable rather than another
		// attribute.
		theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
		// A resourceId of 0 means the attribute did not resolve to a resource; a transparent color
		// is used instead.
		if (typedValue.resourceId == 0) {
			LOG.debug("Failed to find selectableItemBackground resource");
			return new ColorDrawable(Color.TRANSPARENT);
		}

		return AndroidUtil.getDrawable(typedValue.resourceId);
	}

	public static class HistoryDetailHolder extends RecyclerView.ViewHolder {
		TextView dateView;
		TextView timeView;
		TextView duration;
		TextView accountView;
		TextView resultView;
		PlaybackControlsView recordingPlayBackControls;
		ImageView recordingProtected;
		TextView calledLabelView;
		View infoView;

		/**
		 * Written on each bind and read by the click listener, so a click reports the position
		 * from the holder's latest bind.
		 */
		int position;

		@FunctionalInterface
		interface OnItemClickListener {
			void onItemClick(int position);
		}

		public HistoryDetailHolder(View view, OnItemClickListener onItemClickListener) {
			super(view);
			dateView = view.findViewById(R.id.date_header);
			timeView = view.findViewById(R.id.time);
			duration = view.findViewById(R.id.duration);
			accountView = view.findViewById(R.id.account_title);
			resultView = view.findViewById(R.id.call_result);
			recordingPlayBackControls = view.findViewById(R.id.recording_playback_controls);
			recordingProtected = view.findViewById(R.id.recording_protected);
			calledLabelView = view.findViewById(R.id.called_label);
			infoView = view.findViewById(R.id.info_row);
			view.setOnClickListener(v -> onItemClickListener.onItemClick(position));
		}
	}
}
