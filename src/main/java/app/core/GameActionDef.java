/*
 * Keeps the action definitions received in server data. load replaces the static list, and
 * findByCode searches it by code, ignoring case.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GameActionDef {

 private String code;
 private String requestString;
 private String requestDescString;

 private GameActionDef(String code, String requestString, String requestDescString) {
     this.code = code;
     this.requestString = requestString;
     this.requestDescString = requestDescString;
 }

 private static List definitions = new ArrayList();


 /**
  * A linear scan that returns the first match. It returns null when nothing is loaded, nothing
  * matches, or code is null, since equalsIgnoreCase is false for null.
  */
 public static GameActionDef findByCode(String code) {
     for (Iterator iterator = definitions.iterator(); iterator.hasNext(); ) {
         GameActionDef def = (GameActionDef) iterator.next();

         if (def.code.equalsIgnoreCase(code)) {
             return def;
         }
     }
     return null;
 }

 public static void load(List list) {
     // Earlier definitions are discarded; each map item supplies code, requestString and
     // requestDescString.
     definitions = new ArrayList();
     for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
         Map item = (Map) iterator.next();

         definitions.add(new GameActionDef(
                 AppUtils.getString(item, "code"),
                 AppUtils.getString(item, "requestString"),
                 AppUtils.getString(item, "requestDescString")
         ));
     }
 }

 public String getCode() {
     return code;
 }

 public String getRequestDescString() {
     return requestDescString;
 }

 public String getRequestString() {
     return requestString;
 }

 @Override
 public String toString() {
     return "GameActionDef:" + code + " = " + requestString + " " + getRequestDescString();
 }
}
