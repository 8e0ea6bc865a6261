/*
 * Holds one log record with a speed text, a connect text and a config string, plus the JSON
 * conversion LogStore uses to persist and send entries. Text is stored only under the keys "speed"
 * and "connect", and a missing text reads back as an empty string.
 */
package com.valdetor.lib.logs;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LogEntry{
    private StringBuilder speedLog = null;
    private StringBuilder connectLog = null;

    private String config = "";

    public void setSpeedLog(final StringBuilder builder){
        speedLog = builder;
    }

    public void setConnectLog(final StringBuilder builder){
        connectLog = builder;
    }

    public void setConfig(final String info){
        config = info;
    }

    public String getConfig(){
        return config;
    }

    public String getSpeed(){
        if (speedLog == null){
            return "";
        } else{
            return speedLog.toString();
        }
    }

    public String getConnect(){
        if (connectLog == null){
            return "";
        } else{
            return connectLog.toString();
        }
    }

    /**
     * Replaces the matching buffer rather than extending it. Keys are compared exactly, so
     * "Connect" or any other key is ignored.
     */
    public void setLog(final String s, final StringBuilder builder){
        if (!TextUtils.isEmpty(s)){
            switch (s){
                case "speed":
                    speedLog = null;
                    setSpeedLog(builder);
                    break;
                case "connect":
                    connectLog = null;
                    setConnectLog(builder);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns true whenever both strings are non-empty, even when setLog ignores the key; the
     * value becomes a fresh buffer holding only that string.
     */
    public boolean appendLog(final String s, final String value){
        boolean flag;
        if ((TextUtils.isEmpty(s)) || (TextUtils.isEmpty(value))){
            flag = false;
        } else{
            setLog(s, new StringBuilder().append(value));
            flag = true;
        }
        return flag;
    }

    /**
     * Returns null for empty input or invalid JSON. Missing or empty fields stay empty because
     * appendLog skips empty values, so {"speed":"10"} gives speed "10", empty connect and empty
     * config.
     */
    public static LogEntry fromJson(final String s){
        LogEntry e = null;
        if (!TextUtils.isEmpty(s)){
            e = new LogEntry();
            try{
                final JSONObject json = new JSONObject(s);
                e.appendLog("speed", json.optString("speed", ""));
                e.appendLog("connect", json.optString("connect", ""));
                e.setConfig(json.optString("conf", ""));
            } catch (final JSONException exception){
                exception.printStackTrace();
                e = null;
            }
        }
        return e;
    }

    /**
     * Writes the same keys that fromJson reads, so an entry round-trips; returns null if a put
     * fails.
     */
    public JSONObject toJson(){
        final JSONObject entryJson = new JSONObject();
        try{
            entryJson.put("connect", getConnect());
            entryJson.put("speed", getSpeed());
            entryJson.put("conf", getConfig());
        } catch (final JSONException exception){
            exception.printStackTrace();
            return null;
        }
        return entryJson;
    }

}
