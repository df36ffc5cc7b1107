/*
 * Main activity of the list demo. It builds twenty items and shows them in a RecyclerView, using a
 * vertical linear layout manager and an ItemAdapter over that list.
 */
package PACKAGE_NAME.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import PACKAGE_NAME.R;
import PACKAGE_NAME.adapters.ItemAdapter;
import PACKAGE_NAME.models.Item;

import java.util.ArrayList;
import java.util.List;

public class ACTIVITY_NAME extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.LAYOUT_NAME);

        List<Item> items = new ArrayList<>();
        // i runs from 1 to 20 inclusive, so the labels go from "Item 1" to "Item 20".
        for (int i = 1; i <= 20; i++) {
            items.add(new Item("Item " + i));
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // A RecyclerView with no layout manager lays out no rows, so one is set here together with
        // the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ItemAdapter(items));
    }
}
