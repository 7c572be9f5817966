/*
 * Holds the per-move time limits sent by the server in a static list that load replaces. Until
 * then, ensureDefaults supplies one enabled three-day option (259,200 s = 3 × 86,400). getOptions
 * and describe both read that list.
 */
package app.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MoveTimeLimit {

 private String name;
 private int seconds;
 private boolean enabled;

 private static List options = null;


 private MoveTimeLimit(String name, int seconds, boolean enabled) {
     this.name = name;
     this.seconds = seconds;
     this.enabled = enabled;
 }

 public synchronized static List getOptions(boolean withAny) {
     ensureDefaults();

     List ret = new ArrayList();

     if (withAny) {
         // "Any" uses 0 seconds, which describe maps back to "Any"; only enabled limits follow it.
         ret.add(new MoveTimeLimit("Any", 0, true));
     }

     for (Iterator iterator = options.iterator(); iterator.hasNext(); ) {
         MoveTimeLimit limit = (MoveTimeLimit) iterator.next();

         if (limit.isEnabled()) {
             ret.add(limit);
         }
     }
     return ret;
 }


 public static String describe(int seconds, Context context) {
     if (seconds == 0) {
         return "Any";
     }

     ensureDefaults();

     for (Iterator iterator = options.iterator(); iterator.hasNext(); ) {
         MoveTimeLimit limit = (MoveTimeLimit) iterator.next();

         // Disabled limits match here too, since only getOptions filters on enabled.
         if (limit.seconds == seconds) {
             return ServerMessageTranslator.translateDuration(limit.name, context);
         }
     }

     // Unlisted values fall back to whole days by integer division: 172800 gives "2 days/Move",
     // and anything under 86400 gives "0 days/Move".
     return (seconds / 86400) + " days/Move";
 }

 private static synchronized void ensureDefaults() {
     if (options != null) {
         return;
     }
     List ret = new ArrayList();

     ret.add(new MoveTimeLimit("3 Days", 259200, true));

     options = ret;
 }

 public synchronized static void load(List list) {
     options = null;

     List ret = new ArrayList();

     for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
         Map item = (Map) iterator.next();

         ret.add(new MoveTimeLimit(
                 AppUtils.getString(item, "name"),
                 AppUtils.getInt(item, "seconds"),
                 AppUtils.getBoolean(item, "enabled")
         ));
     }
     options = ret;
 }

 public String getName(Context context) {
     return ServerMessageTranslator.translateDuration(name, context);
 }

 public int getSeconds() {
     return seconds;
 }

 public boolean isEnabled() {
     return enabled;
 }

 @Override
 public String toString() {
     return name;
 }
}
