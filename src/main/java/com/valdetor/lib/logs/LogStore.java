/*
 * Keeps the two most recent log entries, newest first, and moves them between memory, a local
 * "logs" file and a remote endpoint through worker threads. Loading and saving share the syncing
 * flag, so a load or save requested while it is set is dropped rather than queued. addEntry fills
 * the newest entry and starts a send once getEntryCount reaches two; a successful send clears
 * memory and the file.
 */
package com.valdetor.lib.logs;

import android.content.Context;
import android.text.TextUtils;

import com.valdetor.lib.app.AppInfo;
import com.valdetor.lib.utils.AppUtils;
import com.valdetor.lib.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogStore{
    private static LogStore instance = null;
    Context context = null;
    private List<LogEntry> entries = null;
    private boolean paused = false;
    /**
     * Volatile because the load and save threads clear it.
     */
    volatile boolean syncing = false;
    private boolean sendEnabled = true;

    /**
     * Hash of the JSON last written by SaveLogsThread, used to skip unchanged writes; starts at
     * -1.
     */
    int lastHash = -1;

    private LogStore(final Context context){
        this.context = context.getApplicationContext();
        entries = new ArrayList<>(3);
        loadLogs();
    }

    public static LogStore getInstance(final Context context){
        if (instance == null){
            instance = new LogStore(context);
        }
        return instance;
    }

    private void saveLogs(){
        if (!syncing){
            syncing = true;
            new SaveLogsThread(this).start();
        }
    }

    private void loadLogs(){
        if (!syncing){
            syncing = true;
            new LoadLogsThread(this).start();
        }
    }

    /**
     * Returns false for a null key or info, while paused, or when appendLog rejects empty text. A
     * "connect" key, matched ignoring case, also stamps the entry with the stored username
     * preference, which VpnProfile.connectSelected fills with the server description. Example:
     * entries [A with connect, B]; addEntry("connect","ok") creates C, the list becomes [C, A],
     * and a count of 2 starts sendLogs.
     */
    public synchronized boolean addEntry(final String key, final String info){
        boolean flag = false;
        if ((key != null) && (info != null) && (!paused)){
            final LogEntry _entry = currentEntry();
            if (_entry != null){
                flag = _entry.appendLog(key, info);
                if ("connect".equalsIgnoreCase(key)){
                    _entry.setConfig(PreferenceStore.getInstance(context).getString(PreferenceStore.usernameKey, ""));
                }
                if (flag && (getEntryCount() == 2)){
                    sendLogs();
                }
            }
        }
        return flag;
    }

    public void sendLogs(){
        if ((!paused) && (sendEnabled)){
            paused = false;
            new SendLogsThread(this).start();
        }
    }

    /**
     * Counts at most two, and one fewer when the newest entry has no connect text yet, so [no
     * connect, done] counts 1.
     */
    public synchronized int getEntryCount(){
        int i = entries.size() > 2 ? 2 : entries.size();
        if (i == 2 && TextUtils.isEmpty(entries.get(0).getConnect())){
            i = i - 1;
        }
        return i;
    }

    /**
     * Reuses the newest entry until its connect text is set; otherwise inserts a new entry at
     * index 0 and drops the third, so at most two are kept.
     */
    private LogEntry currentEntry(){
        final LogEntry entry;
        if (entries.size() > 0 && TextUtils.isEmpty(entries.get(0).getConnect())){
            entry = entries.get(0);
        } else{
            entry = new LogEntry();
            entries.add(0, entry);
            if (entries.size() > 2){
                entries.remove(2);
            }
        }
        return entry;
    }

    /**
     * Builds the payload shared by saving and sending: the device id and version code, then each
     * entry as log1 and log2 in list order.
     */
    final synchronized String toJsonString(){
        final JSONObject jsonObject = new JSONObject();
        putDeviceInfo(jsonObject);
        for (int i = 0; i < entries.size(); i++){
            final LogEntry entry = entries.get(i);
            try{
                jsonObject.put("log" + (i + 1), entry.toJson());
            } catch (final JSONException exception){
                exception.printStackTrace();
            }
        }
        String jsonData = jsonObject.toString();
        postLogs(jsonData);
        return jsonData;
    }

    private void putDeviceInfo(final JSONObject body){
        try{
            body.put("id", AppInfo.getInstance(context).getId(context));
            body.put("version", String.valueOf(AppUtils.getVersionCode(context)));
        } catch (final JSONException exception){
            exception.printStackTrace();
        }
    }

    /**
     * Empty text leaves the entries untouched. Reads log2 and then log1, inserting each at index
     * 0, so log1 ends up first, as toJsonString wrote it; entries that fail to parse are skipped.
     */
    synchronized void parseLogs(final String s){
        if (!TextUtils.isEmpty(s)){
            if (entries == null){
                entries = new ArrayList<>(3);
            }
            entries.clear();
            try{
                final JSONObject json = new JSONObject(s);
                for (int i = 2; i > 0; i--){
                    final LogEntry entry = LogEntry.fromJson(json.optString("log" + i, ""));
                    if (entry != null){
                        entries.add(0, entry);
                    }
                }
            } catch (final JSONException exception){
                exception.printStackTrace();
            }
        }
    }

    /**
     * Called after a successful send; the file is deleted as well so that a later load cannot
     * restore entries that were already sent.
     */
    final synchronized void clearEntries(){
        entries.clear();
        AppUtils.deleteFile(context, "logs");
    }

    public void requestSave(){
        saveLogs();
    }

    private void postLogs(final String jsonString){
        if (!TextUtils.isEmpty(jsonString)){

        }
    }

    public void setSendEnabled(final boolean enabled){
        sendEnabled = enabled;
    }

}
