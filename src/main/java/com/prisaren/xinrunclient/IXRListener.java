/*
 * Callback that LogisticsSrv invokes with a sign code and a result Bundle.
 */
package com.prisaren.xinrunclient;

public interface IXRListener {
	public void refresh(Object... params);
}
