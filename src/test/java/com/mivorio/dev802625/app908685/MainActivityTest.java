/*
 * Opens the home screen and prints each list entry. It checks that the list shows exactly the four
 * gallery titles in order, and that tapping the third entry starts Gallery208922.
 */
package com.mivorio.dev802625.app908685;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The start: the launcher's home screen lists the four galleries and opens the one picked. Run
 * alone (see the README), it prints what the home screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void homeScreenListsTheGalleriesAndOpensThePickedOne() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // MainActivity sets the ListView itself as its content, so the list is the content frame's
        // only child.
        ListView list = (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);

        String[] expected = {"Gallery208913", "Gallery208921", "Gallery208922", "Gallery208924"};
        assertEquals(expected.length, list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println(list.getItemAtPosition(i));
            // Each expected title is looked up by resource name, the gallery name plus
            // _activity_title, in the same order as MainActivity's TITLES.
            int title = home.getResources().getIdentifier(expected[i] + "_activity_title", "string", home.getPackageName());
            assertEquals(home.getString(title), list.getItemAtPosition(i));
        }

        // Position 2 is the third entry, which must map to the third class in GALLERIES.
        Shadows.shadowOf(list).performItemClick(2);
        Intent started = Screens.nextStarted(home);
        assertEquals(Gallery208922.class.getName(), started.getComponent().getClassName());
    }
}
