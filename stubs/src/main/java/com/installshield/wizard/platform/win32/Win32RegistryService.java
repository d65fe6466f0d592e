// Stand-in for the installer framework's Windows registry service (Windows only): reads keys
// and string values with the system's reg command. The root 4 is HKEY_LOCAL_MACHINE.
package com.installshield.wizard.platform.win32;

import com.installshield.wizard.service.ServiceException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Win32RegistryService {
    public boolean keyExists(int root, String key) throws ServiceException {
        return query(root, key, null) != null;
    }

    public String getStringValue(int root, String key, String name, boolean expand) throws ServiceException {
        String output = query(root, key, name);
        if (output == null) {
            throw new ServiceException("no value " + name + " under " + key);
        }
        for (String line : output.split("\\R")) {
            String[] parts = line.trim().split("\\s{2,}|\\t", 3);
            if (parts.length == 3 && parts[0].equalsIgnoreCase(name)) {
                return parts[2];
            }
        }
        throw new ServiceException("no value " + name + " under " + key);
    }

    private String query(int root, String key, String name) throws ServiceException {
        // Every root other than 4 is read under HKEY_CURRENT_USER in this stub, unlike the
        // framework's service, which addresses each registry root by its own constant.
        String path = (root == 4 ? "HKLM\\" : "HKCU\\") + key;
        ProcessBuilder pb = name == null ? new ProcessBuilder("reg", "query", path)
                : new ProcessBuilder("reg", "query", path, "/v", name);
        try {
            Process p = pb.redirectErrorStream(true).start();
            String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            return p.waitFor() == 0 ? output : null;
        } catch (IOException | InterruptedException e) {
            throw new ServiceException("reg query failed: " + e);
        }
    }
}
