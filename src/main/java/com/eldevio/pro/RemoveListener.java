/*
 * Single-method callback that hands an int, which, to onRemove.
 */
package com.eldevio.pro;

public	interface	RemoveListener
{
	public void onRemove(int which);
}
