package com.dalrator.sdk.ui.module.yuemei.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * One of the user's clients (yuemeiGetMyClientsUrl): a user the current user recommended, with
 * that user's own recommendation code.
 */
public class Client {

	public String code;

	/**
	 * The "data" list of the reply, null when the reply has none or is no JSON.
	 */
	public static List<Client> getClients(String response) {
		try {
			JSONObject object = JSON.parseObject(response);
			return object == null ? null : JSON.parseArray(object.getString("data"), Client.class);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * False when the code is that of one of the clients: nobody may take their own client as
	 * recommender. Without a client list, true.
	 */
	public static boolean canBand(String code, List<Client> clients) {
		if (clients == null)
			return true;
		for (Client client : clients) {
			if (client.code != null && client.code.trim().equalsIgnoreCase(code))
				return false;
		}
		return true;
	}
}
