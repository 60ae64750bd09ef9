/*
 * Changes a device password interactively, either the controller password or a self-encrypting
 * drive key password. In the controller path, the device is locked with the session password, and
 * the old, new and confirmation passwords are read as masked lines. The old one is checked against
 * the session password, the new one is written, and the session copy is updated before unlocking.
 * The SED path takes no lock: it checks the old password through SEDJobs before asking for the new
 * one, then replaces the key. Help texts are looked up as properties on the RaidCmd instance.
 */
package com.lib.raidcmd.cmdhandlers.misc;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.jobs.JobException;
import jalterix.jobs.threads.SEDJobs;

import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;

public class PASSWORD 
{
	/**
	 * Shared output holder, reassigned from raidcmd at the start of each prompt method before any
	 * result is printed.
	 */
	StdOutput stdOP;		
	public String getSingleLineHelpString(RaidCmd raidcmd)
	{
		return raidcmd.getProperty("singleLineHelp_setPassword");
	}
	
    public String getManualString(RaidCmd raidcmd)
    {
    	String text = "";
    	text += raidcmd.getProperty("manuals_PASSWORD");
		
		return text;
    }
    
    public String getFullHelpString(RaidCmd raidcmd)
    {
    	String text = "";
    	text += raidcmd.getProperty("fullHelp_PASSWORD");
		return text;
    }
    
    /**
     * Returns 9 when no device is connected, 13 when the lock cannot be taken, 10 when the old
     * password is wrong or the confirmation differs, otherwise the library's success or failure
     * code.
     */
    public int getPasswordPrompt(RaidCmd raidcmd)
    {
    	stdOP = raidcmd.stdOP;
    	Device device = raidcmd.m_device;
    	String password = raidcmd.m_strPasswd;
    	String oldpassword = "";
    	String newpassword = "";
    	String confirmpass = "";
    	
    	if (device == null)
		{
			stdOP.setValues("", 1 , 9, "",  null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 9;
		}
    	
    	try
		{
			// The lock is taken with the stored session password before any prompting, so a failed
			// lock returns 13 without reading input.
			device.forceLock(password, 0);
		}
		catch (AgentException ae)
		{
			stdOP.setValues("", 1 , 13, "",  null, null, null);
			raidcmd.println(stdOP.getOutput());
			return 13;
		}

		try
		{
			// Each prompt starts an EraserThread on its own thread while readLine blocks, and
			// stops it once the line is read; the same pattern repeats for every password read.
			EraserThread et = null;  
			et = new EraserThread("\rOld Password: ", raidcmd);  
			Thread mask1 = new Thread(et);  
			mask1.start();  
			oldpassword = raidcmd.buf.readLine();
			et.stopMasking(); 
			
			// The old password is compared with the session copy, not sent to the device; a null
			// line at end of input throws here and goes to the catch below.
			if (oldpassword.compareTo(password) != 0)
			{
				releaseLock(device);
				stdOP.setValues("", 1 , 10, "command_incorrect_old_password",  null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 10;
			}

			et = new EraserThread("\rNew Password: ", raidcmd);  
			mask1 = new Thread(et);  
			mask1.start();  
			newpassword = raidcmd.buf.readLine();
			et.stopMasking();
			
			et = new EraserThread("\rConfirm Password: ", raidcmd);  
			mask1 = new Thread(et);  
			mask1.start();  
			confirmpass = raidcmd.buf.readLine();
			et.stopMasking();
			
			if (newpassword.compareTo(confirmpass) != 0)
			{
				releaseLock(device);
				stdOP.setValues("", 1 , 10, "command_confirm_password_mismatch",  null, null, null);
				raidcmd.println(stdOP.getOutput());
				return 10;
			}
			device.setPassword(0, newpassword);
			
			// Keeps the session password in step, so later lock calls made with it use the new
			// value.
			raidcmd.m_strPasswd = newpassword;
		}
		catch (Exception e)
		{
			// Any failure here returns early and skips unLock below, so the lock taken above is
			// released here first.
			releaseLock(device);
			return RaidToolLib.Fail(raidcmd);
		}

		// A failed unlock is ignored and the command still reports success.
		try
		{
			device.unLock();
		}
		catch (AgentException ae)
		{
		}
		
		return RaidToolLib.Successful(raidcmd);
	}

	/**
	 * Swallows unlock failures so each error path can still return its own code.
	 */
	private void releaseLock(Device device)
	{
		try
		{
			device.unLock();
		}
		catch (AgentException ae)
		{
		}
	}

	public int getSEDPasswordPrompt(RaidCmd raidcmd)
    {
    	stdOP = raidcmd.stdOP;
    	Device device = raidcmd.m_device;
    	String oldpassword = "";
    	String newpassword = "";
    	String confirmpass = "";
    	
    	if (device == null)
    	{
    		return RaidToolLib.DeviceNotConnected(raidcmd);
		} 
    	
		try
		{
			SEDJobs sedJobs = new SEDJobs();
			
			EraserThread et = null;  
			et = new EraserThread("\rOld Password: ", raidcmd);  
			Thread mask1 = new Thread(et);  
			mask1.start();  
			oldpassword = raidcmd.buf.readLine();
			et.stopMasking(); 
			
			try{
				// A JobException is reported with its job details; any other error uses the
				// generic check-failed message, and both stop before the new password is asked
				// for.
				sedJobs.checkSEDKeyByPwd(device, null, oldpassword, false);
			} catch (JobException je) {
				return RaidToolLib.Fail(raidcmd, je);
			} catch (Exception e) {
				return RaidToolLib.Fail(raidcmd, "command_failed_to_check_password", null);
			}
			
			et = new EraserThread("\rNew Password: ", raidcmd);  
			mask1 = new Thread(et);  
			mask1.start();  
			newpassword = raidcmd.buf.readLine();
			et.stopMasking();
			
			et = new EraserThread("\rConfirm Password: ", raidcmd);  
			mask1 = new Thread(et);  
			mask1.start();  
			confirmpass = raidcmd.buf.readLine();
			et.stopMasking();
			
			if (newpassword.compareTo(confirmpass) != 0)
			{
				// A confirmation mismatch is reported through authenticateFailed, not Fail, and
				// nothing on the drive has been changed yet.
				return RaidToolLib.authenticateFailed(raidcmd, "command_confirm_password_mismatch", null);
			}
			try{
				sedJobs.modifySEDKey(true, device, null, oldpassword, newpassword, false);
			} catch (JobException je) {
				return RaidToolLib.Fail(raidcmd, je);
			}
		}
		catch (Exception e)
		{
			return RaidToolLib.Fail(raidcmd);
		}
		return RaidToolLib.Successful(raidcmd);
	}
}
