/*
 * Pairs a user name with a Jetty Credential as a serializable Principal. authenticate delegates to
 * that credential and returns false when it is null, while isAuthenticated always reports true
 * whatever the credential.
 */
package com.valdafen.tm.cpe.web.udp.server.auth;

import java.io.Serializable;
import java.security.Principal;

import org.eclipse.jetty.util.security.Credential;

/** User Identity for Users Realm
 */
public class KnownUser implements Principal,Serializable
{
    private static final long  serialVersionUID = -6226920753748399662L;
    private final String _name;
    private final Credential _credential;

    public KnownUser(String name, Credential credential)
    {
        _name=name;
        _credential=credential;
    }   
    
    public boolean authenticate(Object credentials)
    {
        return (_credential!=null && _credential.check(credentials));
    }

    public String getName()
    {
        return _name;
    }

    public boolean isAuthenticated()
    {
        return true;
    }
    
    @Override
    public String toString()
    {
        return _name;
    }
}
