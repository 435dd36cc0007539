package net.renraren.wagnetmobile.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * RecyclerView.Adapter that can display a two-level deep hierarchy of items. Each level of
 * the hierarchy, groups and children, can be of arbitrary sizes, and RecyclerView views can
 * be bound to or assigned from the items. Position notations:
 *
 *  - group position: The position of a group without considering the drawn views
 *  - child position: The position of a child without considering the drawn views
 *  - flat position: The position of a group OR a child that corresponds to the order in which
 *    each item view is drawn.
 */
public abstract class SectionedRecyclerViewAdapter extends RecyclerView.Adapter {

	// number of groups within this adapter
	private int mGroupCount;

	// count of the items within each group
	private int[] mChildrenCounts;

	// map the flat datasource position to a group/child position
	public   ArrayList<int[]> mItemMapping = new ArrayList<>();

	/**
	 * Returns the number of groups in this adapter.
	 * @return the number of groups
	 */
	public abstract int getGroupCount();

	/**
	 * Returns the number of children for the specified group.
	 * @param groupPosition The group position for which the children count is returned
	 * @return The number of children for the specified group
	 */
	public abstract int getChildrenCount(int groupPosition);

	/**
	 * Returns the object which is stored at the specified group.
	 * @param groupPosition The position of the group
	 * @return The object which is stored at the specified group
	 */
	public abstract Object getGroup(int groupPosition);

	/**
	 * Returns the object which is stored at the specified group and object.
	 * @param groupPosition The group position
	 * @param childPosition The child position inside the group
	 * @return The object which is stored at the specified group and object
	 */
	public abstract Object getChild(int groupPosition, int childPosition);

	/**
	 * Returns the id of the group at the specified group position.
	 * @param groupPosition The group position
	 * @return The id of the group
	 */
	public abstract long getGroupId(int groupPosition);

	/**
	 * Returns the id of the child at the specified group / child position.
	 * @param groupPosition The group position
	 * @param childPosition The child position inside the groupPosition
	 * @return The id of the child
	 */
	public abstract long getChildId(int groupPosition, int childPosition);

	/**
	 * Bind a view to the data for the given group position
	 * @param holder A RecyclerView ViewHolder that encapsulates a generated view for this group.
	 * @param groupPosition The position of the group which binding the view.
	 */
	public abstract void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition);

	/**
	 * Bind a view to the data for the given group/child position
	 * @param holder A RecyclerView ViewHolder that encapsulates a generated view for this group.
	 * @param groupPosition The group position inside which the binding children
	 * @param childPosition The position of the child which binding the view.
	 */
	public abstract void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition);

	/**
	 * @return The view type that the group item identified by groupPosition supports.
	 */
	public abstract int getGroupItemViewType(int groupPosition);

	/**
	 * @return The view type that the child item identified by groupPosition/childPosition supports.
	 */
	public abstract int getChildItemViewType(int groupPosition, int childPosition);

	/**
	 * The view type comes from the mapping that getItemCount builds, so getItemCount must run
	 * before this is called.
	 */
	@Override
	public int getItemViewType(int flatPosition) {
		final int[] mapping = mItemMapping.get(flatPosition);
		final int groupPosition = mapping[0];
		final int childPosition = mapping[1];

		// Entry 1 of the mapping is 0 for the group header. Otherwise it is the child index plus
		// one, so 1 is subtracted here.
		return (childPosition == 0) ? getGroupItemViewType(groupPosition) : getChildItemViewType(groupPosition, childPosition - 1);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return null;
	}

	/**
	 * A flat position decodes to group header or child through the same offset used in
	 * getItemViewType.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int flatPosition) {
		final int[] mapping = mItemMapping.get(flatPosition);
		final int groupPosition = mapping[0];
		final int childPosition = mapping[1];

		if (childPosition == 0) {
			onBindGroupViewHolder(holder, groupPosition);
		} else if (childPosition > 0) {
			onBindChildViewHolder(holder, groupPosition, childPosition - 1);
		}
	}

	/**
	 * Besides counting, this rebuilds mItemMapping from the abstract counts. Changes to groups are
	 * seen only after RecyclerView calls this again.
	 */
	@Override
	public int getItemCount() {
		mGroupCount = getGroupCount();
		mChildrenCounts = new int[mGroupCount];

		int totalCount = 0;
		for (int i = 0; i < mGroupCount; i++) {
			final int count = getChildrenCount(i);
			mChildrenCounts[i] = count;
			// + 1 because we are accounting for the total children AND 1 group
			totalCount += count + 1;
		}

		// Flat layout: each group adds its header, then its children. For groups with 2 and 0
		// children the result is [0,0] [0,1] [0,2] [1,0], with a total of 4.
		mItemMapping = new ArrayList<int[]>(totalCount);
		for (int i = 0; i < mGroupCount; i++) {
			for (int j = 0; j <= mChildrenCounts[i]; j++) {
				int[] mapping = new int[] { i, j };
				mItemMapping.add(mapping);
			}
		}

		return totalCount;
	}

	/**
	 * The holder must be bound. An unbound holder reports position -1, which the mapping lookup
	 * cannot take.
	 */
	public int getGroupPosition(RecyclerView.ViewHolder holder) {
		final int pos = holder.getAdapterPosition();
		return mItemMapping.get(pos)[0];
	}

	/**
	 * For a group header this returns -1.
	 */
	public int getChildPosition(RecyclerView.ViewHolder holder) {
		final int pos = holder.getAdapterPosition();

		// subtract 1 for the group so it is not included in the child indexing
		return (mItemMapping.get(pos)[1] - 1);
	}

	/**
	 * True when the flat position is a group header, not a child.
	 */
	public boolean isGroupHeader(int adapterPosition) {
		return mItemMapping.get(adapterPosition)[1] == 0;
	}

	public void setViewOpacity(View v, float opacity) {
		v.setAlpha(opacity);
	}
} // end class
