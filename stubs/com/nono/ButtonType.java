// Stand-in for the nono ad SDK's banner button kinds.
package com.nono;

public enum ButtonType {
	AdHide_Button
}
