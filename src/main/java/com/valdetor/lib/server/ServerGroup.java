/*
 * Groups the remotes of one named server and derives from their ping rank and measured delay a
 * speed level used for sorting, a single usable remote for connecting, and per-bucket delay counts
 * for speed reports. The configs list is created lazily, and the selected index persists across
 * calls so repeated picks stay stable.
 */
package com.valdetor.lib.server;

import android.graphics.drawable.Drawable;

import com.valdetor.lib.utils.CountryNames;

import java.util.ArrayList;
import java.util.Random;

public class ServerGroup implements Comparable{
	//server list and state
	private ArrayList<RemoteConfig> configs;
	private int speedLevel;
	private String name;
	private String hash;
	private boolean enabled;
	private Drawable icon;
	private int selectedIndex;

	//initialize group
	public ServerGroup(String pName) {
		configs = null;
		name = pName;
		speedLevel = 4;
		enabled = false;
		icon = null;
		hash = CountryNames.getCountryName(pName);
		selectedIndex = -1;
	}

	public void setConfigs(ArrayList<RemoteConfig> pConfigs) {
		configs = pConfigs;
	}

	public ArrayList<RemoteConfig> getConfigs() {
		if (configs == null) {
			configs = new ArrayList<>();
		}
		return configs;
	}

	public ArrayList<RemoteConfig> getUsableConfigs() {
		ArrayList<RemoteConfig> lusableRemotes = new ArrayList<>();
		for (RemoteConfig aConfig : getConfigs()) {
			// Usable means ping rank below 90 and marked reachable; getSpeedLevel likewise treats
			// a best rank of 90 or more as level 1.
			if (aConfig.getPing() < 90 && aConfig.isReachable()) {
				lusableRemotes.add(aConfig);
			}
		}

		//keep a single remote for this server
		if (lusableRemotes.size() > 0) {
			//pick a random remote when none is selected or the index is out of range
			if (selectedIndex == -1 || selectedIndex >= lusableRemotes.size()) {
				// Example: with three usable remotes and no selection, an index from 0 to 2 is
				// drawn, say 1; if a later call finds only one usable remote, 1 is out of range
				// and index 0 is drawn.
				selectedIndex = new Random().nextInt(lusableRemotes.size());
			}
			try {
				RemoteConfig selectedConfig = lusableRemotes.get(selectedIndex);
				lusableRemotes.clear();
				lusableRemotes.add(selectedConfig);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		return lusableRemotes;
	}

	public int getSpeedLevel() {
		// No reachable remote gives rank -1 and delay -1, hence level 0. Example: a best delay of
		// 700 ms gives level 3; a delay above 5000 matches no branch and returns the previously
		// stored level, 4 on a fresh group.
		if (getMinRank() >= 90) {
			speedLevel = 1;
		} else {
			long lPing = getMinDelay();
			if (lPing == -1) {
				speedLevel = 0;
			} else if (lPing >= 0 && lPing <= 500) {
				speedLevel = 4;
			} else if (lPing > 500 && lPing <= 1000) {
				speedLevel = 3;
			} else if (lPing > 1000 && lPing <= 5000) {
				speedLevel = 2;
			}
		}

		return speedLevel;
	}

	public boolean hasUsableConfigs() {
		return getUsableConfigs().size() > 0;
	}

	@Override
	public int compareTo(Object another) {
		ServerGroup anotherServer = (ServerGroup) another;
		int levelThis = this.getSpeedLevel();
		int levelAnother = anotherServer.getSpeedLevel();
		// Sorts by descending speed level, so faster groups come first.
		return levelThis > levelAnother ? -1 : levelThis == levelAnother ? 0 : 1;
	}

	public long getMinDelay() {
		return computeMinDelay();
	}

	public int getMinRank() {
		return computeMinRank();
	}

	public long computeMinDelay() {
		long minDelay = -1;
		if (getConfigs().size() >= 0) {
			for (RemoteConfig aConfig : getConfigs()) {
				if (aConfig.isReachable()) {
					// Only reachable remotes count; an unmeasured reachable remote reads as delay
					// 0 and so becomes the minimum.
					minDelay = (minDelay == -1 || minDelay > aConfig.getDelay()) ? aConfig.getDelay() : minDelay;
				}
			}
		}
		return minDelay;
	}

	public long getAverageDelay() {
		long averageDelay = -1;
		long totalDelay = 0;
		int count = 0;
		for (RemoteConfig aConfig : getConfigs()) {
			if (aConfig.isReachable()) {
				count++;
				totalDelay += aConfig.getDelay();
			}
		}
		// Integer average of reachable delays, e.g. 300 and 500 give 400; -1 when none is
		// reachable.
		averageDelay = count == 0 ? averageDelay : (totalDelay / count);
		return averageDelay;
	}

	private int computeMinRank() {
		int minRank = -1;
		if (getConfigs().size() >= 0) {
			for (RemoteConfig aConfig : getConfigs()) {
				if (aConfig.isReachable()) {
					minRank = (minRank == -1 || minRank > aConfig.getPing()) ? aConfig.getPing() : minRank;
				}
			}
		}
		return minRank;
	}

	public int[] countSpeedBuckets() {
		if (getConfigs() == null) {
			return null;
		}

		//compute ping values
		StringBuilder b = new StringBuilder();
		int[] pingValues = new int[5];
		for (RemoteConfig aConfig: getConfigs()) {
			// Example: delays 0, 800 and 1500 give [1, 2, 0, 1, 1]: index 0 counts failures, 1
			// successes, and 2 to 4 low, medium and high speed, each success landing in exactly
			// one speed bucket.
			if (aConfig.getDelay() <= 0) {
				pingValues[0]++;	//fail
			} else if (aConfig.getDelay() > 0 && aConfig.getDelay() <= 1000) {
				pingValues[4]++;	//high speed (0-1000 ms)
				pingValues[1]++;	//success
			} else if (aConfig.getDelay() > 1000 && aConfig.getDelay() <= 2000) {
				pingValues[3]++;	//medium speed (1000-2000)
				pingValues[1]++;	//success
			} else if (aConfig.getDelay() > 2000) {
				pingValues[2]++;	//low speed (>2 sec)
				pingValues[1]++;	//success
			}
		}
		return pingValues;
	}

}
