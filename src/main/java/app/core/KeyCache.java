/*
 * Keeps a process-wide set of string keys, each stored as a map entry whose value is the key
 * itself.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

public class KeyCache {

	 private static KeyCache instance = new KeyCache();

	 private Map keys = new HashMap(); 
	 
	 public static KeyCache getInstance() {
	        return instance;
	    }	    
	 
	 public void clear() {
		 keys.clear();
	 }
	 
	 public boolean contains(String pKey) {
		 return keys.containsKey(pKey);
	 }
	 
	 public void add(String pKey) {
		 keys.put(pKey, pKey);		 
	 }
	 
	 public void remove(String pKey) {
		 
		 keys.remove(pKey);
		 
		 // Removing "GameList" also removes "GameFavorite", so those two keys always leave
		 // together.
		 if (pKey != null && pKey.equals("GameList")) {
			 keys.remove("GameFavorite");
		 }
	 }
	
}
