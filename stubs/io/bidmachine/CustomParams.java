// Stand-in for the BidMachine SDK (io.bidmachine:ads, not served): the custom parameters of a request.
package io.bidmachine;

import java.util.HashMap;
import java.util.Map;

public class CustomParams {
    private final Map<String, String> params = new HashMap<>();

    public CustomParams addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public Map<String, String> getParams() { return params; }
}
