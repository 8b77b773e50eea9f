/*
 * Checks that the widget provider is registered for widget updates within this app's package, that
 * two new widgets are expected to show the off image first and the on image second, and that
 * tapping the first starts the background light service.
 */
package com.mivoto.torchlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlashLiteWidgetTest {

    @Test
    public void homeScreenFindsWidgetAndItsTapStartsTheLight() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> receivers = new ArrayList<>();
        // setPackage limits the receiver query to this app, so another app's widget provider
        // cannot satisfy the check.
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(update, 0)) {
            receivers.add(info.activityInfo.name);
        }
        assertTrue(receivers.contains(FlashLiteWidget.class.getName()));

        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app));
        // Creating two widgets runs the provider's update and gives each a view that the test can
        // inspect by id.
        int[] ids = manager.createWidgets(FlashLiteWidget.class, R.layout.flash_lite_widget, 2);
        ImageView first = manager.getViewFor(ids[0]).findViewById(R.id.widgetImage);
        ImageView second = manager.getViewFor(ids[1]).findViewById(R.id.widgetImage);
        assertEquals(R.mipmap.light_off, shadowOf(first.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.light_on, shadowOf(second.getDrawable()).getCreatedFromResId());

        first.performClick();
        // The start is read from the application's shadow, because the widget's tap is sent
        // through the app and not through an activity.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundFlashLight.class.getName(), started.getComponent().getClassName());
    }
}
