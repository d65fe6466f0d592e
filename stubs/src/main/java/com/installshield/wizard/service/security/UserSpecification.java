// Stand-in for the installer framework's description of an OS user.
package com.installshield.wizard.service.security;

public class UserSpecification {
    private String userName;
    private String password;
    private boolean passwordChangeRequired;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setPasswordChangeRequired(boolean required) {
        passwordChangeRequired = required;
    }

    public boolean isPasswordChangeRequired() {
        return passwordChangeRequired;
    }
}
