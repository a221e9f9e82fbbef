/*
 * Checks that TrailConverter, with details on, builds the trace and bounding box from a GeoJSON
 * MultiLineString and makes one activity per category, with the main category kept apart.
 */
package com.belveria.data.converters;

import com.belveria.data.Trail;
import com.fenvelin.belveria.entities.Categories;
import com.fenvelin.belveria.entities.Trails;
import com.fenvelin.libs.maps.BBOX;
import com.fenvelin.libs.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TrailConverterTest {

    @Test
    public void detailsTakeTheTraceOfEveryLineAndTheMainActivity() throws Exception {
        Trails entity = new Trails();
        entity.setId(7);
        entity.setDifficulty(3);
        entity.setDuration(90);
        Categories hiking = new Categories();
        hiking.setId(10);
        hiking.setNameEn("Hiking");
        Categories biking = new Categories();
        biking.setId(11);
        biking.setNameEn("Mountain bike");
        entity.setMainCategory(biking);
        ArrayList<Categories> all = new ArrayList<>();
        all.add(hiking);
        all.add(biking);
        entity.setCategories(all);
        // Two lines: the first has two positions, the second has one position with a third value,
        // 1200.
        entity.setGeometry(JsonUtils.getObjectMapper().readValue(
                "{\"type\":\"MultiLineString\",\"coordinates\":[[[6.1,45.9],[6.2,45.8]],[[6.3,46.0,1200]]]}", Map.class));

        Trail trail = new TrailConverter().setWithDetails(true).convert(entity);
        // The two lines hold three positions in all, and the trace reports 3 segments, so both
        // lines are taken.
        assertEquals(3, trail.getDetails().getTrace().getSegments().size());
        BBOX box = trail.getDetails().getTrace().getBBOX();
        // Min longitude, min latitude, max longitude, max latitude: 6.1,45.8,6.3,46.0. The third
        // value, 1200, plays no part in the box.
        assertEquals("6.1,45.8,6.3,46.0", box.toString());
        assertEquals("Mountain bike", trail.getMainCategory().getName());
        assertEquals(2, trail.getActivities().size());
        assertEquals(3, trail.getActivities().get(0).getDifficulty());
        // The entity's duration is 90, yet the second activity reports -1.
        assertEquals(-1, trail.getActivities().get(1).getDuration());
        // A category with no icon set gives an empty string, not null.
        assertEquals("", trail.getMainCategory().getIconUrl());
    }
}
