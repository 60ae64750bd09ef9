package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Device;
import jalterix.data.Channel;
import jalterix.data.RemoteMediaExtent;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ArgString;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.agent.fss.CommandHandler;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import java.util.ArrayList;
import org.json.JSONObject;
import tool.Tool;

/**
 * Command handler for agent-side SET operations; each handler returns the RaidToolLib result code
 * for the command.
 */
public class SET implements ICommand {

	/**
	 * Validates and applies network channel settings for a controller, covering
	 * IPv4, IPv6, routes, prefixes and assignment, and then runs the resulting
	 * ifconfig commands (file channels) or updates the channel directly.
	 */
	private int setControllerNetworkChannelNew(RaidCmd raidcmd, String[] arrayParms) {
		Device device = raidcmd.m_device;
		// check parameters
		if( arrayParms.length < 3 ) {
			return RaidToolLib.noRequiredParamter( raidcmd );
		}
		// Index 11 is the first argument past the allowed maximum, so it is echoed back as the
		// offending one.
		if( arrayParms.length > 11 ) {
			return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[11]+""} );
		}
		// load channels when not initialised
		if( raidcmd.getCLIMode().isInit() == false ) {
			try {
				device.initAllChannels();
			} catch (Exception e) {
				return RaidToolLib.Fail(raidcmd);
		    	}
		}
		// parse channel number
      	int chlID = -1;
      	try {
			chlID = Integer.parseInt( arrayParms[1] );
		} catch (NumberFormatException e) {
			return RaidToolLib.invalidParamter( raidcmd, "command_set_net_param_must_be_numberic", new String[] { arrayParms[1]+""} );
		}
      	boolean isFileChannel = false;
      	Channel[] chls = device.getNetworkChannel();
		Channel ch = null;
		// The channel number entered is matched against the physical number, not the array index.
		for( int i=0; i < chls.length; i++ ) {
			if( chls[i].getPhysicalChannelNumber() == chlID ) {
				ch = chls[i];
				break;
			}
		}
		if( ch == null ) {
			return RaidToolLib.notExist( raidcmd , "command_invalid_channel", null );
		}
		// In dedicated mode an unshared channel with an owner is treated as a file channel and is
		// configured through ifconfig commands instead of setNetworkChannel.
		if( device.isDedicatedMode() && ch.isChannelShare() == 0 && ch.getChannelOwner() > 0 ) {
			isFileChannel = true;
		}
      	// check trunk group
      	ArrayList<Channel> tg = null;
      	// Only the lowest-numbered member of a trunk group may be set. Any member with a smaller
      	// number rejects the request, and the settings are later copied to the other members.
      	if( device.isSupportTrunkGroup() ) {
      		tg = device.getTrunkGroupByChNum(ch.getPhysicalChannelNumber() );
      		if( tg != null ) {
      			// can not apply to other member of trunk group
      			for( Channel c : tg ) {
      				if( c.getPhysicalChannelNumber() < chlID ) {
      					return RaidToolLib.InvalidTarget( raidcmd, "command_cannot_apply_to_slave_channel_in_trunk_groups", null );
      				}
      			}
      		}
      	}
      	boolean reset = false;
      	boolean prom = true;
      	// The original IO timeout type is saved so the finally block can restore it after the
      	// shortened timeout used for setNetworkChannel.
      	int oriTimeoutType = device.getAgent().getIOTimeoutType();
      	boolean needReset = false;
      	String remoteMsg = "";
      	try {
      		// parse options
      		String ipTxt = "ip=";
      		String maskTxt = "mask=";
      		String gwTxt = "gw=";
      		String v6ipTxt = "v6ip=";
      		String prefixTxt = "prefix=";
      		String routeTxt = "route=";
      		String assignTxt = "assign=";
      		// -1 in the type variables means "not given on the command line".
      		int inIpv4Type = -1; // 0: static, 1: dhcp, 2 : disable
      		int inIpv6Type = -1; // 0: static, 1: auto, 2 : disable
      		// The is*Input copies keep what the user typed, because inIpv4Type and inIpv6Type are
      		// later overwritten with the channel's current type or forced to static for trunk
      		// groups.
      		int isIpv4Input = -1; // 0: static, 1: dhcp, 2 : disable
      		int isIpv6Input = -1; // 0: static, 1: auto, 2 : disable
      		String assignA = ArgString.slotA();
      		String assignB = ArgString.slotB();
      		String emptyV4 = "0.0.0.0";
      		String defaultMask = "255.255.255.0";
      		String emptyV6 = "0:0:0:0:0:0:0:0";
      		String defaultPrefix = "64";
      		String inIpP = null;
      		String inMaskP = emptyV4;
      		String inGwP = emptyV4;
      		String inIpS = null;
      		String inMaskS = emptyV4;
      		String inGwS = emptyV4;
      		String inV6ipP = null;
      		String inPrefixP = null;
      		String inRouteP = null;
      		String inV6ipS = null;
      		String inPrefixS = null;
      		String inRouteS = null;
      		String inAssign = assignA;
      		// With redundant IP support each address option takes "primary,secondary". Without it,
      		// only a single primary value is accepted.
      		boolean supportRIP = device.supportRedundantIP();
			for( int i=2; i < arrayParms.length; i++ ) {
				if( arrayParms[i].startsWith(ipTxt) ) {
					String tmpIPs = arrayParms[i].substring(ipTxt.length() );
					if( tmpIPs.equalsIgnoreCase("dhcp") ) {
						inIpv4Type = 1;
					} else { 
						if( !supportRIP ) {
							if( RaidCmd.isValidIp( tmpIPs ) == false ) {
								return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
							}
							inIpP = tmpIPs;
						} else {
							String[] tmpIP = splitString( tmpIPs, "," );
							if (tmpIP.length == 1) {
								if( RaidCmd.isValidIp( tmpIP[0] ) == false ) {
									return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
								}		
								if (tmpIPs.indexOf(",") != 0) {
									inIpP = tmpIP[0];
								} else {
									inIpS = tmpIP[0];
								}
							} else if( tmpIP.length != 2 ) {
								return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
							} else {
								if( RaidCmd.isValidIp( tmpIP[0] ) == false || RaidCmd.isValidIp( tmpIP[1] ) == false ) {
									return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
								}
								inIpP = tmpIP[0];
								inIpS = tmpIP[1];
							}
						}
						// Any explicit IPv4 address switches IPv4 to static (type 0).
						inIpv4Type = 0;
					}
				} else if( arrayParms[i].startsWith(maskTxt) ) {
					String tmpMasks = arrayParms[i].substring(maskTxt.length() );
					if( !supportRIP ) {
						if( RaidCmd.isValidIp( tmpMasks ) == false ) {
							return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
						}
						inMaskP = tmpMasks;
					} else {
						String[] tmpMask = splitString( tmpMasks, "," );
						if (tmpMask.length == 1) {
							if( RaidCmd.isValidIp( tmpMask[0] ) == false ) {
								return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
							}			
							if (tmpMasks.indexOf(",") != 0) {
								inMaskP = tmpMask[0];
							} else {
								inMaskS = tmpMask[0];
							}
						} else if( tmpMask.length != 2 ) {
							return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
						} else {
							if( RaidCmd.isValidIp( tmpMask[0] ) == false || RaidCmd.isValidIp( tmpMask[1] ) == false ) {
								return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
							}		
							inMaskP = tmpMask[0];
							inMaskS = tmpMask[1];
						}
					}					
				} else if( arrayParms[i].startsWith(gwTxt) ) {
					String tmpGws = arrayParms[i].substring(gwTxt.length() );
					if (!supportRIP) {
						if( RaidCmd.isValidIp( tmpGws ) == false ) {
							return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
						}
						inGwP = tmpGws;
					} else {
						String[] tmpGw = splitString( tmpGws, "," );
						if (tmpGw.length == 1) {
							if( RaidCmd.isValidIp( tmpGw[0] ) == false ) {
								return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
							}		
							if (tmpGws.indexOf(",") != 0) {
								inGwP = tmpGw[0];
							} else {
								inGwS = tmpGw[0];
							}
						} else if( tmpGw.length != 2 ) {
							return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
						} else {
							if( RaidCmd.isValidIp( tmpGw[0] ) == false || RaidCmd.isValidIp( tmpGw[1] ) == false ) {
								return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
							}		
							inGwP = tmpGw[0];
							inGwS = tmpGw[1];
						}
					}
				} else if( arrayParms[i].startsWith(v6ipTxt) ) {
					String tmpv6IPs = arrayParms[i].substring(v6ipTxt.length() );
					if( tmpv6IPs.equalsIgnoreCase("dhcp") || tmpv6IPs.equalsIgnoreCase("auto")  ) {
						inIpv6Type = 1;
					} else if( tmpv6IPs.equalsIgnoreCase("disable") || tmpv6IPs.equalsIgnoreCase("") || tmpv6IPs.equalsIgnoreCase("\"\"") || tmpv6IPs.equalsIgnoreCase("''") ) {
						inIpv6Type = 2;
					} else { 
						if(!supportRIP) {
							if( RaidCmd.isValidIpGeneral( tmpv6IPs ) == false ) {
								return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
							}
							inV6ipP = tmpv6IPs;
						} else {
							String[] tmpv6IP = splitString( tmpv6IPs, "," );
							if (tmpv6IP.length == 1) {
								if( RaidCmd.isValidIpGeneral( tmpv6IP[0] ) == false ) {
									return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
								}		
								if (tmpv6IPs.indexOf(",") != 0) {
									inV6ipP = tmpv6IP[0];
								} else {
									inV6ipS = tmpv6IP[0];
								}
							} else if( tmpv6IP.length != 2 ) {
								return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
							} else {
								if( RaidCmd.isValidIpGeneral( tmpv6IP[0] ) == false || RaidCmd.isValidIpGeneral( tmpv6IP[1] ) == false ) {
									return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
								}		
								inV6ipP = tmpv6IP[0];
								inV6ipS = tmpv6IP[1];
							}
						}
						inIpv6Type = 0;
					}
				} else if( arrayParms[i].startsWith(prefixTxt) ) {
					String tmpPrefixes = arrayParms[i].substring(prefixTxt.length() );
					if (!supportRIP) {
						if( RaidCmd.isValidV6Prefix( tmpPrefixes ) == false ) {
							return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
						}
						inPrefixP = tmpPrefixes;
					} else {
						String[] tmpPrefix = splitString( tmpPrefixes, "," );
						if (tmpPrefix.length == 1) {
							if( RaidCmd.isValidV6Prefix( tmpPrefix[0] ) == false ) {
								return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
							}		
							if (tmpPrefixes.indexOf(",") != 0) {
								inPrefixP = tmpPrefix[0];
							} else {
								inPrefixS = tmpPrefix[0];
							}
						} else if( tmpPrefix.length != 2 ) {
							return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
						} else {
							if( RaidCmd.isValidV6Prefix( tmpPrefix[0] ) == false || RaidCmd.isValidV6Prefix( tmpPrefix[1] ) == false ) {
								return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
							}		
							inPrefixP = tmpPrefix[0];
							inPrefixS = tmpPrefix[1];
						}
					}				
				} else if( arrayParms[i].startsWith(routeTxt) ) {
					String tmpRoutes = arrayParms[i].substring(routeTxt.length() );
					if ( !supportRIP ) {
						if( RaidCmd.isValidIpGeneral( tmpRoutes ) == false ) {
							return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
						}		
						inRouteP = tmpRoutes;
					} else {
						String[] tmpRoute = splitString( tmpRoutes, "," );
						if (tmpRoute.length == 1) {
							if( RaidCmd.isValidIpGeneral( tmpRoute[0] ) == false ) {
								return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
							}
							if (tmpRoutes.indexOf(",") != 0) {
								inRouteP = tmpRoute[0];
							} else {
								inRouteS = tmpRoute[0];
							}
						} else if( tmpRoute.length != 2 ) {
							return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
						} else {
							if( RaidCmd.isValidIpGeneral( tmpRoute[0] ) == false || RaidCmd.isValidIpGeneral( tmpRoute[1] ) == false ) {
								return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
							}		
							inRouteP = tmpRoute[0];
							inRouteS = tmpRoute[1];
						}
					}				
				} else if( arrayParms[i].startsWith(assignTxt) ) {
					// When assign= is repeated, the last value wins. The slot B assignment needs
					// redundant IP support and is refused on the management port.
					inAssign = arrayParms[i].substring(assignTxt.length() );
					if(	!inAssign.equalsIgnoreCase(assignA) && !inAssign.equalsIgnoreCase(assignB) ) {
						return RaidToolLib.invalidParamter( raidcmd, "command_result_invalid_param", new String[] { arrayParms[i]+""} );
					}
					if( inAssign.equalsIgnoreCase(assignB) ) {
						if( !supportRIP ) {
							return RaidToolLib.invalidParamter( raidcmd, "command_not_supported", new String[] { arrayParms[i]+""} );
						}
						if( ch.isManagementPort() ) {
							return RaidToolLib.Fail( raidcmd, "command_mgmt_port_channel_not_allowed_to_assign_controller", null );
						}
					}				
				} else if( arrayParms[i].equalsIgnoreCase("-r") ) {
					reset = true;
				} else if( arrayParms[i].equalsIgnoreCase("-y") ) {
					prom = false;
				} else {
					return RaidToolLib.unknownParamter( raidcmd, "command_cmd_known_param", new String[] { arrayParms[i]+""} );
				}
			}
			// check parameters
			if( inIpv4Type == -1 && inIpv6Type == -1 ) {
				return RaidToolLib.noRequiredParamter( raidcmd );
			}
			isIpv4Input = inIpv4Type;
			isIpv6Input = inIpv6Type;
			if( isFileChannel ) {
				String ipP = null;
	    		String maskP = null;
	    		String gateP = null;
	    		String ipS = null;
	    		String maskS = null;
	    		String gateS = null;
	    		String v6IpP = null;
	    		String v6PrefixP = null;
	    		String v6RouteP = null;
	    		String v6IpS = null;
	    		String v6PrefixS = null;
	    		String v6RouteS = null;
	    		String inetCmdP = "";
	    		String inet6CmdP = "";
	    		String inetCmdS = "";
	    		String inet6CmdS = "";
				// static IPv4 needs at least one address
	    		if( isIpv4Input != -1 && isIpv4Input != 1 && inIpP == null && inIpS == null ) {
	    			return RaidToolLib.noRequiredParamter( raidcmd );
	    		}
	    		if( isIpv6Input != -1 ) {
					// For file channels a static IPv6 address needs both prefix and route on the
					// same side, because no current values are merged in on this path.
					if( inV6ipP != null && (inPrefixP == null || inRouteP == null) ) {
		    			return RaidToolLib.noRequiredParamter( raidcmd , "prefix or route", new String[] {""});
		    		}    
					if(supportRIP && inV6ipS != null && (inPrefixS == null || inRouteS == null) ) {
		    			return RaidToolLib.noRequiredParamter( raidcmd , "prefix or route", new String[] {""});
		    		}
	    		}
	    		if( inIpv4Type == 0 ) {
	    			if( inIpP != null ) {
						inetCmdP = "ifconfig inet " +  ((ch.isManagementPort()) ? "mgmt0" :  ("ch" + ch.getPhysicalChannelNumber()) ) + " static ";
		    			ipP = inIpP;
		    			inetCmdP += ipP;
		    		}
		    		if( !inMaskP.equals("0.0.0.0") ) {
		    			maskP = inMaskP;
		    			inetCmdP += " netmask " + maskP;
		    		}
		    		if( !inGwP.equals("0.0.0.0") ) {
		    			gateP = inGwP;
		    			inetCmdP += " gateway " + inGwP;
		    		}
		    		if( supportRIP && inIpS != null ) {
		    			//secondary ipv4
		    			if( ch.isManagementPort() || inIpS == null ) {
		    				return RaidToolLib.invalidConfig( raidcmd, "command_mgmt_port_has_no_redundant_ip", null );
		    			}
						inetCmdS = "ifconfig inet ch" + ch.getPhysicalChannelNumber() + " static ";
		    			ipS = inIpS;
		    			inetCmdS += ipS;
		    			if( !inMaskS.equals("0.0.0.0") ) {
							maskS = inMaskS;
							inetCmdS += " netmask " + maskS;
						}
						if( !inGwS.equals("0.0.0.0") ) {
							gateS = inGwS;
							inetCmdS += " gateway " + inGwS;
						}
		    		}
	    		} else if( inIpv4Type == 1 ){
	    			if( ch.isManagementPort() ) {
	    				inetCmdP = "ifconfig inet mgmt0 dhcp";
	    			} else {
	    				// In DHCP mode a non-management channel sends the same DHCP command to
	    				// both controllers.
	    				inetCmdP = "ifconfig inet ch" + ch.getPhysicalChannelNumber() + " dhcp";
	    				inetCmdS = "ifconfig inet ch" + ch.getPhysicalChannelNumber() + " dhcp";
	    			}
	    		}
	    		// ipv 6
	    		if( inIpv6Type == 0 ) {
		    		if( inV6ipP != null ) {
		    			inet6CmdP = "ifconfig inet6 " + ((ch.isManagementPort()) ? "mgmt0" :  ("ch" + ch.getPhysicalChannelNumber()) ) + " static ";
		    			v6IpP = inV6ipP;
		    			inet6CmdP += v6IpP;
		    		}
		    		if( inPrefixP != null ) {
		    			v6PrefixP = inPrefixP;
		    			inet6CmdP += " prefix " + v6PrefixP;
		    		}
		    		if( inRouteP != null ) {
		    			v6RouteP = inRouteP;
		    			inet6CmdP += " gateway " + v6RouteP;
		    		}
	    			if( supportRIP && inV6ipS != null ) {
		    			//secondary ipv6
		    			if( ch.isManagementPort() || inV6ipS == null ) {
		    				return RaidToolLib.invalidConfig( raidcmd, "command_mgmt_port_has_no_redundant_ip", null );
		    			}
		    			inet6CmdS = "ifconfig inet6 ch" + ch.getPhysicalChannelNumber() + " static ";
		    			v6IpS = inV6ipS;
		    			inet6CmdS += v6IpS;
		    			if( inPrefixS != null ) {
		    				v6PrefixS = inPrefixS;
							inet6CmdS += " prefix " + v6PrefixS;
		    			}
		    			if( inRouteS != null ) {
		    				v6RouteS = inRouteS;
							inet6CmdS += " gateway " + v6RouteS;
						}
		    		}
	    		} else if( inIpv6Type == 1 ){
	    			if( ch.isManagementPort() ) {
	    				inet6CmdP = "ifconfig inet6 mgmt0 dhcp";
	    			} else {
	    				inet6CmdP = "ifconfig inet6 ch" + ch.getPhysicalChannelNumber() + " dhcp";
	    				inet6CmdS = "ifconfig inet6 ch" + ch.getPhysicalChannelNumber() + " dhcp";
	    			}
	    		} 
	    		// Primary commands go to this controller's slot and secondary commands to the
	    		// other one. For example, controller slot 0 sends primary to slotA and secondary
	    		// to slotB.
	    		int cltrSlot = raidcmd.m_device.getControllerSlot();
	    		if( ch.isManagementPort() && prom ) {
	    			// Changing the management port address drops the current session, so
	    			// confirmation is asked unless -y was given.
	    			PromptMessage prompt = new PromptMessage(raidcmd, "The connection will be stopped when the new IP address is applied. \n" +
	    		        	 "Please reconnect the device via the new IP address later. Are you sure to set management port ? (y or n)");
	    	   		if( !prompt.DoAsk("y","n") ) {//exit command
	    	   			return RaidToolLib.userAbort(raidcmd);
	    	   		}
	    		}
				try {
	            	// Commands run in the order IPv4 primary, IPv4 secondary, IPv6 primary, IPv6
	            	// secondary. The first non-zero return code stops the sequence, and later
	            	// commands are not sent.
	            	if( inetCmdP != "" ) {
	            		String oriResp = CommandHandler.executeFSSCommand(raidcmd, 
	                    		inetCmdP, 
	                    		"ifconfiginetSetInterface", 
	                    		(cltrSlot==0)? "slotA" : "slotB", 
								180 ,"Set");
	            		JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, 
	            				oriResp, "ifconfiginetSetInterface");
	            		obj.getJSONArray("data");
	            		JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
						String code = codeObj.getString("Return");
						// The Return field is read as hex after its first two characters. For
						// example, "0x0000" gives 0, which means success.
						int intCode = Integer.parseInt(code.substring(2),16);
						if( intCode != 0 ) {
								return CommandHandler.generalOutputSetting(raidcmd, obj, false);
						}
	            	}
	            	if( inetCmdS != "" ) {
	            		String oriResp = CommandHandler.executeFSSCommand(raidcmd, 
	                    		inetCmdS, 
	                    		"ifconfiginetSetInterface", 
								(cltrSlot==0)? "slotB" : "slotA", 
								180 ,"Set");
	            		JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, 
	            				oriResp, "ifconfiginetSetInterface");
	            		obj.getJSONArray("data");
	            		JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
						String code = codeObj.getString("Return");
						int intCode = Integer.parseInt(code.substring(2),16);
						if( intCode != 0 ) {
								return CommandHandler.generalOutputSetting(raidcmd, obj, false);
						}
	            	}	
	            	if( inet6CmdP != "" ) {
	            		String oriResp = CommandHandler.executeFSSCommand(raidcmd, 
								inet6CmdP, 
								"ifconfiginet6SetInterface", 
								(cltrSlot==0)? "slotA" : "slotB", 
								180 ,"Set");            
	            		JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, 
	            				oriResp, "ifconfiginet6SetInterface");
	            		obj.getJSONArray("data");
						JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
						String code = codeObj.getString("Return");
						int intCode = Integer.parseInt(code.substring(2),16);
						if( intCode != 0 ) {
								return CommandHandler.generalOutputSetting(raidcmd, obj, false);
						}
	            	}
	            	if( inet6CmdS != "" ) {
	            		String oriResp = CommandHandler.executeFSSCommand(raidcmd, 
								inet6CmdS, 
								"ifconfiginet6SetInterface", 
								(cltrSlot==0)? "slotB" : "slotA", 
								180 ,"Set");            
	            		JSONObject obj = CommandHandler.generalSetCmdParser(raidcmd, 
	            				oriResp, "ifconfiginet6SetInterface");
	            		obj.getJSONArray("data");
						JSONObject codeObj = obj.getJSONArray("cliCode").getJSONObject(0);
						String code = codeObj.getString("Return");
						int intCode = Integer.parseInt(code.substring(2),16);
						if( intCode != 0 ) {
								return CommandHandler.generalOutputSetting(raidcmd, obj, false);
						}
	            	}		            	
				} catch (Exception ex) {
					Tool.printErrorMsg("ifconfig setting failed", ex);
					// On the management port an exception is reported as success, since the prompt
					// warns that the connection stops once the new address takes effect.
					if(ch.isManagementPort() ) {
						return RaidToolLib.Successful(raidcmd);
					} else {
						return RaidToolLib.Fail(raidcmd);
					}
				}
	    	} else {
	    		// regular network channel: start from the current settings
				ArrayList<Object> mech=new ArrayList<Object>();
				// Index 0 of the entry array holds the dynamic values and index 1 the static ones.
				// The current type selects which set seeds the merge.
				byte[][] IPv6En= ch.getV6IPEntry(mech);
				byte[] dyIPv6En = IPv6En[0];
				byte[] stIPv6En = IPv6En[1];
				// chType[0] is the current IPv4 type and chType[1] the current IPv6 type, where 0
				// means static.
				int[] chType = ch.getV6ChannelType();
				int ipv4Type = chType[0];
				int ipv6Type = chType[1];
				// Array slots are 0 = IPv4 primary, 1 = IPv6 primary, 2 = IPv4 secondary and 3 =
				// IPv6 secondary. For IPv6, the mask and gate arrays hold prefix and route.
				String[] ips = ch.getIPStringArray(stIPv6En);
				String[] masks = ch.getIPMaskStringArray(stIPv6En);
				String[] gates = ch.getIPGateStringArray(stIPv6En);
				String[] dyips = ch.getIPStringArray(dyIPv6En);
				String[] dymasks = ch.getIPMaskStringArray(dyIPv6En);
				String[] dygates = ch.getIPGateStringArray(dyIPv6En);
	    		String ipP = null;
	    		String maskP = null;
	    		String gateP = null;
	    		String ipS = null;
	    		String maskS = null;
	    		String gateS = null;
	    		String v6IpP = null;
	    		String v6PrefixP = null;
	    		String v6RouteP = null;
	    		String v6IpS = null;
	    		String v6PrefixS = null;
	    		String v6RouteS = null;
	    		if( ipv4Type == 0 ) {
	    			// An empty entry becomes null, so the defaults below can fill it.
	    			ipP = ips[0] == "" ? null : ips[0];
	    			maskP = masks[0] == "" ? null : masks[0];
	    			gateP = gates[0] == "" ? null : gates[0];
	    		} else {
	    			ipP = dyips[0] == "" ? null : dyips[0];
	    			maskP = dymasks[0] == "" ? null : dymasks[0];
	    			gateP = dygates[0] == "" ? null : dygates[0];
	    		}
	    		if( ipv6Type == 0 ) {
	    			v6IpP = ips[1] == "" ? null : ips[1];
	    			v6PrefixP = masks[1] == "" ? null : masks[1];
	    			v6RouteP = gates[1] == "" ? null : gates[1];
	    		} else {
	    			v6IpP = dyips[1] == "" ? null : dyips[1];
	    			v6PrefixP = dymasks[1] == "" ? null : dymasks[1];
	    			v6RouteP = dygates[1] == "" ? null : dygates[1];
	    		}
	    		// Secondary values are read only with redundant IP support, because slots 2 and 3
	    		// are used only then.
	    		if (supportRIP) {
		    		if( ipv4Type == 0 ) {
		    			ipS = ips[2] == "" ? null : ips[2];
		    			maskS = masks[2] == "" ? null : masks[2];
		    			gateS = gates[2] == "" ? null : gates[2];
		    		} else {
		    			ipS = dyips[2] == "" ? null : dyips[2];
		    			maskS = dymasks[2] == "" ? null : dymasks[2];
		    			gateS = dygates[2] == "" ? null : dygates[2];
		    		}
		    		if( ipv6Type == 0 ) {
		    			v6IpS = ips[3] == "" ? null : ips[3];
		    			v6PrefixS = masks[3] == "" ? null : masks[3];
		    			v6RouteS = gates[3] == "" ? null : gates[3];
		    		} else {
		    			v6IpS = dyips[3] == "" ? null : dyips[3];
		    			v6PrefixS = dymasks[3] == "" ? null : dymasks[3];
		    			v6RouteS = dygates[3] == "" ? null : dygates[3];
		    		}
	    		}
	    		// apply IPv4 input
	    		if( inIpv4Type == 0 ) {
	    			if (inIpP != null) {
	    				ipP = inIpP;
	    			}			    			
					if (inMaskP != null) {
						maskP = inMaskP;
					}			    			
					if (inGwP != null) {
						gateP = inGwP;
					}
					if (supportRIP) {
						if (inIpS != null) {
							ipS = inIpS;
						}			    			
						if (inMaskS != null) {
							maskS = inMaskS;
						}			    			
						if (inGwS != null) {
							gateS = inGwS;
						}
					}
	    		}
	    		// apply IPv6 input
	    		if( inIpv6Type == 0 ) {
	    			if (inV6ipP != null) {
	    				v6IpP = inV6ipP;
	    			}			    			
					if (inPrefixP != null) {
						v6PrefixP = inPrefixP;
					}			    			
					if (inRouteP != null) {
						v6RouteP = inRouteP;
					}
					if (supportRIP) {
						if (inV6ipS != null) {
							v6IpS = inV6ipS;
						}			    			
						if (inPrefixS != null) {
							v6PrefixS = inPrefixS;
						}			    			
						if (inRouteS != null) {
							v6RouteS = inRouteS;
						}
					}		    		
	    		}
				// An address family not given on the command line keeps the channel's current
				// type.
				if( inIpv4Type == -1 ) {
					inIpv4Type = ipv4Type;
				} 
				if( inIpv6Type == -1 ) {
					inIpv6Type = ipv6Type;
				} 
				if( tg != null && inIpv4Type > 0) {
					String id = device.getAvailableTrunkGroupId();
					if( id != null) {
						inIpv4Type = 0;
						ipP = id;
						maskP = emptyV4;
						gateP = emptyV4;
						if( supportRIP ) {
							ipS = id;
							maskS = emptyV4;
							gateS = emptyV4;
						}
					}
				}
				// check input
				if( ch.isManagementPort() ) {
					if( ipS != null || (inIpv4Type == 0 ? ((maskS != null && !maskS.equals(emptyV4)) || (gateS != null && !gateS.equals(emptyV4))) : (maskS != null || gateS != null)) || v6IpS != null || v6PrefixS != null || v6RouteS != null ) {
						return RaidToolLib.invalidConfig( raidcmd, "command_mgmt_port_has_no_redundant_ip", null );
					}
				}
				// set default value
				if( ipP != null ) {
					if( maskP == null ) {
						maskP = defaultMask;
					}
					if( gateP == null ) {
						gateP = emptyV4;
					}
				}
				if( ipS != null ) {
					if( maskS == null ) {
						maskS = defaultMask;
					}
					if( gateS == null ) {
						gateS = emptyV4;
					}
				}
				// An IPv6 address without a prefix gets 64, but the route has no default and must
				// be present.
				if( v6IpP != null ) {
					if( v6PrefixP == null ) {
						v6PrefixP = defaultPrefix;
					}
					if( v6RouteP == null ) {
						return RaidToolLib.invalidConfig( raidcmd, "command_input_a_ipv6_route_address", null );
					}
				}	
				if( v6IpS != null ) {
					if( v6PrefixS == null ) {
						v6PrefixS = defaultPrefix;
					}
					if( v6RouteS == null ) {
						return RaidToolLib.invalidConfig( raidcmd, "command_input_a_ipv6_route_address", null );
					}
				}
				// check supportRIP status
				if( supportRIP ) {
					if( !ch.isManagementPort() ) {
						// With redundant IP, a static IPv4 change on a data channel must end with
						// addresses for both controllers. This includes addresses kept from the
						// current settings.
						if( ( isIpv4Input != -1 && isIpv4Input != 1 ) && ( ipP == null || ipS == null ) ) {
							return RaidToolLib.invalidConfig( raidcmd, "command_input_ipv4_address_for_both_primary_and_secondary_controllers", null );
						}
						// The same rule applies to static IPv6, with address, prefix and route all
						// required on both sides.
						if( ( isIpv6Input != -1 && isIpv6Input != 1 && isIpv6Input != 2 ) && ( v6IpP == null || v6IpS == null || v6PrefixP == null || v6PrefixS == null || v6RouteP == null || v6RouteS == null ) ) {
							return RaidToolLib.invalidConfig( raidcmd, "command_input_ipv6_address_for_both_primary_and_secondary_controllers", null );
						}
					}
				}
				// On host channels, remote media extents are checked so the result can warn that
				// remote assignments must be redone. A load failure is ignored, and the warning is
				// then skipped.
				if( ch.isHost() && !ch.isManagementPort() ) {
					if( !raidcmd.getCLIMode().isInit() ) {
						try {
							device.initAllExtendedHostInfo();
							device.initRemoteMediaExtents();
						} catch (Exception e) {}
					} 
					ArrayList remoteParts = device.dataManager.getEIObjects(41);
					if(remoteParts.size() > 0 ){
						RemoteMediaExtent mediaID=(RemoteMediaExtent)remoteParts.get(0);
						if(mediaID.isBAT()){/*from remote sub_system repl pair*/
							remoteMsg = "remote assignment was found in specific replication pair of subsystem, please re-assgin related partitions from remote subsystems!";
						}else{/*from Remote subSystem*/
							remoteMsg = "LD from another subsystem was found, please re-assgin related LD from remote subsystems!";
						}
					}
				}
				// A short IO timeout is used while the channel is written. The finally block
				// always restores the saved type, even on early returns inside the try.
				device.getAgent().setIOTimeout(4);
				// needReset is OR-ed, so any single channel that needs a reset marks the whole
				// command.
				needReset |= device.setNetworkChannel(ipP, maskP, gateP, v6IpP, v6PrefixP, v6RouteP, ipS, maskS, gateS, v6IpS, v6PrefixS, v6RouteS, chlID, inIpv4Type, inIpv6Type);
				if( tg != null ) {
          			for( Channel c : tg ) {
          				// Trunk group members get the same settings as the lead channel. The lead
          				// was already written above.
          				if( c.getPhysicalChannelNumber() != chlID ) {
          					needReset |= device.setNetworkChannel(ipP, maskP, gateP, v6IpP, v6PrefixP, v6RouteP, ipS, maskS, gateS, v6IpS, v6PrefixS, v6RouteS, c.getPhysicalChannelNumber(), inIpv4Type, inIpv6Type);
          				}
          			}
      			}
	    	}
		} catch (Exception e) {
			return RaidToolLib.Fail( raidcmd );
		}finally{
        	if( device.getAgent() != null ) 
        		device.getAgent().setIOTimeout(oriTimeoutType);
		}
		String status = "";
      	if( needReset ) {
      		status = "command_downlaod_take_effect_after_reset";
      	}
      	// A declined reset prompt only cancels the reset. The settings stay applied and the
      	// command still succeeds.
      	if( reset && prom ) {
      		PromptMessage prompt = new PromptMessage(raidcmd,"Are you sure to reset controller ? (y or n)");
    	    if(!prompt.DoAsk("y","n")) {//exit command
    	    	reset = false;
    	    }
      	}
      	if( reset ) {
      		status = "command_reset_re_connect_after_ready";
      		ResetThread m_resetThread = new ResetThread(raidcmd);
      		m_resetThread.Tstart();
      		try {
      			// The handler polls every 500 ms until the reset thread signals it can return. An
      			// interruption ends the wait silently.
      			while( !m_resetThread.canBeReturn ) {
      				Thread.currentThread().sleep(500);
      			}
      		} catch (Exception e) {}
      	}
      	// In initialised mode the cached channel data is refreshed so later commands see the new
      	// settings. A refresh failure does not change the result.
      	if( raidcmd.getCLIMode().isInit() && ch != null ) {
      		try {
	      		device.refreshEIObjectData( ch );
	      	} catch (Exception e) { }	
      	}
      	// The remote-assignment warning is passed as the message argument, and it is empty when
      	// none applies.
      	return RaidToolLib.Successful( raidcmd, status, new String[] {remoteMsg+""} );
	}
	
}
