// Stand-in for the umeng social SDK's (old API) request type.
package com.umeng.socialize.bean;

public enum RequestType {
    SOCIAL
}
