/*
 * Turns a flat user list into a RecyclerView sequence of date headers, each followed by the users
 * who joined on that date. setUsers groups users by joining date in a map, keeps the non-null
 * dates newest first, cuts them to the two most recent and notifies the view. Positions are never
 * stored: getItemCount, getItemViewType and onBindViewHolder each walk mGroupKeys in order,
 * counting one slot for the header and then one per user, so these walks must stay in step. Header
 * and user cells use separate view holder classes, chosen by TYPE ordinals.
 */
package com.melvonix.onboard.ui.directory;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvonix.onboard.R;
import com.melvonix.onboard.model.User;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GroupedDirectoryAdapter extends RecyclerView.Adapter {
    /**
     * Newest-first dates that decide which groups appear and in what order; after setUsers it
     * holds at most two entries, or is null.
     */
    private List <Date> mGroupKeys;
    /**
     * Every user grouped by joining date, including any null-date group; only keys listed in
     * mGroupKeys are displayed.
     */
    private Map <Date, List <User>> mDateUsersMap;
    private final LayoutInflater mLayoutInflater;
    private UserViewHolder.UserViewHolderClickListener mUserViewHolderClickListener;

    public GroupedDirectoryAdapter(LayoutInflater layoutInflater, List <User> users) {
        mLayoutInflater = layoutInflater;
        setUsers(users);
    }

    public void setViewHolderClickListener(UserViewHolder.UserViewHolderClickListener listener) {
        mUserViewHolderClickListener = listener;
    }

    public void setUsers(List <User> users) {
        if (users == null) {
            // A null list clears both structures, so getItemCount returns zero.
            mDateUsersMap = null;
            mGroupKeys = null;
            notifyDataSetChanged();
        } else {
            mDateUsersMap = new HashMap <Date, List <User>>();
            for (int i = 0; i < users.size(); i++) {
                User user = users.get(i);
                Date keyDate = user.getJoiningDate();
                // Date keys match by equals, which compares milliseconds, so users share a group
                // only when their joining dates are exactly equal.
                List<User> groupedUsers = mDateUsersMap.get(keyDate); //same key. so, several users in the same group.
                if (groupedUsers == null) {
                    groupedUsers = new ArrayList<User>();
                    mDateUsersMap.put(keyDate, groupedUsers);
                }
                groupedUsers.add(user);
            }

            mGroupKeys = new ArrayList<Date>();
            for (Date aDate : mDateUsersMap.keySet()) {
                // Users whose joining date is null stay in the map but get no header, so they are
                // never shown.
                if (aDate != null) {
                    mGroupKeys.add(aDate);
                }
            }

            Collections.sort(mGroupKeys);
            // Ascending sort followed by reverse gives newest first: dates d1 < d2 < d3 become d3,
            // d2, d1.
            Collections.reverse(mGroupKeys); //newest joining date first

            /***
             * CAUTION
             * Only the two most recent joining-date groups are shown.
             */
            if (mGroupKeys.size() > 0) {
                // With three groups the oldest is dropped; with one group that group alone is
                // kept. subList returns a view over the sorted list.
                mGroupKeys = mGroupKeys.subList(0, Math.min(mGroupKeys.size(), 2));
            }

            notifyDataSetChanged();
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Compared with ordinals because getItemViewType returns TYPE ordinals.
        if (viewType == TYPE.HEADER_CELL.ordinal()) {
            View directoryHeaderCell = mLayoutInflater.inflate(R.layout.cell_directory_header, parent, false);
            viewHolder = new HeaderViewHolder(directoryHeaderCell);
            viewHolder.setIsRecyclable(true);

        } else {
            View directoryUserCell = mLayoutInflater.inflate(R.layout.cell_directory_user, parent, false);
            viewHolder = new UserViewHolder(directoryUserCell, mUserViewHolderClickListener);
            viewHolder.setIsRecyclable(true);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The class of the returned object, not the view type, picks the branch: a Date binds a
        // header, and anything else is cast to User.
        Object item = getItemAtPosition(position);
        if (item instanceof Date) {
            Date curDate = (Date)item;
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
            headerViewHolder.setDate(curDate);
        } else {
            User curUser = (User)item;
            UserViewHolder userViewHolder = (UserViewHolder) viewHolder;
            userViewHolder.setUser(curUser);
        }
    }

    /**
     * Groups of 3 and 2 users give 1 + 3 + 1 + 2 = 7 items.
     */
    private int totalItems() {
        if (mGroupKeys == null) return 0;

        int counter = 0;

        for (Date aDate : mGroupKeys)
        {
            counter++;//for header
            counter+=mDateUsersMap.get(aDate).size();
        }
        return counter;
    }

    /**
     * With groups of 3 and 2 users, positions 0 and 4 are headers, while 1 to 3 and 5 to 6 are
     * users; positions past the end return false.
     */
    public boolean positionIsHeader(int position)
    {
        int counter = 0;

        boolean isHeader = false;

        for (Date groupDate : mGroupKeys)
        {
            counter++; //for header
            if(position < counter)
            {
                isHeader = true;
                break;
            }

            List<User> values = mDateUsersMap.get(groupDate);
            counter+=values.size();

            // Ends the walk once the position falls among this group's users.
            if(position < counter) break;
        }
        return isHeader;
    }

    /**
     * Same walk as positionIsHeader but returns the element: position 2 with a first group of
     * three reaches counter 1, index 1, the second user. A position past the end returns null.
     */
    private Object getItemAtPosition(int position)
    {
        int counter = 0;

        Date group = null;

        Iterator <Date> iterator = mGroupKeys.iterator();

        while (iterator.hasNext()) {
            Date date = iterator.next();
            counter++; //for header
            if(position < counter)
            {
                group = date;
                break;
            }
            List<User> values = mDateUsersMap.get(date);
            for (int i=0; i<values.size(); i++)
            {
                if(position == counter + i)
                {
                    return values.get(i);
                }
            }

            counter+=values.size();
        }

        return group;
    }


    @Override
    public int getItemCount() {
        return totalItems();
    }

    @Override
    public int getItemViewType(int position) {
        return (positionIsHeader(position)) ? TYPE.HEADER_CELL.ordinal() : TYPE.ITEM_CELL.ordinal();
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private Date mDate;
        private TextView mGroupTitleTextView;
        /**
         * Each header holder gets its own formatter, using the default date style and locale.
         */
        private DateFormat mDateFormat = DateFormat.getDateInstance();

        public HeaderViewHolder(View itemView) {
            super(itemView);
            mGroupTitleTextView = (TextView) itemView.findViewById(R.id.cell_directory_header_tv_grouptitle);
        }

        public void setDate(Date date) {
            mDate = date;
            if (mDate != null) {
                mGroupTitleTextView.setText("Onboarding Buddies: " + mDateFormat.format(mDate));
            }
        }
    }

    /**
     * Only the ordinals are used, as view type values 0 and 1.
     */
    private enum TYPE {
        HEADER_CELL, ITEM_CELL // header cell and user cell
    }
}
