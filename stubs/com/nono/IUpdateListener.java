// Stand-in for the nono update SDK's callback.
package com.nono;

public interface IUpdateListener {
	void onUpdateReturned(int updateStatus);
}
