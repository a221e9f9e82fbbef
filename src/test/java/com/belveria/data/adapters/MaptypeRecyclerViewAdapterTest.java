/*
 * Checks how the map-type adapter draws subscribed and unsubscribed types. A subscribed type that
 * matches the selected id shows a checked radio button and no buy button, and a click on its row
 * reaches the listener with the holder's map type. An unsubscribed type is dimmed to half opacity,
 * hides its radio button and buy button, and its row is disabled.
 */
package com.belveria.data.adapters;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.belveria.data.Maptype;
import com.fenvelin.libs.ui.OnRecyclerViewItemClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MaptypeRecyclerViewAdapterTest {

    /**
     * The id doubles as the displayed name, which keeps the two rows easy to tell apart.
     */
    private static Maptype maptype(String id, boolean subscribed) {
        Maptype maptype = new Maptype(id);
        maptype.setName(id);
        maptype.setSubscribed(subscribed);
        return maptype;
    }

    @Test
    public void subscribedMapTypesCanBeChosenOthersAreDimmed() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MaptypeRecyclerViewAdapter adapter = new MaptypeRecyclerViewAdapter(activity,
                new ArrayList<>(Arrays.asList(maptype("plan", true), maptype("topohd", false))));
        final List<Maptype> chosen = new ArrayList<>();
        adapter.setListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView.ViewHolder holder) {
                // The listener gets the generic holder, so it is cast back to reach the bound map
                // type.
                chosen.add(((MaptypeRecyclerViewAdapter.ViewHolder) holder).listObject);
            }

            @Override
            public void onItemLongClicked(RecyclerView.ViewHolder holder) {
            }
        });
        // Must be set before binding, because the radio state is decided when a row is bound.
        adapter.setSelectedMaptypeId("plan");
        FrameLayout parent = new FrameLayout(activity);

        // View type 0 is used for both rows, since the adapter here has a single row layout.
        MaptypeRecyclerViewAdapter.ViewHolder plan = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(plan, 0);
        assertTrue(plan.rdbSelected.isChecked());
        assertEquals(View.GONE, plan.btnBuy.getVisibility());
        // The click goes to the whole row, not the radio button.
        plan.viewGroup.performClick();
        assertEquals("plan", chosen.get(0).getMaptypeId());

        MaptypeRecyclerViewAdapter.ViewHolder topo = adapter.createViewHolder(parent, 0);
        adapter.bindViewHolder(topo, 1);
        assertEquals(0.5f, topo.imgThumbnail.getAlpha(), 0f);
        assertEquals(View.GONE, topo.rdbSelected.getVisibility());
        // Without an account there is nothing to buy with.
        assertEquals(View.GONE, topo.btnBuy.getVisibility());
        // A disabled row takes no clicks, so chosen stays at the single "plan" entry.
        assertFalse(topo.viewGroup.isEnabled());
    }
}
