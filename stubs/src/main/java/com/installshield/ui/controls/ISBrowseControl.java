// Stand-in for the installer framework's browse control: a folder path typed in its field.
package com.installshield.ui.controls;

import javax.swing.JTextField;

public class ISBrowseControl extends ISControl {
    public ISBrowseControl(String id) {
        super(id, new JTextField(30));
    }

    public String getFile() {
        return getText();
    }

    public void setFile(String file) {
        setText(file);
    }
}
