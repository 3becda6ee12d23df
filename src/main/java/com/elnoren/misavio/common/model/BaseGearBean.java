/*
 * Base for entities that carry their raw server JSON in jsonData; subclasses override
 * appendUrlParms to add GET parameters and parseJsonData to fill their fields from that JSON, so
 * setJsonData must run before parseJsonData.
 */
package com.elnoren.misavio.common.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基本实体
 */
public abstract class BaseGearBean implements Serializable {
	public static final long serialVersionUID = -7655597572876751972L;

	public String id;
	public String jsonData; // 实体数据描述 json格式
	
	/**
	 * get请求时，添加额外的参数
	 */
	public String appendUrlParms(){return "";};
	/**
	 * 请求返回时，解析数据需要实现的回调方法
	 */
	public void parseJsonData(){};

	public String getId() {
		return id;
	}

	/**
	 * Builds a new JSONObject on every call and returns null when jsonData is not valid JSON.
	 */
	public JSONObject getJsonData() {
		try {
			return new JSONObject(jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	public void setId(String id) {
		this.id = id;
	}

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}

	@Override
	public String toString() {
		return jsonData;
	}

	public void setJsonData(JSONObject jsonObject) {
		setJsonData(jsonObject.toString());
	}

}
