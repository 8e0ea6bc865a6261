package com.valdetor.lib.openvpn;

import android.content.Context;
import android.text.TextUtils;

import com.valdetor.lib.server.RemoteConfig;
import com.valdetor.lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * ConfigFileWriter writes the OpenVPN config file from the remote configuration
 */
public class ConfigFileWriter {

	/**   Application context */
	private Context context = null;
	
	/**   Remote device profile */
	private RemoteConfig profile = null;
	
	/**   Cache directory */
	private String cacheDir = "";
	
	/**   File name */
	private String fileName = "";
	

	/**
	 * Constructor
	 */
	private ConfigFileWriter() {
		// prevent default
	}
	
	/**
	 * Constructor
	 * @param c   The calling application's context
	 */
	public ConfigFileWriter(Context c, RemoteConfig profile) {
		this.profile = profile;
		context = c.getApplicationContext();
		cacheDir = context.getCacheDir().getAbsolutePath();
		fileName = String.format(Locale.US, "%d.conf", AppUtils.getConfigFileNumber(context));
	}
	
	
	/**
	 * Builds the new OpenVPN config file contents
	 * @return String   The OpenVPN config file contents
	 */
	private String buildConfigText() {
		StringBuilder builder = new StringBuilder();

		if (profile != null) {

			InputStream is = null;
			InputStreamReader reader = null;
			BufferedReader input = null;
			
			try {
				is = openProfileStream(profile);
				reader = new InputStreamReader(is);
				input = new BufferedReader(reader);
				
				builder.append(String.format(Locale.US, "management %s/mgmtsocket unix\n", cacheDir));
				
				String line;
				
				while((line = input.readLine()) != null) {
					if (!line.startsWith("remote")) {
						builder.append(line);
						builder.append("\n");
					}
				}

				builder.append("\n");
				builder.append(profile.toConfigLine());
				builder.append("\n");
				
				
			} catch (Exception e) {  
				e.printStackTrace();
				
			} finally {

				try {  is.close();  } catch (Exception x) {}
				try {  reader.close();  } catch (Exception x) {}
				
				try {
					input.close();
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
		}
		return builder.toString();
	}
	
	
	/**
	 * Write the new OpenVPN config file
	 */
	public boolean writeConfigFile() {
		boolean isConfigWritten = false;
		FileWriter fileout = null;
		
		try {
			File ovpnFile = new File(this.getCacheDir(), this.getFileName());
			fileout = new FileWriter(ovpnFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			
			String text = buildConfigText();
			
			if (!TextUtils.isEmpty(text)) {
				fileout.write(text);
				fileout.flush();
				isConfigWritten = true;
			}

			
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			try {
				fileout.close();
				
			} catch (Exception x) {
			}
		}
		
		return isConfigWritten;
	}

	
	
	/**
	 * Opens the profile as an InputStream
	 * @param profile    The Remote Configuration profile
	 * @return InputStream
	 */
	private InputStream openProfileStream(RemoteConfig profile) {
		
		InputStream is = null;
		
		if (profile.hasNoFileName()) {
			
			try {
				is = context.getAssets().open("android.conf");
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		
		} else {
			File f = new File(context.getFilesDir(), profile.getFileName());
			
			try {
				is = new FileInputStream(f);
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		
		return is;
	}
	
	/**
	 * Gets the new OpenVPN config file name
	 * @return String   The config file name
	 */
	public String getFileName() {
		return fileName;
	}


	/**
	 * Gets the device cache directory
	 * @return String   The device cache directory
	 */
	public String getCacheDir() {
		return cacheDir;
	}
	

	/**
	 * Gets the remote device profile configuration
	 * @return RemoteConfig  The remote device configuration
	 */
	public RemoteConfig getProfile() {
		return profile;
	}
	
}
