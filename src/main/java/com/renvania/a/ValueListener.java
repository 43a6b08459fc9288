/*
 * Callback interface reporting a changed integer index or a changed text value.
 */
package com.renvania.a;

public interface ValueListener {
	void onIndexChanged(int index);
	void onTextChanged(String text);
}
