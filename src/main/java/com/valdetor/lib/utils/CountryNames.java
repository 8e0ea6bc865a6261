package com.valdetor.lib.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Provides country names by country code
 * 
 */
public class CountryNames {
	
	/**   Country names map keyed by country code  */
	private static Map<String, String> countryNames = null;
	
	
	
	/**
	 * Builds a map of countries by country code
	 * 
	 * @return Map<String, String>
	 */
	private static Map<String, String> buildCountryMap() {

		Map<String, String> map = new HashMap<String, String>();
		
		for (Locale locale : Locale.getAvailableLocales()) {
			
			String code = locale.getCountry();
			
			if (code != null && code.length() != 0) {
				map.put(code, locale.getDisplayCountry());
			}
		}
		
		return map;
	}
	
	
	/**
	 * Gets the country name
	 * 
	 * @param country_code    The country code i.e PH, US, etc
	 * 
	 * @return String
	 */
	public static String getCountryName(String country_code) {

		if (countryNames == null) {
			countryNames = buildCountryMap();
		}
		return countryNames.get(country_code);
	}
}
