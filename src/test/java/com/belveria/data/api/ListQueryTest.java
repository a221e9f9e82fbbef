package com.belveria.data.api;

import android.os.Parcel;

import com.belveria.data.filters.FilterCriteriaElement;
import com.belveria.data.filters.FilterCriteriaElementCategory;
import com.belveria.data.filters.FilterCriteriaElementLengthRangeBars;
import com.belveria.data.filters.FilterCriteriaElementProximity;
import com.fenvelin.belveria.entities.Trails;
import com.fenvelin.libs.sityapi.filtering.FilterCriteria;
import com.fenvelin.libs.sityapi.pagination.PaginatedQueryResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The list-query rules: paging merge, sort and filter query strings, parcel round trips. */
@RunWith(RobolectricTestRunner.class)
public class ListQueryTest {

    private static Map<String, Object> trail(int id) {
        Map<String, Object> t = new HashMap<>();
        t.put("id", id);
        return t;
    }

    @Test
    public void pagingMergesTheServerPageAndGoesOnAfterItsLastItem() {
        PageInfo page = new PageInfo(2);
        page.nextPage();
        assertEquals("no merge yet: no page count, no paging", 1, page.getPageNumber());

        Map<String, Object> data = new HashMap<>();
        data.put("trails", Arrays.asList(trail(4), trail(9)));
        data.put("page_number", 1);
        data.put("max_pages", 3);
        data.put("total_results", 5);
        page.mergeWithPaginatedQueryResult(new PaginatedQueryResult(data, "trails", Trails.class));
        assertEquals(3, page.getMaxPages());
        assertEquals(5, page.getTotalResultsCount());
        assertEquals(9, page.getLastIDResult());

        page.nextPage();
        assertEquals("page_number=2&page_size=2&last_result_id=9", page.buildObjectForAPI().getParamsQueryString());
        page.firstPage();
        assertEquals("page_number=1&page_size=2", page.buildObjectForAPI().getParamsQueryString());
        assertNull(PageInfo.NONE.buildObjectForAPI());
    }

    @Test
    public void sortAndFilterBecomeTheirQueryStrings() {
        SortInfo sort = new SortInfo(SortInfo.BASIC_SORT_TYPE_PER_LENGTH);
        assertEquals("length,asc", sort.buildObjectForAPI().getParamForQueryString());
        sort.invertWay();
        assertEquals("length,desc", sort.buildObjectForAPI().getParamForQueryString());
        assertNull("no reference point, no proximity sort", SortInfo.PER_PROXIMITY_DEPART.buildObjectForAPI());
        assertNull(SortInfo.NONE.buildObjectForAPI());

        FilterCriteriaElement categories = new FilterCriteriaElementCategory(new ArrayList<>(Arrays.asList(3, 7)));
        categories.setEnabled(true);
        FilterCriteriaElement around = new FilterCriteriaElementProximity("depart", 50.5, 4.25, 2000);
        FilterInfo filter = new FilterInfo();
        filter.setCriterias(new ArrayList<>(Arrays.asList(categories, around)));
        assertEquals("filter=categories,in,3,7", FilterCriteria.getQueryString(filter.buildObjectForAPI()));
        assertFalse(filter.hasFilterWithFieldName("depart"));

        around.setEnabled(true);
        assertTrue(filter.hasFilterWithFieldName("depart"));
        assertEquals("filter=categories,in,3,7&filter=depart,around,4.25,50.5,2000",
                FilterCriteria.getQueryString(filter.buildObjectForAPI()));
    }

    @Test
    public void pageInfoAndFilterElementsComeBackFromAParcel() {
        PageInfo page = new PageInfo(10);
        page.firstPage();
        FilterCriteriaElement length = new FilterCriteriaElementLengthRangeBars(1000, 5000);
        length.setEnabled(true);
        FilterCriteriaElement categories = new FilterCriteriaElementCategory(new ArrayList<>(Arrays.asList(2)));

        Parcel parcel = Parcel.obtain();
        page.writeToParcel(parcel, 0);
        parcel.writeTypedList(Arrays.asList(length, categories));
        parcel.writeInt(42);
        parcel.setDataPosition(0);

        PageInfo pageBack = PageInfo.CREATOR.createFromParcel(parcel);
        ArrayList<FilterCriteriaElement> back = parcel.createTypedArrayList(FilterCriteriaElement.CREATOR);
        assertEquals(42, parcel.readInt());
        parcel.recycle();

        assertNull(pageBack.getLastIDResult());
        assertEquals(1, pageBack.getPageNumber());
        assertEquals(Arrays.asList(length, categories), back);
        assertTrue(back.get(0) instanceof FilterCriteriaElementLengthRangeBars);
        assertEquals("filter=length,between,1000,5000", FilterCriteria.getQueryString(new ArrayList<>(back.get(0).toFilterCriterias())));
    }
}
