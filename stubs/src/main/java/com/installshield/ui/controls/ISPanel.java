// Stand-in for the installer framework's dialog panel: its title and named controls, made from
// the dialog's line in the wizard definition (type:id, the types text, password, browse, radio).
package com.installshield.ui.controls;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ISPanel {
    private final String title;
    private final Map<String, ISControl> controls = new LinkedHashMap<>();

    public ISPanel(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public ISControl add(String type, String id) {
        ISControl control;
        switch (type) {
            case "password": control = new ISPasswordControl(id); break;
            case "browse": control = new ISBrowseControl(id); break;
            case "radio": control = new ISControl(id, new JRadioButton(id)); break;
            case "text": control = new ISControl(id, new JTextField(30)); break;
            default: throw new IllegalArgumentException("unknown control type " + type);
        }
        controls.put(id, control);
        return control;
    }

    public Map<String, ISControl> getControls() {
        return controls;
    }

    public ISControl getControl(String id) {
        return controls.get(id);
    }

    public ISControl getTextField(String id) {
        return controls.get(id);
    }

    public ISControl getRadioButton(String id) {
        return controls.get(id);
    }

    public ISBrowseControl getBrowseControl(String id) {
        return (ISBrowseControl) controls.get(id);
    }
}
