/*
 * A thin wrapper around one StringBuilder; append returns this so calls can chain.
 */
package com.liferay.tools.patching.kernel;

public class StringBundler {

	public StringBundler append(String s) {
		_sb.append(s);

		return this;
	}

	@Override
	public String toString() {
		return _sb.toString();
	}

	private final StringBuilder _sb = new StringBuilder();

}
