package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.data.Channel;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ArgString;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;

public class SET implements ICommand {
  StdOutput stdOP;
  public static final int ldlvDizeLimit = 67108864;
  public static final long ldlvSizeLimit4PB = 4294967296L;

  // Configures the network channel (DHCP or static IP), then optionally resets the controller.
  private int setNetwork(RaidCmd raidcmd, String assign, int chId, String option, String ip, String mask, String gw, boolean bPrompt, boolean bReset) {
    // Returns 0 on success; 1 when the channel cannot be configured, 5 on an invalid IP, gateway
    // or mask, or the code set by stdOP for an unknown channel. Unexpected errors go through
    // RaidToolLib.Fail.
    Device device = raidcmd.m_device;
    String status = null;
    Channel[] chs = device.getNetworkChannel();
    Channel   net = null;
    for(int i=0; i < chs.length; i++) {
      net = chs[i];
      if(net.getPhysicalChannelNumber() == chId) {
        break;
      } else {
        net = null;
      }
    }
    if(net == null) {
      stdOP.setValues("", 1, 11, "command_set_net_no_such_channel",new String[]{chId+""}, null, null);
      raidcmd.println(stdOP.getOutput());
      return stdOP.getRetCode();
    }
    String aip = "";       
    String amask ="";
    String agw ="";
    String bip = "";
    String bmask = "";
    String bgw = "";

    String tmpip = "";
    String tmpmask = "";
    String tmpgw = "";
    ArrayList<String> tmp = RaidToolLib.getNetworkParamters(raidcmd, chId, assign.equalsIgnoreCase(ArgString.slotA())?ArgString.slotA():ArgString.slotB());

    // The list holds four entries in a fixed order: the management-port flag as "true" or "false",
    // then IP, mask and gateway for the other slot.
    boolean isManagePort = tmp.get(0).equalsIgnoreCase("true");
    tmpip = tmp.get(1);
    tmpmask = tmp.get(2);
    tmpgw = tmp.get(3);

    // Both slots are always sent together, so the slot not being set keeps its current values or
    // falls back to the defaults below.
    if(assign.equalsIgnoreCase(ArgString.slotB())) {
      // slot B only
      if(isManagePort) {
        // console display
        stdOP.setValues("", 1, 1, "command_set_fail_to_configure_specified_channel", null, null, null);
        raidcmd.println(stdOP.getOutput());
        return 1;
      }
      if(tmpip.length() != 0) {
        aip = tmpip;
        amask = tmpmask;
        agw = tmpgw;
      } else {
        aip   = "10.0.0.1";
        amask = "0.0.0.0";
        agw   = "0.0.0.0";
      }
      bip = ip;
      bmask = mask;
      bgw = gw;
    } else {
      // slot A only
      aip = ip;
      amask = mask;
      agw = gw;
      if(tmpip.length() != 0) {
        bip = tmpip;
        bmask = tmpmask;
        bgw = tmpgw;
      } else {
        // Without redundancy, slot B is sent as null instead of the default address.
        if(raidcmd.m_device.isRedundantEnabled()) {
          bip   = "10.0.0.1";
          bmask = "0.0.0.0";
          bgw   = "0.0.0.0";
        } else {
          bip   = null;
          bmask = null;
          bgw   = null;                  
        }
      }
      // A management port never carries slot B settings, even when existing values were read
      // above.
      if(isManagePort) {
        bip   = null;
        bmask = null;
        bgw   = null;                  
      }
    }

    
    // Saved before the longer timeout is applied, so the finally block can restore it.
    int oriTimeoutType = device.getAgent().getIOTimeoutType();
    boolean needReset = false;
    try {
      // use a longer io timeout while configuring
      device.getAgent().setIOTimeout(4);
      if(option.equalsIgnoreCase("dhcp")) {
        // set DHCP
        try {
          // needReset is true when the controller must be reset before the new settings take
          // effect. The mode argument 1 selects DHCP, and the typed IP, mask and gateway are
          // passed through without the validity checks that static mode applies.
          needReset |= device.setNetworkChannel(aip, amask, agw, null, null, null, 
                        bip, bmask, bgw, null, null, null, net.getPhysicalChannelNumber(), 1, 0);
          if( needReset == false ) {
            status = "general_output_successful";
          } else {
            // need reset
            if(bReset && ! bPrompt) {
              // ask user
              PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to reset controller ? (y or n)");
              if( prompt.DoAsk("y", "n")) {
                // reset 
                // create thread
                ResetThread m_resetThread = new ResetThread(raidcmd);
                // start thread
                m_resetThread.Tstart();
                // wait thread
                try {
                  // Blocks until the reset thread reports it may return, polling every half
                  // second. If the thread never sets canBeReturn, this never ends. An interrupt
                  // leaves status null, and an empty message is printed.
                  while( m_resetThread.canBeReturn == false ) {
                    Thread.sleep(500);
                  }
                  status = "command_reset_re_connect_after_ready";
                } catch(Exception e) {
                }
              } else {
                // please reset
                status = "command_downlaod_take_effect_after_reset";
              }
            } else if(bReset && bPrompt) {
              // don't ask user & reset
              // create thread
              ResetThread m_resetThread = new ResetThread(raidcmd);
              // start thread
              m_resetThread.Tstart();
              // wait thread
              try {
                while( m_resetThread.canBeReturn == false ) {
                  Thread.sleep(500);
                } 
                status = "command_reset_re_connect_after_ready";
              } catch(Exception e) {
              }
            } else if ( !bReset && bPrompt) {
              // please reset
              status = "command_downlaod_take_effect_after_reset";              
            } else {
              status = "command_downlaod_take_effect_after_reset";                            
            }
          }
          // display

          stdOP.setValues("", 1, 0, status==null?"":status, null, null, null);
          raidcmd.println(stdOP.getOutput());
          // Cached channel data is refreshed only in init CLI mode. Failures are ignored because
          // the settings have already been applied.
          if(raidcmd.getCLIMode().isInit() && net != null ) {
            try {
              device.refreshEIObjectData(net);
            } catch(Exception e) {
            }
          }
          return 0;
        } catch(Exception e) {
          stdOP.setValues("", 1, 1, "command_set_fail_to_configure_specified_channel", null, null, null);
          raidcmd.println(stdOP.getOutput());
          return 1;
        }
      } else {
        // ip mode
        // check validity
        if( RaidToolLib.getIpByte(ip) == null ) {
          // console display
          stdOP.setValues("", 1, 5, "command_set_net_invaild_ip", null, null, null);
          raidcmd.println(stdOP.getOutput());
          return 5;
        }
        if( RaidToolLib.getIpByte(gw) == null ) {
          // console display
          stdOP.setValues("", 1, 5, "command_set_net_invaild_gateway", null, null, null);
          raidcmd.println(stdOP.getOutput());
          return 5;
        }        
        if( RaidToolLib.getIpByte(mask) == null ) {
          // console display
          stdOP.setValues("", 1, 5, "command_set_net_invaild_net_mask", null, null, null);
          raidcmd.println(stdOP.getOutput());
          return 5;
        }   
        try {
          // ip mode set
          needReset |= device.setNetworkChannel(aip, amask, agw, null, null, null, 
                        bip, bmask, bgw, null, null, null, chId, 0, 0);
          if( needReset == false ) {
            status = "general_output_successful";
          } else {
            // need reset
            if(bReset && ! bPrompt) {
              // ask user
              PromptMessage prompt = new PromptMessage(raidcmd, "Are you sure to reset controller ? (y or n)");
              if( prompt.DoAsk("y", "n")) {
                // reset 
                // create thread
                ResetThread m_resetThread = new ResetThread(raidcmd);
                // start thread
                m_resetThread.Tstart();
                // wait thread
                try {
                  while( m_resetThread.canBeReturn == false ) {
                    Thread.sleep(500);
                  }
                  status = "command_reset_re_connect_after_ready";
                } catch(Exception e) {
                }
              } else {
                // please reset
                status = "command_downlaod_take_effect_after_reset";
              }
            } else if(bReset && bPrompt) {
              // don't ask user & reset
              // create thread
              ResetThread m_resetThread = new ResetThread(raidcmd);
              // start thread
              m_resetThread.Tstart();
              // wait thread
              try {
                while( m_resetThread.canBeReturn == false ) {
                  Thread.sleep(500);
                } 
                status = "command_reset_re_connect_after_ready";
              } catch(Exception e) {
              }
            }else if ( !bReset && bPrompt) {
              // please reset
              status = "command_downlaod_take_effect_after_reset";              
            } else {
              status = "command_downlaod_take_effect_after_reset";
            }
          }
          // display
          stdOP.setValues("", 1, 0, status==null?"":status, null, null, null);
          raidcmd.println(stdOP.getOutput());
          // net is never null here, because the method returned earlier when no channel matched.
          if(raidcmd.getCLIMode().isInit() && net != null ) {
            try {
              device.refreshEIObjectData(net);
            } catch(Exception e) {
            }
          }
        } catch(Exception e) {
          stdOP.setValues("", 1, 1, "command_set_fail_to_configure_specified_channel", null, null, null);
          raidcmd.println(stdOP.getOutput());
          return 1;
        }
      }
    } catch (Exception e) {
      return RaidToolLib.Fail(raidcmd);
    } finally {
      // recover the io timeout
      device.getAgent().setIOTimeout(oriTimeoutType);
    }
    return 0;
  }
}
