/*
 * Manages one VPN server profile per ProfileType: loads a region list from a cached JSON file or
 * the remote config API, parses it into ServerGroup maps, picks a region and writes a connection
 * config file for it. load and fetchProfile refresh the regions when they are stale.
 * connectSelected and getSelectedRegion resolve a region from preferences, falling back to the
 * advised region and then to the lowest-delay one. A successful connectSelected saves a timestamp
 * that keeps the profile fresh for 30 minutes, records the selection for VpnController and
 * LogStore, and posts a VpnEvent.
 */
package com.valdetor.lib.server;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.valdetor.lib.event.VpnEvent;
import com.valdetor.lib.openvpn.ConfigFileWriter;
import com.valdetor.lib.utils.ApiClient;
import com.valdetor.lib.utils.AppUtils;
import com.valdetor.lib.utils.PreferenceStore;
import com.valdetor.lib.utils.VpnAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VpnProfile{
    private static VpnProfile instance = null;
    /**
     * Instances are keyed by ProfileType.toString(), so each type has one profile for the life of
     * the process.
     */
    private static Map<String, VpnProfile> profiles = new HashMap<>();

    // ❇️ 上下文
    private Context context = null;
    /**
     * Set to <cacheDir>/<versionCode>.conf; the path contains no type, so both profiles check the
     * same file.
     */
    private String configFile = null;

    // ❇️ 类型
    private ProfileType type;
    /**
     * Name of the cached JSON file, for example ".normal42" for the normal type at version code
     * 42.
     */
    private String cacheKey = null;

    private boolean forceReload = false;
    // ❇️ Normal组
    private Map<String, ServerGroup> normalRegions = null;
    // ❇️ VIP组
    private Map<String, ServerGroup> vipRegions = null;

    private PreferenceStore prefs = null;

    private VpnProfile(){

    }

    /**
     * VPN配置构造
     *
     * @param context Context
     * @param profileType ProfileType
     */
    private VpnProfile(final Context context, final ProfileType profileType){
        this.context = context.getApplicationContext();
        final int versionCode = AppUtils.getVersionCode(this.context);
        prefs = PreferenceStore.getInstance(this.context);
        type = profileType;
        cacheKey = String.format(Locale.US, ".%s%d", type.toString(), versionCode);
        configFile = String.format(Locale.US, "%s/%d.conf", context.getCacheDir().getAbsolutePath(), versionCode);
    }

    /**
     * 根据类型获取配置对象
     *
     * @param context Context
     * @param type ProfileType
     * @return VpnProfile
     */
    public static VpnProfile getForType(final Context context, final ProfileType type){
        // Only the first call for a type builds the profile; later calls return that instance
        // whatever context they pass.
        VpnProfile profile;
        if (!profiles.containsKey(type.toString())){
            profile = new VpnProfile(context.getApplicationContext(), type);
            profiles.put(type.toString(), profile);
        } else{
            profile = profiles.get(type.toString());
        }
        return profile;
    }

    /**
     * Returns 1 without fetching when the profile is not stale; otherwise returns fetchProfile's
     * code.
     */
    public int load(){
        int loadReuslt;
        if (isStale()){
            loadReuslt = fetchProfile();
        } else{
            loadReuslt = 1;
        }
        return loadReuslt;
    }

    /**
     * 获取配置文件
     *
     * @return int
     */
    private int fetchProfile(){
        // Return codes: 1 when regions were stored, 0 when the JSON yielded no regions, 2 when the
        // remote fetch gave nothing, and -1 when the cached file was not valid JSON.
        JSONObject configJson = null;
        Map<String, ServerGroup> regions;
        int reuslt = 1;
        boolean cache_flag;
        final boolean isNormal = type == ProfileType.PROFILE_NORMAL;
        // Within 30 minutes of the last connection, and with the config file present, the cached
        // JSON is read instead of the network; this is the path load takes when only the in-memory
        // regions are empty. cache_flag true stops parseRegions from rewriting the cache.
        if (isFresh() && hasConfigFile()){
            try{
                cache_flag = true;
                configJson = new JSONObject(AppUtils.readFile(context, cacheKey));
            } catch (final JSONException exception){
                exception.printStackTrace();
                cache_flag = true;
            }
        } else{
            // The fetch is reported to analytics before the result is checked.
            configJson = new ApiClient().fetchConfigJson(context, isNormal);
            reportFetch(configJson != null, isNormal);
            cache_flag = false;
            if (configJson == null || TextUtils.isEmpty(configJson.toString())){
                return 2;
            }
        }
        if (configJson != null && !TextUtils.isEmpty(configJson.toString())){
            regions = parseRegions(configJson, cache_flag);
            // An empty map leaves the previously stored regions as they were.
            boolean success = regions.size() > 0;
            if (success){
                storeRegions(regions);
                reuslt = 1;
            } else{
                reuslt = 0;
            }
        } else{
            reuslt = -1;
        }

        return reuslt;
    }

    /**
     * 保存区域
     *
     * @param regions Map
     */
    private void storeRegions(final Map<String, ServerGroup> regions){
        // Clears and refills the existing map in place, so maps already returned by getRegions see
        // the new contents.
        if (type == ProfileType.PROFILE_NORMAL){
            getNormalRegions().clear();
            getNormalRegions().putAll(regions);
        } else{
            getVipRegions().clear();
            getVipRegions().putAll(regions);
        }
    }

    public Map<String, ServerGroup> getRegions(){
        // Each instance only ever uses the map of its own type.
        if (type == ProfileType.PROFILE_NORMAL){
            return getNormalRegions();
        } else{
            return getVipRegions();
        }
    }

    /**
     * 报告Fetch
     *
     * @param succeed boolean
     * @param isNormal boolean
     */
    public void reportFetch(final boolean succeed, final boolean isNormal){
        // The bundle holds result, network type, req_type and abi ("error" if empty). Failures
        // also add a reason from ApiClient.lastError, "Unknown" when empty, and reset lastError so
        // that the next failure does not repeat it.
        final String resultStr;
        if (succeed){
            resultStr = "success";
        } else{
            resultStr = "failed";
        }
        final Bundle bundle = new Bundle();
        bundle.putString("result", resultStr);
        bundle.putString("net", getNetType());
        if (!succeed){
            bundle.putString("reason", TextUtils.isEmpty(ApiClient.lastError) ? "Unknown" : ApiClient.lastError);
            ApiClient.lastError = "";
        }
        bundle.putString("req_type", type.toString());
        String abi = AppUtils.getAbi();
        if (TextUtils.isEmpty(abi)){
            abi = "error";
        }
        bundle.putString("abi", abi);
        VpnAnalytics.getInstance(context).logRequestConfig(bundle);
    }

    /**
     * 获取网络类型
     *
     * @return String
     */
    private String getNetType(){
        String netType = AppUtils.getNetworkType(context);
        if (TextUtils.isEmpty(netType)){
            netType = "unknown type";
        }
        return netType;
    }

    /**
     * 解析Region
     *
     * @param json JSONObject?
     * @param flag boolean
     * @return Map
     */
    private Map<String, ServerGroup> parseRegions(final JSONObject json, final boolean flag){
        // Expects "region" as an array of names; each name is also a key to an array of servers
        // with ip, port, proto, load and an optional config, plus optional "advice" and "info".
        Map<String, ServerGroup> result = new LinkedHashMap<>();
        // VIP profiles mark every parsed server as chosen and normal ones do not; connectSelected
        // records this as vip-y or vip-n.
        int chosenFlag = type == ProfileType.PROFILE_VIP?0:1;
        if (json == null || TextUtils.isEmpty(json.toString())){
            return result;
        }
        try{
            // Only network JSON is written to the cache, before parsing, so the file holds the
            // response even if parsing stops partway.
            if (!flag){
                AppUtils.writeFile(context, json.toString(), cacheKey);
            }
            // A missing region list or region key, or a name that is not a string, ends parsing in
            // the outer catch; the regions read so far are returned, and advice and info are
            // skipped.
            JSONArray regionArray = json.getJSONArray("region");
            for (int i = 0; i < regionArray.length(); i++){
                String regionName = (String) regionArray.get(i);
                // Empty names are skipped; a repeated name replaces the earlier group but keeps
                // its first position in the LinkedHashMap.
                if (!TextUtils.isEmpty(regionName)){
                    ServerGroup zone = new ServerGroup(regionName);
                    JSONArray serverArray = json.getJSONArray(regionName);
                    int size = serverArray.length();
                    ArrayList<RemoteConfig> configList = new ArrayList<>(size);

                    if (serverArray != null){
                        for (int j = 0; j < size; j++){
                            JSONObject configJson = serverArray.getJSONObject(j);
                            String configName = null;
                            String _configName = "config";
                            if (configJson.has(_configName)){
                                configName = configJson.getString(_configName);
                            }
                            try{
                                final RemoteConfig config = new RemoteConfig(regionName, configJson.getString("ip"), configJson.getInt("port"), configJson.getString("proto"), configJson.getInt("load"), configName);
                                config.setChosen(chosenFlag == 0);
                                configList.add(config);
                            } catch (JSONException e){
                                // A server without a required field is skipped; the other servers,
                                // regions, advice and info are still read.
                                e.printStackTrace();
                            }
                        }
                    }
                    zone.setConfigs(configList);
                    result.put(regionName, zone);
                }
            }
            String adviseValue = null;
            String adviseKey = "advice";
            if (json.has(adviseKey)){
                adviseValue = json.getString(adviseKey);
            }
            // Without advice, FASTEST is stored; it is longer than three characters, so
            // findDefaultRegion goes straight to the lowest-delay region.
            if (TextUtils.isEmpty(adviseValue)){
                prefs.putString2(PreferenceStore.portKey, "FASTEST");
            } else{
                prefs.putString2(PreferenceStore.portKey, adviseValue);
            }
            // Each info value is read as a string and passed to analytics as a shared parameter.
            if (json.has("info")){
                Bundle bundle = new Bundle();
                final JSONObject infoJson = json.getJSONObject("info");
                final Iterator jsonKeys = infoJson.keys();
                while (jsonKeys.hasNext()){
                    final String key = (String) jsonKeys.next();
                    bundle.putString(key, infoJson.getString(key));
                }
                VpnAnalytics.getInstance(context).setSharedParams(bundle);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 连接选中
     *
     * @return int
     */
    public int connectSelected(){
        // The region key comes from the stored selection and is resolved by findRegion; the first
        // usable config of that region is written to the config file.
        final String profileKey = prefs.getString(PreferenceStore.passwordKey, (String) null);
        final ServerGroup zone = findRegion(profileKey);
        if (zone != null){
            final ArrayList<RemoteConfig> configs = zone.getUsableConfigs();
            if (configs.size() > 0){
                final ConfigFileWriter fileWriter = new ConfigFileWriter(context, configs.get(0));
                final boolean writeSuccess = fileWriter.writeConfigFile();
                if (writeSuccess){
                    if (isForceReload()){
                        prefs.putBoolean2(PreferenceStore.hostKey, false);
                    }

                    // This timestamp is what isFresh measures, so after a successful connect, load
                    // does not refetch for 30 minutes.
                    prefs.saveTimestamp(System.currentTimeMillis());
                    prefs.putString2(PreferenceStore.passwordKey, profileKey);
                    final RemoteConfig selectedConfig = fileWriter.getProfile();
                    // Example: name n, host h, port 443, protocol udp, no file name and not chosen
                    // gives "n:h:443:udp:default:vip-n"; LogStore copies this value into connect
                    // entries.
                    String usernameValue = String.format(Locale.US, "%s:%s:%d:%s:%s:vip-%s", selectedConfig.getName(), selectedConfig.getHost(), selectedConfig.getPort(), selectedConfig.getProtocol(), TextUtils.isEmpty(selectedConfig.getFileName()) ? "default" : selectedConfig.getFileName(), selectedConfig.isChosen() ? "y" : "n");
                    prefs.putString2(PreferenceStore.usernameKey, usernameValue);
                    // VpnController.getCurrentServer reads this to choose which profile's region
                    // to report.
                    prefs.putString2(PreferenceStore.protocolKey, type.toString());

                    EventBus.getDefault().post(new VpnEvent(VpnEvent.SUCCESS));
                    return 1;
                } else{
                    EventBus.getDefault().post(new VpnEvent(VpnEvent.FAILURE));
                    return -2;
                }
            }
        }
        // Reached when no region resolves or the region has no usable config.
        EventBus.getDefault().post(new VpnEvent(VpnEvent.EMPTY));
        return 0;

    }

    /**
     * 查找区域
     *
     * @param key String?
     * @return ServerGroup?
     */
    private ServerGroup findRegion(final String key){
        ServerGroup zone;
        // A stored key of at most three characters that names a region returns that region even if
        // it has no usable configs; a null, longer or unknown key goes to findDefaultRegion.
        if ((key != null) && (key.length() <= 3)){
            if ((getRegions().containsKey(key))){
                if (getRegions().containsKey(key)){
                    zone = getRegions().get(key);
                } else{
                    zone = null;
                }
            } else{
                zone = findDefaultRegion();
            }
        } else{
            zone = findDefaultRegion();
        }
        return zone;
    }

    /**
     * 查找默认区域
     *
     * @return ServerGroup?
     */
    private ServerGroup findDefaultRegion(){
        ServerGroup zone = null;
        final String passwordKey = "default";
        // Reads the advised region saved by the last parse; when nothing is stored, the
        // seven-character fallback "default" leads to findFastesRegion.
        String profileKey = prefs.getString(PreferenceStore.portKey, passwordKey);
        // An advised region is used only if it exists and has usable configs; otherwise the
        // lowest-delay region is chosen.
        if ((profileKey.length() <= 3)){
            if ((getRegions().containsKey(profileKey))){
                if (getRegions().get(profileKey).hasUsableConfigs()){
                    if (getRegions().containsKey(profileKey)){
                        zone = getRegions().get(profileKey);
                    } else{
                        zone = null;
                    }
                } else{
                    zone = findFastesRegion();
                }
            } else{
                zone = findFastesRegion();
            }
        } else{
            zone = findFastesRegion();
        }
        return zone;
    }

    /**
     * ❇️ 查找最快宽带
     *
     * @return ServerGroup?
     */
    private ServerGroup findFastesRegion(){
        ServerGroup _region = null;
        // A delay of 0 means nothing has been chosen yet. Groups with a negative average delay are
        // skipped, so for delays 120, -1 and 80 the loop picks 80; equal delays keep the earlier
        // group in map order. Returns null when no group qualifies.
        float delay = 0.0F;

        for (Map.Entry<String, ServerGroup> entry : getRegions().entrySet()){
            ServerGroup curGroup = entry.getValue();
            if (curGroup != null && curGroup.getAverageDelay() >= 0){
                if (delay - 0.0F < 1e-7F || delay > curGroup.getAverageDelay()){
                    _region = curGroup;
                    delay = curGroup.getAverageDelay();
                }
            }
        }
        return _region;
    }

    /**
     * ❇️ 获取主机名
     *
     * @return Map
     */
    public Map getHostNames(){
        // Collects each distinct non-empty config file name across all servers, each mapped to
        // false.
        Map result = new HashMap();
        List<RemoteConfig> configList = getAllServers();
        if (configList.size() > 0){
            for (RemoteConfig _config : configList){
                if (!TextUtils.isEmpty(_config.getFileName())){
                    if (!result.containsKey(_config.getFileName())){
                        result.put(_config.getFileName(), false);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Stale when more than 30 minutes (1,800,000 ms) have passed since the saved timestamp, when
     * the config file is missing, or when this type has no regions in memory.
     */
    public boolean isStale(){
        return !isFresh() || !hasConfigFile() || getRegions().size() == 0;

    }

    /**
     * Unlike isStale, ignores the in-memory regions, and also returns true while the force-reload
     * preference is set.
     */
    public boolean shouldRefresh(){
        return !hasConfigFile() || isForceReload() || !isFresh();

    }

    public boolean hasConfigFile(){
        boolean flag;
        // Any exception while checking counts as no file.
        try{
            File file = new File(configFile);
            flag = file.exists();
        } catch (final Exception exception){
            exception.printStackTrace();
            flag = false;
        }
        return flag;
    }

    public boolean isFresh(){
        final long timestamp = System.currentTimeMillis() - PreferenceStore.getInstance(context).getTimestamp();
        return timestamp < 1800000L;
    }

    public boolean isForceReload(){
        // Reads the preference on every call, so a flag set elsewhere or cleared by
        // connectSelected is seen; the field only mirrors it.
        forceReload = prefs.getBoolean(PreferenceStore.hostKey, false);
        return forceReload;
    }

    /**
     * VpnController.enableProfile sets this for the normal profile; connectSelected clears it
     * after a successful config write.
     */
    public void setForceReload(final boolean flag){
        forceReload = flag;
        prefs.putBoolean2(PreferenceStore.hostKey, forceReload);
    }

    public ServerGroup getSelectedRegion(){
        // Uses the same lookup as connectSelected, but writes no preference or file.
        return findRegion(prefs.getString(PreferenceStore.passwordKey, (String) null));
    }

    /**
     * Concatenates every region's configs in region order; regions without configs add nothing.
     */
    public List<RemoteConfig> getAllServers(){
        ArrayList<RemoteConfig> result = new ArrayList<>();

        for (Map.Entry<String, ServerGroup> entry : getRegions().entrySet()){
            ServerGroup zone = getRegions().get(entry.getKey());
            if (zone != null){
                ArrayList<RemoteConfig> zoneConfigs = zone.getConfigs();
                if (zoneConfigs != null && zoneConfigs.size() > 0){
                    result.addAll(zoneConfigs);
                }
            }
        }
        return result;
    }

    public String getConfigFile(){
        return configFile;
    }

    /**
     * Created on first use, so storeRegions and getRegions never see null.
     */
    private Map<String, ServerGroup> getNormalRegions(){
        if (normalRegions == null){
            normalRegions = new LinkedHashMap<>();
        }
        return normalRegions;
    }

    private Map<String, ServerGroup> getVipRegions(){
        if (vipRegions == null){
            vipRegions = new LinkedHashMap<>();
        }
        return vipRegions;
    }

}
