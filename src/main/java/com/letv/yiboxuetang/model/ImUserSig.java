/*
 * Serializable holder for an SDK app id, account type and signature string.
 */
package com.letv.yiboxuetang.model;

import java.io.Serializable;

public class ImUserSig implements Serializable {
	private static final long serialVersionUID = 1L;
	public int SdkAppId;
	public int AccountType;
	public String Sig;
}
