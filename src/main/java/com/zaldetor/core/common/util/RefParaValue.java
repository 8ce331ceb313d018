/*
 * A mutable holder that a called method fills so it can hand back an int and a long besides its
 * return value; both default to 0.
 */
package com.zaldetor.core.common.util;

/**
 * 输出参数: 被调用的方法通过它返回一个 int 值和一个 long 值.
 */
public class RefParaValue {
	private int intValue;
	private long longValue;

	public int getIntValue() {
		return intValue;
	}

	public void setIntValue(int intValue) {
		this.intValue = intValue;
	}

	public long getLongValue() {
		return longValue;
	}

	public void setLongValue(long longValue) {
		this.longValue = longValue;
	}
}
