// Stand-in for the installer framework's product service: the product definition and the
// product bean properties, kept in one properties file beside the install location so that an
// uninstall in a later run reads what the install stored; and the summary of the run.
package com.installshield.product.service.product;

import com.installshield.product.GenericSoftwareObject;
import com.installshield.product.ProductTree;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.service.ServiceException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

public class ProductService {
    public static final String NAME = "productService";
    private static final String RESOURCES = "com.installshield.product.i18n.ProductResources";

    private final Properties properties = new Properties();
    private boolean failed;

    /** $P(name): a product property; absoluteInstallLocation is the absolute install location. */
    public synchronized String getProperty(String name) {
        if ("absoluteInstallLocation".equals(name)) {
            String location = properties.getProperty("installLocation", "");
            return location.length() == 0 ? "" : new File(location).getAbsolutePath();
        }
        return properties.getProperty(name, "");
    }

    /** A property of the product definition; stored with the others at the next change. */
    public synchronized void define(String name, String value) {
        properties.setProperty(name, value);
    }

    public synchronized void setProductBeanProperty(String productURL, String beanId, String name, Object value)
            throws ServiceException {
        File before = getPropertiesFile();
        properties.setProperty(name, String.valueOf(value));
        File after = getPropertiesFile();
        if (before != null && !before.equals(after)) {
            before.delete();
        }
        save();
    }

    public synchronized Object getProductBeanProperty(String productURL, String beanId, String name)
            throws ServiceException {
        return properties.getProperty(name);
    }

    public ProductTree getSoftwareObjectTree(String productURL, String[] properties) throws ServiceException {
        return new ProductTree(new GenericSoftwareObject(getProperty("uid")));
    }

    /** summary.msg tells how the run went; type 4 is an uninstall summary. */
    public Properties getProductSummary(String productURL, int type, String format) throws ServiceException {
        String key = "PureJavaProductServiceImpl." + (type == 4 ? "uninstalled" : "installed")
                + (failed ? "WithErrors" : "WithoutErrors");
        Properties summary = new Properties();
        summary.setProperty("summary.msg",
                LocalizedStringResolver.resolve(RESOURCES, key, new String[] {getProperty("displayName")}));
        return summary;
    }

    /** The file that keeps the properties: beside the install location. */
    public synchronized File getPropertiesFile() {
        String location = getProperty("absoluteInstallLocation");
        return location.length() == 0 ? null : new File(location + ".product.properties");
    }

    /** Reads what an earlier run stored for the install location, when there is any. */
    public synchronized void load() throws IOException {
        File file = getPropertiesFile();
        if (file != null && file.isFile()) {
            try (Reader in = new FileReader(file)) {
                properties.load(in);
            }
        }
    }

    private void save() throws ServiceException {
        File file = getPropertiesFile();
        if (file == null) {
            return;
        }
        file.getParentFile().mkdirs();
        try (Writer out = new FileWriter(file)) {
            properties.store(out, "product bean properties");
        } catch (IOException e) {
            throw new ServiceException("cannot store product properties: " + e);
        }
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }
}
