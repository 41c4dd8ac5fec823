// Stand-in for the umeng social SDK's (old API) service factory.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SocializeEntity;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
    private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

    /** One service per descriptor, as the SDK keeps them. */
    public static synchronized UMSocialService getUMSocialService(String descriptor, RequestType type) {
        UMSocialService s = services.get(descriptor);
        if (s == null) {
            s = new UMSocialService(new SocializeEntity(descriptor, type));
            services.put(descriptor, s);
        }
        return s;
    }
}
