/*
 * Every request goes through send, which builds the URL from the module's Url. send also adds the
 * shared token and returns a ServiceResult holding the JSON body. Public calls either return that
 * result, reshaped by copy and list, or unwrap it with data and throw on refusal. sessionToken and
 * current are shared across all forums. getAccount must run before openSession or signIn, because
 * those post to current's module.
 */
package com.wellaren.manager.forum;

import com.wellaren.data.DataManager;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.ForumConfig;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.model.forum.ForumUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Client of the forum server at a forum module's url: JSON answers, form-encoded POST bodies and
 * the session token in the X-Session-Token header. The forum of the last getAccount call is the
 * current one, which signIn and isSignedIn use.
 */
public final class ForumManager {
	private final DataManager dataManager;
	/**
	 * One ForumAccount per module id, created on first use and kept for the life of the manager.
	 */
	private final Map<Long, ForumAccount> accounts = new HashMap<Long, ForumAccount>();
	/**
	 * Null until the first getAccount call.
	 */
	private ForumAccount current;

	/**
	 * A single token for all forums. Once set, it is sent with every request, and isSignedIn only
	 * checks that it is set.
	 */
	public String sessionToken;
	public ForumUser sessionUser;

	public ForumManager(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	/**
	 * Synchronized, so concurrent callers asking for the same id share one account.
	 */
	private synchronized ForumAccount account(long moduleId) {
		ForumAccount account = accounts.get(moduleId);
		if (account == null) {
			account = new ForumAccount(moduleId);
			accounts.put(moduleId, account);
		}
		return account;
	}

	/**
	 * Besides returning the account, this makes it the one that openSession and signIn post to.
	 */
	public ForumAccount getAccount(long moduleId) {
		current = account(moduleId);
		return current;
	}

	public boolean isSignedIn() {
		return sessionToken != null;
	}

	public void loadSettings(long moduleId) throws IOException, JSONException {
		// A refused answer throws IOException with the server's message. Each flag is kept as a
		// string, null when absent, and replaces any earlier config.
		JSONObject settings = data(send(moduleId, "GET", "settings"));
		ForumConfig config = new ForumConfig();
		config.signUpEnabled = settings.optString("signUpEnabled", null);
		config.memberListEnabled = settings.optString("memberListEnabled", null);
		config.searchEnabled = settings.optString("searchEnabled", null);
		config.messageEnabled = settings.optString("messageEnabled", null);
		config.conversationEnabled = settings.optString("conversationEnabled", null);
		account(moduleId).config = config;
	}

	/**
	 * Signs in to the current forum; false when a value is missing or the server refuses them.
	 */
	public boolean signIn(String userName, String password) throws IOException, JSONException {
		// A null value returns false without sending a request.
		return userName != null && password != null
				&& openSession("signin", "userName", userName, "password", password).isSuccess;
	}

	/**
	 * Posts the form to "signin" or "signup" of the current forum and, on success, holds the
	 * session token that the server returns.
	 */
	public ServiceResult<String> openSession(String path, String... form) throws IOException, JSONException {
		// Throws NullPointerException if getAccount was never called, since current is still null.
		ServiceResult<JSONObject> answer = send(current.moduleId, "POST", path, form);
		ServiceResult<String> result = copy(answer);
		if (answer.isSuccess) {
			// The token is read only on success. A success body without "token" throws
			// JSONException, and sessionToken keeps its old value.
			sessionToken = answer.data.getString("token");
			result.data = sessionToken;
		}
		return result;
	}

	/**
	 * Loads the session's member into the account and sessionUser; does nothing without a session.
	 */
	public void loadUser(long moduleId) throws IOException, JSONException {
		// Without a token, no request is made.
		if (sessionToken == null) {
			return;
		}
		ServiceResult<JSONObject> answer = send(moduleId, "GET", "user");
		// A refused answer leaves account.user and sessionUser as they were, and raises no error.
		if (answer.isSuccess) {
			ForumUser user = new ForumUser();
			user.userId = answer.data.getLong("userId");
			user.userName = answer.data.getString("userName");
			user.avatarUrl = answer.data.optString("avatarUrl", null);
			user.restricted = answer.data.optBoolean("restricted");
			account(moduleId).user = user;
			sessionUser = user;
		}
	}

	public boolean clearSession(long moduleId) {
		try {
			// Any exception is turned into false. sessionToken is not cleared here.
			return send(moduleId, "POST", "signout").isSuccess;
		} catch (Exception ex) {
			return false;
		}
	}

	public void fetchAccountInfo(long moduleId) throws IOException, JSONException {
		// Throws if the server refuses or the body has no administrationEmail.
		account(moduleId).administrationEmail = data(send(moduleId, "GET", "info")).getString("administrationEmail");
	}

	public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
		ServiceResult<JSONObject> answer = send(moduleId, "GET", "statistics");
		ServiceResult<ForumStatistics> result = copy(answer);
		if (answer.isSuccess) {
			result.data = new ForumStatistics();
			// Each count is null when its key is missing, so callers can tell "absent" apart from
			// 0.
			result.data.totalThreads = number(answer.data, "totalThreads");
			result.data.totalPosts = number(answer.data, "totalPosts");
			result.data.totalMembers = number(answer.data, "totalMembers");
			result.data.activeMembers = number(answer.data, "activeMembers");
			result.data.totalOnline = number(answer.data, "totalOnline");
			result.data.guestOnline = number(answer.data, "guestOnline");
		}
		return result;
	}

	public ServiceResult<JSONArray> getMembers(long moduleId) throws IOException, JSONException {
		// The array sits under "members" in the body; list unwraps it only on success.
		return list(send(moduleId, "GET", "members"), "members");
	}

	public ServiceResult<JSONObject> getProfile(long moduleId, long userId) throws IOException, JSONException {
		// The path holds the numeric id, for example "members/42". The raw JSON object is
		// returned.
		return send(moduleId, "GET", "members/" + userId);
	}

	public ServiceResult<JSONArray> getMessages(long moduleId) throws IOException, JSONException {
		return list(send(moduleId, "GET", "messages"), "messages");
	}

	public ServiceResult<JSONArray> getConversations(long moduleId) throws IOException, JSONException {
		return list(send(moduleId, "GET", "conversations"), "conversations");
	}

	public ServiceResult<JSONArray> search(long moduleId, String query) throws IOException, JSONException {
		// The query is URL-encoded, so "a b&c" is sent as "search?q=a+b%26c". Results come under
		// "threads".
		return list(send(moduleId, "GET", "search?q=" + URLEncoder.encode(query, "UTF-8")), "threads");
	}

	private static Long number(JSONObject object, String key) throws JSONException {
		// For {"totalPosts":5} and key "totalThreads" this returns null; for "totalPosts" it
		// returns 5.
		return object.has(key) ? object.getLong(key) : null;
	}

	private static JSONObject data(ServiceResult<JSONObject> answer) throws IOException {
		if (!answer.isSuccess) {
			throw new IOException(answer.message);
		}
		return answer.data;
	}

	/**
	 * Copies only the outcome and message; the caller sets data.
	 */
	private static <T> ServiceResult<T> copy(ServiceResult<JSONObject> answer) {
		ServiceResult<T> result = new ServiceResult<T>();
		result.isSuccess = answer.isSuccess;
		result.message = answer.message;
		return result;
	}

	/**
	 * A refusal leaves data unset. A success without the key throws JSONException.
	 */
	private static ServiceResult<JSONArray> list(ServiceResult<JSONObject> answer, String key) throws JSONException {
		ServiceResult<JSONArray> result = copy(answer);
		if (answer.isSuccess) {
			result.data = answer.data.getJSONArray(key);
		}
		return result;
	}

	private ServiceResult<JSONObject> send(long moduleId, String method, String path, String... form)
			throws IOException, JSONException {
		// The path is appended to the module's Url as is, so the Url must end with its separator.
		// moduleId must name a module of app.json.
		HttpURLConnection connection = (HttpURLConnection) new URL(dataManager.getModule(moduleId).Url + path).openConnection();
		try {
			connection.setRequestMethod(method);
			if (sessionToken != null) {
				connection.setRequestProperty("X-Session-Token", sessionToken);
			}
			if (method.equals("POST")) {
				StringBuilder body = new StringBuilder();
				// Reads the form as key, value pairs. ("userName","a b","password",null) becomes
				// "userName=a+b&password=". An odd trailing key is dropped.
				for (int i = 0; i + 1 < form.length; i += 2) {
					body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=')
							.append(URLEncoder.encode(form[i + 1] == null ? "" : form[i + 1], "UTF-8"));
				}
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			// getResponseCode sends the request and waits for the status.
			int status = connection.getResponseCode();
			// For statuses of 400 and up, getInputStream throws, so the body is read from the
			// error stream instead.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			// An empty body gives an empty object. A body that is not JSON throws JSONException.
			JSONObject json = scanner.hasNext() ? new JSONObject(scanner.next()) : new JSONObject();
			in.close();
			ServiceResult<JSONObject> result = new ServiceResult<JSONObject>();
			// Only 2xx counts as success: 201 succeeds, while 304 or 404 fails.
			result.isSuccess = status / 100 == 2;
			result.data = result.isSuccess ? json : null;
			// The message is read from the body for either outcome, and is null when absent.
			result.message = json.optString("message", null);
			return result;
		} finally {
			// In finally, so the connection is released even when parsing throws.
			connection.disconnect();
		}
	}
}
