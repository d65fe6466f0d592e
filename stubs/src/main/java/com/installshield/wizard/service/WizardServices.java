// Stand-in for the installer framework's services of a running wizard: variable resolution,
// the install log, the named services, the wizard variables and the user messages.
package com.installshield.wizard.service;

import com.installshield.database.ISDatabase;
import com.installshield.product.service.product.ProductService;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.util.Log;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.security.SecurityService;
import com.installshield.wizard.service.system.SystemUtilService;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JOptionPane;

public class WizardServices implements Log {
    /**
     * Only the $J, $P, $D and $V forms are resolved in this stub, so any other form, such as the
     * framework's $W(bean.property), stays in the text unchanged instead of being resolved.
     */
    private static final Pattern VARIABLE = Pattern.compile("\\$([JPDV])\\(([^)]*)\\)");

    private final ISDatabase database = new ISDatabase();
    private final ProductService productService = new ProductService();
    private final File logFile;

    public WizardServices(File logFile) {
        this.logFile = logFile;
    }

    public String resolveString(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = VARIABLE.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String name = m.group(2);
            String value;
            switch (m.group(1)) {
                case "J": value = System.getProperty(name, ""); break;
                case "P": value = productService.getProperty(name); break;
                // Only $D(home) gives a directory in this stub; any other name, such as install or
                // temp, gives an empty string, whereas the framework resolves its other directory
                // names too.
                case "D": value = "home".equals(name) ? System.getProperty("user.home") : ""; break;
                default: value = database.getVariableValue(name);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? "" : value));
        }
        m.appendTail(out);
        return out.toString();
    }

    public synchronized void logEvent(Object source, String type, Object message) {
        String text;
        if (message instanceof Throwable) {
            StringWriter trace = new StringWriter();
            ((Throwable) message).printStackTrace(new PrintWriter(trace));
            text = trace.toString().trim();
        } else {
            text = String.valueOf(message);
        }
        String name = source == null ? "" : source.getClass().getSimpleName();
        try (PrintWriter log = new PrintWriter(new FileWriter(logFile, true))) {
            log.println("[" + type + "] " + name + ": " + text);
        } catch (IOException e) {
            System.err.println("cannot write the log " + logFile + ": " + e);
        }
    }

    public Object getService(String name) throws ServiceException {
        boolean windows = System.getProperty("os.name").startsWith("Windows");
        switch (name) {
            case FileService.NAME: return new FileService();
            case ProductService.NAME: return productService;
            case "systemUtilService": return new SystemUtilService();
            case "securityService": return new SecurityService();
            case "registryService": return new RegistryService();
            case "win32RegistryService":
                if (windows) {
                    return new Win32RegistryService();
                }
            default: throw new ServiceException("service not available: " + name);
        }
    }

    public ISDatabase getISDatabase() throws ServiceException {
        return database;
    }

    public ProductService getProductService() {
        return productService;
    }

    public File getLogFile() {
        return logFile;
    }

    /** Shows the message in a box when a window can be shown; logs and prints it always. */
    public void displayUserMessage(String title, String message, int type) {
        logEvent(this, "msg1", title + ": " + message);
        System.out.println(title + ": " + message);
        if (!GraphicsEnvironment.isHeadless()) {
            JOptionPane.showMessageDialog(null, message, title, type == 4 ? JOptionPane.ERROR_MESSAGE
                    : JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
