/*
 * Gson model of the server's video key reply, holding an account id and a policy key, both
 * read-only.
 */
package com.mivonia.professionalChinese.model;

import com.google.gson.annotations.Expose;

/**
 * The keys of the video catalog.
 */
public class VideokeyResponse {

	@Expose
	private String AccountId;

	@Expose
	private String PolicyKey;

	public String getAccountId() {
		return AccountId;
	}

	public String getPolicyKey() {
		return PolicyKey;
	}
}
