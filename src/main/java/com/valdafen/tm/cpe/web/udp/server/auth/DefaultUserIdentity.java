/*
 * Holds a subject, a principal and a role array as a Jetty UserIdentity. isUserInRole first maps
 * the role name through the scope's role-ref map when there is one, then looks for an exact match
 * in the roles array.
 */
package com.valdafen.tm.cpe.web.udp.server.auth;

import java.security.Principal;

import javax.security.auth.Subject;

import org.eclipse.jetty.server.UserIdentity;

public class DefaultUserIdentity implements UserIdentity
{

	private final Subject         subject;
	private final Principal       userPrincipal;
	private final String[]        roles;

	public DefaultUserIdentity(Subject subject, Principal userPrincipal, String[] roles)
	{
		this.subject = subject;
		this.userPrincipal = userPrincipal;
		this.roles = roles;

	}

	@Override
	public Subject getSubject()
	{
		return subject;
	}

	@Override
	public Principal getUserPrincipal()
	{
		return userPrincipal;
	}

	@Override
	public boolean isUserInRole(String role, Scope scope)
	{
		// If the scope's map has no entry for the role, role becomes null and never matches; roles
		// must not be null, since the loop reads it directly.
		boolean inRole = false;
		if (scope != null && scope.getRoleRefMap() != null)
		{
			role = scope.getRoleRefMap().get(role);
		}
		for (String r : roles)
		{
			if (r.equals(role))
			{
				inRole = true;
				break;
			}
		}
		return inRole;
	}

	@Override
	public String toString()
	{
		return DefaultUserIdentity.class.getSimpleName() + "('" + userPrincipal + "')";
	}

}
