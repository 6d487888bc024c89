/*
 * Looks up a level's star count in the level record string saved in the Cocos2d-x key-value store,
 * and classifies that count. Any lookup that fails gives 0 stars.
 */
package com.ixvotec.util;

import android.text.TextUtils;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;

public class LevelRecord {

	static int getStarsForLevel(int levelId){
		int stars = 0;
		String recoStr = Cocos2dxHelper.getStringForKey("LevelRecord", "");
		if(!TextUtils.isEmpty(recoStr)) {
			try {
				// Records are split on '*' and fields on '@'. A record needs at least six fields:
				// field 1 holds the level id and field 5 the star count. Records with an id that
				// is not a number are skipped.
				String[] records = recoStr.split("\\*");
				if(records != null && records.length >= 1) {
					for (String record : records) {
						String[] details = record.split("@");
						if (details != null && details.length >= 6) {
							int id;
							try {
								id = Integer.parseInt(details[1]);
							} catch (NumberFormatException e) {
								continue;
							}
							if(id == levelId) {
								Log.d("JsInterface", "level " + levelId + " = " + record);
								try {
									stars = Integer.parseInt(details[5]);
								} catch (NumberFormatException e) {}
								// The first record with a matching id wins, so later duplicates
								// are ignored. An unparsable star field still ends the search and
								// leaves 0.
								break;
							}
						}
					}
				}
			}catch (Exception e){

			}
		}
		return stars;
	}

    public static boolean isFourStar(int levelId) {
        int stars = getStarsForLevel(levelId);
        if (stars == 4) {
            return true;
        }
        return false;
    }
	
	public static boolean isCompletedLevel(int levelId){
		int stars = getStarsForLevel(levelId);
		// Only these exact counts count as completed. For example, 7 or 3 returns false.
		if(stars == 4 || stars == 5 || stars == 6 || stars == 8 || stars == 10 || stars == 12 || stars == 15 || stars == 17){
			return true;
		}
		return false;
	}
}
