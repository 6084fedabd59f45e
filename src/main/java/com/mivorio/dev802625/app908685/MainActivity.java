/*
 * Builds the home screen in code. It resolves each gallery's title string, shows the titles in a
 * plain ListView, and on a tap starts the gallery activity at the same index. GALLERIES and TITLES
 * are parallel arrays, so a single list position selects both the title shown and the class
 * opened.
 */
package com.mivorio.dev802625.app908685;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The home screen: lists the galleries by their titles and opens the one picked.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Must stay index-aligned with TITLES: entry i is the activity opened when title i is tapped,
     * and adding a gallery needs an entry in both.
     */
    private static final Class<?>[] GALLERIES = {
            Gallery208913.class, Gallery208921.class, Gallery208922.class, Gallery208924.class};
    private static final int[] TITLES = {
            R.string.Gallery208913_activity_title, R.string.Gallery208921_activity_title,
            R.string.Gallery208922_activity_title, R.string.Gallery208924_activity_title};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Titles are resolved here, not stored as strings, because getString needs a live context
        // and follows the current configuration.
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            titles[i] = getString(TITLES[i]);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes GALLERIES directly. This holds because the adapter was built
                // from TITLES in the same order.
                ActivityLauncher.start(MainActivity.this, new Intent(MainActivity.this, GALLERIES[position]));
            }
        });
        setContentView(list);
    }
}
