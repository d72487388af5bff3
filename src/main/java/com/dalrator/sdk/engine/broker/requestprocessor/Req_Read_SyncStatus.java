/*
 * Builds the item sync request for one level: the default headers first, then every field of the
 * SyncParametersClass as a single UTF-8 form body.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

import com.dalrator.sdk.engine.broker.items.SyncParametersClass;

import org.apache.http.client.methods.HttpPost;

/**
 * Item sync of one level: the sync parameters as form fields.
 */
public class Req_Read_SyncStatus extends Req_DefaultHeader {

	private SyncParametersClass spc;

	public Req_Read_SyncStatus(SyncParametersClass spc) {
		this.spc = spc;
	}

	@Override
	public void processHttpParams(HttpPost post, Long transactionId) {
		super.processHttpParams(post, transactionId);
		// All nine pairs go in one call because each setFormParams call sets a new entity on the
		// post; booleans are sent as "true"/"false", ints as decimal text, and a null string field
		// keeps its name with a null value.
		setFormParams(post, "nextLevelParentId", spc.nextLevelParentId, "modifyTime", spc.modifyTime,
				"dumpAll", spc.dumpAll, "deepness", spc.deepness, "useAsMacro", spc.useAsMacro,
				"operation", spc.operation, "embedTapImg", spc.embedTapImg, "ayforce", spc.ayforce,
				"offsetId", spc.offsetId);
	}

}
