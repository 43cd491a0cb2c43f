/*
 * Shows a single OK/Cancel dialog when the activity is created and records the user's answer in
 * two system settings. The OK button, the Cancel button and the back key all lead to the same
 * closing steps: write the settings, send two broadcasts, disable this activity's component, open
 * the home screen and finish. Only the values written differ between OK and the other two paths.
 */
package com.almero.app.bgtrafficautooptimization;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

public class BgTrafficAutoOptmzSetupWizard extends Activity  {
    /**
     * Debug logging is on for every build type except "user"; the log line in callVegaStation is
     * written regardless of this flag.
     */
    public static final boolean DBG_LOG = !Build.TYPE.equals("user");
    
    static final String ACTION_SHOW_VEGA_STATION_DLG = 
        "skt.action.SHOW_VEGA_STATION_DIALOG";

    static final String ACTION_SETUP_WIZARD_HAS_RUN = 
        "com.skt.apra.action.SETUP_WIZARD_HAS_RUN";
    
    /**
     * Attached to both buttons in onCreate, so it checks which one was pressed: BUTTON_POSITIVE
     * writes 1 and 3, and any other button writes 0 and 1, the same values as the cancel listener.
     */
    private DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            
            Settings.System.putInt(getContentResolver(), 
                                    "bg_auto_optimization_setup",  which==DialogInterface.BUTTON_POSITIVE ? 1 : 0);
            Settings.System.putInt(getContentResolver(), 
                                    "bg_traffic_service_state",  
                                    which==DialogInterface.BUTTON_POSITIVE ? 3 : 1 );
            callVegaStation();
            // Disabling the component stops this activity from being launched again; DONT_KILL_APP
            // keeps the process alive so startHome and finish can still run afterwards.
            disableThisApp();
            startHome();
            finish();
            if(DBG_LOG) Log.d("SKT_BgTraffic", "finish by click listener : which button? "+which);
                    
        }
        
    }; 
    
    /**
     * Runs when the dialog is dismissed with the back key; it treats that the same as pressing
     * Cancel.
     */
    private DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            
            Settings.System.putInt(getContentResolver(), 
                    "bg_auto_optimization_setup",  0);
            Settings.System.putInt(getContentResolver(), 
                                    "bg_traffic_service_state",  
                                    1 );
            callVegaStation();
            disableThisApp();
            startHome();
            finish();
            if(DBG_LOG) Log.d("SKT_BgTraffic", "finish by cancel listener");
            
        }
        
    };
    		
    @Override	
    public void onCreate(Bundle savedInstanceState){		
        super.onCreate(savedInstanceState);
        
        if(DBG_LOG) Log.d("SKT_BgTraffic", "create dialog");
        
        AlertDialog dlg = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.skt_bg_traffic_auto_opt_title)
                .setMessage(R.string.skt_bg_traffic_auto_opt_dialog_msg)
                .setPositiveButton(android.R.string.ok, mOnClickListener)
                .setNegativeButton(android.R.string.cancel, mOnClickListener)
                .create();
        
        dlg.setOnCancelListener(mOnCancelListener);
        // With outside touches ignored, the dialog can only close through the buttons or the back
        // key, and each of these reaches a listener that saves a choice.
        dlg.setCanceledOnTouchOutside(false);

        dlg.show();		
	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(DBG_LOG) Log.d("SKT_BgTraffic", "finish this activity!!!!!!!");
        
    }
    
    protected void callVegaStation(){
        Intent intent = new Intent(ACTION_SHOW_VEGA_STATION_DLG);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendBroadcast(intent);
        
        // The second broadcast has no flags and only reports that the wizard has run.
        intent = new Intent(ACTION_SETUP_WIZARD_HAS_RUN);
        sendBroadcast(intent);

        Log.d("SKT_BgTraffic", "call vega station popup and send intent for client");
        
    }
    
    private void disableThisApp(){
        PackageManager pm = getPackageManager();
        // The package and class names are written out here, so they must be changed too if this
        // class is moved or renamed.
        ComponentName cn = new ComponentName("com.almero.app.bgtrafficautooptimization", "com.almero.app.bgtrafficautooptimization.BgTrafficAutoOptmzSetupWizard");
        pm.setComponentEnabledSetting(cn,PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        if(DBG_LOG) Log.d("SKT_BgTraffic", "disable this app");
    }

    private void startHome(){
        Intent home = new Intent(Intent.ACTION_MAIN, null)
                .addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
    }
    
}
