/*
 * Persists model objects as JSON strings under fixed preference keys, using the shared
 * JsonSerializer in both directions. Every accessor calls checkPrefs from BasePreference before
 * touching storage. Readers return null when Tools.isEmpty reports the stored string empty, and
 * writers store an empty string for a null model.
 */
package com.letv.yiboxuetang.util;

import com.letv.yiboxuetang.model.LeCachedPushStory;
import com.letv.yiboxuetang.model.LeCachedTellStory;
import com.letv.yiboxuetang.model.LeMachine;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.parse.JsonSerializer;

public class LePreference extends BasePreference {

	/**
	 * The string values, not the constant names, are the keys on disk; for example
	 * PREFERNCE_NEXT_TIMESTAMP writes under "LAST_TIMESTAMP", so changing a value makes data saved
	 * under the old key unreachable.
	 */
	public static final String PREFERNCE_LEUSER_INFO = "PREFERNCE_LEUSER_INFO";
	public static final String PREFERNCE_LEBABY_INFO = "PREFERNCE_LEBABY_INFO";
	public static final String PREFERNCE_NEXT_TIMESTAMP = "LAST_TIMESTAMP";
	public static final String PREFERNCE_LAST_BABYRADIOSTAMP = "LASTBABYRADIO_TIMESTAMP";
	public static final String PREFERNCE_LAST_PUSHTIMESTAMP = "LASTPUSH_TIMESTAMP";
	public static final String PREFERNCE_LAST_SUITCARTOONTIMESTAMP = "LASTSUITCARTOON_TIMESTAMP";
	public static final String PREFERNCE_PUSHSTORY_CACHE = "PUSHSTORY_CACHE";
	public static final String PREFERNCE_TELLSTORY_CACHE = "TELLSTORY_CACHE";
	public static final String PREFERNCE_PUSHSLIDE_CACHE = "PUSHSLIDE_CACHE";
	public static final String PREFERNCE_BABYRADIO_CACHE = "BABYRADIO_CACHE";
	public static final String PREFERNCE_SHARERANK_CACHE = "SHARERANK_CACHE";
	public static final String PREFERNCE_SUITCARTOON_CACHE = "SUITCARTOON_CACHE";

	private static LePreference instance;

	/**
	 * Unsynchronized lazy singleton; concurrent first calls may each build an instance.
	 */
	public static LePreference getInstance() {
		if(instance==null)
			instance=new LePreference();
		return instance;
	}

	
	/**
	 * Reads the cached push-story JSON, returning null when nothing is cached or otherwise mapping
	 * it back into a LeCachedPushStory.
	 */
	public LeCachedPushStory getCachedPushStory() {
		this.checkPrefs();
		String storybook = getString(PREFERNCE_PUSHSTORY_CACHE);
		if(Tools.isEmpty(storybook))
			return null;
		else 
			return(JsonSerializer.getInstance().deserialize(storybook, LeCachedPushStory.class));
	}
	
	public LeCachedTellStory getCachedTellStory() {
		this.checkPrefs();
		String storybook = getString(PREFERNCE_TELLSTORY_CACHE);
		if(Tools.isEmpty(storybook))
			return null;
		else 
			return(JsonSerializer.getInstance().deserialize(storybook, LeCachedTellStory.class));
	}
	
	
	
	/**
	 * The baby profile is kept as a LeMachine under PREFERNCE_LEBABY_INFO, the same key
	 * saveLeBabyInfo writes.
	 */
	public LeMachine getLeBaby() {
		this.checkPrefs();
		String json = getString(PREFERNCE_LEBABY_INFO);
		if (Tools.isEmpty(json)) {
			return null;
		}
		return (JsonSerializer.getInstance().deserialize(json,
				LeMachine.class));
	}
	
	public LeUser getLeUser() {
		this.checkPrefs();
		String json = getString(PREFERNCE_LEUSER_INFO);
		if (Tools.isEmpty(json)) {
			return null;
		}
		return (JsonSerializer.getInstance().deserialize(json,
				LeUser.class));
	}
    

	/**
	 * A null baby overwrites the key with an empty string instead of removing it, so a later
	 * getLeBaby no longer sees the previous profile.
	 */
	public void saveLeBabyInfo(LeMachine baby) {
		this.checkPrefs();
		String babyStr = "";
		if (baby != null) {
			babyStr = JsonSerializer.getInstance().serialize(baby);
		}
		this.save(PREFERNCE_LEBABY_INFO, babyStr);
	}

	/**
	 * Mirrors saveLeBabyInfo for the user record; passing null clears the stored user the same
	 * way.
	 */
	public void saveLeUserInfo(LeUser user) {
		this.checkPrefs();
		String babyStr = "";
		if (user != null) {
			babyStr = JsonSerializer.getInstance().serialize(user);
		}
		this.save(PREFERNCE_LEUSER_INFO, babyStr);
	}

	
}
