/*
 * GridviewItemsAdapter shows one cell per icon and label pair, in a layout and view ids the caller
 * passes. The test uses the platform's activity_list_item layout with its icon and text1 views. It
 * checks the cell count, a cell inflated from nothing, and the reuse of a cell passed back in.
 */
package com.belrolix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrolix.logdisreservas.R;
import com.belrolix.logdisreservas.Screens;

import org.junit.Test;

public class GridviewItemsAdapterTest extends Screens {

    @Test
    public void eachCellShowsItsIconAndLabelInTheCallersLayout() {
        GridviewItemsAdapter adapter = new GridviewItemsAdapter(app,
                android.R.layout.activity_list_item, android.R.id.icon, android.R.id.text1,
                new Integer[] {R.drawable.ic_launcher, R.drawable.avatar_default}, new String[] {"Taxi", "Conductor"});
        // The count follows the two arrays: two icons and two labels give two cells.
        assertEquals(2, adapter.getCount());
        // With no view to reuse, the adapter inflates the given layout for position 1.
        View cell = adapter.getView(1, null, null);
        assertEquals("Conductor", ((TextView) cell.findViewById(android.R.id.text1)).getText().toString());
        // The icon's drawable comes from the resource id at the same position as the label.
        assertEquals(R.drawable.avatar_default, shadowOf(((ImageView) cell.findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId());
        // Handing back a cell returns that same view, refilled with position 0's label.
        assertSame(cell, adapter.getView(0, cell, null));
        assertEquals("Taxi", ((TextView) cell.findViewById(android.R.id.text1)).getText().toString());
    }
}
