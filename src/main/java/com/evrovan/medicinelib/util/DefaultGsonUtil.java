/*
 * Reads one typed member from a Gson JsonObject, returning the caller's default instead of
 * throwing. Each getter catches every Throwable, so a null object, an absent key (get returns
 * null), a JSON null or a value of the wrong shape all yield defaultV.
 */
package com.evrovan.medicinelib.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class DefaultGsonUtil {
	public static String getAsString(JsonObject jo,String key,String defaultV){
		String result_value = defaultV;
		try{
			result_value = jo.get(key).getAsString();
		}catch(Throwable e){}
		return result_value;
	}
	public static boolean getAsBoolean(JsonObject jo,String key,boolean defaultV){
		boolean result_value = defaultV;
		try{
			result_value = jo.get(key).getAsBoolean();
		}catch(Throwable e){}
		return result_value;
	}
	public static float getAsFloat(JsonObject jo,String key,float defaultV){
		float result_value = defaultV;
		try{
			result_value = jo.get(key).getAsFloat();
		}catch(Throwable e){}
		return result_value;
	}
	
	public static int getAsInt(JsonObject jo,String key,int defaultV){
		int result_value = defaultV;
		try{
			// Gson parses a string primitive here, so {"n":"12"} gives 12, while {"n":"abc"}
			// throws and the default is returned.
			result_value = jo.get(key).getAsInt();
		}catch(Throwable e){}
		return result_value;
	}
	
	public static long getAsLong(JsonObject jo,String key,long defaultV){
		long result_value = defaultV;
		try{
			result_value = jo.get(key).getAsLong();
		}catch(Throwable e){}
		return result_value;
	}
	
	public static JsonObject getAsJsonObject(JsonObject jo,String key,JsonObject defaultV){
		JsonObject result_value = defaultV;
		try{
			result_value = jo.get(key).getAsJsonObject();
		}catch(Throwable e){}
		return result_value;
	}
	
	public static JsonArray getAsJsonArray(JsonObject jo,String key,JsonArray defaultV){
		JsonArray result_value = defaultV;
		try{
			result_value = jo.get(key).getAsJsonArray();
		}catch(Throwable e){}
		return result_value;
	}

}
