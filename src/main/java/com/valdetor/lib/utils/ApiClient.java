package com.valdetor.lib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.valdetor.lib.app.AppInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

/**
 * API client methods
 * 
 */
public class ApiClient {
	
	public static String userHeader = "";
	
	public static String hashHeader = "";
	
	public static String passHeader = "";
	
	public static String requestUrlFormat = "";
	
	public static String lastError = null;


	static {
		userHeader = StringDecoder.decode(userHeader);
		hashHeader = StringDecoder.decode(hashHeader);
		passHeader = StringDecoder.decode(passHeader);
		requestUrlFormat = StringDecoder.decode(requestUrlFormat);
    }
	
	
	/**
	 * Calls the GET endpoint
	 * 
	 * @param context
	 *            The application context
	 * @param updateTimestamp
	 *            Sends 0 in the request url when true, 1 when false
	 *            
	 * @return JSONObject
	 */
	public JSONObject fetchConfigJson(Context context, boolean updateTimestamp) {
		
		JSONObject obj = null;
		
		try {
			AppInfo ai = AppInfo.getInstance(context);
			
			String requestUrl = String.format(Locale.US, requestUrlFormat, AppConstants.appId, 
					ai.getVersion(), ai.getModel(), ai.getDeviceId(), (updateTimestamp == false) ? 1 : 0);
			

			HttpURLConnection connection = this.openGetConnection(requestUrl);
		
			addRequestHeaders(context, connection, ai);
			
			if (connection != null) {
				connection.connect();

				InputStream is = connection.getInputStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(is));
				
				String line = null;
				StringBuffer response = new StringBuffer();
				
				while ((line = in.readLine()) != null) {  
	                response.append(line);
	            }
				
				obj = new JSONObject(response.toString());
				
			} else {
				lastError = "Connection null";
			}
			
			
		} catch (Exception | AssertionError ex) {
			lastError = ex.getMessage();
			ex.printStackTrace();
		}
		
		return obj;
	}

	
	/**
	 * Opens the GET connection to the API server endpoint
	 * 
	 * @param requestUrl    The API endpoint request url
	 * 
	 * @return HttpURLConnection
	 */
	public HttpURLConnection openGetConnection(String requestUrl) {
		
		HttpURLConnection con = null;
		
		try {
			URL url = new URL(requestUrl);
			
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(false);
			con.setRequestMethod("GET");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return con;
	}
	
	
	
	/**
	 * Adds the request headers to the Get request
	 * @param c          The application context
	 * @param con        The URL connection
	 * @param ai         The application info
	 */
	private void addRequestHeaders(Context c, HttpURLConnection con, AppInfo ai) {

		if (con != null) {
			con.setRequestProperty(userHeader, ai.getUserId());
			con.setRequestProperty(passHeader, ai.getDeviceId());
			
			String pattern = "";
			String hashtxt = String.format(Locale.US, pattern, passHeader, ai.getDeviceId(), userHeader, ai.getUserId());
			
			try {
				con.setRequestProperty(hashHeader, AppUtils.hash(hashtxt));
				
			}  catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Opens a secure connection to the host using the method,
	 * trusting the bundled certificate
	 * 
	 * @param context
	 *            The application context
	 * @param urlToOpen
	 *            The url to open
	 * @param method
	 *            The HTTP access method
	 *            
	 * @return HttpsURLConnection
	 */
	public static HttpsURLConnection openTrustedConnection(Context context,
			String urlToOpen, String method) {
		
		HttpsURLConnection conn = null;
		
		try {
			TrustManagerFactory tmf = null;
			CertificateFactory cf = CertificateFactory.getInstance("");
			
			Certificate ca = cf.generateCertificate(openCertificateStream(context));
			String keyStoreType = KeyStore.getDefaultType();
			
			KeyStore trustStore = KeyStore.getInstance(keyStoreType);
			trustStore.load(null, null);
			trustStore.setCertificateEntry("", ca);
					
			String defAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			tmf = TrustManagerFactory.getInstance(defAlgorithm);
			tmf.init(trustStore);
	
			SSLContext sslContext = SSLContext.getInstance("");
			sslContext.init(null, tmf.getTrustManagers(), null);
			
			URL url = new URL(urlToOpen);

			
			conn = (HttpsURLConnection) url.openConnection();
			conn.setSSLSocketFactory(sslContext.getSocketFactory());
			conn.setHostnameVerifier(createHostnameVerifier());
			conn.setDoOutput(true);
			conn.setReadTimeout(5000);
			conn.setRequestMethod(method);
			
		} catch (Exception e) {
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
		}
		
		return conn;
	}


	/**
	 * Create the Hostname verifier
	 * 
	 * @return HostnameVerifier
	 */
	public static HostnameVerifier createHostnameVerifier() {
		return new PinnedHostnameVerifier();
    }
	
	
	/**
	 * Opens the bundled certificate file for the host from the assets
	 * 
	 * @param context
	 *            The application context
	 *            
	 * @return InputStream
	 */
	public static InputStream openCertificateStream(Context context) {
		
		InputStream is = null;
		
		if (context != null) {
			try {
				is = context.getAssets().open("gateway.vpnservice.example.crt");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return is;
	}

	
	/**
	 * Posts data to the server and reads the response
	 * 
	 * @param context
	 *            The application context
	 * @param urlpath
	 *            The url to open
	 * @param postdata
	 *            The post data
	 *            
	 * @return boolean   true if the response was read
	 */
	public static boolean postData(Context context, String urlpath, String postdata) {
		
		HttpsURLConnection con = null;
		PrintWriter out = null;
		BufferedReader in = null;
		boolean success = false;
		
		if (!TextUtils.isEmpty(postdata)) {
			
			try {
				con = openTrustedConnection(context, urlpath, "POST");
				if (con == null) {
					return false;
				}
				out = new PrintWriter(con.getOutputStream());
				out.print(postdata);
				out.flush();

				in = new BufferedReader(new InputStreamReader(con.getInputStream()));
				
				String line = null;
				String output = "";
				
				while ((line = in.readLine()) != null) {  
	                output += line;
	            }
				success = true;
				
			} catch (Exception | Error e) {
				e.printStackTrace();
				
			} finally {
				try {
					if (out  != null)  out.close();
					if (in != null) in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return success;
	}
	
	
	/**
	 * Downloads a file from the server
	 * 
	 * @param context
	 *            The application context
	 * @param urlpath
	 *            The server url that points to the file
	 * @param localfn
	 *            The local filename to save the downloaded file as
	 *            
	 * @return boolean
	 */
	public static boolean downloadFile(Context context, String urlpath, String localfn) {

		URL url;
		URLConnection con;
		BufferedReader br = null;
		boolean success = true;
		FileWriter fio = null;
		lastError = "";
		
		try {
			url = new URL(urlpath);
			con = url.openConnection();
	
			con.setRequestProperty("Accept-Encoding", "gzip");
			con.setDoOutput(false);
			con.setDoInput(true);
			
			File localf = new File(localfn);
	
			fio = new FileWriter(localf, false);
			// Asking for gzip turns off the connection's own unpacking, so a gzip answer is
			// unpacked here.
			InputStream in = con.getInputStream();
			if ("gzip".equalsIgnoreCase(con.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			br = new BufferedReader(new InputStreamReader(in));
			
			StringBuilder builder = new StringBuilder();
			String line = null;
			
			boolean tls_auth_found = false;
			boolean dust_kitties_found = false;
	
			while ((line = br.readLine()) != null) {
				builder.append(line);
				
				if (!line.endsWith("\n")) {
					builder.append("\n");
				}
				if (line.contains("tls-auth") && tls_auth_found == false) {
					tls_auth_found = true;
				}
				if (line.contains("dust-kitty") && dust_kitties_found == false) {
					dust_kitties_found = true;
				}
			}
			fio.write(builder.toString());
			fio.flush();
			
			
			String tls_key = String.format(Locale.US, "tls_%s", urlpath.replace(AppConstants.appSuffix, ""));
			PreferenceStore.getInstance(context).putBoolean2(tls_key, tls_auth_found);
			
			String dust_key = String.format(Locale.US, "dust_%s", urlpath.replace(AppConstants.appSuffix, ""));
			PreferenceStore.getInstance(context).putBoolean2(dust_key, dust_kitties_found);
			
			
		} catch (Exception | Error e) {
			e.printStackTrace();
			lastError = e.getMessage();
			success = false;
			
		} finally {
			try { br.close(); } catch (Exception e) {}
			try { fio.close(); } catch (Exception e) {}
		}
		
		return success;
	}
}
