// Stand-in for the nono offer-wall SDK's points callback.
package com.nono;

public interface UpdatePointsLinstener {
	void getUpdatePoints(String currencyName, int points);

	void getUpdatePointsFailed(String err);
}
