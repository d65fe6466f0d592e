// Stand-in for the installer framework's registry of installed products: one properties file in
// the user's home; an entry names a product UID and the location it was installed at.
package com.installshield.product.service.registry;

import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.SoftwareObject;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

public class RegistryService {
    public SoftwareObject getSoftwareObject(String uid, String location) throws ServiceException {
        return read().containsKey(key(uid, location)) ? new GenericSoftwareObject(uid) : null;
    }

    public void register(String uid, String location, String name) throws ServiceException {
        Properties entries = read();
        entries.setProperty(key(uid, location), name);
        write(entries);
    }

    public void unregister(String uid, String location) throws ServiceException {
        Properties entries = read();
        entries.remove(key(uid, location));
        write(entries);
    }

    private static String key(String uid, String location) {
        return uid + "@" + new File(location).getAbsolutePath();
    }

    private static File file() {
        return new File(System.getProperty("user.home"), ".installer-registry.properties");
    }

    private Properties read() throws ServiceException {
        Properties entries = new Properties();
        if (file().isFile()) {
            try (Reader in = new FileReader(file())) {
                entries.load(in);
            } catch (IOException e) {
                throw new ServiceException("cannot read the registry: " + e);
            }
        }
        return entries;
    }

    private void write(Properties entries) throws ServiceException {
        try (Writer out = new FileWriter(file())) {
            entries.store(out, "installed products");
        } catch (IOException e) {
            throw new ServiceException("cannot write the registry: " + e);
        }
    }
}
