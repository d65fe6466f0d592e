// Stand-in for the installer framework's description of an OS group and its users.
package com.installshield.wizard.service.security;

public class GroupSpecification {
    private String groupName;
    private UserSpecification[] users = new UserSpecification[0];

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setUsers(UserSpecification[] users) {
        this.users = users;
    }

    public UserSpecification[] getUsers() {
        return users;
    }
}
