/*
 * A RecyclerView adapter of a detail screen whose items are its entries.
 */
package cz.dorvezo.softphone.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Routes RecyclerView's create, bind and count callbacks to entry hooks so subclasses deal only in
 * entries; viewType is ignored, so every item gets the same kind of holder.
 */
public abstract class DetailActivityAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	protected final LayoutInflater mInflater;

	public DetailActivityAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public abstract VH onCreateEntryViewHolder(@NonNull ViewGroup parent);

	protected abstract int getEntriesCount();

	public abstract void onBindEntryViewHolder(@NonNull VH holder, int position);

	/**
	 * Forwards the entry position unchanged as the adapter position, which holds because every
	 * item in the list is an entry.
	 */
	public void notifyEntryItemChanged(int position) {
		notifyItemChanged(position);
	}

	@NonNull
	@Override
	public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return onCreateEntryViewHolder(parent);
	}

	@Override
	public void onBindViewHolder(@NonNull VH holder, int position) {
		onBindEntryViewHolder(holder, position);
	}

	@Override
	public int getItemCount() {
		// The item count is exactly the entry count, with no extra header or footer items.
		return getEntriesCount();
	}
}
