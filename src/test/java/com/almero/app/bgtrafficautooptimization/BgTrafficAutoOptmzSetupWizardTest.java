/*
 * Robolectric tests that start the setup wizard through its HOME intent, take the AlertDialog it
 * shows, and then press OK, Cancel or Back. Every choice except an outside touch is checked by
 * assertClosed, which reads the two system settings, the broadcasts, the component state and the
 * next started activity. OK must store setup 1 and state 3, while Cancel and Back must store 0 and
 * 1.
 */
package com.almero.app.bgtrafficautooptimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BgTrafficAutoOptmzSetupWizardTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by start(), so each test must call start() before assertClosed reads it.
     */
    private BgTrafficAutoOptmzSetupWizard activity;

    /** Starts the wizard as the system does at first boot: through the HOME intent that the manifest declares. */
    private AlertDialog start() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Resolving the HOME intent checks that the manifest declares the filter; if none matches,
        // resolveActivity returns null and the test fails here.
        ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        assertEquals(BgTrafficAutoOptmzSetupWizard.class.getName(), info.name);
        activity = Robolectric.buildActivity(BgTrafficAutoOptmzSetupWizard.class,
                intent.setClassName(info.packageName, info.name)).setup().get();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void assertClosed(int setup, int state) throws Exception {
        // Runs the work posted to the main looper by the click handler before any setting is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(setup, Settings.System.getInt(app.getContentResolver(), "bg_auto_optimization_setup"));
        assertEquals(state, Settings.System.getInt(app.getContentResolver(), "bg_traffic_service_state"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Exactly two broadcasts are expected, and they must be in this order.
        assertEquals(2, sent.size());
        assertEquals("skt.action.SHOW_VEGA_STATION_DIALOG", sent.get(0).getAction());
        assertEquals("com.skt.apra.action.SETUP_WIZARD_HAS_RUN", sent.get(1).getAction());
        // The wizard's own component must end up disabled.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(activity, BgTrafficAutoOptmzSetupWizard.class)));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startShowsDialogThatOutsideTouchKeeps() {
        AlertDialog dlg = start();
        assertEquals(app.getString(R.string.skt_bg_traffic_auto_opt_title), shadowOf(dlg).getTitle().toString());
        assertEquals(app.getString(R.string.skt_bg_traffic_auto_opt_dialog_msg), shadowOf(dlg).getMessage().toString());
        // An ACTION_OUTSIDE touch at (0, 0) is expected to leave the dialog open after the looper
        // drains.
        dlg.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dlg.isShowing());
    }

    @Test
    public void okTurnsOptimizationOn() throws Exception {
        start().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertClosed(1, 3);
    }

    @Test
    public void cancelButtonTurnsItOff() throws Exception {
        start().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertClosed(0, 1);
    }

    @Test
    public void backKeyTurnsItOff() throws Exception {
        // Back is sent to the dialog, not the activity, and must give the same result as Cancel.
        start().onBackPressed();
        assertClosed(0, 1);
    }
}
