// Stand-in for the installer framework's dialog control: a Swing component bound by its id to
// the wizard variable of the same name.
package com.installshield.ui.controls;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class ISControl {
    private final String id;
    protected final JComponent component;

    public ISControl(String id, JComponent component) {
        this.id = id;
        this.component = component;
    }

    public String getId() {
        return id;
    }

    public JComponent getComponent() {
        return component;
    }

    public String getText() {
        if (component instanceof AbstractButton) {
            return String.valueOf(((AbstractButton) component).isSelected());
        }
        return ((JTextComponent) component).getText();
    }

    public void setText(String text) {
        if (component instanceof AbstractButton) {
            ((AbstractButton) component).setSelected(Boolean.parseBoolean(text));
        } else {
            ((JTextComponent) component).setText(text);
        }
    }

    public void setEnabled(boolean enabled) {
        component.setEnabled(enabled);
    }

    public boolean isEnabled() {
        return component.isEnabled();
    }
}
