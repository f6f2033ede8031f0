/*
 * Builds the paths and preference keys used to find makeup decor images for contacts, eyelashes,
 * eye shadow, eyebrows and blush. Each item is addressed by a list position. Leading positions
 * have no file and are reported ready, while later positions map to a gif_NN.png name used in the
 * asset path, the private files path and the preference key. The isXReady methods read a stored
 * file path from the default SharedPreferences under the getPreferenceKey key and report whether
 * that file exists. The getXPath methods compose a path under getDecorRoot instead.
 */
package image.beauty.com.imagebeauty.makeup;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

import com.brinelin.imageeditlibrary.editimage.asset.EncodedConstants;

/**
 * 		Paths and preference keys of the local beauty decors.
 */
public final class MakeupAssets {

/**
 * Joined onto Context.getFilesDir(), giving <files dir>/PhotoEditor/BeautyDecors; each getXDir
 * method appends its type folder to this.
 */
public static final String ROOT_DIR = File.separator + "PhotoEditor"
		+ File.separator + "BeautyDecors";

/**
 * Prefix for the asset path tables. It ends in a slash, so each entry appends "Type/gif_NN.png"
 * directly.
 */
public static final String assetDir = EncodedConstants.encodedValue + "BeautyDecors/";

	// Asset paths of each decor type, empty for the leading positions
	
	public static final String[] contactsPaths = {
			"",	"", "", "", "", "", "", "",
			assetDir + "Contacts/gif_07.png",
			assetDir + "Contacts/gif_08.png",
			assetDir + "Contacts/gif_09.png",
			assetDir + "Contacts/gif_10.png",
			assetDir + "Contacts/gif_11.png",
			assetDir + "Contacts/gif_12.png",
			assetDir + "Contacts/gif_13.png",
			assetDir + "Contacts/gif_14.png",
			assetDir + "Contacts/gif_15.png",
			assetDir + "Contacts/gif_16.png",

			assetDir + "Contacts/gif_19.png",
			assetDir + "Contacts/gif_20.png",
			assetDir + "Contacts/gif_21.png",
			assetDir + "Contacts/gif_22.png"};
	
	/**
	 * The eyelash, eye shadow and eyebrow tables line up with gifNames: six empty slots, then
	 * position pos holds gif_(pos+1), so position 6 is gif_07.png. Eyelash and eyebrow stop at
	 * gif_18.png, giving 18 entries.
	 */
	public static final String[] eyeLashPaths = {
			"",	"", "", "", "", "",
			assetDir + "EyeLash/gif_07.png",
			assetDir + "EyeLash/gif_08.png",
			assetDir + "EyeLash/gif_09.png",
			assetDir + "EyeLash/gif_10.png",
			assetDir + "EyeLash/gif_11.png",
			assetDir + "EyeLash/gif_12.png",
			assetDir + "EyeLash/gif_13.png",
			assetDir + "EyeLash/gif_14.png",
			assetDir + "EyeLash/gif_15.png",
			assetDir + "EyeLash/gif_16.png",
			assetDir + "EyeLash/gif_17.png",
			assetDir + "EyeLash/gif_18.png"};
	
	public static final String[] eyeShadowPaths = {
			"",	"", "", "", "", "",
			assetDir + "EyeShadow/gif_07.png",
			assetDir + "EyeShadow/gif_08.png",
			assetDir + "EyeShadow/gif_09.png",
			assetDir + "EyeShadow/gif_10.png",
			assetDir + "EyeShadow/gif_11.png",
			assetDir + "EyeShadow/gif_12.png",
			assetDir + "EyeShadow/gif_13.png",
			assetDir + "EyeShadow/gif_14.png",
			assetDir + "EyeShadow/gif_15.png",
			assetDir + "EyeShadow/gif_16.png",
			assetDir + "EyeShadow/gif_17.png",
			assetDir + "EyeShadow/gif_18.png",
			assetDir + "EyeShadow/gif_19.png",
			assetDir + "EyeShadow/gif_20.png",
			assetDir + "EyeShadow/gif_21.png",
			assetDir + "EyeShadow/gif_22.png"};

	
	public static final String[] eyeBrowPaths = {
			"",	"", "", "", "", "",
			assetDir + "EyeBrow/gif_07.png",
			assetDir + "EyeBrow/gif_08.png",
			assetDir + "EyeBrow/gif_09.png",
			assetDir + "EyeBrow/gif_10.png",
			assetDir + "EyeBrow/gif_11.png",
			assetDir + "EyeBrow/gif_12.png",
			assetDir + "EyeBrow/gif_13.png",
			assetDir + "EyeBrow/gif_14.png",
			assetDir + "EyeBrow/gif_15.png",
			assetDir + "EyeBrow/gif_16.png",
			assetDir + "EyeBrow/gif_17.png",
			assetDir + "EyeBrow/gif_18.png"};
	
	/**
	 * Stops at gif_14.png, so only positions 6 to 13 have a blush asset path.
	 */
	public static final String[] blushPaths = {
			"",	"", "", "", "", "",
			assetDir + "Blush/gif_07.png",
			assetDir + "Blush/gif_08.png",
			assetDir + "Blush/gif_09.png",
			assetDir + "Blush/gif_10.png",
			assetDir + "Blush/gif_11.png",
			assetDir + "Blush/gif_12.png",
			assetDir + "Blush/gif_13.png",
			assetDir + "Blush/gif_14.png"};

		/**
		 * File-name table shared by the eyelash, eye shadow, eyebrow and blush paths and keys: 22
		 * entries, empty below position 6 and gif_(pos+1) from there.
		 */
		public static final String[] gifNames = { "", "", "", "", "", "", "gif_07.png",
				"gif_08.png", "gif_09.png", "gif_10.png", "gif_11.png", "gif_12.png",
				"gif_13.png", "gif_14.png", "gif_15.png", "gif_16.png", "gif_17.png",
				"gif_18.png", "gif_19.png", "gif_20.png", "gif_21.png", "gif_22.png"};

		/**
		 * Unlike gifNames, every position from 0 to 21 names a file, gif_01.png to gif_22.png.
		 */
		public static final String[] gifFileNames = { "gif_01.png", "gif_02.png", "gif_03.png",
				"gif_04.png", "gif_05.png", "gif_06.png",
				"gif_07.png", "gif_08.png", "gif_09.png", "gif_10.png", "gif_11.png",
				"gif_12.png", "gif_13.png", "gif_14.png", "gif_15.png", "gif_16.png",
				"gif_17.png", "gif_18.png", "gif_19.png", "gif_20.png", "gif_21.png",
				"gif_22.png" };

		public static final String[] defaultGifNames = { "gif_01.png", "gif_02.png", "gif_03.png",
				"gif_04.png", "gif_05.png", "gif_06.png",
				"gif_17.png","gif_18.png"};

		/**
		 * Index-aligned with contactsPaths. It has eight empty slots, then gif_07 to gif_16 at
		 * positions 8 to 17 and gif_19 to gif_22 at positions 18 to 21, so contact position 8 maps
		 * to gif_07.png.
		 */
		public static final String[] contactsGifNames = { "", "", "", "", "", "", "",
				"", "gif_07.png", "gif_08.png", "gif_09.png",
				"gif_10.png", "gif_11.png", "gif_12.png",
				"gif_13.png", "gif_14.png", "gif_15.png",
				"gif_16.png", "gif_19.png", "gif_20.png", "gif_21.png",
				"gif_22.png" };

		/**
		 * Used by every getXPath method; string concatenation turns the File from getFilesDir into
		 * its path.
		 */
		private static String getDecorRoot(Context context){
			return context.getFilesDir() + ROOT_DIR;
		} 
		
		/**
		 * The folder names appended here are the same strings getPreferenceKey accepts as tags.
		 */
		public static String getEyeLashDir(Context context){
			return context.getFilesDir() + ROOT_DIR + File.separator + "EyeLash";
		} 
		
		public static String getEyeShadowDir(Context context){
			return context.getFilesDir() + ROOT_DIR + File.separator + "EyeShadow";
		} 
		
		public static String getContactsDir(Context context){
			return context.getFilesDir() + ROOT_DIR + File.separator + "Contacts";
		} 
				
		public static String getEyeBrowDir(Context context){
			return context.getFilesDir() + ROOT_DIR + File.separator + "EyeBrow";
		} 
		
		public static String getBlushDir(Context context){
			return context.getFilesDir() + ROOT_DIR + File.separator + "Blush";
		} 
		
		// True if the contacts entry at pos is built in or its stored file exists
		public static boolean isContactsReady(Context context, int pos){
			// Positions 0 to 7 have no file and count as ready, matching the eight empty slots in
			// contactsGifNames.
			if(pos < 8) 
				return true;
			String key = getPreferenceKey("Contacts", pos);
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			// The stored value is a file path; if there is no entry under this key, the item is
			// not ready.
			String path = sp.getString(key, null);
			if(path == null)
				return false;
			
			// A stored path with no file present also gives false.
			File file = new File(path);
			if(file.exists()){
				return true;
			} 
			return false;
		}
		
		/**
		 * @param pos is the index of the holder selected
		 * @return String the correct path of a contact
		 */
		public static String getContactsPath(Context context, int pos){
			// Positions below 6 throw a RuntimeException, and positions past 21 run off
			// contactsGifNames and throw ArrayIndexOutOfBoundsException.
			if(pos < 6)
				throw new RuntimeException("position error!");
			// For example, pos 8 gives <files dir>/PhotoEditor/BeautyDecors/Contacts/gif_07.png.
			return getDecorRoot(context) + File.separator + "Contacts" + File.separator + 
					contactsGifNames[pos];
		}
		
		/**
		 * 	True if the preview asset is available
		 */
		public static boolean isEyeLashReady(Context context, int pos){
			// Positions 0 to 5 are reported ready without reading preferences or files.
			if(pos < 6)	
				return true;
			
			String key = getPreferenceKey("EyeLash", pos);
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			String path = sp.getString(key, null);
			if(path == null)
				return false;
			
			File file = new File(path);
			if(file.exists()){
				return true;
			} 
			return false;
    	}
		
		public static String getEyeLashPath(Context context, int pos){
			if(pos < 6)
				throw new RuntimeException("position error!");
			// For example, pos 6 gives .../BeautyDecors/EyeLash/gif_07.png. The readiness check
			// tests the path stored in preferences, not this one.
			return getDecorRoot(context) + File.separator + "EyeLash" + File.separator + 
					gifNames[pos];
		}
		
		public static boolean isEyeShadowReady(Context context, int pos){
			if(pos < 6)	
				return true;
			
			String key = getPreferenceKey("EyeShadow", pos);
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			String path = sp.getString(key, null);
			if(path == null)
				return false;
			
			File file = new File(path);
			if(file.exists()){
				return true;
			} 
			return false;
    	}
		
		public static String getEyeShadowPath(Context context, int pos){
			if(pos < 6)
				throw new RuntimeException("position error!");
			// Same layout as the eyelash path under the EyeShadow folder; pos 21 gives gif_22.png,
			// the last gifNames entry.
			return getDecorRoot(context) + File.separator + "EyeShadow" + File.separator + 
					gifNames[pos];
		}
		
		/**
		 * 判断当前预览资源是否可用
		 */
		public static boolean isEyeBrowReady(Context context, int pos){
			if(pos < 6)	
				return true;
			
			String key = getPreferenceKey("EyeBrow", pos);
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			String path = sp.getString(key, null);
			if(path == null)
				return false;
			
			File file = new File(path);
			if(file.exists()){
				return true;
			} 
			return false;
    	}
		
		public static String getEyeBrowPath(Context context, int pos){
			if(pos < 6)
				throw new RuntimeException("position error!");
			return getDecorRoot(context) + File.separator + "EyeBrow" + File.separator + 
					gifNames[pos];
		}
		/**
		 * 判断当前预览资源是否可用
		 */
		public static boolean isBlushReady(Context context, int pos){
			if(pos < 6)	
				return true;
			
			String key = getPreferenceKey("Blush", pos);
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			String path = sp.getString(key, null);
			if(path == null)
				return false;
			
			File file = new File(path);
			if(file.exists()){
				return true;
			} 
			return false;
    	}
		
		public static String getBlushPath(Context context, int pos){
			if(pos < 6)
				throw new RuntimeException("position error!");
			return getDecorRoot(context) + File.separator + "Blush" + File.separator + 
					gifNames[pos];
		}

	/**
	 * 	return a preference key accept by the Preference Manager
	 */
	public static String getPreferenceKey(String tag, int pos){
		// A key is the tag, an underscore and the position's file name, so ("EyeLash", 6) gives
		// "EyeLash_gif_07.png". Contacts read from contactsGifNames, so ("Contacts", 8) gives
		// "Contacts_gif_07.png". Tags are matched case-sensitively.
		if("EyeLash".equals(tag))
			return "EyeLash_"+gifNames[pos];
		else if("EyeShadow".equals(tag))
			return "EyeShadow_"+gifNames[pos];
		else if("Contacts".equals(tag))
			return "Contacts_"+contactsGifNames[pos];
		else if("EyeBrow".equals(tag))
			return "EyeBrow_"+gifNames[pos];
		else if("Blush".equals(tag))
			return "Blush_"+gifNames[pos];
		// Any other tag, null included, gets a null key.
		return null;
	}

}
