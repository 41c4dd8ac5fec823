// The stub server's authored data (stubs/server/seed.json): what the backend's own staff would enter.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Seed {
    static JSONObject root = new JSONObject();

    static void load(String file) throws Exception {
        root = JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
    }

    public static JSONObject obj(String key) {
        return root.getJSONObject(key);
    }

    public static JSONArray arr(String key) {
        return root.getJSONArray(key);
    }
}
