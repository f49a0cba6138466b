package com.zenmerel;

public interface CallBack {
	/**
	 * Receives a phone number, an error message and a button index.
	 */
	public void callBack(String PhoneNumber, String strErrMsg, int which);
}
