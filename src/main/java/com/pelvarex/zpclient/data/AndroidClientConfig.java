/*
 * Supplies the client API library with this device's identity, version strings, a persisted user
 * token and a Properties set. The constructor fills the properties in three layers: a default user
 * agent, then prefixed manifest meta-data, then an optional assets file. Each later layer
 * overwrites keys already set. The token is stored through SharedPreferencesUtil and read back
 * from there on every request.
 */
package com.pelvarex.zpclient.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.pelvarex.zpclient.BuildConfig;
import com.pelvarex.zpclient.util.SharedPreferencesUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import me.pelvarex.client.api.ClientApiConfig;
import me.pelvarex.client.api.error.UtuiApiErrorHandler;
import me.pelvarex.client.api.security.UtuiUserToken;

public class AndroidClientConfig implements ClientApiConfig {

	private final String deviceId;
	private final String agentVersion;
	private final String releaseVersion;
	private final Context context;
	private Properties apiProperties= new Properties();
	private UtuiUserToken token;
	private static final String API_PROP_PREFIX="me.pelvarex.client.";
	

	public AndroidClientConfig(Context context) {
		this.context = context;
		this.deviceId = Build.SERIAL;
		// Combines the API level with the release name, e.g. "28 (9)".
		agentVersion = Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")";
		releaseVersion = Integer.toString(BuildConfig.VERSION_CODE);
		// The order matters: manifest meta-data or the assets file can replace the default
		// "http.agent" because they load afterwards.
		setDefaultProperty();
		loadManifestProperties();
		loadProperties();
	}
	
	/**
	 * Copies manifest meta-data whose key starts with API_PROP_PREFIX, with the prefix removed, so
	 * "me.pelvarex.client.http.agent" is stored as "http.agent".
	 */
	private void loadManifestProperties() {
		Bundle metaData;
		try {
			metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// Without package info, manifest values are skipped, but the assets file still loads.
			return;
		}

		for (String key : metaData.keySet()) {
			if(key.startsWith(API_PROP_PREFIX)){
				// String.valueOf is needed because meta-data values may be numbers or booleans
				// rather than strings.
				apiProperties.setProperty(key.substring(API_PROP_PREFIX.length()), String.valueOf(metaData.get(key)));
				System.out.println(key+": "+metaData.get(key));
			}
		}
	}

	private void setDefaultProperty() {
		apiProperties.setProperty("http.agent",createUsageAgent());
	}
	
	/**
	 * Produces, for example, "com.pelvarex.zpclient/1.0.3(4) (brand; Android 9/incremental;
	 * model/id)". Locale.ENGLISH keeps %d in ASCII digits on any device locale.
	 */
	private String createUsageAgent() {
		return String.format(Locale.ENGLISH,
				"%s/%s(%d) (%s; Android %s/%s; %s/%s)",
				"com.pelvarex.zpclient",
				"1.0.3",
				BuildConfig.VERSION_CODE,
				Build.BRAND,
				Build.VERSION.RELEASE,
				Build.VERSION.INCREMENTAL,
				Build.MODEL,
				Build.ID
		);
	}


	private void loadProperties() {
		InputStream inStream=null;
		try {
			inStream = context.getAssets().open("utui-client.properties");
			apiProperties.load(inStream);
		} catch (FileNotFoundException e) {
			//no such file
		} catch (IOException e) {
			// A missing assets file is tolerated by the catch above, but any other read failure
			// aborts construction.
			throw new IllegalArgumentException("load client properties error",e);
		}finally{
			if(inStream!=null){
				try {
					// A close failure is ignored so it cannot hide a load that already succeeded.
					inStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	
	@Override
	public String getDeviceId() {
		return deviceId;
	}

	@Override
	public String getAgentId() {
		return "Android";
	}

	@Override
	public String getAgentVersion() {
		return agentVersion;
	}

	@Override
	public String getReleaseVersion() {
		return releaseVersion;
	}

	@Override
	public String getClientType() {
		return "remote";
	}

	@Override
	public UtuiUserToken getUserToken() {
		// Re-reads preferences on each call, so a token saved by any other path is seen; the field
		// only keeps the last value read.
		token=SharedPreferencesUtil.getUserToken(context);
		return token;
	}

	@Override
	public void setUserToken(UtuiUserToken utuiUserToken) {
		this.token=utuiUserToken;
		// Persisting here lets later getUserToken calls, and later app launches, return this
		// token.
		SharedPreferencesUtil.saveToken(context,this.token);
	}

	@Override
	public Properties getApiProperties() {
		return apiProperties;
	}

	@Override
	public UtuiApiErrorHandler getApiErrorHandler() {
		return null;
	}

	@Override
	public Context getApplicationContext() {
		return this.context;
	}

}
