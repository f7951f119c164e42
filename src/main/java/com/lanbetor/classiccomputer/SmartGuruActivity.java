/*
 * Wires the home screen's eight category buttons to their list screens: onCreate walks the two
 * parallel arrays and gives each button a click listener that starts the list activity standing at
 * the same index.
 */
package com.lanbetor.classiccomputer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The home screen and the launcher. Each button opens one category list.
 */
public class SmartGuruActivity extends AppCompatActivity {

    // A button and the list it opens stand at the same index.
    private static final int[] CATEGORY_BUTTONS = {R.id.btn_computer, R.id.btn_printer, R.id.btn_mobile,
            R.id.btn_accessories, R.id.btn_software, R.id.btn_camera, R.id.btn_stationery, R.id.btn_repairing};
    /**
     * Must keep the same length and order as CATEGORY_BUTTONS; a shorter array throws inside the
     * loop, and a reordered one sends a button to the wrong list.
     */
    private static final Class<?>[] CATEGORY_LISTS = {DisplayComputerActivity.class, DisplayPrinterActivity.class,
            DisplayMobileActivity.class, DisplayAccessoriesActivity.class, DisplaySoftwareActivity.class,
            DisplayCameraActivity.class, DisplayStationeryActivity.class, DisplayRepairingActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_guru);

        for (int i = 0; i < CATEGORY_BUTTONS.length; i++) {
            // Copied to a final local so that each anonymous listener keeps its own class rather
            // than the loop index.
            final Class<?> categoryList = CATEGORY_LISTS[i];
            findViewById(CATEGORY_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(SmartGuruActivity.this, categoryList));
                }
            });
        }
    }
}
