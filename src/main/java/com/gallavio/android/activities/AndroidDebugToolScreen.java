/*
 * Lists debug items from a DebugToolPresenter and reports taps back to it. onCreate inflates the
 * layout, wires the click listener, then creates the presenter with the application controller and
 * starts it. showItems is the entry point for new data: each call replaces the list's adapter with
 * a new ArrayAdapter over the given vector. Taps read the item at the tapped position and pass it
 * to the presenter's onItemSelected.
 */
package com.gallavio.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gallavio.android.AppInitializer;
import com.gallavio.android.controller.DebugToolPresenter;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.ui.ScreenListener;

import java.util.Vector;

import pk.com.onecloud.cloud.R;

public class AndroidDebugToolScreen extends BaseActivity implements ScreenListener {
    
    private ListView debugList;

    private DebugToolPresenter toolPresenter;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.actdebugtool);

        debugList = findViewById(R.id.actdebugtool_list);
        // toolPresenter is assigned later in this method, but clicks are delivered only after
        // onCreate returns, so the field is set by then.
        debugList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                DebugToolPresenter.DebugItem item = (DebugToolPresenter.DebugItem)debugList.getItemAtPosition(position);
                toolPresenter.onItemSelected(item);

            }
        });
        
        Controller controller = AppInitializer.getInstance(this).getController();

        toolPresenter = new DebugToolPresenter(this, controller);
        toolPresenter.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow is routed through onBackPressed, so it acts like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    public void showItems(Vector<DebugToolPresenter.DebugItem> items) {
        // A fresh adapter is built on each call, so the whole list is replaced; ArrayAdapter
        // renders each DebugItem with its toString() in simple_list_item_1.
        ArrayAdapter<DebugToolPresenter.DebugItem> listAdapter = new ArrayAdapter<DebugToolPresenter.DebugItem>(this, android.R.layout.simple_list_item_1, items);
        debugList.setAdapter(listAdapter);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Controller.ScreenID getScreenId() {
        return Controller.ScreenID.DEBUG_TOOL_ID;
    }
    
}
