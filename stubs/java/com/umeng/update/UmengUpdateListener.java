/*
 * Stand-in for the Umeng update service's callback interface (com.umeng.update).
 */
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
