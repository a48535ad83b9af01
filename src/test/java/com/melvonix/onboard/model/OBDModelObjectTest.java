/*
 * Tests how server JSON becomes model fields. updateWithRecord maps server keys onto an Activity's
 * properties, converting strings, nested objects and booleans to the field types. dateFromKey
 * accepts a plain date and a space-separated date-time, and gives null for a zoned string or a
 * number.
 */
package com.melvonix.onboard.model;

import com.melvonix.onboard.AppTestCase;

import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class OBDModelObjectTest extends AppTestCase {

    @Test
    public void updateWithRecordConvertsKeysAndTypes() throws Exception {
        Activity activity = new Activity();
        activity.updateWithRecord(DaoManager.getInstance().getDaoForClass(Activity.class), new JSONObject()
                .put("post_title", "<b>Tips &amp; tricks</b>")
                .put("featured_image", new JSONObject().put("source", "http://example/a.png"))
                .put("priority", "7")
                .put("user_progress", "0.5")
                .put("is_required", true)
                .put("stage", 0)
                .put("acf", new JSONObject().put("stage", 2))
                .put("modified", "2026-01-05T09:30:00"));
        // HTML tags are stripped from the title and the entity decoded.
        assertEquals("Tips & tricks", activity.getTitle());
        // The image address is taken from the nested object's source field.
        assertEquals("http://example/a.png", activity.getFeaturedImage());
        // Numeric strings become Integer and Double values.
        assertEquals(Integer.valueOf(7), activity.getPriority());
        assertEquals(Double.valueOf(0.5), activity.getUserProgress());
        assertEquals(Boolean.TRUE, activity.getIsRequired());
        // The stage nested under acf wins over the top-level stage of 0.
        assertEquals(Integer.valueOf(2), activity.getStage());
        // A T-separated timestamp without a zone is read as local time.
        assertEquals(new GregorianCalendar(2026, 0, 5, 9, 30).getTime(), activity.getModified());
    }

    @Test
    public void dateFromKeyReadsItsThreeFormats() throws Exception {
        JSONObject json = new JSONObject().put("day", "2026-01-05").put("space", "2026-01-05 09:30:00")
                .put("zoned", "2026-01-05T09:30:00Z").put("number", 20260105);
        Date nineThirty = new GregorianCalendar(2026, 0, 5, 9, 30).getTime();
        User user = new User();
        // A date alone gives local midnight of that day.
        assertEquals(new GregorianCalendar(2026, 0, 5).getTime(), user.dateFromKey(json, "day"));
        assertEquals(nineThirty, user.dateFromKey(json, "space"));
        // A trailing zone letter is not accepted and gives null, as does a numeric value.
        assertNull(user.dateFromKey(json, "zoned"));
        assertNull(user.dateFromKey(json, "number"));
    }
}
