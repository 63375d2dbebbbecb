/*
 * Reads the connection request username and password through the Android content resolver and
 * caches a Jetty UserIdentity for each user name. login runs loadUser, which calls getCredential
 * and then putUser, and then checks the caller's Credential against the plain password. The
 * credential field carries that password from loadUser to the check in login, so the two calls
 * must run back to back on the same instance.
 */
package com.valdafen.tm.cpe.web.udp.server.auth;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;

import org.eclipse.jetty.server.UserIdentity;
import org.eclipse.jetty.util.security.Credential;

public class LoginService {

	private Map<String, UserIdentity> users = new HashMap<String, UserIdentity>();
	private String credential;
	private Context mContext;

	public LoginService(Context context) {
		mContext = context;
	}

	/**
	 * Load user's information from the backend
	 */
	protected UserIdentity loadUser(String username) {
		// The field is overwritten on every load, so login always checks against the password just
		// read and never against the one cached in the identity.
		credential = getCredential(username);
		if (credential == null) {
			return null;
		}
		return putUser(username, credential);
	}

	/**
	 * A cached identity is returned as is and info is ignored, so a later password change does not
	 * rebuild it.
	 */
	protected synchronized UserIdentity putUser(String userName, Object info) {
		UserIdentity identity = getUser(userName);
		if (identity == null) {
			if (info instanceof UserIdentity) {
				identity = (UserIdentity) info;
			} else {
				// A non-Credential value is converted from its string form through
				// Credential.getCredential.
				Credential cred = (info instanceof Credential) ? ((Credential) info)
						: Credential.getCredential(info.toString());
				Principal userPrincipal = new KnownUser(userName, cred);
				Subject subject = new Subject();
				subject.getPrincipals().add(userPrincipal);
				subject.getPrivateCredentials().add(cred);
				subject.setReadOnly();
				// No role names are given, so the identity carries only the principal and its
				// credential.
				identity = new DefaultUserIdentity(subject, userPrincipal, null);
			}
			users.put(userName, identity);
		}
		return identity;
	}

	public UserIdentity login(String username, Object credentials)
			throws AuthException {
		// A null result means the user name did not match the stored one or no password was found.
		UserIdentity user = loadUser(username);
		if (user == null) {
			throw new AuthException(AuthException.ERROR_AUTH_FAILURE);
		}
		if (credentials instanceof Credential) {
			Credential cre = (Credential) credentials;
			// The plain password string goes to the credential's check; for a Digest this becomes
			// the password hashed into HA1.
			Boolean validate = cre.check(credential);
			if (validate) {
				return user;
			}
		}
		// Credentials that are not a Credential, or that fail the check, always end here, so login
		// never returns null.
		throw new AuthException(AuthException.ERROR_AUTH_FAILURE);
	}

	/**
	 * The connection request password, or null when the username is not the connection request
	 * username or the data model holds no password.
	 */
	private String getCredential(String username) {
		String credentialLocal = null;
		String usernameLocal = null;
		Uri parameterUri = Uri
				.parse("content://com.zalverex.streamnet.datamodel/tab_parameter");
		String[] projection = new String[] { "name", "value" };
		// One query fetches both rows; the loop then tells them apart by the name column.
		String selection = "name=? or name=?";
		String[] selectionArgs = new String[] { "Device.ManagementServer.ConnectionRequestPassword",
				"Device.ManagementServer.ConnectionRequestUsername" };
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(parameterUri,
					projection, selection, selectionArgs, null);
			while (cursor != null && cursor.moveToNext()) {
				// Any row not named as the password is taken as the username.
				if (selectionArgs[0].equals(cursor.getString(0))) {
					credentialLocal = cursor.getString(1);
				} else {
					usernameLocal = cursor.getString(1);
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		// If either stored row is missing, or the usernames differ, the result is null, and login
		// then fails.
		return usernameLocal != null && usernameLocal.equals(username) ? credentialLocal : null;
	}

	public Map<String, UserIdentity> getUsers() {
		// Returns the live cache map, not a copy.
		return users;
	}

	public UserIdentity getUser(String userName) {
		return users.get(userName);
	}

	public String getName() {
		return "Digest-Authentication";
	}

}
