/*
 * Holds one ICE server entry with url, username and credential, exposed only through getters.
 */
package com.prineto.project.talkwoo.bean;

public class IceServer
{
    private String url;
    private String username;

    private String credential;

    public String getCredential() {
        return credential;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

}
