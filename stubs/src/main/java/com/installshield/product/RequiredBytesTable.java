// Stand-in for the installer framework's table of disk space required per location.
package com.installshield.product;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequiredBytesTable {
    private final Map<String, Long> bytes = new LinkedHashMap<>();

    public void addBytes(String location, long count) {
        bytes.merge(location, count, Long::sum);
    }

    public long getBytes(String location) {
        return bytes.getOrDefault(location, 0L);
    }
}
