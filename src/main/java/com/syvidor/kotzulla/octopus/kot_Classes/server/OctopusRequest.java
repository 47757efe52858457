package com.syvidor.kotzulla.octopus.kot_Classes.server;

import android.content.Context;
import android.os.Build;

import app.auth.AuthHelper;
import app.auth.TextCodec;

import com.syvidor.kotzulla.octopus.kot_Classes.AppState;
import com.syvidor.kotzulla.octopus.kot_Classes.ui.TextScaler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Wraps credentials, device defaults and caller values in one JSON object, which is sent
 * compressed as a single "octopus" parameter.
 */
public class OctopusRequest {
	JSONObject payload = null;
	Map<String, String> params = new HashMap<>();
	Context context;

	public OctopusRequest(Context context) {
		this.payload = new JSONObject();
		this.context = context;
		new NetworkState(context).isCredentialsMissing();
		this.fillDefaults();
	}

	/**
	 * This replaces params on every call. Maps from buildActionParams are separate and not merged
	 * in.
	 */
	public Map<String, String> toEncodedMap() {
		String json = this.payload.toString();
		TextCodec textEncoder = new TextCodec();
		Map<String, String> compressedResult = new HashMap<>();
		String compressed = textEncoder.compress(json);
		compressedResult.put("octopus", compressed);
		this.params = compressedResult;
		return this.params;
	}

	/**
	 * "a" carries the SDK level, and "tls" is "0" below API 21. Because all puts share one try
	 * block, a failure drops every key after it.
	 */
	public void fillDefaults() {
		try {
			this.payload.put("u", AppState.username);
			this.payload.put("p", AuthHelper.encodePassword(AppState.userPassword));
			this.payload.put("uph", "1");
			this.payload.put("uid", AppState.userId);
			this.payload.put("a", Build.VERSION.SDK_INT);
			this.payload.put("l", AppState.locale);
			this.payload.put("t", TextScaler.resolveThemeMode(this.context, AppState.theme));
			this.payload.put("tls", Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? "0" : "1");
		} catch (Exception ignored) {
		}
	}

	/**
	 * An existing key is overwritten, including the defaults, so a key "u" here would replace the
	 * username.
	 */
	public void putParam(String key, String value) {
		try {
			this.payload.put(key, value);
		} catch (Exception ignored) {
		}
	}

	/**
	 * These are the same plain fields FullUpdateBuilder sends, but taken from AppState instead of
	 * AccountSettings.
	 */
	public Map<String, String> buildActionParams(String action) {
		Map<String, String> actionParams = new HashMap<>();
		actionParams.put("service", "octopus");
		actionParams.put("action", action);
		actionParams.put("username", AppState.username);
		actionParams.put("userpassword", AuthHelper.encodePassword(AppState.userPassword));
		actionParams.put("uph", "1");
		actionParams.put("userid", AppState.userId);
		return actionParams;
	}
}
