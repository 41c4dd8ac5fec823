// Stand-in for the umeng social SDK's (old API) entity that a service works on.
package com.umeng.socialize.bean;

public class SocializeEntity {
    public final String descriptor;
    public final RequestType requestType;

    public SocializeEntity(String descriptor, RequestType requestType) {
        this.descriptor = descriptor;
        this.requestType = requestType;
    }
}
