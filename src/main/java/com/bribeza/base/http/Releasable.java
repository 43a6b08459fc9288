/*
 * Something holding resources that callers free by calling close().
 */
package com.bribeza.base.http;

public interface Releasable {
	
	public void close();
	
}
