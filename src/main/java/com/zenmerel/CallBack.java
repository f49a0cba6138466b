package com.zenmerel;

public interface CallBack {
	/**
	 * Receives two strings and a code: uid and session for a login, order id and count for a
	 * payment, nulls and the button index for a dialog.
	 */
	public void callBack(String data, String msg, int code);
}
