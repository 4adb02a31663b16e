/*
 * Lazily creates one LeSessionManager on the first getInstance call, whose constructor builds the
 * LeContact that getLoginUser then returns on every later call.
 */
package com.letv.yiboxuetang.model;

public class LeSessionManager {
	
	private static LeSessionManager mLeSessionManager;
	
	private LeContact loginUser;
	
	private LeSessionManager()
	{
		loginUser = new LeContact("dummyBaby1");
		
	}

	public static LeSessionManager getInstance()
	{
		if (mLeSessionManager == null)
		{
			mLeSessionManager = new LeSessionManager();
		}
		
		return mLeSessionManager;
	}

	public LeContact getLoginUser() {
		return loginUser;
	}
	
}
