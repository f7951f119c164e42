/*
 * Checks the app's launcher entries and the home screen's category buttons. The package manager
 * must list exactly two launcher activities in this package. The home screen is then built from
 * the launcher intent, and each of the eight buttons is clicked in turn. Each click must start the
 * matching category list activity.
 */
package com.lanbetor.classiccomputer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The app's start: the launcher opens the home screen, whose buttons open the category lists. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeScreenWhoseButtonsOpenTheCategoryLists() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.lanbetor.classiccomputer");
        List<String> entries = new ArrayList<>();
        for (ResolveInfo info : packageManager.queryIntentActivities(launcher, 0)) {
            // The entry joins the label and the class name, so both are checked together.
            entries.add(info.loadLabel(packageManager) + "=" + info.activityInfo.name);
        }
        // The order from queryIntentActivities is not fixed; after sorting, "Admin" always comes
        // before "Classic Computer".
        Collections.sort(entries);
        assertEquals(Arrays.asList("Admin=" + AdminActivity.class.getName(),
                "Classic Computer=" + SmartGuruActivity.class.getName()), entries);

        Activity home = Robolectric.buildActivity(SmartGuruActivity.class, launcher).setup().get();

        // buttons and lists are paired by index, so a new category needs an entry in both arrays.
        int[] buttons = {R.id.btn_computer, R.id.btn_printer, R.id.btn_mobile, R.id.btn_accessories,
                R.id.btn_software, R.id.btn_camera, R.id.btn_stationery, R.id.btn_repairing};
        Class<?>[] lists = {DisplayComputerActivity.class, DisplayPrinterActivity.class, DisplayMobileActivity.class,
                DisplayAccessoriesActivity.class, DisplaySoftwareActivity.class, DisplayCameraActivity.class,
                DisplayStationeryActivity.class, DisplayRepairingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the started intents one at a time, so each click checks
            // its own intent, and a click that starts nothing fails on the null result.
            assertEquals(lists[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
