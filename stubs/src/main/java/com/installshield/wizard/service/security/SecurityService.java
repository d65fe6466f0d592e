// Stand-in for the installer framework's security service: creates and deletes OS users and
// groups with the system's own commands; a failure throws ServiceException.
package com.installshield.wizard.service.security;

import com.installshield.wizard.service.ServiceException;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class SecurityService {
    public void createUser(UserSpecification user) throws ServiceException {
        run(null, "useradd", user.getUserName());
        if (user.getPassword() != null && user.getPassword().length() > 0) {
            run(user.getUserName() + ":" + user.getPassword() + "\n", "chpasswd");
        }
        if (user.isPasswordChangeRequired()) {
            run(null, "passwd", "-e", user.getUserName());
        }
    }

    public void deleteUser(UserSpecification user) throws ServiceException {
        run(null, "userdel", user.getUserName());
    }

    public void createGroup(GroupSpecification group) throws ServiceException {
        run(null, "groupadd", group.getGroupName());
        for (UserSpecification user : group.getUsers()) {
            run(null, "gpasswd", "-a", user.getUserName(), group.getGroupName());
        }
    }

    public void deleteGroup(GroupSpecification group) throws ServiceException {
        run(null, "groupdel", group.getGroupName());
    }

    private void run(String input, String... command) throws ServiceException {
        try {
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (OutputStream in = p.getOutputStream()) {
                if (input != null) {
                    in.write(input.getBytes(StandardCharsets.UTF_8));
                }
            }
            String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            int rc = p.waitFor();
            if (rc != 0) {
                throw new ServiceException(command[0] + " failed (" + rc + "): " + output);
            }
        } catch (IOException | InterruptedException e) {
            throw new ServiceException(command[0] + " failed: " + e);
        }
    }
}
