/*
 * Checks that the boolean-criteria adapter shows each criterion's name in a CheckedTextView, that
 * every row starts unchecked, and that setChecked marks only the given position.
 */
package com.belveria.data.adapters;

import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import com.belveria.data.CriteriaBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CriteriaBooleanListAdapterTest {

    @Test
    public void criteriaStartUncheckedAndKeepTheirChoice() {
        CriteriaBooleanListAdapter adapter = new CriteriaBooleanListAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(new CriteriaBoolean("Loop"), new CriteriaBoolean("Dogs allowed")));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // A null convertView makes the adapter build a new row, so the text and check state come
        // from the adapter alone.
        CheckedTextView row = (CheckedTextView) adapter.getView(1, null, parent).findViewById(android.R.id.text1);
        assertEquals("Dogs allowed", row.getText().toString());
        assertFalse(row.isChecked());

        adapter.setChecked(1, true);
        assertTrue(adapter.isChecked(1));
        assertFalse(adapter.isChecked(0));
        // A second fresh view is built rather than reusing row, which proves the adapter keeps the
        // choice itself and draws it into new rows.
        assertTrue(((CheckedTextView) adapter.getView(1, null, parent).findViewById(android.R.id.text1)).isChecked());
    }
}
