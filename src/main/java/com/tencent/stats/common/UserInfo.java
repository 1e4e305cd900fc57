/*
 * Plain holder built by StatManager; its fields are public and mutable, so anything holding the
 * instance can change them.
 */
package com.tencent.stats.common;

/**
 * Who the events come from: the user id kept on this install, the device id and whether the
 * user id was made in this run (userType 1) or read back from an earlier one (0).
 */
public final class UserInfo {
	public String userId;
	public String machineCode;
	public int userType;

	public UserInfo(String userId, String machineCode, int userType) {
		this.userId = userId;
		this.machineCode = machineCode;
		this.userType = userType;
	}
}
