// Stand-in for the installer framework's host program: the running wizard, and the launcher
// that runs a wizard definition file. It creates every bean and calls its build, then runs the
// steps in order, registers the product after a successful install and removes the entry after
// an uninstall. Usage: Wizard DEFINITION [NAME=value...] (wizard variables; IS_DESTINATION is
// the install location). One step a line, '#' starts a comment, "..." holds spaces together:
//   product NAME VALUE           a product property (displayName, uid, installLocation)
//   set NAME VALUE               a Java system property, VALUE resolved first
//   action CLASS                 a wizard action's execute or a condition's evaluateTrueCondition
//   install CLASS / uninstall CLASS   a product action (install calls replace on an update)
//   dialog NAME HANDLER type:id...    a dialog; HANDLER is the event handler class or -
//   if EXPR=VALUE STEP           the step runs only when EXPR resolves to VALUE
package com.installshield.wizard;

import com.installshield.database.ISDatabaseException;
import com.installshield.event.ui.ISDialogQueryContext;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.service.product.ProductService;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.ui.controls.ISControl;
import com.installshield.ui.controls.ISPanel;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Wizard {
    private static Wizard current;
    private final WizardServices services;
    private boolean productFailed;

    public Wizard(File logFile) {
        services = new WizardServices(logFile);
        current = this;
    }

    public static synchronized Wizard current() {
        if (current == null) {
            new Wizard(new File(System.getProperty("wizard.log", "wizard.log")));
        }
        return current;
    }

    public WizardServices getServices() {
        return services;
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: Wizard DEFINITION [NAME=value...]");
            System.exit(2);
        }
        String base = new File(args[0]).getName().replaceFirst("\\.[^.]*$", "");
        Wizard wizard = new Wizard(new File(System.getProperty("wizard.log", base + ".log")).getAbsoluteFile());
        Map<String, String> answers = new LinkedHashMap<>();
        for (String arg : Arrays.asList(args).subList(1, args.length)) {
            answers.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
        }
        int rc = wizard.run(new File(args[0]), answers);
        System.out.println("The run " + (rc == 0 ? "succeeded" : "failed") + "; the log is "
                + wizard.services.getLogFile());
        System.exit(rc);
    }

    /** A line of the definition, with its bean created and built. */
    private static class Step {
        final List<String> words;
        Object bean;
        Step nested;

        Step(List<String> words) {
            this.words = words;
        }
    }

    /** Runs the definition with the answers; returns 0 when the run succeeded. */
    public int run(File definition, Map<String, String> answers) throws Exception {
        ProductService product = services.getProductService();
        List<Step> steps = new ArrayList<>();
        boolean uninstallRun = false;
        for (String line : Files.readAllLines(definition.toPath())) {
            List<String> words = split(line.replaceFirst("#.*", ""));
            if (words.isEmpty()) {
                continue;
            }
            Step step = prepare(words);
            if ("product".equals(words.get(0))) {
                product.define(words.get(1), String.join(" ", words.subList(2, words.size())));
            } else {
                steps.add(step);
            }
            uninstallRun |= "uninstall".equals(step.words.get(0));
        }
        for (Map.Entry<String, String> answer : answers.entrySet()) {
            services.getISDatabase().setVariableValue(answer.getKey(), answer.getValue());
        }
        if (answers.containsKey("IS_DESTINATION")) {
            product.define("installLocation", answers.get("IS_DESTINATION"));
        }
        services.getISDatabase().setVariableValue("IS_DESTINATION", product.getProperty("installLocation"));
        product.load();
        if (System.getProperty("is.external.home") == null) {
            System.setProperty("is.external.home", System.getProperty("user.dir"));
        }
        services.logEvent(this, "msg1", "Running " + definition + " for " + product.getProperty("displayName")
                + " at " + product.getProperty("absoluteInstallLocation"));
        int rc = 0;
        for (Step step : steps) {
            rc = runStep(step);
            if (rc != 0) {
                break;
            }
        }
        boolean succeeded = rc == 0 && !productFailed;
        String uid = product.getProperty("uid");
        String location = product.getProperty("absoluteInstallLocation");
        RegistryService registry = new RegistryService();
        if (succeeded && uninstallRun) {
            registry.unregister(uid, location);
            File stored = product.getPropertiesFile();
            if (stored != null) {
                stored.delete();
            }
        } else if (succeeded) {
            registry.register(uid, location, product.getProperty("displayName"));
        }
        services.logEvent(this, "msg1", "The run " + (succeeded ? "succeeded" : "failed"));
        return succeeded ? 0 : 1;
    }

    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        return words;
    }

    /** Creates the step's bean and calls its build, before the run starts. */
    private Step prepare(List<String> words) throws Exception {
        Step step = new Step(words);
        String kind = words.get(0);
        if ("if".equals(kind)) {
            step.nested = prepare(words.subList(2, words.size()));
        } else if ("action".equals(kind) || "install".equals(kind) || "uninstall".equals(kind)) {
            step.bean = Class.forName(words.get(1)).getDeclaredConstructor().newInstance();
            services.logEvent(this, "dbg", "build " + words.get(1));
            if (step.bean instanceof ProductAction) {
                ((ProductAction) step.bean).build(new ProductBuilderSupport());
            } else if (step.bean instanceof WizardAction) {
                ((WizardAction) step.bean).build(new WizardBuilderSupport());
            } else {
                ((WizardBeanCondition) step.bean).build(new WizardBuilderSupport());
            }
        }
        return step;
    }

    private int runStep(Step step) throws Exception {
        List<String> w = step.words;
        String kind = w.get(0);
        switch (kind) {
            case "set":
                System.setProperty(w.get(1), services.resolveString(String.join(" ", w.subList(2, w.size()))));
                return 0;
            case "if":
                String test = w.get(1);
                int eq = test.indexOf('=');
                boolean holds = services.resolveString(test.substring(0, eq)).equals(test.substring(eq + 1));
                return holds ? runStep(step.nested) : 0;
            case "action":
                return runAction(step.bean);
            case "install":
            case "uninstall":
                runProductAction((ProductAction) step.bean, "install".equals(kind));
                return 0;
            case "dialog":
                return runDialog(w.get(1), w.get(2), w.subList(3, w.size()));
            default:
                throw new IllegalArgumentException("unknown step: " + String.join(" ", w));
        }
    }

    private int runAction(Object bean) {
        services.logEvent(this, "msg1", "action " + bean.getClass().getName());
        try {
            if (bean instanceof WizardBeanCondition) {
                boolean result = ((WizardBeanCondition) bean).evaluateTrueCondition();
                services.logEvent(this, "msg1", "condition " + bean.getClass().getName() + " = " + result);
            } else {
                ((WizardAction) bean).execute(new WizardBeanEvent());
            }
        } catch (RuntimeException e) {
            services.logEvent(this, "err", e);
        }
        String message = System.getProperty("ExitErrorMessage", "");
        if (message.length() > 0) {
            services.displayUserMessage(services.resolveString("$P(displayName)"), message, 4);
            return 1;
        }
        return 0;
    }

    private void runProductAction(ProductAction action, boolean install) throws ServiceException {
        String name = action.getClass().getName();
        if (productFailed) {
            services.logEvent(this, "msg1", "skipped after a failed product action: " + name);
            return;
        }
        ProductActionSupport support = new ProductActionSupport();
        ProductService product = services.getProductService();
        boolean update = install && new RegistryService().getSoftwareObject(product.getProperty("uid"),
                product.getProperty("absoluteInstallLocation")) != null;
        services.logEvent(this, "msg1", (update ? "replace " : install ? "install " : "uninstall ") + name);
        try {
            if (update) {
                action.replace(action, support);
            } else if (install) {
                services.logEvent(this, "msg1", "required bytes: "
                        + action.getRequiredBytes().getBytes(product.getProperty("absoluteInstallLocation")));
                action.install(support);
            } else {
                action.uninstall(support);
            }
        } catch (Exception e) {
            productFailed = true;
            product.setFailed(true);
            services.logEvent(this, "err", e);
        }
    }

    private int runDialog(String name, String handlerClass, List<String> controls) throws Exception {
        services.logEvent(this, "msg1", "dialog " + name);
        ISPanel panel = new ISPanel(name);
        Object handler = "-".equals(handlerClass) ? null
                : Class.forName(handlerClass).getDeclaredConstructor().newInstance();
        ISDialogQueryContext context = new ISDialogQueryContext(this, panel);
        for (String event : new String[] {"queryEnter", "initializeUI", "entered"}) {
            if ("initializeUI".equals(event)) {
                for (String control : controls) {
                    String id = control.substring(control.indexOf(':') + 1);
                    panel.add(control.substring(0, control.indexOf(':')), id)
                            .setText(services.getISDatabase().getVariableValue(id));
                }
            }
            if (!call(handler, event + name, context)) {
                return 1;
            }
        }
        boolean accepted;
        if (GraphicsEnvironment.isHeadless()) {
            accepted = next(handler, name, context);
        } else {
            accepted = show(handler, name, context);
        }
        if (!accepted) {
            services.logEvent(this, "err", "dialog " + name + " was not completed");
            return 1;
        }
        return 0;
    }

    /** Next: the controls' values go to their wizard variables, then the exit query runs. */
    private boolean next(Object handler, String name, ISDialogQueryContext context) {
        try {
            for (ISControl control : context.getISPanel().getControls().values()) {
                services.getISDatabase().setVariableValue(control.getId(), control.getText());
            }
        } catch (ISDatabaseException | ServiceException e) {
            services.logEvent(this, "err", e);
            return false;
        }
        context.setReturnValue(true);
        return call(handler, "queryExit" + name, context) && context.getReturnValue();
    }

    private boolean show(Object handler, String name, ISDialogQueryContext context) {
        JDialog dialog = new JDialog((java.awt.Frame) null, services.resolveString("$P(displayName)") + " - " + name, true);
        JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
        for (ISControl control : context.getISPanel().getControls().values()) {
            fields.add(new JLabel(control.getId()));
            fields.add(control.getComponent());
        }
        boolean[] accepted = {false};
        JButton nextButton = new JButton("Next");
        nextButton.addActionListener(e -> {
            if (next(handler, name, context)) {
                accepted[0] = true;
                dialog.dispose();
            }
        });
        dialog.getContentPane().add(fields, BorderLayout.CENTER);
        dialog.getContentPane().add(nextButton, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(nextButton);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        return accepted[0];
    }

    /** Runs the handler's method for the event when the handler declares it. */
    private boolean call(Object handler, String method, ISDialogQueryContext context) {
        if (handler == null) {
            return true;
        }
        for (Method m : handler.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == 1) {
                try {
                    m.invoke(handler, context);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    services.logEvent(this, "err", e instanceof InvocationTargetException ? e.getCause() : e);
                    return false;
                }
            }
        }
        return true;
    }
}
