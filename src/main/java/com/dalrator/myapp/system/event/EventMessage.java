package com.dalrator.myapp.system.event;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;

import org.json.JSONException;
import org.json.JSONObject;

public class EventMessage {

	long itemId;
	int opCode = -1;
	
	long createdTime;
	
	AyTransaction transaction;
	
	/**
	 * createdTime is not serialized, so a message rebuilt by fromJson carries the time it was
	 * parsed.
	 */
	public EventMessage(long transactionId, int opCode, long itemId){
		transaction = new AyTransaction(Long.valueOf(transactionId), null);
		
		this.opCode = opCode;
		this.itemId = itemId;
		
		createdTime = System.currentTimeMillis();
	}
	
	public long getItemId() {
		return itemId;
	}
	
	public AyTransaction getTransaction() {
		return transaction;
	}
	
	public int getOpCode() {
		return opCode;
	}
	
	/**
	 * Writes only transactionId, opCode and itemId, the same three keys fromJson reads back.
	 */
	public String toJson() {
		JSONObject object = new JSONObject();
		try {
			object.put("transactionId", transaction.getTransactionId());
			object.put("opCode", getOpCode());
			object.put("itemId", getItemId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return object.toString();
	}
	
	/**
	 * Returns null when the text is not valid JSON or one of the three keys is missing.
	 */
	public static EventMessage fromJson(String json){
		try {
			JSONObject object = new JSONObject(json);
			
			return new EventMessage(
					object.getLong("transactionId"),
					object.getInt("opCode"),
					object.getLong("itemId"));
						
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
