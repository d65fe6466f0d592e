/*
 * Adds a product user to a local user group during install and undoes it during uninstall, on
 * Windows 2003, Red Hat, SUSE and AIX. install() picks a group-existence check by the OS name,
 * tries to create the user, then either adds the user to the existing group with an OS command or
 * creates the group with the user through the security service. It saves the group, user, OS name
 * and the two "already exists" flags as product bean properties, which uninstall() reads back to
 * decide what to remove. Both paths report failure by setting the ExitErrorMessage system property
 * before throwing ProductException.
 */
package com.ibm.tpcrm.install.beans;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.product.service.product.ProductService;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.security.GroupSpecification;
import com.installshield.wizard.service.security.SecurityService;
import com.installshield.wizard.service.security.UserSpecification;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
* This program creates and modifies a user group and adds the product user to it
* on Windows, Linux and AIX systems.<br>
*
*/
public class TPCRMUserGroup extends ProductAction{

	//Java bean properties
	String fileSeparator= "";
	/**
	 * Returned unchanged by getEstimatedTimeToInstall().
	 */
	int estimatedTime = 400;
    String groupName = new String();
    /**
     * One-slot argument array reused to fill the product name into the localized abort message
     * before each ProductException.
     */
    String argArray[] ={" "};
    String exitErrMsg = "";
    String userName = new String();
    String passwd = new String();
    /**
     * Set to true after a successful OS command that adds the user to, or removes the user from,
     * the group.
     */
    boolean flagPrevUser = false;
    /**
     * <code>install()</code>
     * @param  install
     * @exception ProductException
     */
	public void install( ProductActionSupport install ) throws ProductException {
		logEvent(this,"dbg","Entering TPCRMUserGroup install()");
		System.out.println("Entering TPCRMUserGroup install()");
		String command ="";
	    boolean flagUserAgent = false;
	    // The group, user, password and OS name come from $J(...) variables, so they must be set
	    // before this action runs.
	    groupName = this.resolveString ("$J(TPCRMUsersGroup)") ;
	    userName = this.resolveString ("$J(TPCRMCLIID)");
	    passwd = this.resolveString ("$J(TPCRMCLIPasswd)");
	    String osName = resolveString("$J(TPCRMOSName)");
		String strTPCRMCreateGroup = LocalizedStringResolver.
			resolve( "com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrTPCRMCreateGroup", new String[]{groupName});
		install.getOperationState().setStatusDetail(strTPCRMCreateGroup);
		install.getOperationState().getProgress().setPercentComplete(72);

        int rc = 0;

		// OS names are matched exactly. An unlisted name leaves flagUserAgent false, so the group
		// is created through the security service. This also means the command branch below only
		// runs for one of the four listed names and always gets a command.
		if (this.resolveString ("$J(TPCRMOSName)").equals("Windows 2003")) {

	    	flagUserAgent = groupExists(groupName);
		} else if (("Red Hat Enterprise Linux").equals(this.resolveString ("$J(TPCRMOSName)")) || ("SUSE LINUX Enterprise Server").equals(this.resolveString ("$J(TPCRMOSName)")) 
	    												|| ("AIX").equals(this.resolveString ("$J(TPCRMOSName)")) ) {
		    logEvent(this,"dbg","*: 1 ");
		    flagUserAgent = groupExistsFrUnix(groupName);
		    logEvent(this,"dbg","*: 2 "+flagUserAgent);

		}
	    // Tries to create the user before touching the group, so the user exists for both the add
	    // command and the group creation; the return value is not used here, only the
	    // UserAlreadyExist property it may set.
	    userExists(userName);

		if (flagUserAgent) {
			logEvent(this,"dbg", "Group already exists::"+groupName);
			System.out.println("Group already exists::"+groupName);
			// Records that the group was there before install; it is later saved through
			// $J(GrpAlreadyExist) so uninstall does not delete a group it did not create.
			System.setProperty("GrpAlreadyExist","YES");
			if (this.resolveString ("$J(TPCRMOSName)").equals("Windows 2003")) {
				command="net localgroup"+" "+groupName+" "+userName+" " + "/add";
			} else if ((this.resolveString ("$J(TPCRMOSName)")).equals("Red Hat Enterprise Linux")) {
				command="gpasswd -a  " + userName+" " + groupName;
			} else if ((this.resolveString ("$J(TPCRMOSName)")).equals("SUSE LINUX Enterprise Server")) {
				command="groupmod -A " + userName+" " + groupName;

			} else if ((this.resolveString ("$J(TPCRMOSName)")).equals("AIX")) {
			    // On AIX, chgrpmem -m with "+" adds the member; uninstall uses "-" to remove it.
			    command="chgrpmem -m  + " + userName+" " + groupName;

		    }
		    // cmdExecute returns -1 when the command could not be run, which falls into the abort
		    // branch below.
		    rc = this.cmdExecute (command);

			//Return code 0 = user added to group
			if (rc == 0) {
				logEvent(this,"dbg", "Added user "+userName+" to group "+groupName);
				flagPrevUser = true;
			} else if (rc == 2) {			//Return code 2 = user already belongs to group
				logEvent(this,"dbg", "user "+userName+" already exists in group "+groupName);
			} else {                         // cannot add user to the group
				logEvent(this,"dbg", "Not Added "+userName+" to group "+groupName);
				argArray[0] = LocalizedStringResolver.resolve( "com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","StrProductName");
				exitErrMsg = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrAbortInstall",argArray);
				System.setProperty("ExitErrorMessage",exitErrMsg);
				throw new ProductException(1);

			}

		} else if (!flagUserAgent) {

			logEvent(this,"dbg", "Creating Group "+groupName);
			System.out.println("Creating Group "+groupName);
			// The security service creates the group with the user as its only member, so no
			// separate add command is needed on this path.
			try {
	   			SecurityService ss = (SecurityService) getService("securityService");
        		GroupSpecification groupSpec = new GroupSpecification();
 				UserSpecification userSpec = new UserSpecification();
 				userSpec.setUserName(userName);
 	    		userSpec.setPassword(passwd);
	    		groupSpec.setGroupName(groupName);
	    		groupSpec.setUsers(new UserSpecification[] {userSpec} );
	    		ss.createGroup(groupSpec);
		    	logEvent(this,"dbg", "Group "+groupName+" created.");
			} catch (ServiceException e) {
				logEvent(this,"err", "Exception "+e);
				e.printStackTrace();
				argArray[0] = LocalizedStringResolver.resolve( "com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","StrProductName");
				exitErrMsg = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrAbortInstall",argArray);
				System.setProperty("ExitErrorMessage",exitErrMsg);
				throw new ProductException(7);
			}
		    install.getOperationState().getProgress().setPercentComplete(74);
		} // end of else

		install.getOperationState().getProgress().setPercentComplete(75);

		//Save the bean properties to the product dictionary for uninstall
		try {
			// These properties are the only state uninstall() has; if a name here changes, the
			// matching lookup in uninstall() must change with it.
			ProductService ps = (ProductService) getService( "productService" );
			ps.setProductBeanProperty( "/product.xml", null, "groupName",groupName);
			ps.setProductBeanProperty( "/product.xml", null, "userName",userName);
			ps.setProductBeanProperty( "/product.xml", null, "GrpAlreadyExist",this.resolveString ("$J(GrpAlreadyExist)"));
			ps.setProductBeanProperty( "/product.xml", null, "UserAlreadyExist",this.resolveString ("$J(UserAlreadyExist)"));
			ps.setProductBeanProperty( "/product.xml", null, "OSName",osName);

		} catch (ServiceException se) {
			logEvent(this, "err", " Error setting bean property - groupName");
			System.out.println(" Error setting bean property - groupName");
			argArray[0] = LocalizedStringResolver.resolve( "com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","StrProductName");
			exitErrMsg = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrAbortInstall",argArray);
			System.setProperty("ExitErrorMessage",exitErrMsg);

			throw new ProductException(1);
		}
		logEvent(this,"dbg", "Exeting TPCRMUserGroup install()");
		System.out.println("Exeting TPCRMUserGroup install()");

	}

    /**
     * <code>cmdExecute()</code>
     * @param  command
     * @return the exit value of the command, or -1 on failure
     */
    private int cmdExecute(String command) {

        String input = "";
        int rc = -1; // return code


        logEvent(this,"dbg","Entering TPCRMUserGroup cmdExecute()");
        logEvent(this,"dbg","Command"+command);

        Process p = null;
        try {
			// CmdRunner.start supplies the process; if it throws, rc keeps its -1 default.
			p = CmdRunner.start(command);
			// read from the pipe line
			InputStream stdoutput = p.getInputStream();
			// Standard output, with standard error joined to it, is read to the end before waitFor
			// so the child cannot stall on a full pipe. Each line is logged.
			BufferedReader reader = new BufferedReader (new InputStreamReader(stdoutput));
			while ((input = reader.readLine ()) != null) {
				logEvent(this,"dbg", input);
			}

			//obtain status and output
			p.waitFor();
			// Read only after waitFor returns, so it holds the real exit status of the finished
			// process.
			rc = p.exitValue();

		} catch(Exception e) {
			logEvent(this,"err", "Exception "+e);
			e.printStackTrace();
		} finally {
			logEvent(this,"dbg", "return code = " +rc);
            if (p != null) {
                // Runs on success and failure alike, so the child process is always released once
                // a Process was obtained.
                p.destroy();
            }
		}

		logEvent(this,"dbg", "Exiting  TPCRMUserGroup cmdExecute() with rc bvalue "+rc);

		return rc;
	}

    /**
     * <code>uninstall()</code>
     * @param  install
     * @exception ProductException
     */
	public void uninstall( ProductActionSupport install ) throws ProductException {
		logEvent(this,"dbg","Entering TPCRMUserGroup uinstall()");
		System.out.println("Entering TPCRMUserGroup uinstall()");
		String command ="";
		String GrpAlreadyExist = "";
	    String UserAlreadyExist = "";
		String OSName = "";
		//Reload the bean properties for uninstall
		try {
			ProductService ps = (ProductService) getService( "productService" );
			// All five values must have been stored by install(); any failure to read them aborts
			// uninstall with code 7 before anything is removed.
			groupName = (String) ps.getProductBeanProperty( "/product.xml", null, "groupName");
			userName = (String) ps.getProductBeanProperty( "/product.xml", null, "userName");
			GrpAlreadyExist = (String) ps.getProductBeanProperty( "/product.xml", null, "GrpAlreadyExist");
			UserAlreadyExist = (String) ps.getProductBeanProperty( "/product.xml", null, "UserAlreadyExist");
			OSName = (String) ps.getProductBeanProperty( "/product.xml", null, "OSName");
			install.getOperationState().getProgress().setPercentComplete(27);

		}catch(Exception e){
			logEvent(this,"err", "Exception "+e);
			e.printStackTrace();
			argArray[0] = LocalizedStringResolver.resolve( "com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","StrProductName");
			exitErrMsg = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrAbortInstall",argArray);
			System.setProperty("ExitErrorMessage",exitErrMsg);
			throw new ProductException(7);
		}

		String strGroupName[] = {groupName};
		String strTPCRMDeleteGroup = LocalizedStringResolver.resolve( "com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrTPCRMDeleteGroup",strGroupName);
		install.getOperationState().setStatusDetail(strTPCRMDeleteGroup);



		logEvent(this,"dbg", "userAlreadyExist "+UserAlreadyExist);
		// "YES" means the user existed before install, so only its group membership is removed;
		// otherwise the user was created by install and is deleted outright.
		if (UserAlreadyExist.equals("YES")) {

			if(OSName.equals("Windows 2003")){

			  command="net localgroup"+" "+groupName+" "+userName+" " + "/delete";

			} else if (("Red Hat Enterprise Linux").equals(OSName)) {
			     command="gpasswd -d  " + userName+" " + groupName;

		    } else if (("SUSE LINUX Enterprise Server").equals(OSName)) {
			     command="groupmod -R " +userName+" " + groupName;

		    } else {

	             command="chgrpmem -m  - " + userName+" " + groupName;
		       	 logEvent(this,"dbg","*1");
		    }
			 int rc = this.cmdExecute (command);

			if ( rc == 0) {
				logEvent(this,"dbg", "Deleted user "+userName+" from group "+groupName);
                flagPrevUser = true;
			} else // if Unable to delete user from group
			{
				logEvent(this,"dbg", "Not Deleted user "+userName+" from group "+groupName);
				argArray[0] = LocalizedStringResolver.resolve( "com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","StrProductName");
				exitErrMsg = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings", "StrAbortInstall",argArray);
				System.setProperty("ExitErrorMessage",exitErrMsg);
				throw new ProductException(1);
			}
		} else {

			// remove just the userid
			try {
				// Failures here are logged only, so uninstall goes on to the group step even if
				// the user could not be deleted.
				SecurityService ss = (SecurityService) getService("securityService");
				UserSpecification userSpec = new UserSpecification();
 				userSpec.setUserName(userName);
	    		ss.deleteUser(userSpec);
		    	logEvent(this,"dbg", "User "+userName+" deleted.");

			} catch (ServiceException e) {
				logEvent(this,"err", "Exception "+e);
				e.printStackTrace();
			}
		}

		// && binds tighter than ||, so this reads as GrpAlreadyExist "NO" and the group found by
		// either check. Because of short-circuiting, the Unix check only runs when the Windows
		// check returns false. A group that already existed before install is never deleted.
		if (GrpAlreadyExist.equals("NO")&& groupExists(groupName) || GrpAlreadyExist.equals("NO")&& groupExistsFrUnix(groupName))
		{
			// remove the  group
			try {
				SecurityService ss = (SecurityService) getService("securityService");
				GroupSpecification groupSpec = new GroupSpecification();
	    		groupSpec.setGroupName(groupName);
	    		ss.deleteGroup(groupSpec);
		    	logEvent(this,"dbg", "GroupName "+groupName+" deleted.");
			} catch (ServiceException e) {
				logEvent(this,"err", "Exception "+e);
				e.printStackTrace();
			}
		}

		// Progress moves from 27 to 30 whether or not the user or group deletions succeeded.
		install.getOperationState().getProgress().setPercentComplete(30);

		logEvent(this,"dbg", "Exiting TPCRMUserGroup uninstall()");
		System.out.println("Exiting TPCRMUserGroup uninstall()");
	}

    /**
     * <code>replace()</code>
     * @param  install, support
     * @exception ProductException
     */
	public void replace( ProductAction install, ProductActionSupport support )throws ProductException{
	}

    /**
     * <code>getEstimatedTimeToInstall()</code>
     * @return int estimatedTime
     */
    public int getEstimatedTimeToInstall(){
		return estimatedTime;
	}

    /**
     * <code>build()</code>
     * @param  builder
     */
	public void build( ProductBuilderSupport builder )
	{
		super.build( builder );
		// Both services are declared at build time so getService can find them at run time;
		// securityService is used for every user and group create or delete here.
		builder.putRequiredService( "fileService" );
		builder.putRequiredService( "securityService" );
	}

	/**
	 * Lists the local groups with "net localgroup" and returns true at the first output line equal
	 * to "*" plus the name, ignoring case. For example, group TPCRMUsers matches the line
	 * "*tpcrmusers". An error while running or reading gives false.
	 */
	private boolean groupExists(String groupName) {
		String input = "";
		boolean flag = false; // return
		try {
			// windows
			String command = "net localgroup";
			logEvent(this,"dbg", "Command To Check Group Exists Or Not:"+command);

			Process p = Runtime.getRuntime().exec(command);

			// read from the pipe line
			InputStream stdoutput = p.getInputStream();
			BufferedReader reader = new BufferedReader (new InputStreamReader(stdoutput));
			while ((input = reader.readLine()) != null) {
				// An exact line match avoids false hits on groups whose names merely contain
				// groupName.
				if(input.equalsIgnoreCase("*"+groupName)){
					flag = true;
					break;
				}
			}
			reader.close();
		} catch(Exception e) {
			logEvent(this,"err", "Exception "+e);
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Reads group entries with the working directory set to /etc and splits each output line on
	 * ":". It returns true if any field equals groupName exactly. For example, the line
	 * "tpcgrp:!:203:root" with groupName "tpcgrp" sets the flag through its first field. The loop
	 * keeps scanning after a match, and any exception gives false.
	 */
	private boolean groupExistsFrUnix(String groupName) {
		String input = "";
		boolean flag = false; // return
		try {
			// unix and aix
			String command="";
			command = "cat group | grep "+ groupName;
			logEvent(this,"dbg", "Command To Check Group Exists Or Not:"+command);

			File dir=new File("/etc");
			 
			// The null environment makes the child inherit this process's environment, and the
			// working directory is what makes the relative name "group" refer to the file in /etc.
			Process p = Runtime.getRuntime().exec(command,null,dir);


			// read from the pipe line
			InputStream stdoutput = p.getInputStream();
			BufferedReader reader = new BufferedReader (new InputStreamReader(stdoutput));
			logEvent(this,"dbg",input);
			while ((input = reader.readLine ()) != null) {
				StringTokenizer tokenizer = new StringTokenizer(input,":");
				while (tokenizer.hasMoreTokens())
				{
					// Exact field comparison stops a group named "tpc" from matching a line for
					// "tpcgrp", which a plain grep match alone would allow.
					if (tokenizer.nextToken().equals(groupName)){
						flag = true;
					}
				}
			}
			reader.close();

		} catch(Exception e) {
			logEvent(this,"err", "Exception "+e);
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Tries to create the user with the configured password and no forced password change. Any
	 * exception is treated as "user already exists": it sets the UserAlreadyExist system property
	 * to "YES", which install saves for uninstall. Both paths return true.
	 */
	private boolean userExists(String userID) {
		logEvent(this,"dbg","Entering TPCRMUserGroup userExists()");
		System.out.println("Entering TPCRMUserGroup userExists()");
		boolean flag = false; // return
  		try {

  	   		SecurityService ss = (SecurityService) getService("securityService");
   			UserSpecification userSpec = new UserSpecification();
	    	userSpec.setUserName(userID);
  			userSpec.setPassword( passwd );
   			userSpec.setPasswordChangeRequired( false );
   	   		ss.createUser(userSpec);
	        logEvent(this,"dbg", "User "+userID+" created.");
			logEvent(this,"dbg", "Group "+groupName+" created.");
   	   		flag = true;

		} catch (Exception e) {
			logEvent(this,"err", "Exception "+e);
			e.printStackTrace();
			logEvent(this,"dbg", "User Allready Exists.::");
			flag = true;
			// Only the failure path sets this property, so a fresh user leaves UserAlreadyExist
			// unset here, and uninstall then deletes the user instead of just removing its
			// membership.
			System.setProperty("UserAlreadyExist","YES");
		}
        return flag;
	}
}
