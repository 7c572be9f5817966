/*
 * Maps lower-case two-letter country codes to display names read from a raw resource. The map is
 * loaded lazily on the first lookup and kept in the singleton; null or unknown codes give an empty
 * string.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;

import com.weldania.reversi.core.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class CountryNames {

 private static CountryNames instance = new CountryNames();

 private Map names = new HashMap();

 public static CountryNames getInstance() {
     return instance;
 }

 private void loadNames(Context context) {
     // An empty map, including after a load that failed before its first entry, triggers another
     // load attempt.
     if (names.size() != 0) {
         return;
     }

     try {
         Resources res = context.getResources();
         InputStream is = res.openRawResource(R.raw.countrieslist);

         String list = readStream(is);

         is.close();

         String[] parts = list.split("\\n");

         for (String line : parts) {
             // Each line holds a two-character code, one separator, then the name: "de Germany"
             // maps "de" to "Germany". A line shorter than three characters throws, which ends the
             // load with the entries read so far and without the three extra codes.
             String code = line.substring(0, 2);
             String name = line.substring(3);
             names.put(code.toLowerCase(), name);
         }

         names.put("w1", "Wales");
         names.put("s1", "Scotland");
         names.put("e1", "England");


     } catch (Exception ex) {
         AppLog.logError("CountryNames", "Error:" + ex.getMessage(), ex);
     }
 }

 public String getName(String flag, Context context) {
     if (flag == null) {
         return "";
     }
     try {
         loadNames(context);

         String low = flag.toLowerCase();
         if (names.containsKey(low)) {
             return (String) names.get(low);
         }
     } catch (Exception ex) {
     }
     return "";
 }

 /**
  * Reads in 1 KB chunks and decodes with the platform default charset. An IOException returns
  * whatever was read before it.
  */
 public String readStream(InputStream is) {
     ByteArrayOutputStream bo = new ByteArrayOutputStream();
     byte[] buffer = new byte[1024];
     int read;
     try {
         read = is.read(buffer);
         while (read != -1) {
             bo.write(buffer, 0, read);
             read = is.read(buffer);
         }
         bo.close();
         is.close();

     } catch (IOException e) {

     }

     return bo.toString();

 }

}
