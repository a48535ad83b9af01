/*
 * Tests the grouped directory adapter on its own, without a RecyclerView. Rows are made by calling
 * the adapter's create and bind methods for each position, and the texts are read from headers and
 * user cells alike. The test checks which users are kept and in what order. It then checks how
 * setUsers handles an empty list, a single user and null.
 */
package com.melvonix.onboard.ui.directory;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvonix.onboard.AppTestCase;
import com.melvonix.onboard.R;
import com.melvonix.onboard.model.User;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GroupedDirectoryAdapterTest extends AppTestCase {

    private static User user(String name, Date joined) {
        // The id is the name's hash and the name fills each name field; one name gets 5 as the
        // seventh argument and the others 1, which the expected rows show as different stage
        // texts.
        return new User((long) name.hashCode(), name, name, name, "", "", name.equals("Nia") ? 5 : 1, joined, null, null, null, null, null);
    }

    /**
     * Each position gets a fresh holder of its view type, bound at that position; headers give
     * their title, and user rows give name and stage joined by a space.
     */
    private static List<String> shown(GroupedDirectoryAdapter adapter) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A bare FrameLayout is enough as the parent for inflating the row.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app()), adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            shown.add(adapter.positionIsHeader(i)
                    ? ((TextView) holder.itemView.findViewById(R.id.cell_directory_header_tv_grouptitle)).getText().toString()
                    : ((TextView) holder.itemView.findViewById(R.id.directorycell_tv_username)).getText() + " "
                    + ((TextView) holder.itemView.findViewById(R.id.directorycell_tv_stage)).getText());
        }
        return shown;
    }

    @Test
    public void onlyTheTwoNewestJoiningDatesAreShownNewestFirstEachUnderItsHeader() {
        // Three dates in increasing order; their calendar values do not matter, only their order.
        Date oldest = new Date(1_600_000_000_000L), middle = new Date(1_700_000_000_000L), newest = new Date(1_800_000_000_000L);
        GroupedDirectoryAdapter adapter = new GroupedDirectoryAdapter(LayoutInflater.from(app()), Arrays.asList(
                user("Mia", middle), user("Ola", oldest), user("Ned", newest), user("Kim", null), user("Max", middle), user("Nia", newest)));
        DateFormat format = DateFormat.getDateInstance();
        // Only the two newest dates appear, newest first, and users keep their input order within
        // a group; the oldest user and the one with no date are left out.
        assertEquals(Arrays.asList("Onboarding Buddies: " + format.format(newest), "Ned Newbie", "Nia Digizen",
                "Onboarding Buddies: " + format.format(middle), "Mia Newbie", "Max Newbie"), shown(adapter));

        // An empty list gives no rows, not a lone header.
        adapter.setUsers(Collections.<User>emptyList());
        assertEquals(0, adapter.getItemCount());
        // A single date still forms a group under its header, even though it is the oldest date
        // used earlier.
        adapter.setUsers(Collections.singletonList(user("Ola", oldest)));
        assertEquals(Arrays.asList("Onboarding Buddies: " + format.format(oldest), "Ola Newbie"), shown(adapter));
        // A one-element array lets the anonymous observer record that it was called.
        boolean[] notified = new boolean[1];
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onChanged() { notified[0] = true; }
        });
        // Null is accepted: it clears the rows and notifies observers through onChanged.
        adapter.setUsers(null);
        assertTrue(notified[0]);
        assertEquals(0, adapter.getItemCount());
    }
}
