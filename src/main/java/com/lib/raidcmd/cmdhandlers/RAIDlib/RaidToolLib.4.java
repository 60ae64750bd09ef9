package com.lib.raidcmd.cmdhandlers.RAIDlib;

import jalterix.Device;
import jalterix.dataService.SAS;
import jalterix.dataService.SASMediaExtent;
import jalterix.jobs.JobException;
import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.misc.StdOutput;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers that put a status code and a message key into a StdOutput, print it through the
 * RaidCmd, and return a status code. Callers return that value straight from their command
 * handlers.
 */
public class RaidToolLib {

    public static int unknownParamter(RaidCmd raidcmd, String des, String[] param) {
        return unknownParamter(raidcmd, des, param, null);
    }

    /**
     * When stdOP is null, the shared raidcmd.stdOP is filled and printed instead. Passing a
     * separate StdOutput keeps the shared one untouched.
     */
    public static int unknownParamter(RaidCmd raidcmd, String des, String[] param, StdOutput stdOP) {
        if (stdOP == null) {
            stdOP = raidcmd.stdOP;
        }
        // The third argument to setValues is the status code, and it matches the value returned
        // below. Change both together.
        stdOP.setValues("", 1, 4, des, param, null, null);
        raidcmd.println(stdOP.getOutput());
        return 4;
    }

    public static int noRequiredParamter(RaidCmd raidcmd) {
        return noRequiredParamter(raidcmd, "command_use_help_or_man_for_more_information", null);
    }

    public static int noRequiredParamter(RaidCmd raidcmd, StdOutput stdOP) {
        return noRequiredParamter(raidcmd, "command_use_help_or_man_for_more_information", null, stdOP);
    }

    public static int noRequiredParamter(RaidCmd raidcmd, String des, String[] param) {
        return noRequiredParamter(raidcmd, des, param, null);
    }

    /**
     * This overload and the two short ones before it default the key to
     * "command_use_help_or_man_for_more_information" with no parameters.
     */
    public static int noRequiredParamter(RaidCmd raidcmd, String des, String[] param, StdOutput stdOP) {
        if (stdOP == null) {
            stdOP = raidcmd.stdOP;
        }
        stdOP.setValues("", 1, 3, des, param, null, null);
        raidcmd.println(stdOP.getOutput());
        return 3;
    }

    public static int noDeviceForSelection(RaidCmd raidcmd) {
        return noDeviceForSelection(raidcmd, "", null);
    }

    /**
     * This always writes to raidcmd.stdOP. Unlike the StdOutput overloads, there is no way to pass
     * a separate output object.
     */
    public static int noDeviceForSelection(RaidCmd raidcmd, String des, String[] param) {
        raidcmd.stdOP.setValues("", 1, 8, des, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 3;
    }

    public static int invalidConfig(RaidCmd raidcmd) {
        return invalidConfig(raidcmd, "", null);
    }

    public static int invalidConfig(RaidCmd raidcmd, String des, String[] param) {
        raidcmd.stdOP.setValues("", 1, 20, des, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 20;
    }

    /**
     * Reported as an invalid parameter (code 5), with the offending name as the only message
     * parameter.
     */
    public static int lengthTooLong(RaidCmd raidcmd, String name) {
        return invalidParamter(raidcmd, "general_output_length_too_long", new String[]{name});
    }

    public static int invalidParamter(RaidCmd raidcmd, String param) {
        return invalidParamter(raidcmd, "command_result_invalid_param", new String[]{param});
    }

    public static int invalidParamter(RaidCmd raidcmd, String ErrorParmater, String[] param) {
        return invalidParamter(raidcmd, ErrorParmater, param, null);
    }

    /**
     * A null message key is replaced with an empty string before setValues is called. The param
     * array is passed through as given, null included.
     */
    public static int invalidParamter(RaidCmd raidcmd, String ErrorParmater, String[] param, StdOutput stdOP) {
        if (stdOP == null) {
            stdOP = raidcmd.stdOP;
        }
        String desc = "";
        if (ErrorParmater != null) {
            desc = ErrorParmater;
        }
        stdOP.setValues("", 1, 5, desc, param, null, null);
        raidcmd.println(stdOP.getOutput());
        return 5;
    }

    public static int invalidFile(RaidCmd raidcmd, String ErrorParmater) {
        raidcmd.stdOP.setValues("", 1, 18, "command_sys_file_open_failed", new String[]{ErrorParmater}, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 18;
    }

    public static int notSupportFW(RaidCmd raidcmd) {
        return notSupportFW(raidcmd, "", null);
    }

    public static int notSupportFW(RaidCmd raidcmd, String errMsg, String[] param) {
        raidcmd.stdOP.setValues("", 1, 14, errMsg, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 14;
    }

    public static int userAbort(RaidCmd raidcmd) {
        return userAbort(raidcmd, "", null);
    }

    public static int userAbort(RaidCmd raidcmd, String desc, String[] param) {
        raidcmd.stdOP.setValues("", 1, 17, desc, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 17;
    }

    public static int invalidStatus(RaidCmd raidcmd, String ErrorStatus, String[] param) {
        raidcmd.stdOP.setValues("", 1, 15, ErrorStatus, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 15;
    }

    public static int opInProgress(RaidCmd raidcmd, String ErrorStatus, String[] param) {
        raidcmd.stdOP.setValues("", 1, 16, ErrorStatus, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 15;
    }

    public static int EIException(RaidCmd raidcmd) {
        return EIException(raidcmd, "", null);
    }

    public static int EIException(RaidCmd raidcmd, String errMsg, String[] param) {
        raidcmd.stdOP.setValues("", 1, 21, errMsg, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 21;
    }

    public static int Successful(RaidCmd raidcmd) {
        return Successful(raidcmd, "", null);
    }

    /**
     * showConsole is unboxed, so a null Boolean throws NullPointerException. When it is false,
     * stdOP is filled but nothing is printed, leaving the output for the caller to read.
     */
    public static int Successful(RaidCmd raidcmd, String desc, String[] param, Boolean showConsole) {
        if (!showConsole) {
            raidcmd.stdOP.setValues("", 1, 0, desc, param, null, null);
        } else {
            raidcmd.stdOP.setValues("", 1, 0, desc, param, null, null);
            raidcmd.println(raidcmd.stdOP.getOutput());
        }
        return 0;
    }

    public static int Successful(RaidCmd raidcmd, String desc, String[] param) {
        raidcmd.stdOP.setValues("", 1,
                0, desc, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 0;
    }

    /**
     * itemList and valueList are forwarded to setValues unchanged for tabular success output.
     */
    public static int Successful(RaidCmd raidcmd, String desc, String[] param,
                                 ArrayList itemList, ArrayList[] valueList) {
        raidcmd.stdOP.setValues("", 1,
                0, desc, param, itemList, valueList);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 0;
    }

    public static int Fail(RaidCmd raidcmd) {
        return Fail(raidcmd, "", null);
    }

    public static int Fail(RaidCmd raidcmd, String reason, String[] param) {
        return Fail(raidcmd, reason, param, null);
    }

    public static int Fail(RaidCmd raidcmd, String reason,
                           String[] param, StdOutput stdOP) {
        if (stdOP == null) {
            stdOP = raidcmd.stdOP;
        }
        stdOP.setValues("", 1, 1, reason, param, null, null);
        raidcmd.println(stdOP.getOutput());
        return 1;
    }

    /**
     * Both the printed code and the returned code come from the exception's getOpCode(), so this
     * can return any code, not just 1. The key and parameters also come from the exception.
     */
    public static int Fail(RaidCmd raidcmd, JobException jobEx) {
        String reason = jobEx.getMsgKey();
        String param[] = jobEx.getMsgParam();

        raidcmd.stdOP.setValues("", 1, jobEx.getOpCode(), reason, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return jobEx.getOpCode();
    }

    /**
     * Collects one message key and one parameter array per exception, in list order, and reports
     * them under code 1. An empty list still prints and returns 1, with empty key and parameter
     * lists. A null list throws NullPointerException.
     */
    public static int Fail(RaidCmd raidcmd, ArrayList<JobException> jobExs) {
        ArrayList<String> msgkeys = new ArrayList<String>();
        ArrayList<String[]> msgParams = new ArrayList<String[]>();
        for (JobException jobEx : jobExs) {
            msgkeys.add(jobEx.getMsgKey());
            msgParams.add(jobEx.getMsgParam());
        }

        raidcmd.stdOP.setValues("", 1, 1, msgkeys, msgParams, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 1;
    }

    public static int notExist(RaidCmd raidcmd, String reason, String[] param) {
        raidcmd.stdOP.setValues("", 1, 11, reason, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 11;
    }

    public static int InvalidTarget(RaidCmd raidcmd, String reason, String[] param) {
        raidcmd.stdOP.setValues("", 1, 19, reason, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 19;
    }

    public static int IncompleteCmd(RaidCmd raidcmd) {
        return IncompleteCmd(raidcmd, null);
    }

    /**
     * This reports code 2 with an empty key and no parameters. Only the output target can vary.
     */
    public static int IncompleteCmd(RaidCmd raidcmd, StdOutput stdOP) {
        if (stdOP == null) {
            stdOP = raidcmd.stdOP;
        }

        stdOP.setValues("", 1, 2, "", null, null, null);
        raidcmd.println(stdOP.getOutput());
        return 2;
    }

    public static int DeviceNotConnected(RaidCmd raidcmd) {
        return DeviceNotConnected(raidcmd, null);
    }

    public static int DeviceNotConnected(RaidCmd raidcmd, StdOutput stdOP) {
        if (stdOP == null) {
            stdOP = raidcmd.stdOP;
        }

        stdOP.setValues("", 1, 9, "", null, null, null);
        raidcmd.println(stdOP.getOutput());
        return 9;
    }

    public static int DeviceNotSelected(RaidCmd raidcmd) {
        raidcmd.stdOP.setValues("", 1, 12, "", null, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 12;
    }

    public static int DeviceNotLocked(RaidCmd raidcmd) {
        raidcmd.stdOP.setValues("", 1, 13, "", null, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 13;
    }

    public static int LicenseInvalid(RaidCmd raidcmd) {
        return LicenseInvalid(raidcmd, "", null);
    }

    public static int LicenseInvalid(RaidCmd raidcmd, String desc, String[] param) {
        raidcmd.stdOP.setValues("", 1, 32, desc, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 32;
    }

    public static int LicenseExceeded(RaidCmd raidcmd) {
        return LicenseExceeded(raidcmd, "", null);
    }

    public static int LicenseExceeded(RaidCmd raidcmd, String desc, String[] param) {
        raidcmd.stdOP.setValues("", 1, 34, desc, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 34;
    }

    public static int LicenseExpired(RaidCmd raidcmd) {
        return LicenseExpired(raidcmd, "", null);
    }

    public static int LicenseExpired(RaidCmd raidcmd, String desc, String[] param) {
        raidcmd.stdOP.setValues("", 1, 33, desc, param, null, null);
        raidcmd.println(raidcmd.stdOP.getOutput());
        return 33;
    }

    /**
     * The long id is cast to int, so values outside the int range wrap before the lookup. The
     * result is true exactly when getLDObject returns non-null.
     */
    public static boolean isLD(Device device, long ldID) {
        if (device.getLDObject((int) ldID) == null) {
            return false;
        }

        return true;
    }

    /**
     * Same narrowing cast as isLD, here checked against getLogicalVolumeObject.
     */
    public static boolean isLV(Device device, long lvID) {
        if (device.getLogicalVolumeObject((int) lvID) == null) {
            return false;
        }

        return true;
    }

    /**
     * Returns an empty list when no device is selected or the snapshot CLI setting is off. The
     * device is checked first, so the setting is never read without a device.
     */
    public static ArrayList<String> getSnapshotHelpString(RaidCmd raidcmd, int type) {
        ArrayList<String> strings = new ArrayList<String>();
        boolean SnapshotSupport = false;
        boolean CLISupport = false;
        if (raidcmd.m_device == null) {
            return strings;
        }

        CLISupport = isCLISupportSnaoshot(raidcmd);
        if (!CLISupport) {
            return strings;
        }
        // Full help needs both the device's supportSnapshot flag and a nonzero product level.
        // Otherwise the NOT_SUPPORT keys are shown, so the number of entries per type is the same
        // either way.
        SnapshotSupport = raidcmd.m_device.supportSnapshot && (getSnapshotProductLevel() != 0);

        // type: 0 create, 1 remove, 2 set, 3 show
        switch (type) {
            case 0:
                if (SnapshotSupport) {
                    strings.add(raidcmd.getProperty("fullHelp_CREATE_SC"));
                    strings.add(raidcmd.getProperty("fullHelp_CREATE_SS"));
                    strings.add(raidcmd.getProperty("fullHelp_CREATE_SI"));
                } else {
                    strings.add(raidcmd.getProperty("fullHelp_CREATE_SC_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_CREATE_SS_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_CREATE_SI_NOT_SUPPORT"));
                }
                break;
            case 1:
                if (SnapshotSupport) {
                    strings.add(raidcmd.getProperty("fullHelp_REMOVE_SC"));
                    strings.add(raidcmd.getProperty("fullHelp_REMOVE_SS"));
                    strings.add(raidcmd.getProperty("fullHelp_REMOVE_SI"));
                } else {
                    strings.add(raidcmd.getProperty("fullHelp_REMOVE_SC_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_REMOVE_SS_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_REMOVE_SI_NOT_SUPPORT"));
                }
                break;
            case 2:
                if (SnapshotSupport) {
                    strings.add(raidcmd.getProperty("fullHelp_SC_EXTEND"));
                    strings.add(raidcmd.getProperty("fullHelp_SC_THRESHOLD"));
                    strings.add(raidcmd.getProperty("fullHelp_SC_RECOVERY"));
                    strings.add(raidcmd.getProperty("fullHelp_SS_THRESHOLD"));
                } else {
                    strings.add(raidcmd.getProperty("fullHelp_SC_EXTEND_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_SC_THRESHOLD_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_SC_RECOVERY_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_SS_THRESHOLD_NOT_SUPPORT"));
                }
                break;
            case 3:
                if (SnapshotSupport) {
                    strings.add(raidcmd.getProperty("fullHelp_SHOW_SNAPSHOT"));
                } else {
                    strings.add(raidcmd.getProperty("fullHelp_SHOW_SNAPSHOT_NOT_SUPPORT"));
                }
                break;
            // An unrecognised type yields an empty list, the same result as an unsupported CLI.
            default:
                break;
        }
        return strings;
    }

    /**
     * The checks run in the opposite order from getSnapshotHelpString: the CLI setting is read
     * even when no device is selected.
     */
    public static ArrayList<String> getSnapshotManualString(RaidCmd raidcmd, int type) {
        ArrayList<String> strings = new ArrayList<String>();
        boolean SnapshotSupport = false;
        boolean CLISupport = false;
        CLISupport = isCLISupportSnaoshot(raidcmd);
        if (!CLISupport) {
            return strings;
        }
        if (raidcmd.m_device == null) {
            return strings;
        }
        SnapshotSupport = raidcmd.m_device.supportSnapshot && (getSnapshotProductLevel() != 0);

        // type: 0 create, 1 remove, 2 set, 3 show
        switch (type) {
            case 0:
                if (SnapshotSupport) {
                    strings.add(raidcmd.getProperty("manuals_CREATE_SC"));
                    strings.add(raidcmd.getProperty("manuals_CREATE_SS"));
                    strings.add(raidcmd.getProperty("manuals_CREATE_SI"));
                } else {
                    strings.add(raidcmd.getProperty("fullHelp_CREATE_SC_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_CREATE_SS_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_CREATE_SI_NOT_SUPPORT"));
                }
                break;
            case 1:
                if (SnapshotSupport) {
                    strings.add(raidcmd.getProperty("manuals_REMOVE_SC"));
                    strings.add(raidcmd.getProperty("manuals_REMOVE_SS"));
                    strings.add(raidcmd.getProperty("manuals_REMOVE_SI"));
                } else {
                    strings.add(raidcmd.getProperty("fullHelp_REMOVE_SC_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_REMOVE_SS_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_REMOVE_SI_NOT_SUPPORT"));
                }
                break;
            case 2:
                if (SnapshotSupport) {
                    strings.add(raidcmd.getProperty("manuals_SC_EXTEND"));
                    strings.add(raidcmd.getProperty("manuals_SC_THRESHOLD"));
                    strings.add(raidcmd.getProperty("manuals_SC_RECOVERY"));
                    strings.add(raidcmd.getProperty("manuals_SS_THRESHOLD"));
                } else {
                    strings.add(raidcmd.getProperty("fullHelp_SC_EXTEND_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_SC_THRESHOLD_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_SC_RECOVERY_NOT_SUPPORT"));
                    strings.add(raidcmd.getProperty("fullHelp_SS_THRESHOLD_NOT_SUPPORT"));
                }
                break;
            case 3:
                if (SnapshotSupport) {
                    strings.add(raidcmd.getProperty("manuals_SHOW_SNAPSHOT"));
                } else {
                    strings.add(raidcmd.getProperty("fullHelp_SHOW_SNAPSHOT_NOT_SUPPORT"));
                }
                break;
            default:
                break;
        }
        return strings;
    }

    /**
     * The setting must match "true" exactly, case included, and a null from getSets throws
     * NullPointerException. The raidcmd argument is not read.
     */
    public static boolean isCLISupportSnaoshot(RaidCmd raidcmd) {
        String flag = RaidCmd.getSets("supportSnapshot");
        if (flag.equals("true")) {
            return true;
        }
        return false;
    }

    /**
     * This reports only the device flag. The CLI setting and product level used by the help
     * builders are not consulted.
     */
    public static boolean isControllerSupportSnapshot(Device device) {
        return device.supportSnapshot;
    }

    /**
     * Returns the first SAS in list order that claims the partition (ldlvID, idx), or null when
     * none does. It reads the cached objects without refreshing them.
     */
    public static SAS getSAS(Device device, int ldlvID, int idx) {
        List SASlist = device.dataManager.getEIObjects(20);
        Iterator i = SASlist.iterator();
        SAS sas;
        while (i.hasNext()) {
            sas = (SAS) i.next();
            if (sas.containsPartition(ldlvID, idx)) {
                return sas;
            }
        }
        return null;
    }

    /**
     * Returns the uid of the SAS that holds partition partidx of ldlvid, or 0 when none is found.
     * Callers cannot tell 0 as "not found" apart from a real uid of 0.
     */
    public static long getSASID(Device dev, int ldlvid, int partidx) {
        try {

            // The SAS objects and media extent ids are refreshed before searching. Any exception
            // from either refresh is swallowed, and the search then uses whatever objects the data
            // manager already holds.
            dev.initAllSASs();
            dev.initAllMediaExtentId();
        } catch (Exception ex) {
        }
        // This list holds the same object kind that getSAS reads.
        ArrayList SASs = dev.dataManager.getEIObjects(20);

        // The first pass matches on the media extents each SAS reports. A SAS is taken when an
        // extent's LD/LV id and partition tag both equal the arguments.
        for (int i = 0; i < SASs.size(); i++) {
            SAS sas = (SAS) SASs.get(i);
            for (int j = 0; j < sas.getBelongMediaExtent().size(); j++) {
                SASMediaExtent sasme = (SASMediaExtent) sas.getBelongMediaExtent().get(j);
                // Both fields must match. Matching the id alone would return the first SAS holding
                // any partition of that LD or LV.
                if (sasme.getLdLvId() == ldlvid && sasme.getPartitionTag() == partidx) {
                    return sas.getSASUid();
                }
            }
        }

        if (SASs == null) {
            return 0;
        }
        // Fall back to the SAS's own partition lookup
        Iterator i = SASs.iterator();
        SAS sas;
        while (i.hasNext()) {
            sas = (SAS) i.next();
            if (sas.containsPartition(ldlvid, partidx)) {
                return sas.getSASUid();
            }
        }
        return 0;
    }
}
