// Stand-in for the installer framework's password control.
package com.installshield.ui.controls;

import javax.swing.JPasswordField;

public class ISPasswordControl extends ISControl {
    public ISPasswordControl(String id) {
        super(id, new JPasswordField(20));
    }

    public String getText() {
        return new String(((JPasswordField) component).getPassword());
    }
}
