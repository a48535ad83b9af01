/*
 * Feeds a sequence of JSON records for one user id to findOrCreateObjectWithJson and reads the
 * stored name back after each. A record changes the stored row only when its modification stamp
 * differs from the stored stamp.
 */
package com.melvonix.onboard.model;

import com.melvonix.onboard.AppTestCase;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DaoManagerTest extends AppTestCase {

    @Test
    public void findOrCreateAppliesJsonOnlyWhenModifiedDateChanges() throws Exception {
        // No row exists yet, so the record is applied even without a stamp.
        assertEquals("A", stored(new JSONObject().put("name", "A")));
        assertEquals("B", stored(new JSONObject().put("name", "B").put("modified", "2026-01-05 09:00:00")));
        // The stamp equals the stored one, so the new name is ignored.
        assertEquals("B", stored(new JSONObject().put("name", "C").put("modified", "2026-01-05 09:00:00")));
        assertEquals("D", stored(new JSONObject().put("name", "D").put("modified", "2026-01-06 09:00:00")));
        // post_modified is compared when present; it equals the stamp already stored, so this
        // record is skipped despite its newer modified value.
        assertEquals("D", stored(new JSONObject().put("name", "E").put("modified", "2026-01-07 09:00:00")
                .put("post_modified", "2026-01-06 09:00:00")));
    }

    /** The stored name of user 900 after the JSON has been given to findOrCreateObjectWithJson. */
    private static String stored(JSONObject json) throws Exception {
        DaoManager daoManager = DaoManager.getInstance();
        daoManager.findOrCreateObjectWithJson(User.class, json.put("ID", 900));
        // Clearing the session drops cached entities, so load reads the row from the database and
        // not the object just updated.
        daoManager.getDaoSession().clear();
        return daoManager.getDaoSession().getUserDao().load(900L).getName();
    }
}
