/*
 * Decides when to ask the user to rate the app and shows that prompt. showIfDue counts launches
 * and records the first-launch time in a private preferences file. Only once both thresholds pass
 * does it build the dialog, handing showDialog its open editor so each button can persist the
 * user's choice in the same file. Setting "dontshowagain" ends all future prompts, while resetting
 * "launch_count" only postpones them.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldania.reversi.core.R;

public abstract class AppRater {
    public static void showIfDue(final Context context) {
    	
    	 final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
         // Once the user has rated or declined, nothing is counted or written again.
         if (prefs.getBoolean("dontshowagain", false)) { return ; }
         
         SharedPreferences.Editor editor = prefs.edit();
         
         // Increment launch counter
         long launch_count = prefs.getLong("launch_count", 0) + 1;
         editor.putLong("launch_count", launch_count);

         // Get date of first launch
         Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
         // Zero means no first-launch time is stored yet, so the current time is recorded once and
         // kept from then on.
         if (date_firstLaunch == 0) {
             date_firstLaunch = System.currentTimeMillis();
             editor.putLong("date_firstlaunch", date_firstLaunch);
         }

         // Wait at least n days before opening
         if (launch_count >= 15) {
             // Both conditions must hold: at least 15 launches, and 5 days (432,000,000 ms, which
             // fits in an int) since the first launch. Example: the 15th launch on day 2 shows
             // nothing, counting continues, and the first launch after day 5 shows the dialog.
             if (System.currentTimeMillis() >= date_firstLaunch + (5 * 24 * 60 * 60 * 1000)) {
            	 
            	 showDialog(context, editor);
             }
         }    
         
         // show() does not block, so this commit of the count and date runs at once; the buttons
         // later commit through the same editor on their own.
         editor.commit();		
    }
    
    /**
     * Accepts a null editor; then the buttons only close the dialog (rating still opens the store
     * page) and nothing is saved.
     */
    public static void showDialog(final Context context,final  SharedPreferences.Editor editor) {
    	
    	final Dialog dialog = new Dialog(context);
        dialog.setTitle("Rate Chess Time");
        
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);
        
        TextView tv = new TextView(context);
        tv.setText(context.getString(R.string.app_rate1, "Chess Time"));
        tv.setTextSize(20);
        tv.setPadding( 4, 0, 4, 10);
        ll.addView(tv);
        
        Button rateButton = new Button(context);
        rateButton.setText(context.getString(R.string.rate_app, "Chess Time"));
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	
            	Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + context.getPackageName()));
           	 
           	 context.startActivity(browserIntent);
           	 
           	 
            	 if (editor != null) {
                
            		 editor.putBoolean("dontshowagain", true);
                
            		 editor.commit();
            	 }
                dialog.dismiss();
            }
        });
        ll.addView(rateButton);

        ll.addView(new TextView(context));
        
        
        Button laterButton = new Button(context);
        laterButton.setText(context.getString(R.string.rate_remind_later));
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (editor != null) {
                 // Zeroing the count means 15 more launches before the next prompt. The
                 // first-launch time stays, so the 5-day condition is already met.
                 editor.putLong("launch_count", 0);
                 editor.commit();
               }
                dialog.dismiss();
            }
        });   
        ll.addView(laterButton);
        
        ll.addView(new TextView(context));
        
        Button noThanksButton = new Button(context);
        noThanksButton.setText(context.getString(R.string.rate_no_thanks));
        noThanksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (editor != null) {
                 editor.putBoolean("dontshowagain", true);
                 editor.commit();
               }
                dialog.dismiss();
            }
        });  
        ll.addView(noThanksButton);
        
        dialog.setContentView(ll);        
        
        // Back presses and outside taps cannot close it, so the user must pick one of the three
        // buttons.
        dialog.setCancelable(false);
        dialog.show();
        
	}
    
}
