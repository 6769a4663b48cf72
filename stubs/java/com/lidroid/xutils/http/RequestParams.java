// Stand-in for xUtils 2 (com.lidroid.xutils): collects the form body parameters of a request.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequestParams {

	private final List<String[]> bodyParams = new ArrayList<String[]>();

	public RequestParams() {
	}

	/** Adds one name=value pair to the form body (kept in order, repeats allowed). */
	public void addBodyParameter(String name, String value) {
		bodyParams.add(new String[] { name, value });
	}

	/** The body parameters as {name, value} pairs, in the order added. */
	public List<String[]> getBodyParams() {
		return Collections.unmodifiableList(bodyParams);
	}
}
