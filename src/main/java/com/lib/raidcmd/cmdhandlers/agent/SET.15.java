package com.lib.raidcmd.cmdhandlers.agent;
import jalterix.Device;
import jalterix.EIException;
import jalterix.QuickFunc;
import jalterix.data.Channel;

import com.lib.raidcmd.ICommand;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.misc.PromptMessage;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;

public class SET implements ICommand {

	StdOutput stdOP;

	/***********************************************************************
	 * Set Controller Channel settings
	 * 
	 * SET 'channel-number' [mode=host|disk] [aid=ids|delete] [bid=ids|delete]
	 * [maxrate=n] [mcs=n] [-r] [-y]
	 * -r resets the controller after a change, -y skips the reset prompt.
	 ************************************************************************/
	private int setControllerChannelSetting(RaidCmd raidcmd, String[] arrayParms) {
        int mode;
        int[] pid;
        int defTxClock;
        int[] sid;
        int idbase;
        int mcsID;
        int rc = 0;
        String status = null;
        String dataRate = "";
        // Needs at least the command word, the channel number and one option, and at most 7 words
        // in all.
        if (arrayParms.length <= 2) {
	            this.stdOP.setValues("", 1, 3, "command_use_help_or_man_for_more_information", null, null, null);
	            raidcmd.println(this.stdOP.getOutput());
	            return 3;
	        } else if (arrayParms.length >= 8) {
	            this.stdOP.setValues("", 1, 5, "", null, null, null);
	            raidcmd.println(this.stdOP.getOutput());
	            return 5;
	        }
	        if (!raidcmd.getCLIMode().isInit()) {
	    		try {
	    			raidcmd.m_device.initControllerPagesData();
	    			raidcmd.m_device.initAllChannels();
	    		} catch (Exception e) {
	    		}
	        }
	        int phyId = -1;
	        Channel ch = null;
	        Device device = raidcmd.m_device;
	        ArrayList chls = device.dataManager
			.getEIObjects(10);
	        try {
		        // A non-numeric channel number ends in the catch below with status 5; a number
		        // matching no channel returns 11.
		        phyId = Integer.parseInt(arrayParms[1]);
		        for (int i = 0; i < chls.size(); i ++) {
		        	// ch is reset to null on each mismatch, so it is non-null after the loop only
		        	// if a channel matched.
		        	ch = (Channel)chls.get(i);
		        	if (ch.getPhysicalChannelNumber() == phyId) {
		        		break;
		        	} else {
		        		ch = null;
		        	}
		        }
		        if (ch == null) {
	        		this.stdOP.setValues("", 1, 11, "command_show_map_no_such_ch",
							new String[] { new StringBuilder().append(arrayParms[1]).toString() }, null, null);
	        		raidcmd.println(this.stdOP.getOutput());
		        	return 11;
		        }
		        if (device.isDedicatedMode() && ch.getChannelType() == Channel.Network) {
		        	Channel networkChObj = device.getNetworkChannelObjectByPhy(ch.getPhysicalChannelNumber());
		        	// In dedicated mode, a network channel that is unshared and has an owner
		        	// cannot be changed here.
		        	if (networkChObj.isChannelShare() == 0 && networkChObj.getChannelOwner() > 0) {
		        		return RaidToolLib.invalidStatus(raidcmd, "", new String[] { new StringBuilder().append(arrayParms[1]).toString() });
		            }
		        }
	        } catch (NumberFormatException nfe) {
	    		this.stdOP.setValues("", 1, 5, "command_result_invalid_param",
						new String[] { new StringBuilder().append(arrayParms[1]).toString() }, null, null);
	    		raidcmd.println(this.stdOP.getOutput());
	        	return 5;
	        }

	    	int fibreIdBase = ch.getFiberHostIDBase();

	        ch.getFibreConnectionMode(false);

	        String[][] hostIdentifier = null;
	        String[][] ctlrIdentifier = null;

	        int[] pids=null;
	        int[] sids=null;
	        try {
	            if( ch.getChannelType() == Channel.FIBER ){
	                hostIdentifier =
	                        device.getHostIdentifier (ch.getLogicalChannelNumber(), 0);
	            }
	                
	            ctlrIdentifier =
	                    device.getHostIdentifier (ch.getLogicalChannelNumber(), 1);				
			} catch (Exception e) {
			}

	        if ( (ch.getChannelMode() & 1) == 1) { // HOST
	            pids = ch.getHostIdList(true);
	            sids = ch.getHostIdList(false);
	        }
	        else if(ch.isDrive()){
	            pids = new int[1];
	            pids[0] = ch.getDriveId(true);

	            if (raidcmd.m_device.isRedundantEnabled()) {
		            sids = new int[1];
		            sids[0] = ch.getDriveId(false);
	            }
	        }

	        // allowed ID range: fibreIdStart .. fibreIdStart + maxHostIDnum - 1
	        int fibreIdStart = 0;
	        int maxHostIDnum = 16;
	        if( ch.getChannelType() == Channel.FIBER ){
	            // pids is null when the channel is neither in host mode nor a drive channel, and
	            // then the pids.length checks here and pids[0] below throw NullPointerException.
	            if ( !ch.device.isSupportFourInOneHostBoard()
	                 && pids.length == 0
	                 && sids != null
	                 && sids.length == 0
	                 || ( ch.getChannelMode() * 1 == 0 )
	                 && pids.length > 0
	                 && pids[0] == 127) {
	                maxHostIDnum = 126;
	            }
	            else if ( (ch.getChannelMode() & 1) == 1 ) {
	                // host mode: range starts at the fibre host ID base
	                fibreIdStart = fibreIdBase;
	            }
	            else {
	            // otherwise the 16-ID block holding the current primary ID
	            fibreIdStart = 16 *
	                                ( (int)Math.ceil( pids[0]/16 ));
	            }
	        }

	        // the block starting at 112 only has 14 IDs without a four-in-one host board
	        if(ch.device.isSupportFourInOneHostBoard() == false && 
	            	    fibreIdStart == 112){
	        	maxHostIDnum = 14;
	        }

	        // A fibre drive channel always gets the full 0..125 range, overriding the host-side
	        // bounds chosen above, including the 14-ID limit.
	        if( ch.isDrive() && ch.getChannelType() == Channel.FIBER ){
	        	fibreIdStart = 0;
	        	maxHostIDnum = 126;
	        }

	        boolean bReset = false;
	        boolean skipPrompt = false;
	        boolean bNoPid = false;
	        boolean bNoSid = false;
	        boolean bInputPid = false;
	        boolean bInputSid = false;

	        mode = -1;
	        defTxClock = -1;
	        pid = null;
	        sid = null;
	        idbase = -1;
	        mcsID = -1;
	        // Options can come in any order, and a repeated option overwrites the earlier one;
	        // nothing is written to the controller until all of them have parsed.
	        for (int i = 2; i < arrayParms.length; i++) {
	        	String parm = null;
	            if (arrayParms[i].equalsIgnoreCase("-r")) {
	                bReset = true;
	            }
	            else if (arrayParms[i].equalsIgnoreCase("-y")) {
	                skipPrompt = true;
	            }
	            else if (arrayParms[i].startsWith("mode=")) {
	            	parm = arrayParms[i].substring(5);
	                if (parm.equalsIgnoreCase("host")) {
	                    mode = 1;
	                } else if (parm.equalsIgnoreCase("disk")) {
	                    mode = 0;
	                } else {
	                    this.stdOP.setValues("", 1, 5, "command_set_invalid_channel_mode",
								new String[] { new StringBuilder().append(parm).toString() }, null, null);
	                    raidcmd.println(this.stdOP.getOutput());
	                    return 5;
	                }
	            }
	            else if (arrayParms[i].startsWith("aid=")) {
	                if (!ch.canChangeId() ||
	                    (ch.getChannelType() == Channel.SAS &&
	                     RaidCmd.getSets("canSASHostChangeID").equals("false"))) {
	                    this.stdOP.setValues("", 1, 1, "command_set_can_change_channel_id", null, null, null);
	                    raidcmd.println(this.stdOP.getOutput());
	                    return 1;
	                }
		            // IDs that are mapped and not given again block the change.
	            	parm = arrayParms[i].substring(4);
	            	// Each given ID is struck off this list of mapped IDs; any left at the end are
	            	// mapped IDs the new list would drop, so the change is refused.
	            	ArrayList<Integer> mappedIDs = ch.getMapIDList(true);
	                if (!parm.equalsIgnoreCase("delete")) {
		            	String[] ids = parm.split(",");
		            	pid = new int[ids.length];
		            	for (int j = 0; j < ids.length; j ++) {
			            	try {
				                pid[j] = Integer.parseInt(ids[j]);
								// For example, with fibreIdStart 32 and maxHostIDnum 16, only IDs
								// 32 through 47 are accepted.
								if ((pid[j] < fibreIdStart) || (pid[j] > (fibreIdStart + maxHostIDnum - 1)) ) {
				                    this.stdOP.setValues("", 1, 5, "command_id_should_within_range",
											new String[] { new StringBuilder().append(fibreIdStart).toString(),
													new StringBuilder().append(fibreIdStart + maxHostIDnum - 1)
															.toString() }, null, null);
				                    raidcmd.println(this.stdOP.getOutput());
				                    return 5;
								}
				                if (ch.isHost()) {
					                if (idbase == -1) {
					                	// For a host channel, every aid and bid ID must fall in
					                	// the same 16-ID block; idbase is shared by both
					                	// parameters, so the first ID seen fixes the block for all
					                	// later ones.
					                	idbase = pid[j] / 16;
					                } else {
					                	if (idbase != (pid[j] / 16)) {
						                    this.stdOP.setValues("", 1, 5, "command_set_aid_bid_not_in_the_same_range",
													null, null, null);
						                    raidcmd.println(this.stdOP.getOutput());
						                    return 5;
					                	}
					                }
				                }
				                int idx = mappedIDs.indexOf(pid[j]);
				                if (idx != -1)
				                	mappedIDs.remove(idx);
			            	} catch (NumberFormatException nfe) {

			                    this.stdOP.setValues("", 1, 5, "command_result_invalid_param",
										new String[] { new StringBuilder().append(ids[j]).toString() }, null, null);
			                    raidcmd.println(this.stdOP.getOutput());
			                    return 5;
			            	}
		            	}
		            	// Refused before setScsiId is called, so the controller is left unchanged.
		            	if (mappedIDs.size() != 0) {
				    			return RaidToolLib.invalidConfig(raidcmd,
				    					"channel_ChannelisMappedError",
										new String[] { "ID: " + QuickFunc.getArrayListToStr(mappedIDs) });
				    		} else {
				    			bInputPid = true;
				    		}
		            } else {
		            	// delete is only allowed when no ID on that side is mapped.
		            	if (mappedIDs.size() > 0) {
			    			return RaidToolLib.invalidConfig(raidcmd,
			    					"channel_ChannelisMappedError", null);
		            	} else {
		            		bNoPid = true;
		            	}
		            }
	            }
	            else if (arrayParms[i].startsWith("bid=")) {
                    if (!ch.canChangeId() ||
                        (ch.getChannelType() == Channel.SAS &&
                         RaidCmd.getSets("canSASHostChangeID").equals("false"))) {
	                    this.stdOP.setValues("", 1, 1, "command_set_can_change_channel_id", null, null, null);
	                    raidcmd.println(this.stdOP.getOutput());
	                    return 1;
	                }
	                // The low three bits of the redundant controller config being 0 or 7 means bid
	                // is refused here with status 19.
	                if(
	                  (   ( (device.getPage51().getRControllerConfig() &
	                         7) == 0)
	                      || ( (device.getPage51().getRControllerConfig() &
	                    7) == 7))
	                 ) {
	                    this.stdOP.setValues("", 1, 19, "command_set_bid_in_single", null, null, null);
	                    raidcmd.println(this.stdOP.getOutput());
	                    return 19;
	                }
	            	parm = arrayParms[i].substring(4);
	            	// Same checks as aid, but against the secondary (false) ID list and mapped
	            	// list.
	            	ArrayList<Integer> mappedIDs = ch.getMapIDList(false);
	                if (!parm.equalsIgnoreCase("delete")) {
		            	String[] ids = parm.split(",");
		            	sid = new int[ids.length];
		            	for (int j = 0; j < ids.length; j ++) {
			            	try {
				                sid[j] = Integer.parseInt(ids[j]);
								if ((sid[j] < fibreIdStart) || (sid[j] > (fibreIdStart + maxHostIDnum - 1)) ) {
				                    this.stdOP.setValues("", 1, 5, "command_id_should_within_range",
											new String[] { new StringBuilder().append(fibreIdStart).toString(),
													new StringBuilder().append(fibreIdStart + maxHostIDnum - 1)
															.toString() }, null, null);
				                    raidcmd.println(this.stdOP.getOutput());
				                    return 5;
								}
				                if (ch.isHost()) {
					                if (idbase == -1) {
					                	idbase = sid[j] / 16;
					                } else {
					                	if (idbase != (sid[j] / 16)) {
						                    this.stdOP.setValues("", 1, 5, "command_set_aid_bid_not_in_the_same_range",
													null, null, null);
						                    raidcmd.println(this.stdOP.getOutput());
						                    return 5;
					                	}
					                }
				                }
				                int idx = mappedIDs.indexOf(sid[j]);
				                if (idx != -1)
				                	mappedIDs.remove(idx);
			            	} catch (NumberFormatException nfe) {
			                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
										new String[] { new StringBuilder().append(ids[j]).toString() });
			            	}
		            	}
		            	if (mappedIDs.size() != 0) {
				    			return RaidToolLib.invalidConfig(raidcmd,
				    					"channel_ChannelisMappedError",
										new String[] { "ID: " + QuickFunc.getArrayListToStr(mappedIDs) });
				    		} else {
				    			bInputSid = true;
				    		}
		            } else {
		            	if (mappedIDs.size() > 0) {
			    			return RaidToolLib.invalidConfig(raidcmd,
			    					"channel_ChannelisMappedError", null);
		            	} else {
		            		bNoSid = true;
		            	}
		            }
	            }
	            else if (arrayParms[i].startsWith("maxrate=")) {
	            	parm = arrayParms[i].substring(8);

                    dataRate = parm;
	            	
	            	if(ch.getChannelType() == Channel.Network && (ch.getChannelMode() & 1) == Channel.HOST) {
                        this.stdOP.setValues( "", 1, 14,
                        		"command_set_can_change_channel_rate", null, null, null);
                        raidcmd.println(this.stdOP.getOutput());
                        return 14;
	            	}
                    if ( !ch.canChlChangeSyncClk() ){
                        return RaidToolLib.invalidParamter(raidcmd, "command_maxrate_not_supported_on_this_channel", null);
                    }

					// -1 from the parser means an unparsable rate; 0 skips the min/max clock
					// check, and any other value must lie between the channel's min and max
					// transfer clock.
					defTxClock = RaidToolLib.getPeriodFromClockString(parm, ch);
					if (defTxClock == -1) {
					    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
								new String[] { new StringBuilder().append(dataRate).toString() });
					} else if (defTxClock != 0
							&& (defTxClock < ch.getMinXferClock() || defTxClock > ch.getMaxXferClock())) {
						return RaidToolLib.invalidConfig(raidcmd, "command_current_channel_doesnot_support",
								new String[] { new StringBuilder().append(dataRate).toString() });
					}	            	
	            } else if (arrayParms[i].startsWith("mcs=")) {
	                if (!device.isISCSI()) {
	                	return RaidToolLib.InvalidTarget(raidcmd, 
	                		    "command_parameter_only_support_for_iscsi_models", null);
	                } else if (!ch.isNetHost()){
	                	return RaidToolLib.InvalidTarget(raidcmd, 
	                		    "command_parmeter_could_be_applied_to_iscsi_host_channel_only", null);
	                } else {
 		            	try {
		            		// mcs must be an index into the host channel array, from 0 to length -
		            		// 1.
		            		mcsID = Integer.parseInt(arrayParms[i].substring(arrayParms[i].indexOf("=") + 1));
 		            		if (mcsID >= device.getHostChannel().length || mcsID < 0) {
 		            			return RaidToolLib.invalidParamter(raidcmd, 
 		    		                    "command_result_invalid_param", new String[] {
 		                                    new StringBuilder().append(arrayParms[i]).toString() });
 		            		}
 		            	} catch (Exception e) {
 		            		return RaidToolLib.invalidParamter(raidcmd, 
 		                                    "command_result_invalid_param", new String[] {
 		                                        new StringBuilder().append(arrayParms[i]).toString() });
 		            	}
	                } 
	            }
	            else {
                    return RaidToolLib.invalidParamter(raidcmd, "command_result_invalid_param",
							new String[] { new StringBuilder().append(arrayParms[i]).toString() });
	            }

	        }
	        boolean changed = false;
	        // Configure channel
            if (mode != -1) {
                if (!ch.canChangeMode()) {
                			//Product does not support changing channel mode.
	                this.stdOP.setValues("", 1, 1, "command_set_can_change_channel_mode", null, null, null);
	                raidcmd.println(this.stdOP.getOutput());
	                return 1;
                }
                // The mode is only written when it differs from the current mode bit, so an
                // unchanged mode does not count as a change.
                if (mode != (ch.getChannelMode() & 1))
                {
                	try {
	                    ch.setChannelParameter(1, 1, mode);
			    		// The cached channel object is only refreshed when the CLI is initialised;
			    		// otherwise later reads may see older values.
			    		if (raidcmd.getCLIMode().isInit()) {
			    			device.refreshEIObjectData(ch);
			    		}
	                    changed = true;
                	} catch (Exception e) {
		                this.stdOP.setValues("", 1, 1, "command_set_fail_to_configure_specified_channel", null, null, null);
		                raidcmd.println(this.stdOP.getOutput());
		                return 1;
                	}
                }
            }
            // Both sides are null only when no new IDs were given; then IDs are written only for a
            // delete, and the side that was not deleted keeps its current list.
            if (pid == null && sid == null) {
	            if (bNoPid || bNoSid) {
	            	try {
		            	if (ch.isDrive()) {
		            		// Cannot delete ID of drive channel.
		                    return RaidToolLib.Fail(raidcmd, "command_cannot_delete_drive_channel_id", null);
		            	}
		            	if (bNoPid && !bNoSid) {
		            		sid = ch.getHostIdList(false);
		            	} else if (!bNoPid && bNoSid) {
		            		pid = ch.getHostIdList(true);
		            	}
		                ch.setScsiId(pid, sid);
			    		if (raidcmd.getCLIMode().isInit()) {
			    			device.refreshEIObjectData(ch);
			    		}
		                changed = true;
	            	} catch (Exception e) {
		                this.stdOP.setValues("", 1, 1, "command_set_fail_to_configure_specified_channel", null, null, null);
		                raidcmd.println(this.stdOP.getOutput());
		                return 1;
	            	}
	            }
            } else {
            	// A side with no new IDs is counted by its current list length, so the
            	// point-to-point limit checks the combined result.
            	int pl = pid == null ? 0 : pid.length;
            	int sl = sid == null ? 0 : sid.length;
            	try {
	                if (pl == 0)
	            		pl = ch.getHostIdList(true).length;
	                if (sl == 0)
	            		sl = ch.getHostIdList(false).length;
            	} catch (Exception e) {
            		
            	}
                if( (ch.isFibreHost() 
                      && ch.getFibreConnectionMode(true)
                           == 1) 
                  || ch.isFibre16G()) {
                    if (device.support371FW) {
				        // pl + sl is never negative, so on this branch only the per-controller
				        // limit of one ID applies; the other branch also limits the total to one.
				        if (pl > 1 || sl > 1 || (pl + sl) < 0) {
	                        return RaidToolLib.invalidStatus(raidcmd, 
	                        		"command_fibre_channel_can_only_have_one_id_while_point_to_point", null);
				        }
                    } else {
	    	            if (pl > 1 || sl > 1 || (pl + sl) > 1) {
	                        return RaidToolLib.invalidStatus(raidcmd, 
	                        		"command_each_host_channel_cannot_allow_multiple_id_for_each_controller", null);
	    	            }
                    }
                }
	            // The side not given takes the list read before parsing, unless that side was set
	            // to delete.
	            if (pid != null && sid == null && !bNoSid) {
	            	sid = sids;
	            } else if (pid == null && sid != null && !bNoPid) {
	            	pid = pids;
	            }
	            // The same ID on both controllers is refused; the message names the aid when a bid
	            // was given, and the bid otherwise.
	            if (pid != null && sid != null) {
	            	for (int pp : pid) {
	            		for (int ss : sid) {
	            			if (pp == ss) {
	            				if ((bInputPid && bInputSid) || (!bInputPid && bInputSid)) {
			                        return RaidToolLib.invalidStatus(raidcmd, 
			                        		"command_set_channel_assigned_aid", new String[] {
			                        				new StringBuilder().append(ss).toString() });
	            				} else {
			                        return RaidToolLib.invalidStatus(raidcmd, 
			                        		"command_set_channel_assigned_bid", new String[] {
			                        				new StringBuilder().append(ss).toString() });
	            				}
	            			}
	            		}
	            	}
	            }
                // a SAS host channel takes only one ID per controller
                if (ch.isSASHost() && pid != null && pid.length > 1) {
                	this.stdOP.setValues("", 1, 19, "command_set_sas_host_AID", null, null, null);
    	            raidcmd.println(this.stdOP.getOutput());
                	return 19;
                }
                if (ch.isSASHost() && sid != null && sid.length > 1) {
                	this.stdOP.setValues("", 1, 19, "command_set_sas_host_BID", null, null, null);
    	            raidcmd.println(this.stdOP.getOutput());
                	return 19;
                }
                try {
		            // For a drive channel, pids and sids hold the drive IDs read before parsing.
		            ch.setScsiId(pid, sid);
		    		if (raidcmd.getCLIMode().isInit()) {
		    			device.refreshEIObjectData(ch);
		    		}
	                changed = true;
                } catch (Exception e) {
	                this.stdOP.setValues("", 1, 1, "command_set_fail_to_configure_specified_channel", null, null, null);
	                raidcmd.println(this.stdOP.getOutput());
	                return 1;
                }
            }
            if (defTxClock != -1) {
            	try {
	              	ch.setChannelParameter(15, 0, defTxClock);
		    		if (raidcmd.getCLIMode().isInit()) {
		    			device.refreshEIObjectData(ch);
		    		}
		            changed = true;
            	} catch (Exception e) {
					this.stdOP.setValues("", 1, 5, "command_set_date_rate_is_invalid",
							new String[] { new StringBuilder().append(dataRate).toString() }, null, null);
		            raidcmd.println(this.stdOP.getOutput());
		            return 5;
            	}
            }
	        if (mcsID != -1) {
	        	// MCS cannot be changed on a trunked or mapped channel.
	            try {
	            	try {
		            	// A failure while reading the trunk group is ignored and the mapped check
		            	// still runs.
		            	ArrayList<Channel> trunkGroup = device
				        	.getTrunkGroupByChNum(ch.getPhysicalChannelNumber());				            	
		            	if (trunkGroup != null && trunkGroup.size() > 0) {
		            			return RaidToolLib.invalidConfig(raidcmd,
									"command_set_channel_can_not_modfigy_mcs", null);
		            	}
	            	} catch (Exception e) {
	            	}
		        	if (ch.isMapped()) {
						return RaidToolLib.invalidConfig(raidcmd,
								"command_set_channel_can_not_modfigy_mcs", null);
	        		}	            	
	        		// The EIException branch below treats status 0 with addStatus 1 as success,
	        		// and only that case sets changed.
	        		device.setChannelIscsiGroup(ch.getPhysicalChannelNumber(), 
	        				3, 248, mcsID);
	            } catch (EIException e) {
	            	if (e.status != 0 || e.addStatus != 1) { 
	            		return RaidToolLib.Fail(raidcmd, "command_set_channel_fail_to_edit_mcs", null);
	            	}
		            changed = true;
	            } catch (Exception e) {
            		return RaidToolLib.Fail(raidcmd, "command_set_channel_fail_to_edit_mcs", null);
	            }	    
			}
	       // A reset only happens when something was written; with -r alone the user is asked
	       // first, -r -y resets without asking, and without -r the message says the change
	       // applies after a reset.
	       if ( changed ) {
	           if (bReset  && !skipPrompt)
	           {
	               PromptMessage prompt = new PromptMessage(raidcmd,
	                       "Are you sure to reset controller ? (y or n)");
	               boolean response = prompt.DoAsk("y", "n");
	               if (response) {
	               	ResetThread m_resetThread = new ResetThread(raidcmd);
	               	// reset
	               	m_resetThread.Tstart();
	
	               	try {
	           			// Polls every 500 ms until the reset thread says the command may return;
	           			// an interrupt ends the wait and leaves status null.
	           			while (m_resetThread.canBeReturn == false) {
	           				Thread.currentThread();
	           				Thread.sleep(500);
	           			}
	           			status = "command_reset_re_connect_after_ready";
	           		} catch (Exception ex) {
	           		}
	               } else {
	                   status = "command_downlaod_take_effect_after_reset";
	               }
	           }
	           else if (bReset && skipPrompt)
	           {
	               ResetThread m_resetThread = new ResetThread(raidcmd);
	               // reset
	               m_resetThread.Tstart();
	
	               try {
	                   while (m_resetThread.canBeReturn == false) {
	                       Thread.currentThread();
	                       Thread.sleep(500);
	                   }
	                   status = "command_reset_re_connect_after_ready";
	               } catch (Exception ex) {
	               }
	           }
	           else if (!bReset && skipPrompt)
	           	   status = "command_downlaod_take_effect_after_reset";
	           
	           else
	               status = "command_downlaod_take_effect_after_reset";
	           
	       }
	       // When nothing changed, status 0 is printed with an empty message.
	       this.stdOP.setValues("", 1, 0, status == null ? "" : status, null, null, null);
	       raidcmd.println(this.stdOP.getOutput());
	        // rc is never reassigned, so every path that gets this far returns 0.
	        return rc;
	}


}
