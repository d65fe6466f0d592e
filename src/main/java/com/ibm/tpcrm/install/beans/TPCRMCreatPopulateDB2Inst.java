/*
 * Creates and fills a database during installation and drops it during uninstallation, as an
 * install-wizard product action. install resolves wizard variables into the shared string fields
 * and saves the ones uninstall needs as /product.xml bean properties. On Windows 2003 it also
 * prepares the user group. Only when TPCRMDB2InstExist is "NO" does it run the create command,
 * copy the DDL files from the CD and run each through a temporary script. uninstall, which runs
 * later, reads those properties back, resets connections and drops the database when flagged.
 * Every command goes through executeCommand, and failures set the ExitErrorMessage property before
 * a ProductException is thrown.
 */
package com.ibm.tpcrm.install.beans;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.product.service.product.ProductService;
import com.installshield.util.FileAttributes;
import com.installshield.util.LocalizedStringResolver;
import com.installshield.util.Log;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The fields are shared between methods instead of being passed, so install must fill them before
 * DB2NetAdd, the command builders or createTempFile read them. uninstall refills several of them
 * from stored bean properties.
 */
public class TPCRMCreatPopulateDB2Inst extends ProductAction
{
    /**
     * Selects the command style throughout. Only the exact strings "Windows 2003", "Red Hat
     * Enterprise Linux", "SUSE LINUX Enterprise Server" and "AIX" are matched. Any other value
     * leaves the command strings unchanged.
     */
    String OSName = new String();
    String DDLPath = new String();
    String DBuid  = new String();
    String DBpwd  = new String();
    String instName  = new String();
    String DB2AdminGroup  = new String();
    String message = new String();
    /**
     * Joins DDLPath to each DDL file name in install, and the install location to "supportfiles"
     * in uninstall.
     */
    String fileSeparator = new String();
    String DB2Batch = new String();
    String db2cmd = new String();
    String db2start = new String();
    String cmdCreate = new String();
    String cmdDB2BatchEC = new String();
    String cmdDB2BatchHW = new String();
    String cmdDB2BatchRM = new String();
    String cmdDB2BatchSVCHW = new String();
    String cmdDB2BatchCSMConfigure = new String();
    /**
     * Directory holding createinstance.sh, batch.sh, connectreset.sh and dropinstance.sh. install
     * takes it from a wizard variable, while uninstall rebuilds it from the absolute install
     * location.
     */
    String scriptPath = new String();

    /**
     * Progress moves from 0 to 5 after the properties are stored, then to 6 plus 3 for each DDL
     * file executed, so three files end at 15.
     */
    public void install(ProductActionSupport support) throws ProductException
    {
        System.out.println("Entering TPCRMCreatPopulateDB2Inst install()");
        logEvent(this,Log.DBG,"Entering TPCRMCreatPopulateDB2Inst install()");
        // Cleared first so that, after this action, the property holds text only if one of its
        // failure paths set it.
        System.setProperty("ExitErrorMessage", "");
        support.getOperationState().getProgress().setPercentComplete(0);
        String strStatus = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","StrTPCRMCreatePopulateDB");
        support.getOperationState().setStatusDetail(strStatus);
        db2cmd =  resolveString("$J(db2cmd)");
        DB2Batch =  resolveString("$J(db2batch)");
        OSName = resolveString("$J(TPCRMOSName)");

        DBuid  = resolveString("$J(TPCRMDB2AdminID)");
        DBpwd = resolveString("$J(TPCRMDB2AdminPasswd)");
        instName = resolveString("$J(TPCRMDB2InstName)");
        fileSeparator = resolveString("$J(FileSeparator)");
        DB2AdminGroup  = resolveString("$J(TPCRMDB2ADMNS)");
        scriptPath = resolveString("$J(scriptPath)");


        try
        {
            // These six values are saved because uninstall reads them back from /product.xml in a
            // later process. A ServiceException here is only logged, and install carries on.
            ProductService productService = (ProductService)getService(ProductService.NAME);
            //Store the values needed later by uninstall
            productService.setProductBeanProperty("/product.xml",null,"OSName",OSName);
            productService.setProductBeanProperty("/product.xml",null,"DBuid",DBuid);
            productService.setProductBeanProperty("/product.xml",null,"instName",instName);
            productService.setProductBeanProperty("/product.xml",null,"DB2AdminGroup",DB2AdminGroup);
            productService.setProductBeanProperty("/product.xml",null,"db2cmd",db2cmd);
            productService.setProductBeanProperty("/product.xml",null,"fileSeparator",fileSeparator);
        }
        catch(ServiceException e)
        {
            System.out.println("Service Exception "+e);
            logEvent(this,Log.DBG,"Service Exception "+e);
        }
         //set progress
        support.getOperationState().getProgress().setPercentComplete(5);
        // On Windows 2003 the admin group must already exist before the user can be added. A
        // missing group ends the install with code 2 and the populate-failed message.
        if("Windows 2003".equals(OSName))
        {
            /* Function call of groupExists() to check whether the required
             * user group is exist or not */
            if(groupExists(DB2AdminGroup))
            {
                logEvent(this,Log.DBG, "User group exist");
                System.out.println("User group exist");
                // DB2NetAdd never throws, so a failed group addition is logged but does not stop
                // creation.
                DB2NetAdd();
                // Example: with db2cmd set to C:\db2\bin\db2cmd.exe and instName set to TPCRM, the
                // result is "C:\db2\bin\db2cmd.exe" -c -w -i db2 create database followed by
                // "TPCRM". Both the executable and the name are quoted so that spaces survive.
                cmdCreate = "\"" + db2cmd + "\"" + " -c -w -i db2 create database " + " " + "\"" + instName + "\"";

            }
            else
            {
                 //set the variable ddl failed
                message = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","MsgTPCRMDBInstPopulateFailed");
                System.setProperty("ExitErrorMessage",message);
                System.out.println("User group does not exist");
                logEvent(this,Log.DBG,"User group does not exist");
                throw new ProductException(2);
            }
        }
        else if("Red Hat Enterprise Linux".equals(OSName) || "SUSE LINUX Enterprise Server".equals(OSName) || "AIX".equals(OSName))
        {
           // The script receives the admin user and the instance name as two space-separated
           // arguments, for example sh /opt/app/createinstance.sh dbuser TPCRM. Neither argument
           // is quoted.
           cmdCreate  = "sh "+scriptPath+"/createinstance.sh"+" "+DBuid+" "+instName;
        }

        // Creation and population run only when TPCRMDB2InstExist is exactly "NO". Any other
        // value, including an empty one, skips straight to the exit log and leaves no created flag
        // behind.
        String strDB2Instance =resolveString("$J(TPCRMDB2InstExist)");
        if("NO".equals(strDB2Instance))
        {
           int exitValue = executeCommand(cmdCreate);
           logEvent(this,Log.DBG,"exitValue "+exitValue);

            // Any nonzero exit from the create command ends the install with code 1. The message
            // is filled with the product name and version string.
            if(exitValue != 0)
            {
                message = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","MsgTPCRMDB2InstCreateFailed",new String[]{LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","StrProductNameVersion")});
                System.setProperty("ExitErrorMessage",message);
                System.out.println("DB2 database can not be created");
                logEvent(this,Log.DBG,"DB2 database can not be created");
                throw new ProductException(1);
            }
            else
            {
                 // The system property marks creation within this process, while the bean property
                 // below carries the same flag to uninstall. uninstall uses it to decide whether
                 // to drop the database.
                 System.setProperty("TPCRMDB2InstCreated","YES");
                 try
                 {
                     //Stored for the uninstall, which runs in a later process
                     ((ProductService)getService(ProductService.NAME)).setProductBeanProperty("/product.xml",null,"TPCRMDB2InstCreated","YES");
                 }
                 catch(ServiceException e)
                 {
                     logEvent(this,Log.DBG,"Service Exception "+e);
                 }
                System.out.println("DB2 database created Successfully");
                logEvent(this,Log.DBG,"DB2 database created Successfully");
            }

            //Below code is to execute the DDL file
            File  file=null;

            // The DDL files must be copied before any can be listed and run. A false return ends
            // the install with code 3, the same code used for a failing DDL file.
            if(!copyDDLFiles())//Call the function to copyDDLFiles
            {
                message = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","MsgTPCRMDBInstPopulateFailed");
                System.setProperty("ExitErrorMessage",message);
                throw new ProductException(3);
            }

            // The same home/database directory that copyDDLFiles fills, so every entry copied
            // there is executed below.
            DDLPath = resolveString("$D(home)")+ resolveString("$J(FileSeparator)")+"database";

            file=new File(DDLPath);
            // File.listFiles gives no guaranteed order, so the DDL files run in whatever order the
            // file system lists them.
            File listofFileArray[]=file.listFiles();

            // this command perform object creation.
            String createDBCommand ="";
            // x starts at 6 and grows by 3 after each successful file, so after n files progress
            // is 6 + 3n, for example 18 after four files.
            int x=6;
            for(int i=0;i<listofFileArray.length;i++)
            {
                //create DDL bat file
                if(OSName.equals("Windows 2003"))
                {
                    // Runs db2batch against the named database with -f pointing at one DDL file.
                    // Each part is quoted for paths containing spaces.
                    createDBCommand = "\"" + DB2Batch + "\""  + " -d "  +"\"" + instName + "\""+ " -f " + "\"" + DDLPath + fileSeparator  + listofFileArray[i].getName() + "\"";
                }
                else if("Red Hat Enterprise Linux".equals(OSName) || "SUSE LINUX Enterprise Server".equals(OSName) || "AIX".equals(OSName))
                {
                    // batch.sh receives the user, the instance name and the full path of one DDL
                    // file.
                    createDBCommand = "sh "+scriptPath +"/batch.sh"+" "+DBuid+" "+instName+" "+DDLPath+fileSeparator+listofFileArray[i].getName();
                }
                //store path for temp file
                String ddlFileName = createTempFile(createDBCommand);

                exitValue = executeCommand(ddlFileName);

                // The first failing file stops the loop with code 3. Files already executed are
                // not undone, and a -1 exit is additionally logged as a wrong DDL path.
                if(exitValue!=0)
                {
                    if(exitValue==-1)
                    {
                        System.out.println("DDL file path is incorrect");
                        logEvent(this,Log.DBG,"DDL file path is incorrect");
                    }
                    System.out.println(" ddl file " + listofFileArray[i].getName() + " could not be executed properly ");
                    logEvent(this,Log.DBG," ddl file " + listofFileArray[i].getName() + " could not be executed properly ");
                    //set the variable ddl failed
                    message = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","MsgTPCRMDBInstPopulateFailed");
                    System.setProperty("ExitErrorMessage",message);
                    throw new ProductException(3);
                }
                System.out.println(" ddl file " +listofFileArray[i].getName() + " executed properly ");
                logEvent(this,Log.DBG," ddl file " +listofFileArray[i].getName() + " executed properly ");

                //set progress
                x=x+3;
                support.getOperationState().getProgress().setPercentComplete(x);
            }
      }
     System.out.println("exiting TPCRMCreatPopulateDB2Inst install()");
     logEvent(this,Log.DBG,"exiting TPCRMCreatPopulateDB2Inst install()");
    }

    /**
     * Delegates to the superclass with no extra handling of the replaced action.
     */
    public void replace(ProductAction replaced, ProductActionSupport support) throws ProductException
    {
     super.replace(replaced,support);
    }

    /**
    * This method is to add user to required user group
    * @externalRef
    */
    public void DB2NetAdd()
    {
        System.out.println("Entering TPCRMCreatPopulateDB2Inst DB2NetAdd()");
        logEvent(this,Log.DBG,"Entering TPCRMCreatPopulateDB2Inst DB2NetAdd()");
        // Reads the DBuid and DB2AdminGroup fields, so install must have resolved them first.
        // Every nonzero exit, whatever its cause, takes the else branch and is logged as the user
        // already being a member.
        int exitValue = executeCommand("net localgroup " + DB2AdminGroup + " " +DBuid+ " /ADD");
        System.out.println("exit value of db2 net add = "  +   exitValue);
        logEvent(this,Log.DBG,"exit value of db2 net add = "  +   exitValue);

        if(exitValue==0)
        {
            System.out.println("User "+DBuid+"added in group "+DB2AdminGroup);
            logEvent(this,Log.DBG,"User "+DBuid+"added in group "+DB2AdminGroup);
        }
        else
        {
            System.out.println("User " +DBuid+ " is already in group " +DB2AdminGroup);
            logEvent(this,Log.DBG,"User " + DBuid + " is already in group " + DB2AdminGroup);
        }
        System.out.println("Exiting TPCRMCreatPopulateDB2Inst DB2NetAdd()");
        logEvent(this,Log.DBG,"Exiting TPCRMCreatPopulateDB2Inst DB2NetAdd()");
    }

    /**
    * This function to check user group exist or not
    * @externalRef
    */
    private boolean groupExists(String group)
    {

        boolean groupexist = false;
        try
        {
            // Runs net localgroup with no arguments and scans its output. The match compares the
            // whole line with "*" plus the group name, so case and trailing spaces must match
            // exactly.
            Process p =  Runtime.getRuntime().exec("net localgroup");
            InputStream is = p.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            String line = new String();
            while((line = br.readLine()) != null)
            {
                 if(line.equals("*"+group))
                 {
                     groupexist = true;
                     break;
                 }
            }
            br.close();
        }
        catch(Exception e)
        {
            logEvent(this,Log.ERROR, "Exception "+e);
            e.printStackTrace();
        }
        return groupexist;
    }

    /**
     * This method is to execute batch command
     * @externalRef
     */
    public int executeCommand(String cmd)
    {
        // Starts at 1 so that a failure to start the process or read its output returns nonzero.
        // Callers then treat it as a failed command.
        int exitValue = 1;
        System.out.println("Entering TPCRMCreatPopulateDB2Inst executeCommand()");
        logEvent(this,Log.DBG,"Entering TPCRMCreatPopulateDB2Inst executeCommand()");
        System.out.println("Going to execute " + cmd);
        logEvent(this,Log.DBG,"Going to execute " + cmd);
        try
        {
            Process p =  CmdRunner.start(cmd);
            // Only standard output is read, line by line, and logged. The loop ends when the
            // process closes that stream.
            InputStream is = p.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line = new String();
            while((line = br.readLine()) != null)
            {

                logEvent(this,Log.DBG,"Output Msg - " + line);

            }
            br.close();
             // waitFor blocks until the process ends, so the following exitValue call does not
             // throw for a still-running process.
             p.waitFor();
             exitValue = p.exitValue();
        }
        catch(Exception e)
        {
            System.out.println("Exception in executing batch command"+e);
            logEvent(this,Log.DBG,"Exception in executing batch command"+e);
        }
        System.out.println("Exiting TPCRMCreatPopulateDB2Inst executeCommand()");
        logEvent(this,Log.DBG,"Exiting TPCRMCreatPopulateDB2Inst executeCommand()");
        return exitValue;
    }


    /**
    * This method is to uninstall
    * @externalRef
    */

    public void uninstall(ProductActionSupport support)throws ProductException
    {
        String strOSName=new String();
        String strUserUid =new String();
        String strInstName =new String();
        String strGroupName = new String();
        // Stays null if install never stored the created flag. The "YES".equals check below
        // handles that case.
        String strDB2Instance = null;

        System.out.println("Entering TPCRMCreatPopulateDB2Inst uninstall()");
        logEvent(this,Log.DBG,"Entering TPCRMCreatPopulateDB2Inst uninstall()");
        System.setProperty("ExitErrorMessage", "");
        try
        {
            // Every value comes from properties that install stored, since this method runs in a
            // later process. A ServiceException leaves the defaults in place and is only logged.
            ProductService productService = (ProductService)getService(ProductService.NAME);
            strOSName=(String)productService.getProductBeanProperty("/product.xml",null,"OSName");
            strUserUid=(String)productService.getProductBeanProperty("/product.xml",null,"DBuid");
            strInstName=(String)productService.getProductBeanProperty("/product.xml",null,"instName");
            strGroupName=(String)productService.getProductBeanProperty("/product.xml",null,"DB2AdminGroup");
            db2cmd =  (String)productService.getProductBeanProperty("/product.xml",null,"db2cmd");
            fileSeparator=(String)productService.getProductBeanProperty("/product.xml",null,"fileSeparator");
            strDB2Instance=(String)productService.getProductBeanProperty("/product.xml",null,"TPCRMDB2InstCreated");
        }
        catch(ServiceException e)
        {
            System.out.println("Service Exception " +e);
            logEvent(this,Log.DBG,"Service Exception "+e);
        }

         // The uninstall looks for scripts under supportfiles in the install location, not in the
         // scriptPath that install resolved.
         scriptPath = resolveString("$P(absoluteInstallLocation)")+ fileSeparator +"supportfiles";

         String strStatus = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","StrTPCRMDropDB");
         support.getOperationState().setStatusDetail(strStatus);

         support.getOperationState().getProgress().setPercentComplete(77);


        String cmdDisConnect = new String();

        // Connections are reset through db2cmd on Windows, and through connectreset.sh with the
        // stored user on the three Unix-like systems.
        if("Windows 2003".equals(strOSName))
        {
            cmdDisConnect = "\"" + db2cmd + "\"" + " -c -w -i db2 connect reset";
        }
        else if("Red Hat Enterprise Linux".equals(strOSName) || "SUSE LINUX Enterprise Server".equals(strOSName) || "AIX".equals(strOSName))
        {
            cmdDisConnect = scriptPath + "/connectreset.sh" + " " + strUserUid;
            cmdDisConnect = "sh " + cmdDisConnect;
        }


        int exitValue = executeCommand(cmdDisConnect);

        System.out.println("Exit value for connect reset = "+exitValue);
        logEvent(this,Log.DBG,"Exit value for connect reset = "+exitValue);

        support.getOperationState().getProgress().setPercentComplete(80);

        // exit values 0 and 4 are both treated as a completed connect reset
        if(exitValue==0 || exitValue==4)
        {
            // The delete choice is read from the current wizard, unlike the created flag, which
            // comes from the stored properties.
            String strInstDelete =resolveString("$J(TPCRMDB2InstDelete)");

            //drop the database only if this install created it or the user chose to delete it
            if("YES".equals(strDB2Instance) || "YES".equals(strInstDelete))
            {
                // dropInstance throws code 8 when the drop fails. That exception leaves uninstall
                // here, so group removal and script directory deletion are skipped.
                dropInstance(strOSName,strUserUid,strInstName,db2cmd,scriptPath);
                support.getOperationState().getProgress().setPercentComplete(90);
            }
        }
        else
        {
            // A failed reset only records a message. Uninstall still removes the group membership
            // and scripts and reaches 100 percent without throwing.
            message = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","MsgUnInstallFailed",new String[]{LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","StrProductNameVersion")});
            System.setProperty("ExitErrorMessage",message);
            System.out.println("Could not reset the connection");
            logEvent(this,Log.DBG,"Could not reset the connection");
        }
        // On Windows the user is removed from the group whether or not the drop ran.
        if(strOSName.equals("Windows 2003"))
        {
            DB2NetDelete(strUserUid,strGroupName);
        }

        if("AIX".equals(strOSName) || "Red Hat Enterprise Linux".equals(strOSName) || "SUSE LINUX Enterprise Server".equals(strOSName))
        {
            try
            {
                FileService fileService=(FileService)getService(FileService.NAME);
                logEvent(this,Log.DBG,"Deleting Directory" +scriptPath);
                // A nonzero result is logged as an error but does not stop the uninstall.
                if(fileService.deleteDirectory(scriptPath,false,true)!=0)
                {
                    logEvent(this,Log.ERROR, " files and directory Not get deleted " + scriptPath);
                }
            }
            catch(Exception e)
            {
                logEvent(this,Log.ERROR,"Exception : "+ e);
                e.printStackTrace();
            }
        }
        support.getOperationState().getProgress().setPercentComplete(100);
        System.out.println("Exiting TPCRMCreatPopulateDB2Inst uninstall()");
        logEvent(this,Log.DBG,"Exiting TPCRMCreatPopulateDB2Inst uninstall()");
    }

    /**
     * This method is to drop DB2 instance
     * @externalRef
     */

    public void dropInstance(String strOSName, String strUserUid, String strInstName, String strdb2cmd, String scriptPath)throws ProductException
    {
        System.out.println("Entering TPCRMCreatPopulateDB2Inst dropInstance()");
        logEvent(this,Log.DBG,"Entering TPCRMCreatPopulateDB2Inst dropInstance()");
        String strCommand = new String();

        // The inputs arrive as parameters so uninstall can pass its stored values. The scriptPath
        // parameter shadows the field of the same name.
        if("Windows 2003".equals(strOSName))
        {
            strCommand =  "\"" + strdb2cmd + "\"" + " -c -w -i db2 drop database " + " " + "\"" + strInstName + "\"";
        }
        else if("Red Hat Enterprise Linux".equals(strOSName) || "SUSE LINUX Enterprise Server".equals(strOSName) || "AIX".equals(strOSName))
        {
            strCommand = scriptPath + "/dropinstance.sh" + " " + strUserUid + " " + strInstName;
            strCommand = "sh " + strCommand;
        }
        logEvent(this,Log.DBG,"Dropping the instance");

        int exitValue = executeCommand(strCommand);

        System.out.println("Exit value for drop command = "+exitValue);
        logEvent(this,Log.DBG,"Exit value for drop command = "+exitValue);

       // Only an exit of 0 counts as success. Anything else sets MsgDB2InstanceDelFailed and
       // throws code 8.
       if(exitValue==0)
       {
           System.out.println("Dropped Sucessfully");
           logEvent(this,Log.DBG,"Dropped Sucessfully");

       }
       else
       {
           message = LocalizedStringResolver.resolve("com.ibm.tpcrm.install.localization.TPCRMLocalizedStrings","MsgDB2InstanceDelFailed");
           System.out.println("DB2 instance could not be deleted");
           logEvent(this,Log.DBG,"DB2 instance could not be deleted");
           System.setProperty("ExitErrorMessage",message);
           throw new ProductException(8);
       }
       System.out.println("Exiting TPCRMCreatPopulateDB2Inst dropInstance()");
       logEvent(this,Log.DBG,"Exiting TPCRMCreatPopulateDB2Inst dropInstance()");
    }

    /**
     * This method is to delete DB2 user from user group
     * @externalRef
     */
    public void DB2NetDelete(String strUserName,String strGroupName)
    {
        System.out.println("Entering TPCRMCreatPopulateDB2Inst DB2NetDelete()");
        logEvent(this,Log.DBG,"Entering TPCRMCreatPopulateDB2Inst DB2NetDelete()");
        // Mirrors DB2NetAdd with /DELETE and never throws. Every nonzero exit is logged as the
        // user not being in the group.
        int exitValue = executeCommand("net localgroup " + strGroupName + " " +strUserName+ " /DELETE");
        System.out.println("exit value of required string= "  +   exitValue);
        logEvent(this,Log.DBG,"exit value of required string= "  +   exitValue);

        if(exitValue==0)
        {
            System.out.println("user is deleted from group");
            logEvent(this,Log.DBG,"user is deleted from group");
        }
        else
        {
            System.out.println("no such user is in group");
            logEvent(this,Log.DBG,"no such user is in group");
        }
        System.out.println("Exiting TPCRMCreatPopulateDB2Inst DB2NetDelete()");
        logEvent(this,Log.DBG,"Exiting TPCRMCreatPopulateDB2Inst DB2NetDelete()");
    }

    /**
     * Copies the CD's CSM-Server database folder into home/database, the directory install then
     * lists as DDLPath. Returns false only when a ServiceException escapes, whether from getting
     * the file service, creating the directory or the copy.
     */
    boolean copyDDLFiles()
    {
        boolean status;
        System.out.println("Entering in TPCRMCreatPopulateDB2Inst copyDDLFiles()");
        logEvent(this,Log.DBG,"Entering in TPCRMCreatPopulateDB2Inst copyDDLFiles()");
        try
        {
            FileService fileService = (FileService)getService(FileService.NAME);
            status=true;
            String sourceDir = " ";
            // Resolves the OS name again from the wizard variable rather than the field. Windows
            // 2003 picks backslash separators, and every other value picks forward slashes.
            if(resolveString("$J(TPCRMOSName)").equals("Windows 2003"))
            {
                sourceDir=resolveString("$J(CdRootDir)")+"\\TPCRM\\CSM-Server\\database";
            }
            else
            {
                sourceDir=resolveString("$J(CdRootDir)")+"/TPCRM/CSM-Server/database";
            }
            String destDir= resolveString("$D(home)")+ resolveString("$J(FileSeparator)")+"database";
            fileService.createDirectory(destDir);

            //Copy the DDL folder from the CD
            copyDirectory(sourceDir,destDir,true,true);
        }
        catch(ServiceException e)
        {
           status = false;
           logEvent(this,Log.DBG,"exception: "+e);
        }

        System.out.println("Exiting in TPCRMCreatPopulateDB2Inst copyDDLFiles()");
        logEvent(this,Log.DBG,"Exiting in TPCRMCreatPopulateDB2Inst copyDDLFiles()");
        return status;
    }


    /**
     * Declares both services as required so that the getService calls in install, uninstall and
     * the file helpers can obtain them.
     */
    public void build(ProductBuilderSupport builder)
    {
        // must call super.build with the builder
        super.build(builder);

        builder.putRequiredService(FileService.NAME);
        builder.putRequiredService(ProductService.NAME);
    }

    /***
     * This method return the time requried for install
     * @return retval (int)
    *****************************************************************/
    public int getEstimatedTimeToInstall()
    {
        // A fixed estimate reported to the installer, independent of how many DDL files are run.
        int retval=200;
        return retval;
    }
    /**
     * Creates the target, copies the tree with both flags passed straight through, then applies
     * permissions to everything copied. Any exception is logged and rethrown to copyDDLFiles,
     * which turns it into a false result.
     */
    private void copyDirectory(String strSrcDir, String strTgtDir,
                                     boolean boolCopyNonEmptyDirs, boolean boolForceable) throws ServiceException
        {
      try
      {

        FileService fs=(FileService)getService(FileService.NAME);
        fs.createDirectory(strTgtDir);
        fs.copyDirectory(strSrcDir, strTgtDir, boolCopyNonEmptyDirs, boolForceable);
        setDirPermissions(strTgtDir);
      }
      catch (Exception e)
      {
        logEvent(this, Log.ERROR, e.getMessage());
        e.printStackTrace();
        throw e;
      }
     }

    /**
     * Depth-first walk: each file gets setFilePermissions, each subdirectory recurses, and the
     * directory itself is set last, after its contents. A path that is not a directory skips the
     * loop and only sets itself.
     */
    private void setDirPermissions(String dir)
    {
        File fl = new File(dir);
        if(fl.isDirectory())
        {
            File fileList[] = fl.listFiles(); //list of all files & Dir in var dir
            for (int i = 0; i < fileList.length; i++)
            {
                if (!fileList[i].isDirectory())
                {
                     setFilePermissions(fileList[i].getAbsolutePath());
                }
                else
                {
                     setDirPermissions(fileList[i].getAbsolutePath()); // Recursively go to Subdir
                }
            }
         }
         setFilePermissions(dir);
    }

    /**
     * Applies a single attribute state to one path. A ServiceException is logged and not
     * propagated, so one failed file does not stop the walk.
     */
    private void setFilePermissions(String filename)
    {
       FileService fileService=null;
       try
       {
            fileService=(FileService)getService(FileService.NAME);
           FileAttributes fileAttributes = new FileAttributes();
           // read and execute for owner, group and others, write for the owner alone (0755)
           int permission=493;
           fileAttributes.setAttributeState(permission, true);
           fileService.setFileAttributes(filename, fileAttributes);
       }
       catch(ServiceException e)
       {
              logEvent(this,Log.ERROR,e.getMessage());
          e.printStackTrace();
        }

    }

    /**
     * Writes a two-line script: first a line that moves to the home location, then the given
     * command. Returns the string that runs the script, or null if writing fails. The temporary
     * file is deleted when the JVM exits.
     */
    private String createTempFile(String strCommand)
    {
        logEvent(this,Log.ERROR, "Entering createTempFile");
        String retval =null;

        try
        {
            String SR="\n";
            FileWriter fileWriter=null;
            String homeLoc=resolveString("$D(home)");
            if("Windows 2003".equals(OSName))
            {
                 File file=File.createTempFile("TPCRM_ddl",".bat");
                 file.deleteOnExit(); //Schedule for deletion on exit
                 fileWriter=new FileWriter(file);
                 // Takes the text before the first separator as the drive. For example,
                 // D:\app\home gives index 2 and a first line of D:, which switches drive in a
                 // batch file. An index of 0 or -1 falls back to C:.
                 int index = homeLoc.indexOf(File.separator);
                 if(index > 0)
                 {
                     fileWriter.write(homeLoc.substring(0, index) + " " + SR);
                 }
                 else
                 {
                     fileWriter.write("C: " + SR);
                 }
                 fileWriter.write(strCommand);
                 fileWriter.flush();
                 fileWriter.close();
                 retval=file.getAbsolutePath();
            }
            else
            {
                 File file=File.createTempFile("TPCRM_ddl",".sh");
                 file.deleteOnExit(); // Schedule for deletion on exit
                 fileWriter=new FileWriter(file);
                 fileWriter.write("cd " +  homeLoc + " " + SR);
                 fileWriter.write(strCommand);
                 fileWriter.flush();
                 fileWriter.close();
                 // Prefixed with "sh " so executeCommand runs the script through the shell, while
                 // the .bat path above is returned bare.
                 retval = "sh " + file.getAbsolutePath();
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        logEvent(this,Log.ERROR, "Temp file is : " + retval);
        logEvent(this,Log.ERROR, "Exiting createTempFile");
        return retval;

    }

}
