/*
 * Checks how sort, filter and paging state turns into API query strings and survives a trip
 * through an Android Parcel. Sorts and enabled filters become their query parameters. Disabled
 * criteria are left out of the query and of name lookups. PageInfo and FilterInfo are written one
 * after the other and read back in the same order.
 */
package com.belveria.data.api;

import android.os.Parcel;

import com.belveria.data.filters.FilterCriteriaElement;
import com.belveria.data.filters.FilterCriteriaElementCategory;
import com.belveria.data.filters.FilterCriteriaElementLengthRangeBars;
import com.belveria.data.filters.FilterCriteriaElementProximity;
import com.fenvelin.libs.sityapi.filtering.FilterCriteria;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The list-query rules: sort and filter query strings, parcel round trips (paging: PlatformApiClientTest). */
@RunWith(RobolectricTestRunner.class)
public class ListQueryTest {

    @Test
    public void sortAndFilterBecomeTheirQueryStrings() {
        SortInfo sort = new SortInfo(SortInfo.BASIC_SORT_TYPE_PER_LENGTH);
        // A length sort starts ascending, and invertWay flips it: "length,asc" then "length,desc".
        assertEquals("length,asc", sort.buildObjectForAPI().getParamForQueryString());
        sort.invertWay();
        assertEquals("length,desc", sort.buildObjectForAPI().getParamForQueryString());
        // Sorts that have no query form give null rather than an empty parameter, both proximity
        // without a reference point and NONE.
        assertNull("no reference point, no proximity sort", SortInfo.PER_PROXIMITY_DEPART.buildObjectForAPI());
        assertNull(SortInfo.NONE.buildObjectForAPI());
        assertEquals("amount,asc", SortInfo.PER_AMOUNT.buildObjectForAPI().getParamForQueryString());

        // Categories 3 and 7 are enabled at once. The proximity criterion starts disabled, so the
        // first query holds only "categories,in,3,7".
        FilterCriteriaElement categories = new FilterCriteriaElementCategory(new ArrayList<>(Arrays.asList(3, 7)));
        categories.setEnabled(true);
        FilterCriteriaElement around = new FilterCriteriaElementProximity("depart", 50.5, 4.25, 2000);
        FilterInfo filter = new FilterInfo();
        filter.setCriterias(new ArrayList<>(Arrays.asList(categories, around)));
        assertEquals("filter=categories,in,3,7", FilterCriteria.getQueryString(filter.buildObjectForAPI()));
        // A disabled criterion counts as absent from the filter, even though it is in the list.
        assertFalse(filter.hasFilterWithFieldName("depart"));

        around.setEnabled(true);
        assertTrue(filter.hasFilterWithFieldName("depart"));
        // Filters keep list order. The proximity parameter puts longitude before latitude, then
        // the radius: the constructor's (50.5, 4.25, 2000) becomes "4.25,50.5,2000".
        assertEquals("filter=categories,in,3,7&filter=depart,around,4.25,50.5,2000",
                FilterCriteria.getQueryString(filter.buildObjectForAPI()));
    }

    @Test
    public void pageInfoAndFilterInfoComeBackFromAParcel() {
        PageInfo page = new PageInfo(10);
        // After firstPage, the page comes back from the parcel as number 1 with no last result id.
        page.firstPage();
        FilterCriteriaElement length = new FilterCriteriaElementLengthRangeBars(1000, 5000);
        length.setEnabled(true);
        FilterCriteriaElement categories = new FilterCriteriaElementCategory(new ArrayList<>(Arrays.asList(2)));
        FilterInfo filter = new FilterInfo();
        filter.setCriterias(new ArrayList<>(Arrays.asList(length, categories)));

        Parcel parcel = Parcel.obtain();
        page.writeToParcel(parcel, 0);
        filter.writeToParcel(parcel, 0);
        // A marker written after both objects. Reading 42 back proves that each CREATOR read
        // exactly what its writeToParcel wrote, no more and no less.
        parcel.writeInt(42);
        // The parcel must be rewound before reading, or the reads start at its end.
        parcel.setDataPosition(0);

        PageInfo pageBack = PageInfo.CREATOR.createFromParcel(parcel);
        ArrayList<FilterCriteriaElement> back = FilterInfo.CREATOR.createFromParcel(parcel).getCriterias();
        assertEquals(42, parcel.readInt());
        parcel.recycle();

        assertNull(pageBack.getLastIDResult());
        assertEquals(1, pageBack.getPageNumber());
        // The disabled categories criterion is carried as well, and both come back equal to the
        // originals and in the same order.
        assertEquals(Arrays.asList(length, categories), back);
        assertTrue("no filters on either side", FilterCriteriaElement.compareFilters(null, null));
        assertTrue(back.get(0) instanceof FilterCriteriaElementLengthRangeBars);
        // The length range 1000 to 5000 becomes a "between" filter on the length field.
        assertEquals("filter=length,between,1000,5000", FilterCriteria.getQueryString(new ArrayList<>(back.get(0).toFilterCriterias())));
    }
}
