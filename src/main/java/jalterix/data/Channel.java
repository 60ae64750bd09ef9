package jalterix.data;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.SAFTE.SAFTEUnit;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;

import tool.Tool;

public class Channel extends EIObject {

    /**
     * Channel type codes. They are compared with getChannelType(), mostly after masking with 0x3f,
     * which strips the 0x40 bit that isRCC, isDriveRCC, enableIssueLip and getTransferWidthString
     * read as a fixed-RCC marker. Some checks compare the unmasked value, so a record carrying the
     * 0x40 bit matches only the masked checks. getChlRealType returns FCoE_LAN and FCoE_HOST for
     * paired Fibre and Network records.
     */
    public static int SCSI = 0x00;
    public static int PCI = 0x01;
    public static int FIBER = 0x02;
    public static int PATA = 0x03;
    public static int SATA = 0x04;
    public static int SAS = 0x05;
    public static int InfiniBand = 0x06;
    public static int Network = 0x11;
    public static int iSCSI = 0x20;
    public static int FCoE_LAN = 0x21;
    public static int FCoE_HOST = 0x22;
    public static int PCIE = 0x12;
    public static int INTERNAL = 0x0a;

    /**
     * Mode codes for the value channelmodeflags & 0x201. Bit 0 selects host and bit 9 marks RCC,
     * so 0x000 is drive, 0x001 host, 0x200 drive plus RCC and 0x201 RCC, matching the cases of
     * getChannelModeString. SupportDataService is the separate bit 0x400, tested by
     * supportDataServiceConnection.
     */
    public static int DRIVE = 0x00;
    public static int HOST = 0x01;
    public static int RCC = 0x201;
    public static int DrvRCC = 0x200;
    public static int SupportDataService = 0x400;
    public static int EnableDataService = 0x00;

    public static final int MAX = 0;
    public static final int MIN = 1;
    public static final int DEFAULT = 2;
    public static final int CURRENT = 3;

    /**
     * Set by the constructor, either from the agent's answer in initChannelModeChangable or, if
     * that throws, from initChangeChlModeFunc. queryChangeModeSuccess stays true unless the agent
     * query threw. While it is true, canChangeMode returns canChangeChlMode unchanged. When it is
     * false, canChangeMode applies its own type rules.
     */
    public boolean canChangeChlMode = false;
    public boolean queryChangeModeSuccess = true;
    /**
     * Bit 0x40 of AlternateChannelInformation, tested by getAltChannelActive. Bit 0x80 of the same
     * field marks the inactive state and the low five bits hold the alternate logical channel
     * number.
     */
    public static int activeAlternative = 0x40;
    /**
     * Built only when the device reports support348FW and the record holds a chip attribute block;
     * otherwise it stays null unless sethostboardattributeList assigns it. getChipInformation
     * reads it without a null check once the firmware flag passes.
     */
    private channelInterfaceChipAttributeList attributeList;

    public static final boolean CHANGE_CHANNEL_MODE = true;

    /**
     * Physical channel numbers 28 and 29. isInternalChannel treats them as internal only when
     * device.supportGS111iFW is false; with that flag set it uses the INTERNAL type code instead.
     */
    public static int Internal28 = 0x1c;
    public static int Internal29 = 0x1d;

    /**
     * Rows returned by device.getHostIdentifier2. Column 1 is read as the node name by getWwnn,
     * column 2 as the port name by getWwpn, and column 3 as the slot letter "A" or "B". Both
     * tables stay null until initChannelIdentifier succeeds, and every reader below falls back to
     * a default on null.
     */
    private String[][] hostIdentifier;
    private String[][] ctlrIdentifier;

    private byte[] RedundantMACAddr;
    private String RedundantStatus = "";
    /**
     * Another Channel kept by setGeminiChannel and handed back unchanged by getGeminiChannel; no
     * other method of this class reads it.
     */
    private Channel gemini = null;
    private int tempWwnIdx = 0;
    private String chMaxSpeed = "";
    /**
     * Static, so one map is shared by every Channel of every device. Each key is a device ID, and
     * each value a list of String[3] rows holding {unit serial, logical channel, enclosure ID}.
     * DeviceAllJBODMap grows or clears these lists and getDisconnectJBOD compares them with the
     * JBODs currently reported.
     */
    public static HashMap<Integer, ArrayList> JBODMap = new HashMap<Integer, ArrayList>();

    //constructor of channel
    public Channel(byte[] source, Device device) {
        // EIObject parses source with the definition file; every getIntValue, getByteValue and
        // getLongValue call below depends on that parse. The numeric type 0x0a equals the 10 that
        // this class passes to getEIObjects when it fetches the device's channel list.
        super(source, 0x0a, "channel.def", device);

        // A null device skips both mode queries, so canChangeChlMode stays false and
        // queryChangeModeSuccess stays true; the ID seeding at the end still runs because it reads
        // only the record.
        try {
            if (device != null)
                initChannelModeChangable();
        }
        catch (Exception ex) {
            // Any exception from the agent query lands here, and marking the query as failed makes
            // canChangeMode use its fallback rules later. The board and model heuristic is then
            // tried as a second source for canChangeChlMode; its own failure is logged and leaves
            // the flag false.
            queryChangeModeSuccess = false;
            Tool.printDebugMsg("initChannelModeChangable exception ", ex);
            try {
                if (device != null) {
                    canChangeChlMode = initChangeChlModeFunc();
                }
            } catch (Exception ex1) {
                Tool.printDebugMsg("constructor exception ", ex1);
            }
        }

        try {
            // The attribute block is parsed only on firmware flagged support348FW and only when
            // getChipAttribute finds a nonzero offset and length. A parse failure is logged and
            // leaves attributeList null.
            if (device != null && device.support348FW) {
                if (getChipAttribute() != null) {
                    attributeList = new channelInterfaceChipAttributeList(getChipAttribute(), device);
                }
            }
        } catch (Exception ex) {
            Tool.printDebugMsg("channelInterfaceChipAttributeList exception ", ex);
        }

        // Host channels take their ID sets from the SCSI ID bitmap, bytes 0 and 1 for the primary
        // controller and bytes 2 and 3 for the secondary. Drive channels have exactly one ID per
        // controller, wrapped in a one-element array so the same setPID/setSID reconciliation
        // applies.
        if (isHost()) {
            setPID(getHostIdList(true));
            setSID(getHostIdList(false));
        } else {
            int priDrvId[] = {getDriveId(true)};
            int secDrvId[] = {getDriveId(false)};
            setPID(priDrvId);
            setSID(secDrvId);
        }
    }

    /**
     * Loads the controller identifiers of this channel, and the host
     * identifiers when the device has a port-name list.
     */
    public void initChannelIdentifier()
    {
        // The last argument of getHostIdentifier2 selects the table: 0 fills the host-side rows
        // and 1 the controller-side rows, both for this logical channel. The host table is fetched
        // only when the device has a port-name list, otherwise its previous value is kept. If the
        // first call throws, the controller table is not refreshed either, and both exception
        // types are swallowed.
        try
        {
            if (device.hasPortNameList())
            {
                hostIdentifier = device.getHostIdentifier2(getLogicalChannelNumber(), 0);
            }
            ctlrIdentifier = device.getHostIdentifier2(getLogicalChannelNumber(), 1);
        }
        catch (EIException e)
        {
        } catch (AgentException e)
        {
        }
    }

    public String[][] getHostIdentifier()
    {
        // Returns the stored array itself, so changes made by a caller are seen by getHostWwpn,
        // isHostIdentifierSlotA and getWWNandAliasName.
        return hostIdentifier;
    }

    /**
     * Each map has the SCSI ID as an Integer key and the matching SCSIID object as its value.
     * pscsiid holds the primary set and sscsiid the secondary set; isAID and isBID search them.
     * setPID and setSID keep the keys equal to the last ID lists given.
     */
    public HashMap pscsiid = new HashMap();
    public HashMap sscsiid = new HashMap();

    /**
     * Index of the address inside an IP entry. toIPFormatArray and getIPAddressByte read address
     * number type at base + 4 + type * IPL, so 0, 1 and 2 select the address, net mask and
     * gateway.
     */
    public static final int TYPE_IP = 0;
    public static final int TYPE_NET_MASK = 1;
    public static final int TYPE_GATEWAY = 2;

    /**
     * Reconciles the map with PidList instead of rebuilding it: IDs missing from the list are
     * removed, new IDs get a fresh SCSIID, and IDs already present keep their existing object. For
     * example, a map holding {1, 2} and the list [2, 3] ends as {2, 3}, with the object for 2
     * untouched. A duplicate in the list maps to a single key, and the result is true in every
     * case.
     */
    public boolean setPID(int[] PidList) {
        boolean rc = true;

        // The removal pass walks a snapshot of the values, so removing keys from the live map does
        // not disturb the iteration.
        HashMap pscsiidClone = (HashMap) pscsiid.clone();
        ArrayList ids = new ArrayList(pscsiidClone.values());

        for (int i = 0; i < ids.size(); i++) {
            SCSIID scsiId = (SCSIID) ids.get(i);
            int id = scsiId.scsiid;
            int j;
            // A linear search: j reaching PidList.length means the ID was not found in the new
            // list.
            for (j = 0; j < PidList.length; j++) {
                if (PidList[j] == id)break;
            }
            if (j == PidList.length) {
                pscsiid.remove(new Integer(scsiId.scsiid));
            }
        }

        for (int i = 0; i < PidList.length; i++) {
            Integer key = new Integer(PidList[i]);
            if (!pscsiid.containsKey(key)) {
                // The new entry is bound to the current logical channel number, so IDs added after
                // that number changes carry the new number while retained entries keep the old
                // one.
                SCSIID scsi = new SCSIID(getLogicalChannelNumber(), PidList[i]);
                pscsiid.put(key, scsi);
            }
        }
        return rc;
    }

    /**
     * Same reconciliation as setPID, applied to the secondary map sscsiid; IDs missing from
     * SidList are dropped and new ones get fresh SCSIID objects.
     */
    public boolean setSID(int[] SidList) {
        boolean rc = true;

        HashMap sscsiidClone = (HashMap) sscsiid.clone();
        ArrayList ids = new ArrayList(sscsiidClone.values());

        for (int i = 0; i < ids.size(); i++) {
            SCSIID scsiId = (SCSIID) ids.get(i);
            int id = scsiId.scsiid;
            int j;
            for (j = 0; j < SidList.length; j++) {
                if (SidList[j] == id)break;
            }
            if (j == SidList.length) {
                sscsiid.remove(new Integer(scsiId.scsiid));
            }
        }

        for (int i = 0; i < SidList.length; i++) {
            Integer key = new Integer(SidList[i]);
            if (!sscsiid.containsKey(key)) {
                SCSIID scsi = new SCSIID(getLogicalChannelNumber(), SidList[i]);
                sscsiid.put(key, scsi);
            }
        }
        return rc;
    }

    /**
     * Counts the rows of the host identifier table, giving 0 before initChannelIdentifier has
     * filled it or when the device has no port-name list.
     */
    public int getHostWwpnCount()
    {
        if (hostIdentifier != null)
            return hostIdentifier.length;
        else
            return 0;
    }

    public String getHostWwpn(int idx)
    {
        // idx is not range-checked, so it must be below getHostWwpnCount() whenever the table
        // exists.
        if (hostIdentifier != null)
            return hostIdentifier[idx][2];
        else
            return "";
    }
    public boolean isHostIdentifierSlotA(int idx){

        // With no host table every index counts as slot A, so callers that split rows by slot put
        // everything on the A side.
        if (hostIdentifier != null)
            return hostIdentifier[idx][3].equals("A");
        else
            return true;
    }
    /**
     * Fallback used when the agent cannot say whether the mode may change. It returns true when
     * the board ID or a model-name substring matches one of the first group and the physical
     * channel is 0 through 5, or matches the second group on physical channel 4 or 5. The two
     * tests are independent and neither resets ret, so either one is enough. The names are matched
     * with indexOf, so a substring anywhere in the model name counts.
     */
    public boolean initChangeChlModeFunc()
    {
        boolean ret = false;

        if ((device.getBoardID().equals("0x73") ||
                device.getModelName().indexOf("FF-R4030-6") >= 0 ||
                device.getModelName().indexOf("FF-S4030-6") >= 0 ||
                device.getModelName().indexOf("FF-R4031-6") >= 0 ||
                device.getModelName().indexOf("FF-S4031-6") >= 0)
                && (getPhysicalChannelNumber() == 0x00 ||
                        getPhysicalChannelNumber() == 0x01 ||
                        getPhysicalChannelNumber() == 0x02 ||
                        getPhysicalChannelNumber() == 0x03 ||
                        getPhysicalChannelNumber() == 0x04 ||
                        getPhysicalChannelNumber() == 0x05))
        {
            ret = true;
        }

        if ((device.getBoardID().equals("0x74") ||
                device.getModelName().indexOf("F16F-R4031-6") >= 0 ||
                device.getModelName().indexOf("F16F-S4031-6") >= 0)
                && (getPhysicalChannelNumber() == 0x04 ||
                        getPhysicalChannelNumber() == 0x05))
        {
            ret = true;
        }

        return ret;
    }

    private void initChannelModeChangable() throws AgentException
    {
        // Asks the agent with selector 0 for this physical channel on this device ID. A reply of 1
        // allows mode changes and 0 forbids them, while any other reply leaves canChangeChlMode as
        // it was (false after construction). An AgentException propagates to the constructor,
        // which then uses the fallback.
        int type = device.getAgent().misInfor(0, getPhysicalChannelNumber(),device.deviceID);

        switch (type)
        {
        case 0:
            canChangeChlMode = false;
            break;
        case 1:
            canChangeChlMode = true;
            break;
        }
    }

    public int getLogicalChannelNumber() {
        return getIntValue("logicalchannelnumber");
    }

    public int getPhysicalChannelNumber() {
        return getIntValue("physicalchannelnumber");
    }

    public int getChannelType() {
        return getIntValue("channeltype");
    }

    public boolean isInternalforNas(){

        // Both conditions are needed: the low six type bits must equal INTERNAL (0x0a) and the
        // separate internalchannel field must be 1.
        if (((getChannelType() & 0x3f) == INTERNAL) && getIntValue("internalchannel") == 1)
            return true;
        return false;
    }

    /**
     * The name comes from the low six type bits, so a fixed-RCC record such as 0x42 reads "Fibre"
     * like 0x02. The codes PCI and INTERNAL have no name here and give "Unknown". The FCoE
     * override runs last and calls getChlRealType, so it needs the device's data manager even for
     * plain channels.
     */
    public String getChannelTypeString() {
        String ret = "";
        int channelType = getChannelType() & 0x3f;

        if (channelType == SCSI) {
            ret = "SCSI";
        } else if (channelType == FIBER) {
            ret = "Fibre";
        } else if (channelType == Network) {
            ret = "LAN";
        } else if (channelType == PATA) {
            ret = "PATA";
        } else if (channelType == SATA) {
            ret = "SATA";
        } else if (channelType == SAS) {
            ret = "SAS";
        } else if (channelType == InfiniBand) {
            ret = "InfiniBand";
        } else if (channelType == iSCSI) {
            ret = "iSCSI";
        } else if (channelType == PCIE) {
            ret = "PCI-E";
        } else {
            ret = "Unknown";
        }
        if (getChlRealType() == FCoE_HOST || getChlRealType() == FCoE_LAN)
            ret = "FCoE";
        return ret;
    }

    public int getChipAttributeStringsListOffset() {
        return getIntValue("ChannelInterfaceChipAttributeStringsListOffset");
    }

    /**
     * The offset field counts 4-byte words, so it is multiplied by 4; for example, 0x20 points at
     * byte 128. The two bytes at offset + 2 give the block length without its CRC, so the copy
     * takes length + 4 bytes, and a length of 60 returns bytes 128 through 191. A zero offset or
     * zero length yields null, which the constructor takes as no chip data.
     */
    public byte[] getChipAttribute() {
        int ASLO = getChipAttributeStringsListOffset() * 4; // chip info offset
        int ASLL = Tool.getInt(Tool.getByte(source, ASLO + 2, 2), 0, 2); // chip info length (wo CRC)

        return (ASLO == 0 || ASLL == 0) ? null : Tool.getByte(source, ASLO, ASLL + 4); // include CRC
    }

    /**
     * Each row of the attribute list is a String[], and column type may hold several values
     * separated by commas. The first pass counts them so the result can be sized, and the second
     * copies them in order; for example, rows holding "a,b" and "c" give ["a", "b", "c"]. The
     * result is null on firmware without support348FW, and attributeList must be set once that
     * flag is on.
     */
    public String[] getChipInformation(int type) {
        if (device.support348FW == false) {
            return null;
        }
        String[] rc = null;
        int cnt = 0;
        ArrayList strList = attributeList.getStringArrayList();

        for (int i=0;i<strList.size();i++){
            String[] strArray = (String[]) strList.get(i);
            String[] tmpStrArray = strArray[type].split(",");
            cnt += tmpStrArray.length;
        }

        rc = new String[cnt];
        int rcIdx = 0;
        for (int i=0;i<strList.size();i++){
            String[] strArray = (String[]) strList.get(i);
            String[] tmpStrArray = strArray[type].split(",");
            for (int j=0;j<tmpStrArray.length;j++){
                rc[rcIdx++] = tmpStrArray[j];
            }
        }

        return rc;
    }

    /**
     * Uses column 1 of the flattened chip information: element 3 is a list of type names separated
     * by ";", and the text of element 4 before its first ";" is the type now in use. The first
     * list entry equal to the current type decides, so with a list "X;Y" and current "Y" only
     * typeIdx 1 returns true. A current type missing from the list gives false.
     */
    public boolean isChannelTypeInUse(int typeIdx) {
        String currentChType = getChipInformation(1)[4].split(";")[0];
        String chTypeString = getChipInformation(1)[3];
        String[] chTypeList = chTypeString.split(";");
        for (int i=0;i<chTypeList.length;i++){
            if (chTypeList[i].equals(currentChType)){
                if (typeIdx == i) return true;
                else return false;
            }
        }
        return false;
    }

    public int getChannelMode() {
        return getIntValue("channelmodeflags");
    }

    /**
     * Each of these flag readers tests one bit of NetChannelModeFlags or ChannelModeFlags.
     * isChannelShare and getChannelOwner return the masked bit itself (0 or 0x1000, 0 or 0x2000)
     * rather than a boolean, so callers compare against zero.
     */
    public boolean isSupportManagementService() {
        return (getIntValue("NetChannelModeFlags") & 0x8000) > 0;
    }

    public int getDriveHostMode() {
        // Returns one of 0x000, 0x001, 0x200 or 0x201, which compare directly with DRIVE, HOST,
        // DrvRCC and RCC.
        return getIntValue("channelmodeflags") & 0x201;
    }

    public boolean getTerminatorEnable() {
        return (getIntValue("ChannelModeFlags") & 2) > 0;
    }

    public int isChannelShare() {
        return getIntValue("NetChannelModeFlags") & 0x1000;
    }

    public int getChannelOwner() {
        return getIntValue("NetChannelModeFlags") & 0x2000;
    }

    public String getChannelModeString() {
        String mode = "";

        // Masking with 0x201 leaves exactly four possible values, one per case, so the text
        // depends only on bits 0 and 9 of the mode flags.
        switch (getChannelMode() & 0x201) {
            case 0x00:
                mode = "Drive";
                break;
            case 0x01:
                mode = "Host";
                break;
            case 0x200:
                mode = "Drive+RCC";
                break;
            case 0x201:
                mode = "RCC";
                break;
            default:
                mode = "Unknow";
                break;
        }
        return mode;
    }

    public String getChannelModeKeyString() {
        String mode = "";

        // Same four-way mapping as getChannelModeString, but it yields lookup keys instead of
        // display words.
        switch (getChannelMode() & 0x201) {
            case 0x00:
                mode = "Channel_Drive";
                break;
            case 0x01:
                mode = "Channel_Host";
                break;
            case 0x200:
                mode = "Channel_DriveRcc";
                break;
            case 0x201:
                mode = "Channel_RCCOM";
                break;
            default:
                mode = "Channel_Unknown";
                break;
        }
        return mode;
    }

    public int getMaxSupportSCSIID() {
        return getIntValue("MaxSupportedSCSIID");
    }

    /**
     * Without a device, the record field is used and a 0 there is read as 256 LUNs. With a device,
     * page 61's current LUN count wins, and the controller page is loaded first when the device
     * has not cached page 61 yet. If that load throws, the method falls back to the record field
     * with the same 0 means 256 rule.
     */
    public int getMaxSupportLun() {
        int realReturnByEI = getIntValue("MaxSupportedSCSILUNperID");

        if (this.device == null)
        {
            return realReturnByEI == 0 ? 256 : realReturnByEI;
        }
        else
        {
            if (this.device.getPage61() == null)
            {
                int cfgPages[][] = new int[][] {{0x06, 0x01, 24}};
                try
                {
                    this.device.initControllerPagesData(cfgPages);
                }
                catch (Exception e)
                {
                    return realReturnByEI == 0 ? 256 : realReturnByEI;
                }
            }
            return device.getPage61().getCurrentLuns();
        }
    }

    /**
     * The Sync.TransferPeriod fields hold period codes, where a smaller code is a faster rate; the
     * string tables below map Fibre code 0x20 to 1 Gbps and 0x02 to 16 Gbps. This is why
     * getMaxTransferClockString and getTransferClockList take the fastest speed from
     * getMinXferClock.
     */
    public int getMaxXferClock() {
        return getIntValue("MaximumSync.TransferPeriod");
    }

    public int getMinXferClock() {
        return getIntValue("MininumSync.TransferPeriod");
    }

    public int getDefaultXferClock() {
        return getIntValue("DefaultSync.TransferPeriod");
    }

    public int getCurrentXferClock() {
        return getIntValue("CurrentSync.TransferPeriod");
    }

    public int getMaxXferOffset() {
        return getIntValue("MaximumSync.TransferOffset");
    }

    public int getMinXferOffset() {
        return getIntValue("MininumSync.TransferOffset");
    }

    public int getDefaultXferOffset() {
        return getIntValue("DefaultSync.TransferOffset");
    }

    public int getCurrentXferOffset() {
        return getIntValue("CurrentSync.TransferOffset");
    }

    public int getMaxXferWidth() {
        return getIntValue("MaximumDataTransferWidthIndex");
    }

    public int getMinXferWidth() {
        return getIntValue("MinimumDataTransferWidthIndex");
    }

    public int getDefaultXferWidth() {
        return getIntValue("DefaultDataTransferWidthIndex");
    }

    public int getCurrentXferWidth() {
        return getIntValue("CurrentDataTransferWidthIndex");
    }

    public int getMaxTagCount() {
        return getIntValue("MaximumTagCount");
    }

    public int getDefaultTagCount() {
        return getIntValue("DefaultTagCount");
    }

    public long getIDBitmap() {
        // The same bitmap field as getIDBitmapInBytes, read as a number; getHostIdList uses the
        // byte form so it can pick the primary or secondary half.
        return getLongValue("ChannelSCSIIDBitmap");
    }

    public byte[] getIDBitmapInBytes() {
        return getByteValue("ChannelSCSIIDBitmap");
    }

    public long getIDBitmapScan() {
        return getLongValue("BitmapofSCSIIDswhicharenottobescannedbyFW");
    }

    public int getFiberHostIDBase() {
        // Compares the unmasked channel type, so only a plain Fibre record gets a base. The group
        // ID decoded by Tool.getMCSGroupID is scaled by 16, so group 2 gives base 32, and
        // getHostIdList adds that base to every bit position.
        if (getChannelType() == FIBER) {
            return Tool.getMCSGroupID(getIntValue("FibreHostChannelIDBase")) * 16;
        }
        return 0;
    }

    public boolean isManagementPort()
    {
        if (getLogicalChannelNumber() == 0xFF)
            return true;
        return false;
    }
    public boolean isNetHost() {
        // Requires host mode and a real type of Network, so a LAN record that shares its physical
        // number with a Fibre record reports FCoE_LAN and is not a net host.
        boolean rc = false;
        int type = getChannelType() & 0x3f;
        if (isHost() && (getChlRealType() == Network)) {
            rc = true;
        }
        return rc;
    }

    public boolean isHost() {
        boolean ret = false;

        // Only the exact value 0x001 counts; the RCC mode 0x201 also has bit 0 set but is not
        // host.
        int modeOfHostOrDrive = getChannelMode() & 0x201;
        if (modeOfHostOrDrive == HOST) {
            ret = true;
        }
        return ret;
    }

    public boolean isDrive() {
        boolean ret = false;

        int modeOfHostOrDrive = getChannelMode() & 0x201;
        // Drive mode alone is not enough: a record whose unmasked type is Network is excluded even
        // with mode 0.
        if (modeOfHostOrDrive == DRIVE && getChannelType() != Network) {
            ret = true;
        }
        return ret;
    }

    public boolean isRCC() {
        boolean ret = false;

        // The 0x40 bit of the channel type marks a fixed RCC channel. For such a record, bit 0 of
        // the mode alone decides: set means RCC. Other records need the mode bits to equal exactly
        // 0x201. Network records are excluded on both paths; for example, type 0x42 with mode 0x01
        // gives true, while type 0x02 with mode 0x200 gives false.
        int fixRcc = (getChannelType() & 0x40) > 0 ? 1 : 0;
        int modeOfHostOrDrive = getChannelMode() & 0x201;
        if (fixRcc > 0) {
            if ((getChannelMode() & 0x01) == 0) {
                ret = false;
            } else {
                ret = true;
                if (getChannelType() == Network)
                    ret = false;
            }
        } else if (modeOfHostOrDrive == RCC) {
            ret = true;
            if (getChannelType() == Network)
                ret = false;
        }

        return ret;
    }

    // 0x200 Drive and RCC concurrently
    public boolean isDriveRCC() {
        // Mirror of isRCC: on a fixed-RCC record, a clear bit 0 means drive plus RCC; otherwise
        // the mode bits must equal 0x200. Network records are again excluded.
        boolean ret = false;

        int fixRcc = (getChannelType() & 0x40) > 0 ? 1 : 0;
        int modeOfHostOrDrive = getChannelMode() & 0x201;
        if (fixRcc > 0) {
            if ((getChannelMode() & 0x01) == 0) {
                ret = true;
                if (getChannelType() == Network)
                    ret = false;
            } else {
                ret = false;
            }
        } else if (modeOfHostOrDrive == DrvRCC) {
            ret = true;
            if (getChannelType() == Network)
                ret = false;
        }
        return ret;
    }

    public boolean isSASHost() {
        boolean rc = false;
        // These host tests compare the unmasked type, so records with the 0x40 bit do not match.
        // The Fibre and FCoE variants use getChlRealType, so a Fibre host paired with a Network
        // record on the same physical number counts as FCoE, not Fibre.
        if (getDriveHostMode() == HOST && getChannelType() == SAS) {
            rc = true;
        }
        return rc;
    }

    public boolean isInfiniBandHost() {
        boolean rc = false;
        if (getDriveHostMode() == HOST && getChannelType() == InfiniBand) {
            rc = true;
        }
        return rc;
    }

    public boolean isFibreHost() {
        boolean rc = false;
        if (getDriveHostMode() == HOST && getChlRealType() == FIBER) {
            rc = true;
        }
        return rc;
    }

    public boolean isFCoEHost() {
        boolean rc = false;
        if (getDriveHostMode() == HOST && getChlRealType() == FCoE_HOST) {
            rc = true;
        }
        return rc;
    }

    public boolean isFibre16G(){

        boolean ret = false;
        // A minimum period code of 2 is the 16.0 Gbps entry in the Fibre clock tables, so this
        // picks plain Fibre hosts whose fastest rate is 16 Gbps.
        if (isFibreHost() && getMinXferClock() == 2 && getChlRealType() == FIBER)
            ret = true;

        return ret;
    }

    public boolean isSCSIHost() {
        boolean rc = false;
        if (getDriveHostMode() == HOST && getChannelType() == SCSI) {
            rc = true;
        }
        return rc;
    }

    /**
     * Scans every channel of the device for one with the same physical number whose unmasked type
     * is the other member of the pair. A Network record with a Fibre sibling is FCoE_LAN, and a
     * Fibre record with a Network sibling is FCoE_HOST. For example, if physical channel 3 has
     * records of type 0x11 and 0x02, they report 0x21 and 0x22. Any other type is returned as
     * read, and the method needs device.dataManager to be available.
     */
    public int getChlRealType() {// For get channel type FCoE_HOST or FCoE_LAN
        int i = 0;
        int rc = getChannelType();
        ArrayList<Channel> chls = (ArrayList<Channel>) device.dataManager.getEIObjects(10);

        if (getChannelType() == Network) {
            for (i = 0; i < chls.size(); i++) {
            if (chls.get(i).getPhysicalChannelNumber() == getPhysicalChannelNumber() && chls.get(i).getChannelType() == FIBER)
                return FCoE_LAN;
            }
            return Network;
        }
        else if (getChannelType() == FIBER) {
            for (i = 0; i < chls.size(); i++) {
                if (chls.get(i).getPhysicalChannelNumber() == getPhysicalChannelNumber() && chls.get(i).getChannelType() == Network)
                    return FCoE_HOST;
            }
            return FIBER;
        }
        else {
            return rc;
        }
    }

    public boolean supportDataServiceConnection()
    {
        // False on devices without the data service feature, whatever the mode flags say;
        // otherwise bit 0x400 of the mode flags decides.
        if (device.support371DataService() == false) {
            return false;
        }

        if ((getChannelMode() & SupportDataService) == SupportDataService ) {

            return true;
        }else
            return false;
    }

    public boolean enableDataServiceConnection() {
        if (device.support371DataService() == false) {
            return false;
        }
        if ((getChannelMode() & EnableDataService) == EnableDataService) {

            return true;

        }else
            return false;
    }

    /**
     * AlternateChannelInformation packs the alternate logical channel number into bits 0 to 4, the
     * active flag into bit 6 and the inactive flag into bit 7; the getters below mask out their
     * part.
     */
    public int getAltChlStatus() {
        return getIntValue("AlternateChannelInformation");
    }

    public boolean getAltChannelActive() {
        if ((getAltChlStatus() & activeAlternative) > 0) {
            return true;
        }
        return false;
    }

    public boolean getAltChannelInactive() {
        if ((getAltChlStatus() & 0x80) > 0) {
            return true;
        }
        return false;
    }

    public int getAltLogicalChannelNumber() {
        return getIntValue("AlternateChannelInformation") & 0x1f;
    }

    public int getFibreConnectionMode() {
        // Passes false, so the answer always comes from bit 0x2000 of the mode flags and never
        // from page 61.
        return getFibreConnectionMode(false);
    }

    public int getFibreConnectionMode(boolean isforCheckMode)
    {
        // Page 61 is read only in check mode, and only when chkVer does not accept the device's EI
        // spec version against "04.10". Otherwise bit 0x2000 of channelmodeflags gives 1 when set
        // and 0 when clear.
        if ((isforCheckMode) && !device.chkVer(device.getEISpecVersion(), "04.10"))
        {
            return device.getPage61().getFibreConnOpt();
        }
        else
        {
            if ((getIntValue("channelmodeflags") & 0x2000) == 0x2000)
                return 1;
            return 0;
        }
    }

    /**
     * Reads two bytes of the ID bitmap, starting at byte 0 for the primary controller or byte 2
     * for the secondary, least significant bit first. Bit i of byte k becomes ID i + 8k + base,
     * and the IDs come out in ascending order. With primary bytes 0x05 and 0x01 and base 0, the
     * result is [0, 2, 8]. The bitmap must hold at least four bytes for the secondary case.
     */
    public int[] getHostIdList(boolean primary) {
        ArrayList ids = new ArrayList();
        int base = 0;
        if ((getChannelType() & 0x3f) == FIBER) {
            base = getFiberHostIDBase();
        }
        byte[] bitmap = getByteValue("ChannelSCSIIDBitmap");
        for (int all = 0, stByte = (primary ? 0 : 2); all < 2; stByte++, all++) {
            byte one = bitmap[stByte];
            for (int i = 0; i < 8; i++) {
                if ((one & 1) == 1) {
                    ids.add(new Integer(i + (all * 8) + base));
                }
                // A right shift of a signed byte sign-extends, but only bit 0 is ever tested and
                // the loop runs exactly eight times. After i shifts, bit 0 therefore still holds
                // the original bit i.
                one >>= 1;
            }
        }
        int[] rc = new int[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            rc[i] = ((Integer) ids.get(i)).intValue();
        }
        return rc;
    }

    public int getDriveId(boolean primary) {
        if (primary)
            return getIntValue("PrimaryControllerDrive-sideChannelSCSIID");
        else
            return getIntValue("SecondaryControllerDrive-sideSCSIID");
    }

    public int getNetChannelMode() {
        // Only bit 0 of the network mode flags is returned, as 0 or 1.
        return getIntValue("netchannelmodeflags") & 0x01;
    }

    public String getCurrentTransferSpeed() {
        String rc = "";
        // Negotiated speed codes that have no case here, 0x0b to 0x0f among them, give an empty
        // string. getSyncTransferClockString decodes the same field with a longer table.
        switch (getIntValue("CurrentNegotiatedTransferSpeed")) {
            case 0x00:
                rc = "Link not detected";
                break;
            case 0x01:
                rc = "Link detected - currently negotiating";
                break;
            case 0x02:
                rc = "10Mb, half-duplex";
                break;
            case 0x03:
                rc = "100Mb, half-duplex";
                break;
            case 0x04:
                rc = "1Gb, half-duplex";
                break;
            case 0x08:
                rc = "10Mb, full-duplex";
                break;
            case 0x09:
                rc = "100Mb, full-duplex";
                break;
            case 0x0a:
                rc = "1Gb, full-duplex";
                break;
            case 0xff:
                rc = "Link detected but negotiation failed";
                break;
        }
        return rc;
    }

    public String getMacHexString() {
        // Prints each of the six bytes as two hex digits taken nibble by nibble, which keeps
        // leading zeros; bytes 0x00 and 0x1A give "001A". The record field must hold at least six
        // bytes.
        StringBuffer rc = new StringBuffer();
        byte[] mac = getByteValue("chipmacaddress");
        for (int i = 0; i < 6; i++) {
            rc.append(Integer.toHexString((mac[i] & 0xf0) >> 4));
            rc.append(Integer.toHexString((mac[i] & 0x0f)));
        }
        return rc.toString().toUpperCase();
    }


    public String getMacHexString_redundant() {
        StringBuffer rc = new StringBuffer();
        // Same formatting as getMacHexString, applied to the address stored by
        // setRedundantMACAddr, with an empty string while none has been set.
        byte[] mac = getRedundantMACAddr();

        if (mac == null) {
            return "";
        }
        for (int i = 0; i < 6; i++) {
            rc.append(Integer.toHexString((mac[i] & 0xf0) >> 4));
            rc.append(Integer.toHexString((mac[i] & 0x0f)));
        }
        return rc.toString().toUpperCase();
    }

    public int getAL() {
        return getIntValue("Dynamically-assignedIPAddressListLength");
    }

    public int getAO() {
        return getIntValue("Dynamically-assignedIPAddressListOffset");
    }

    public void setRedundantMACAddr(byte[] MACAddr) {
        RedundantMACAddr = MACAddr;
    }

    public byte[] getRedundantMACAddr() {
        return RedundantMACAddr;
    }

    public void setRedundantStatus(String status) {
        RedundantStatus = status;
    }

    public String getRedundantStatus() {
        return RedundantStatus;
    }

    /**
     * Inserts a colon after every two characters of a 12-character hex string, so "001A2B3C4D5E"
     * becomes "00:1A:2B:3C:4D:5E". An empty string is returned as is. Characters beyond the
     * twelfth are ignored, and a shorter non-empty string makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static String transferMacAddrString(String macAddr) {
        String rc = "";
        int k = 0;
        if (!macAddr.equals("")) {
            for (int j = 0; j < 6; j++) {
                k = j + j;
                rc += macAddr.substring(k, (k + 2));
                if (j != 5)
                    rc += ":";
            }
            return rc;
        }
        return rc;
    }

    public int getLANType() {
        // Compares the unmasked type, so only plain Network records are classified and all others
        // get -1. getIPEntry is called here only to collect mechanism codes; its address bytes are
        // discarded.
        if (getChannelType() != Network) {
            return -1;
        }
        ArrayList mechList = new ArrayList();
        getIPEntry(mechList);
        int iptype = 0;
        // Two or more mechanisms map to 0, exactly one maps to 1, 2 or 3 for codes 1, 2 or 3, and
        // no mechanism or an unknown single code leaves 0.
        if (mechList.size() > 1) {
            iptype = 0; //all
        } else if (mechList.size() == 1) {
            int type = ((Integer) mechList.get(0)).intValue();
            if (type == 0x01) {
                iptype = 1; //STATIC
            } else if (type == 0x02) {
                iptype = 2; // BOOTP;
            } else if (type == 0x03) {
                iptype = 3; //RARP;
            }
        }
        return iptype;
    }

    /**
     * Codes 1 to 3 set the first result slot, and if several are present the last one read wins.
     * Code 4 sets the second slot to 1. For example, mechanism codes [2, 4] give {2, 1}, and an
     * empty list gives {0, 0}.
     */
    public int[] getV6ChannelType() {
        int[] rc = new int[2];
        ArrayList mechList = new ArrayList();
        int iptype = 0;
        int v6iptype = 0;

        getV6IPEntry(mechList);
        Iterator m = mechList.iterator();
        while (m.hasNext()) {
            int type = ((Integer) m.next()).intValue();
            if (type == 0x01) {
                iptype = 1; //STATIC
            } else if (type == 0x02) {
                iptype = 2; // BOOTP;
            } else if (type == 0x03) {
                iptype = 3; //RARP;
            } else if (type == 0x04) {
                v6iptype = 1;
            }
        }
        rc[0] = iptype;
        rc[1] = v6iptype;
        return rc;
    }

    public byte[][] getV6IPEntry(ArrayList mechList) {
        // Slot 0 takes the dynamic address list and slot 1 the static list, and a slot stays null
        // when its length field is 0. mechList is only appended to, so a caller reusing a list
        // gets the old codes as well.
        byte[][] rc = new byte[2][];
        int len = 0;
        int off = 0;

        // Each mechanism code is read with width 1, as in getIPEntry. The
        // dynamic and static lists fill separate slots, so both can be present.
        if ((len = getIntValue("DynamicIPAssignmentMechanismListLength"))
                > 0) {
            off = getIntValue("DynamicIPAssignmentMechanismListOffset");
            for (int i = 0; i < len; i++) {
                mechList.add(new Integer(Tool.getInt(source, off + i, 1)));
            }
            len = getIntValue("Dynamically-assignedIPAddressListLength");
            off = getIntValue("Dynamically-assignedIPAddressListOffset");
            rc[0] = Tool.getByte(source, off, len);
        }

        if ((len = getIntValue("StaticIPAddressEntryListLength"))
                > 0) {
            off = getIntValue("StaticIPAddressEntryListOffset");
            len = getIntValue("StaticIPAddressEntryListLength");
            rc[1] = Tool.getByte(source, off, len);
        }

        return rc;
    }

    /**
     * Dynamic addressing wins: the static list is read only when there are no dynamic mechanisms.
     * The offsets and lengths are byte positions in the raw record, and mechanism codes are one
     * byte each. mechList is appended to and never cleared.
     */
    public byte[] getIPEntry(ArrayList mechList) {

        byte[] rc = null;
        int len = 0;
        int off = 0;

        if ((len = getIntValue("DynamicIPAssignmentMechanismListLength"))
                > 0) {
            off = getIntValue("DynamicIPAssignmentMechanismListOffset");
            for (int i = 0; i < len; i++) {
                mechList.add(new Integer(Tool.getInt(source, off + i, 1)));
            }
            len = getIntValue("Dynamically-assignedIPAddressListLength");
            off = getIntValue("Dynamically-assignedIPAddressListOffset");
            rc = Tool.getByte(source, off, len);
        } else if ((len = getIntValue("StaticIPAddressEntryListLength"))
                > 0) {
            off = getIntValue("StaticIPAddressEntryListOffset");
            len = getIntValue("StaticIPAddressEntryListLength");
            rc = Tool.getByte(source, off, len);
        } else {
            // Twelve bytes keep offsets 0, 4 and 8, used by getIPString, getIPMaskString and
            // getIPGateString, in range when the record has no address list.
            rc = new byte[12]; // empty
        }
        return rc;
    }

    private String[] parseIP(String[][] in)
    {
        String[] out = null;
        // A null input still yields a full-size result, four slots when the device supports
        // redundant IP and two otherwise, so callers can index it without checks.
        if (in == null)
        {
            if (device.supportRedundantIP())
            {
                out = new String[4];
            }
            else
            {
                out = new String[2];
            }
        }
        else
        {
            out = new String[in.length];
        }

        // Every slot starts as an empty string, so slots with no matching row come back as ""
        // rather than null.
        for (int i = 0; i < out.length; i++)
        {
            out[i] = "";
        }

        if (in == null)
        {
            return out;
        }

        for (int i = 0; i < in.length; i++)
        {
            if (in[i][1].equalsIgnoreCase("P")
                && in[i][0].indexOf(".") != -1) out[0] = in[i][0];
            if (in[i][1].equalsIgnoreCase("P")
                && in[i][0].indexOf(".") == -1) out[1] = in[i][0];
            // The secondary slots are written only for tables longer than two rows, because the
            // output has just as many slots as the input has rows.
            if (in.length > 2)
            {
                if (in[i][1].equalsIgnoreCase("S")
                    && in[i][0].indexOf(".") != -1) out[2] = in[i][0];
                if (in[i][1].equalsIgnoreCase("S")
                    && in[i][0].indexOf(".") == -1) out[3] = in[i][0];
            }
        }
        return out;
    }

    public String[] getIPStringArray(byte[] IPEntry) throws EIException
    {
        //0: IP Address, 1: net mask, 2:gateway
        return parseIP(toIPFormatArray(IPEntry, 0));
    }

    /**
     * The isRedundant argument, not the device flag, chooses between four and two rows, so this
     * overload sizes its table without asking the device.
     */
    public String[] getIPStringArray(byte[] IPEntry, boolean isRedundant)  throws EIException
    {
        return parseIP(toIPFormatArray(IPEntry, 0, isRedundant));
    }

    public String[] getIPMaskStringArray(byte[] IPEntry)
        throws EIException
    {
        //0: IP Address, 1: net mask, 2:gateway
        return parseIP(toIPFormatArray(IPEntry, 1));
    }

    public String[] getIPGateStringArray(byte[] IPEntry)
        throws EIException
    {
        //0: IP Address, 1: net mask, 2:gateway
        return parseIP(toIPFormatArray(IPEntry, 2));
    }

    /**
     * These three getters read a flat layout with no entry headers: the IPv4 address at byte 0,
     * the mask at byte 4 and the gateway at byte 8, each printed as dotted decimal.
     */
    public String getIPString(byte[] IPEntry)
        throws EIException, UnknownHostException
    {
        return toIPFormat(IPEntry, 0);
    }

    public String getIPMaskString(byte[] IPEntry)
        throws EIException, UnknownHostException
    {
        return toIPFormat(IPEntry, 4);
    }

    public String getIPGateString(byte[] IPEntry)
        throws EIException, UnknownHostException
    {
        return toIPFormat(IPEntry, 8);
    }

    /**
     * SupportedTransferSpeed is a bit field; getMaxTransferClockString reports its highest set bit
     * as the top network speed.
     */
    public int getSupportTransferSpeed() {
        return getIntValue("SupportedTransferSpeed");
    }

    public int getIPAssignMechs() {
        return getIntValue("SupportedDynamicIPAssignmentMechanisms");
    }

    public String getWwnn()
    {
        String wwnn = "";
        // Asks the device again on every call instead of reading the cached ctlrIdentifier, and
        // uses column 1 of the first row. Any exception, or a null table, leaves the empty string.
        try
        {
                String ids[][] = device.getHostIdentifier2(getLogicalChannelNumber(), 1);
                if (ids != null)
                {
                        wwnn = ids[0][1];
                }
        }
        catch (Exception e)
        {
        }

        return wwnn;
    }

    public String getWwpn()
    {
        String wwpn = "";
        // Same fresh query as getWwnn, but it returns column 2 of the first row.
        try
        {
                String ids[][] = device.getHostIdentifier2(getLogicalChannelNumber(), 1);
                if (ids != null)
                {
                        wwpn = ids[0][2];
                }
        }
        catch (Exception e)
        {
        }

        return wwpn;
    }

    public String getAllWwnn()
    {
        String wwnn = "";
        // Joins column 1 of the cached controller table with commas. The loop ends at the first
        // row whose column is null, or when indexing runs past the last row. That exception is
        // swallowed, so the names gathered so far are returned: rows n1 and n2 give "n1,n2", and a
        // null table gives "".
        try
        {
                String ids[][] = this.ctlrIdentifier;
                for (int counter = 0; ids[counter][1] != null; counter++)
                {
                        if (counter != 0)
                        {
                                wwnn += ",";
                        }
                        wwnn += ids[counter][1];
                }
        }
        catch (Exception e)
        {
        }

        return wwnn;
    }

    public String getAllWwpn()
    {
        String wwpn = "";
        // Same joining as getAllWwnn over column 2, with the same early end at a null entry or the
        // table's last row.
        try
        {
                String ids[][] = this.ctlrIdentifier;
                for (int counter = 0; ids[counter][2] != null; counter++)
                {
                        if (counter != 0)
                        {
                                wwpn += ",";
                        }
                        wwpn += ids[counter][2];
                }
        }
        catch (Exception e)
        {
        }

        return wwpn;
    }

    public int getWwpnCount()
    {
        // Counts the cached controller rows, giving 0 until initChannelIdentifier has stored them.
        if (ctlrIdentifier != null)
            return ctlrIdentifier.length;
        else
            return 0;
    }

    public String getWwpn(int idx)
    {
        // idx is not range-checked, so it must be below getWwpnCount() whenever the table exists.
        if (ctlrIdentifier != null)
            return ctlrIdentifier[idx][2];
        else
            return "";
    }

    public String getSlotAWWPN() {
        // getWWN returns column type of the first controller row whose slot column equals slot,
        // with 2 giving port names and 1 node names. It yields "" when no row matches or when the
        // table is null, because the NullPointerException is caught.
        return getWWN(2, "A");
    }

    public String getSlotBWWPN() {
        return getWWN(2, "B");
    }

    public String getSlotAWWNN() {
        return getWWN(1, "A");
    }

    public String getSlotBWWNN() {
        return getWWN(1, "B");
    }

    String getWWN(int type, String slot) {
        try {
            String[][] ids = this.ctlrIdentifier;
            for (int i = 0; i < ids.length; i++) {
                if (slot.equals(ids[i][3]))
                    return ids[i][type];
            }
            return "";
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Builds a flat, comma-terminated list with one group per host identifier row. Each group
     * holds the port name, then "slot A" or "slot B" when the slot column is one of these, then
     * every alias whose host ID equals that port name, or "--" if none does. For example, a row
     * with port P1 in slot A and alias srv gives "P1,slot A,srv,". The string stays empty outside
     * host mode, and any exception returns what was built so far.
     */
    public String getWWNandAliasName() {
        String wwn = "";
        ArrayList wwns = null;

        try {
            // The inner catch hides a failed lookup, but wwns then stays null and the next line
            // throws into the outer catch, so the result is "".
            try {wwns = device.dataManager.getEIObjects(DataManager.WWN);} catch (Exception e) {}
            String[][] alias = new String[wwns.size()][2];
            int cnt = 0;
            wwnObject wwnObject1;

            for (Iterator j = wwns.iterator(); j.hasNext();)
            {
                wwnObject1 = (wwnObject)j.next();
                alias[cnt][0] = wwnObject1.getHostId();
                alias[cnt][1] = wwnObject1.getAliasName();
                cnt++;
            }

            int j = 0, idslength = 0;
            if (getDriveHostMode() == HOST) {
                String[][] ids = null;
                try {
                    ids = this.hostIdentifier;
                    idslength = ids.length;
                } catch (Exception e) {
                    idslength = 0;
                }

                for (j = 0; j < idslength; j++)
                {
                    wwn += ids[j][2] + ",";
                    if ("A".equals(ids[j][3]))
                        wwn += "slot A,";
                    else if ("B".equals(ids[j][3]))
                    {
                        wwn += "slot B,";
                    }

                    boolean hasAlias = false;
                    for (int k = 0; k < cnt; k++)
                    {
                        if (ids[j][2].compareTo(alias[k][0]) == 0)
                        {
                            wwn += alias[k][1] + ",";
                            hasAlias = true;
                        }
                    }
                    if (!hasAlias)
                    {
                        wwn += "--,";
                    }
                }
            }
        } catch (Exception e) {

        }
        return wwn;
    }

    /**
     * Lists every WWN object as hostId, "--", alias, each field followed by a comma; for example,
     * H1 with alias a1 gives "H1,--,a1,". A failed lookup returns "".
     */
    public String getAllWWNandAliasName() {
        String wwn = "";
        ArrayList wwns = null;
        try {
            try
            {
                wwns = device.dataManager.getEIObjects(DataManager.WWN);
            }
            catch (Exception e)
            {
            }
            int cnt = 0;
            Iterator i;
            wwnObject wwnObject1;

            for (i = wwns.iterator(); i.hasNext();) {
                wwnObject1 = (wwnObject) i.next();
                wwn += wwnObject1.getHostId() + "," + "--" + "," + wwnObject1.getAliasName() + ",";
            }
        } catch (Exception e) {

        }
        return wwn;
    }

    /**
     * Maps each host ID to its alias, with a later object overwriting an earlier one that has the
     * same host ID. A failed lookup yields an empty map.
     */
    public HashMap<String, String> getAllWWNandAliasNameWithHashMap()
    {
        String wwn = "";
        ArrayList wwns = null;
        HashMap<String, String> dicHostIdToAliasName = new HashMap<String, String>();
        try
        {
            try
            {
                wwns = device.dataManager.getEIObjects(DataManager.WWN);
            }
            catch (Exception e)
            {
            }
            int cnt = 0;
            Iterator i;
            wwnObject wwnObject1;

            for (i = wwns.iterator(); i.hasNext();)
            {
                wwnObject1 = (wwnObject) i.next();
                dicHostIdToAliasName.put(wwnObject1.getHostId(), wwnObject1.getAliasName());
            }
            return dicHostIdToAliasName;
        } catch (Exception e) {

        }
        return dicHostIdToAliasName;
    }

    /**
     * Returns an array as long as getHostBoardInfor's and writes element 0 of the first non-null
     * Vector, the board index, at that Vector's position. Slot 0 is set to -1 for each leading
     * null. getHostBoardInfor fills matches from index 0 upward, so with a match the result is
     * [index, 0, ...] and without one [-1, 0, ...].
     */
    public int[] getHostBoardIndex()
    {
        Vector[] hostboardinfor = getHostBoardInfor();
        int[] rc = new int[(hostboardinfor.length)];
        boolean isSupportDualHostBoard = false;

        for (int i =0 ;i < hostboardinfor.length;i++)
        {
            if (hostboardinfor[i]!=null)
            {
                rc[i] = (Integer)hostboardinfor[i].get(0);
                isSupportDualHostBoard = true;
                break;
            }
            else if (isSupportDualHostBoard == false)
            {
                rc[0] = -1;
            }
        }
        return rc;
    }

    /**
     * Sizes the result as boards per controller times controller count, two when redundancy is
     * enabled, or just the controller count if there is no board list. Element 5 of each board
     * Vector is the list of physical channels it carries, and every board listing this channel is
     * appended in scan order. For example, two boards per controller with redundancy give four
     * slots. The slots hold the device's own Vectors, and more matches than slots throw
     * ArrayIndexOutOfBoundsException.
     */
    public Vector[] getHostBoardInfor()
    {
        int HostBoardCntperCtrl = device.getHostBoardIndexList().size();
        int Ctrlcnt = device.isRedundantEnabled() ? 2 : 1;
        int totalcnt = 0;

        if (HostBoardCntperCtrl >0)
            totalcnt = HostBoardCntperCtrl * Ctrlcnt;
        else
            totalcnt = Ctrlcnt;

        Vector[] rc = new Vector[totalcnt];

        Vector[][] HostBoardDetail = device.getHostBoardDetail();

        int match_cnt = 0 ;
        for( int a = 0; a< HostBoardDetail.length; a++)
        {
            for (int b = 0; b < HostBoardDetail[a].length ; b++)
            {
                if (HostBoardDetail[a][b] != null)
                {
                    ArrayList CHlist = (ArrayList)HostBoardDetail[a][b].get(5);

                    for(int c= 0 ; c< CHlist.size();c++)
                    {
                        if (((Integer)CHlist.get(c)).intValue() ==  getPhysicalChannelNumber())//Physical Channel Number
                        {
                            Vector v = new Vector();
                            v = HostBoardDetail[a][b];
                            rc[match_cnt] = v;
                            match_cnt ++;
                        }
                    }
                }
            }
        }
        return rc;
    }

    public boolean isWwpnSlotA(int idx)
    {
        // As with isHostIdentifierSlotA, a missing controller table makes every index count as
        // slot A.
        if (ctlrIdentifier != null)
            return ctlrIdentifier[idx][3].equals("A");
        else
            return true;
    }

    public int getIscsiGroupIdx(){

        // Only Network host channels belong to an iSCSI group. The group is decoded from
        // FibreHostChannelIDBase, with the _GS decoder when device.isGS() is true. Other channels
        // get -1, which setScsiId and canChangeId pass on to the device's group lookups.
        if (((getChannelType() & 0x3f) == Network) && isHost())
        {
            if(device.isGS())
            {
                return Tool.getMCSGroupID_GS(getIntValue("FibreHostChannelIDBase"));
            }
            else
                return Tool.getMCSGroupID(getIntValue("FibreHostChannelIDBase"));
        }
        else
            return -1;
    }

    public void setChannelIscsiGroup(int  index, int mask, int value)
    throws AgentException, EIException
    {
        device.setChannelIscsiGroup(this,  index, mask, value);
    }

    public int[] setScsiId(int[] pids, int[] sids)
    throws AgentException, EIException
    {
        int[] status = new int[2];
        // The returned status comes only from this channel's own update. When iSCSI grouping
        // applies and the channel may change IDs, the same ID lists are pushed to every channel
        // the device lists for this group index, through recursive calls.
        status = device.setChannelScsiIds(this, pids, sids);

        if (canChangeIscsiId() && canChangeId())
        {
            ArrayList sameGrp = device.getChsByGroupId(getIscsiGroupIdx());
            for (Iterator i = sameGrp.iterator(); i.hasNext();)
            {
                Channel ch = (Channel)i.next();
                ch.setScsiId(pids, sids);
            }
        }
        return status;
    }

    public void setScsiIdInMap(byte[] idMap)
    throws AgentException, EIException
    {
        device.setChannelScsiIdInMap(this, idMap);
    }

    /**
     * Walks the variable-length entries of an IP list. Each entry starts with a 4-byte header
     * whose flag word is at header offset 2, and the low four flag bits count payload words, so
     * the payload is four times that many bytes. Flag 0x0100 marks a 16-byte address and 0x8000 a
     * secondary entry. An IPv4 address is returned as dotted text, an IPv6 mask as a prefix length
     * and another IPv6 address as uppercase text, each tagged "P" or "S". The walk stops after as
     * many rows as the table holds, or when the flag index passes the buffer.
     */
    private String[][] toIPFormatArray(byte[] IPEntry, int type)
    {
        String[][] rc = null;
        if (device.supportRedundantIP())
        {
            rc = new String[4][2];
        }
        else
        {
            rc = new String[2][2];
        }

        for (int i = 0; i < rc.length; i++)
        {
            for (int j = 0; j < rc[i].length; j++)
            {
                rc[i][j] = "";
            }
        }

        // A null or empty entry list gives null, which parseIP turns into a table of empty
        // strings.
        if ((IPEntry == null) || (IPEntry.length == 0))
        {
            rc = null;
        }
        else
        {
            int base = 0;
            int entryLen = 0;
            int offset = 0;
            int modIdx = 2;
            for (int i = 0; (i < rc.length) && (modIdx <= IPEntry.length); i++)
            {
                entryLen = 4 * (Tool.getInt(IPEntry, modIdx, 2) & 0x0f);
                int IPL = 4;
                int NML = 4;
                int GTL = 4;
                boolean primary = true;
                if ((Tool.getInt(IPEntry, modIdx, 2) & 0x0100) == 0x0100)
                {
                    IPL = 16;
                }
                if ((Tool.getInt(IPEntry, modIdx, 2) & 0x0200) == 0x0200)
                {
                    NML = 16;
                }
                if ((Tool.getInt(IPEntry, modIdx, 2) & 0x0400) == 0x0400)
                {
                    GTL = 16;
                }
                if ((Tool.getInt(IPEntry, modIdx, 2) & 0x8000) == 0x8000)
                {
                    primary = false;
                }

                // For example, an IPv4 entry with flags 0x0003 has a 12-byte payload: the address
                // at bytes 4 to 7, the mask at 8 to 11 and the gateway at 12 to 15. An IPv6 entry
                // (flag 0x0100) puts its gateway at base + 4 + 32.
                offset = base + 4 + (type * IPL);

                InetAddress iAddr = null;
                if (IPL == 4)
                {
                    try
                    {
                        iAddr = InetAddress.getByAddress(Tool.getByte(IPEntry, offset, 4));
                        rc[i][0] = iAddr.getHostAddress().toString();
                        rc[i][1] = (primary ? "P":"S");
                    }
                    catch (Exception ex)
                    {
                        // If the read fails, the row keeps its empty address and empty marker, and
                        // parseIP then ignores it.
                        ex.printStackTrace();
                    }
                }
                else if (type == TYPE_NET_MASK)
                {
                    int prefixLen = 0;
                    StringBuffer buf = new StringBuffer();

                    // Reads eight 16-bit words at even offsets 0 to 14, concatenates their binary
                    // forms and counts the '1' characters. Leading zeros dropped by toBinaryString
                    // do not matter because only ones are counted. Mask words FFFF four times
                    // followed by four zero words give 64.
                    for (int j = 0; j < 16; j++)
                    {
                        if ((j % 2) == 0)
                            buf.append(Integer.toBinaryString(Tool.getInt(IPEntry, j + offset, 2)));
                    }
                    for (int j = 0; j < buf.toString().length(); j++)
                    {
                        if (buf.toString().charAt(j) == '1')
                        {
                            prefixLen += 1;
                        }
                    }
                    rc[i][0] = Integer.toString(prefixLen);
                    rc[i][1] = (primary ? "P":"S");
                }
                else if ((type == TYPE_IP) || (type == TYPE_GATEWAY))
                {
                    try
                    {

                        iAddr = InetAddress.getByAddress(Tool.getByte(IPEntry, offset, 16));
                        rc[i][0] = iAddr.getHostAddress().toString().toUpperCase();
                        rc[i][1] = (primary ? "P":"S");
                    }
                    catch (Exception ex)
                    {
                        // A failed IPv6 read keeps the "P" or "S" marker with an empty address, so
                        // parseIP puts "" into the undotted slot for that side.
                        rc[i][0] = "";
                        rc[i][1] = (primary ? "P":"S");
                    }
                }

                // The next entry starts after the 4-byte header plus the payload just read, and
                // its flag word is again 2 bytes past its start.
                base += entryLen + 4;
                modIdx = base + 2;
            }
        }
        return rc;
    }

    /**
     * The same entry walk and formatting as the overload above, except that isRedudant sizes the
     * table at four or two rows, so it does not consult the device.
     */
    private String[][] toIPFormatArray(byte[] IPEntry, int type, boolean isRedudant)
    {
        String[][] rc = null;

        if (isRedudant == true)
        {
            rc = new String[4][2];
        }
        else
        {
            rc = new String[2][2];
        }

        for (int i = 0; i < rc.length; i++)
        {
            for (int j = 0; j < rc[i].length; j++)
            {
                rc[i][j] = "";
            }
        }

        if ((IPEntry == null) || (IPEntry.length == 0))
        {
            rc = null;
        }
        else
        {
            int base = 0;
            int entryLen = 0;
            int offset = 0;
            int modIdx = 2;
            for (int i = 0; (i < rc.length) && (modIdx <= IPEntry.length); i++)
            {
                entryLen = 4 * (Tool.getInt(IPEntry, modIdx, 2) & 0x0f);
                int IPL = 4;
                int NML = 4;
                int GTL = 4;
                boolean primary = true;
                if ((Tool.getInt(IPEntry, modIdx, 2) & 0x0100) == 0x0100)
                {
                    IPL = 16;
                }
                if ((Tool.getInt(IPEntry, modIdx, 2) & 0x0200) == 0x0200)
                {
                    NML = 16;
                }
                if ((Tool.getInt(IPEntry, modIdx, 2) & 0x0400) == 0x0400)
                {
                    GTL = 16;
                }
                if ((Tool.getInt(IPEntry, modIdx, 2) & 0x8000) == 0x8000)
                {
                    primary = false;
                }

                offset = base + 4 + (type * IPL);

                InetAddress iAddr = null;
                if (IPL == 4)
                {
                    try
                    {
                        iAddr = InetAddress.getByAddress(Tool.getByte(IPEntry, offset, 4));
                        rc[i][0] = iAddr.getHostAddress().toString();
                        rc[i][1] = (primary ? "P":"S");
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                else if (type == TYPE_NET_MASK)
                {
                    int prefixLen = 0;
                    StringBuffer buf = new StringBuffer();

                    for (int j = 0; j < 16; j++)
                    {
                        if ((j % 2) == 0)
                            buf.append(Integer.toBinaryString(Tool.getInt(IPEntry, j + offset, 2)));
                    }
                    for (int j = 0; j < buf.toString().length(); j++)
                    {
                        if (buf.toString().charAt(j) == '1') prefixLen += 1;
                    }
                    rc[i][0] = Integer.toString(prefixLen);
                    rc[i][1] = (primary ? "P":"S");
                }
                else if ((type == TYPE_IP) || (type == TYPE_GATEWAY))
                {
                    try
                    {

                        iAddr = InetAddress.getByAddress(Tool.getByte(IPEntry, offset, 16));
                        rc[i][0] = iAddr.getHostAddress().toString().toUpperCase();
                        rc[i][1] = (primary ? "P":"S");
                    }
                    catch (Exception ex)
                    {
                        rc[i][0] = "";
                        rc[i][1] = (primary ? "P":"S");
                    }
                }

                base += entryLen + 4;
                modIdx = base + 2;
            }
        }
        return rc;
    }

    /**
     * Uses the same entry walk as toIPFormatArray but returns the raw 4- or 16-byte address of the
     * chosen type for each entry. Rows left unreached keep their 1-byte placeholder, so callers
     * can tell them apart by length. A null or empty list gives null. A failed read is printed and
     * leaves the placeholder in place.
     */
    public byte[][] getIPAddressByte(byte[] IPEntry, int type) 
    {
        byte[][] rc = null;
        if (device.supportRedundantIP()) {
            rc = new byte[4][1];
        } else {
            rc = new byte[2][1];
        }

        if ((IPEntry == null) || (IPEntry.length == 0)) {
            rc = null;
        } else {
            int base = 0;
            int entryLen = 0;
            int offset = 0;
            int modIdx = 2;
            for (int i = 0; (i < rc.length) && (modIdx <= IPEntry.length); i++) {
                entryLen = 4 * (Tool.getInt(IPEntry, modIdx, 2) & 0x0f);
                int IPL = 4;
                int NML = 4;
                int GTL = 4;
                boolean primary = true;
                if ((Tool.getInt(IPEntry, modIdx, 2) & 0x0100) == 0x0100) {
                    IPL = 16;
                }
                if ((Tool.getInt(IPEntry, modIdx, 2) & 0x0200) == 0x0200) {
                    NML = 16;
                }
                if ((Tool.getInt(IPEntry, modIdx, 2) & 0x0400) == 0x0400) {
                    GTL = 16;
                }
                if ((Tool.getInt(IPEntry, modIdx, 2) & 0x8000) == 0x8000) {
                    primary = false;
                }

                offset = base + 4 + (type * IPL);

                if (IPL == 4) {
                    try {
                        rc[i] = Tool.getByte(IPEntry, offset, 4);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        rc[i] = Tool.getByte(IPEntry, offset, 16);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                base += entryLen + 4;
                modIdx = base + 2;
            }
        }
        return rc;
    }

    /**
     * Prints four bytes from offset as unsigned dotted decimal; the 0xff mask turns the signed
     * byte -64 into 192. offset + 3 must lie inside IPEntry, and a null or empty list gives "".
     */
    private String toIPFormat(byte[] IPEntry, int offset) throws EIException
    {
        if ((IPEntry == null) || (IPEntry.length == 0))
        {
            return "";
        }

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < 4; i++)
        {
            buf.append(Integer.toString(IPEntry[i + offset] & 0x0ff));
            if (i != 3)
                buf.append(".");
        }
        return buf.toString();
    }

    public int getCurrentNetXferSpeed() {
        ArrayList chls = device.dataManager.getEIObjects(10);
        Channel chl = null;
        Iterator i;

        // Looks for a Network record with the same logical channel number whose mode bits are not
        // exactly host (1). It reads the negotiated speed code from that record, which
        // getSyncTransferClockString decodes for network hosts.
        for (i = chls.iterator(); i.hasNext(); ) {
            chl = (Channel) i.next();
            if (chl.getLogicalChannelNumber() == getLogicalChannelNumber() &&
                (chl.getChannelMode() & 0x201) != 1 && chl.getChannelType() == Network)
                break;
        }
        if (chl != null)
            return chl.getIntValue("CurrentNegotiatedTransferSpeed");
        return 0;
    }

    @Override
    public String toString() {
        return "Channel(L:" + getLogicalChannelNumber() +
                ",P:" + getPhysicalChannelNumber() +
                ",type:" + getChannelType() +
                ",mode:" + getChannelMode() + ")";
    }

    public int[] setChannelParameter(int index, int mask, int value)
    throws AgentException, EIException
    {
        // Both setters forward to the device with this channel and return the device's status
        // array unchanged.
        return device.setChannelParameter(this, index, mask, value);
    }

    public int[] setChannelOwner(int index, int mask, int value)
    throws AgentException, EIException
    {
        return device.setChannelOwner(this, index, mask, value);
    }


    public boolean canChangeId()
    {
        int fixRcc = (getChannelType() & 0x40) > 0 ? 1 : 0;
        int channelType = getChannelType() & 0x3f;
        int modeOfHostOrDrive = getChannelMode() & 0x201;
        // Any mode with the 0x200 bit set, whether drive plus RCC or RCC, blocks ID changes.
        // Otherwise the following can change IDs: Fibre and SCSI types, SAS and InfiniBand hosts,
        // and a network channel that holds the smallest physical number of its iSCSI group on a
        // device that supports groups. Every other channel cannot.
        if (((getChannelMode() & 0x200) == 0x200) || (modeOfHostOrDrive == RCC))
        {
            return false;
        }
        else if ((channelType == FIBER) || (channelType == SCSI) ||
                 ((device.supportIscsiGroup()) && ((getChannelType() & 0x3f) == Network)
            && (getPhysicalChannelNumber() == device.getSmallestChNumByGroupId(getIscsiGroupIdx())))
            || isSASHost() || isInfiniBandHost())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean canChangeMode()
    {
        boolean rc = true;
        int modeOfHostOrDrive = getChannelMode() & 0x201;
        int channelType = getChannelType() & 0x3f;
        // The agent's answer is trusted when the query succeeded. Otherwise, drive-side PATA,
        // SATA, SAS and InfiniBand channels and every iSCSI-type channel are refused, and the
        // remaining channels are decided by the board and model heuristic.
        if (queryChangeModeSuccess == true)
        {
            rc = canChangeChlMode;
        }
        else
        {
            if ((((modeOfHostOrDrive & 0x01) == 0) &&
                 ((channelType == PATA) || (channelType == SATA) ||
                  (channelType == SAS) || (channelType == InfiniBand)))
                ||
                (channelType == iSCSI))
            {
                rc = false;
            }

            if (rc == true)
                rc = initChangeChlModeFunc();
        }

        return rc;
    }

    public boolean canChlChangeSyncClk() {
        int type = getChannelType() & 0x3f;
        // RCC channels, SAS drive channels and network host channels have no selectable clock.
        // Equal maximum and minimum period codes leave a single rate, so nothing can be chosen
        // either.
        if (isRCC() || (isDrive() && type == Channel.SAS) || (isHost() && type == Channel.Network)) {
            return false;
        }
        if (getMaxXferClock() == getMinXferClock()) {
            return false;
        }
        return true;
    }

    public boolean canChangeIscsiId() {
        // Requires iSCSI group support on the device and the iSCSI type code in the low six type
        // bits.
        if (device.supportIscsiGroup() && ((getChannelType() & 0x3f) == iSCSI)) {
            return true;
        }
        return false;
    }

    public boolean enableIssueLip() {
        boolean rc = false;
        int type = getChannelType() & 0x3f;
        int fixRcc = (getChannelType() & 0x40) > 0 ? 1 : 0;
        // Only Fibre channels qualify. On a fixed-RCC record, a clear bit 0 allows it. Otherwise
        // drive and drive plus RCC modes allow it, while host and RCC do not.
        if (type == FIBER) {
            int modeOfHostOrDrive = getChannelMode() & 0x201;
            if (fixRcc > 0) {
                if ((getChannelMode() & 0x01) == 0) {
                    rc = true;
                } else {
                    rc = false;
                }
            } else if (modeOfHostOrDrive == DRIVE) {
                rc = true;
            } else if (modeOfHostOrDrive == DrvRCC) {
                rc = true;
            }
        }
        return rc;
    }

    public String getRedundantPhyChl() {
        String rc = null;
        // Applies only when the alternate active or inactive bit is set and the whole mode word,
        // not just bits 0 and 9, is zero. It returns the physical number of the first zero-mode
        // channel whose logical number equals the alternate logical number, as a string, and null
        // in all other cases.
        if (rc == null && (getAltChannelActive() || getAltChannelInactive()) && (getChannelMode() == 0)) {
            ArrayList allChls = device.dataManager.getEIObjects(10);
            for (int i = 0; i < allChls.size(); i++) {
                Channel chl = (Channel) allChls.get(i);
                if ((chl.getChannelMode() == 0)
                    && (chl.getLogicalChannelNumber() == getAltLogicalChannelNumber())) {
                rc = String.valueOf(chl.getPhysicalChannelNumber());
                break;
                }
            }
        }
        return rc;
    }

    public String getRccAlt()
    {
        String rc = null;

        Channel altChl = null;
        // The alternate is the first channel whose logical number equals
        // getAltLogicalChannelNumber().
        ArrayList allChls = device.dataManager.getEIObjects(10);
        for (int i = 0; i < allChls.size(); i++)
        {
            Channel chl = (Channel) allChls.get(i);
            if (chl.getLogicalChannelNumber() == getAltLogicalChannelNumber())
            {
                altChl = chl;
                break;
            }
        }

        int mode = getChannelMode();
        int modeOfHostOrDrive = mode & 0x201;

        // Only RCC mode (0x201) produces a marker, and every other mode returns null. With an
        // alternate channel found and a zero mode word, the marker is the physical number followed
        // by "C" when the alternate status equals 1, else "D". Otherwise it is "C" when the
        // current clock code exceeds 1, else "D".
        if (modeOfHostOrDrive == RCC)
        {
            if ((altChl != null) && (getChannelMode() == 0))
            {
                rc = getPhysicalChannelNumber() + ", " + (getAltChlStatus() == 1 ? "C" : "D");
            }
            else
            {
                rc = getCurrentXferClock() > 1 ? "C" : "D";
            }
        }

        return rc;
    }

    public boolean isNetwork()
    {
        if ((getChannelType() & 0x3f) == Network)
        {
            return true;
        }
        return false;
    }

    public boolean isTrunkable()
    {
        if (isNetwork() == false)
        {
            return false;
        }

        ArrayList chs;

        {
            boolean found = false;
            Channel cHost = null;
            {
                chs = device.dataManager.getEIObjects(10);
                Iterator i;
                // For a non-host network channel, the companion is a network host channel on the
                // same physical number, searched only when the device supports iSCSI groups.
                if (isHost() == false)
                {
                    for (i = chs.iterator(); i.hasNext(); )
                    {
                        cHost = (Channel) i.next();
                        if (device.supportIscsiGroup() &&
                            (cHost.isNetHost() &&
                             (cHost.getPhysicalChannelNumber() == getPhysicalChannelNumber())))
                        {
                            found = true;
                            break;
                        }
                    }
                }
                else
                {
                    cHost = this;
                }
            }
            // Without a companion host channel the method stops here, so the group, trunk and
            // mapping tests below never run.
            if (found == false) return false;

            {
                int MCSgroupCnt = 0;
                Iterator i;
                Channel ch;

                {
                    chs = device.dataManager.getEIObjects(10);
                    for ( i = chs.iterator(); i.hasNext(); )
                    {
                        ch = (Channel) i.next();
                        // Counts only another network host in the same iSCSI group on a different
                        // physical number, and stops at the first one, so MCSgroupCnt works as a
                        // presence flag of 0 or 1.
                        if (device.supportIscsiGroup() &&
                            (ch.isNetHost() && ch.getIscsiGroupIdx() == cHost.getIscsiGroupIdx()) &&
                            ch.getPhysicalChannelNumber() != cHost.getPhysicalChannelNumber())
                        {
                            MCSgroupCnt++;
                            break;
                        }
                    }
                }

                // Trunkable only when the physical channel is in no trunk group, has no iSCSI
                // group peer on another physical number, and carries no LUN mapping or LUN filter.
                if ((device.getTrunkGroupByChNum(getPhysicalChannelNumber()) == null) &&
                    (MCSgroupCnt == 0) &&
                    !isMapped())
                {
                    return true;
                }
            }
        }

        return false;
    }

    public synchronized boolean isMapped() {
        // A single host LUN map or LUN filter on this logical channel is enough. The method locks
        // only this Channel instance.
        ArrayList luns = device.dataManager.getEIObjects(DataManager.HOST_LUN_MAP);
        ArrayList lunFilters = device.dataManager.getEIObjects(DataManager.LUN_FILTER);

        Iterator k;
        for (k = luns.iterator(); k.hasNext();) {
            lunObject lun = (lunObject) k.next();
            if (lun.getChannelNum() == getLogicalChannelNumber()) {
                return true;
            }
        }
        for (k = lunFilters.iterator(); k.hasNext();) {
            filterObject lunFilter = (filterObject) k.next();
            if (lunFilter.getChannelNum() == getLogicalChannelNumber())
                return true;
        }
        return false;
    }

    /**
     * Returns the host IDs of one controller (the primary bitmap half when isSlotA is true) that
     * are used by a LUN map or LUN filter on this logical channel. The list keeps first-seen order
     * without duplicates, maps before filters. For example, IDs {112, 113} with two maps on 113
     * and one filter on 112 give [113, 112].
     */
    public synchronized ArrayList getMapIDList(boolean isSlotA) {
        List<Integer> idList = new ArrayList<Integer>();
        ArrayList tempList= new ArrayList();
        int[] ids=getHostIdList(isSlotA);
        for(int id:ids){
            idList.add(id);
        }

        ArrayList luns = device.dataManager.getEIObjects(DataManager.HOST_LUN_MAP);
        ArrayList lunFilters = device.dataManager.getEIObjects(DataManager.LUN_FILTER);
        Iterator k,k1;
        for (k = luns.iterator(); k.hasNext();) {
            lunObject lun = (lunObject) k.next();
            if (lun.getChannelNum() == getLogicalChannelNumber()) {
                if(idList.contains(lun.getScsiID())&&!tempList.contains(lun.getScsiID())){
                    tempList.add(lun.getScsiID());
                }
            }
        }
        for (k1 = lunFilters.iterator(); k1.hasNext();) {
            filterObject lunFilter = (filterObject) k1.next();
            if (lunFilter.getChannelNum() == getLogicalChannelNumber()&& idList.contains(lunFilter.getScsiID())&&!tempList.contains(lunFilter.getScsiID())){
                tempList.add(lunFilter.getScsiID());
            }
        }
        return tempList;
    }//end of getMapIDList

    // Returns the first trunk group address found in the IP entry list, or null.
    public String getTrunkGroupId(byte[] IPEntry)
    {
        String rc = null;
        if ((IPEntry == null) || (IPEntry.length == 0)) {
            rc = null;
        } else {
            int base = 0;
            int entryLen = 0;
            int offset = 0;
            int modIdx = 2;
            // Uses the same entry walk as toIPFormatArray but looks only at IPv4 entries (flag
            // 0x0100 clear) and always at the first address. It matches an address whose first
            // three bytes are 0xFF and whose last byte passes the high-nibble check. Each step
            // advances at least 4 bytes, so the loop ends.
            while (modIdx < IPEntry.length) {

                entryLen = 4 * (Tool.getInt(IPEntry, modIdx, 2) & 0x0f);

                offset = base + 4;

                if ((Tool.getInt(IPEntry, modIdx, 2) & 0x0100) != 0x0100) {
                    try {
                        byte[] ip = Tool.getByte(IPEntry, offset, 4);
                        if ((ip[0] == (byte) 0xFF) && (ip[1] == (byte) 0xFF) && (ip[2] == (byte) 0xFF) && ((ip[3] >> 4) >= 0) && ((ip[3] >> 4) <= 14)) {
                            rc = InetAddress.getByAddress(ip).getHostAddress().toString();
                            break; //just get the first trunk group id
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                base += entryLen + 4;
                modIdx = base + 2;
            }
        }
        return rc;
    }

    public boolean isAID(int scsiId) {
        // A linear scan over the values; because the map keys are the same IDs, the answer equals
        // a key lookup. isBID does the same over the secondary map.
        ArrayList aids = new ArrayList(pscsiid.values());
        for (int i = 0; i < aids.size(); i++) {
            int aid = ((SCSIID) aids.get(i)).scsiid;
            if (aid == scsiId)
                return true;
        }
        return false;
    }

    public boolean isBID(int scsiId) {
        ArrayList bids = new ArrayList(sscsiid.values());
        for (int i = 0; i < bids.size(); i++) {
            int bid = ((SCSIID) bids.get(i)).scsiid;
            if (bid == scsiId)
                return true;
        }
        return false;
    }

    public void setGeminiChannel(Channel chl)
    {
        gemini = chl;
    }
    public Channel getGeminiChannel()
    {
        return gemini;
    }

    public String getDefSyncTransferClockString()
    {
        return getSyncTransferClockString(false);
    }


    public String getSyncTransferClockString()
    {
        return getSyncTransferClockString(true);
    }

    /**
     * For an FCoE host, the clock is taken from the Network record with the same physical number.
     * Each type family then has its own table: Fibre, SATA and SAS share one, while InfiniBand,
     * PCI-E, PATA, network hosts and the SCSI-style default each have their own. A zero code reads
     * "Auto" for the default value. For the current value it reads "" (or "Async" in the SCSI
     * table), and getTransferWidthString and statusWithHealthCheck take that empty string to mean
     * no link.
     */
    public String getSyncTransferClockString(boolean isCurrent)
    {
        Channel chl = this;
        String ret = "";

        int channelType = chl.getChannelType() & 0x3f;
        int syncTxPeriod = isCurrent ? chl.getCurrentXferClock() : chl.getDefaultXferClock();

        if (chl.getChlRealType() == FCoE_HOST)
        {
            Channel[] lanChls = chl.device.getNetworkChannel();
            for (int i = 0; i < lanChls.length; i++)
            {
                if (chl.getPhysicalChannelNumber() == lanChls[i].getPhysicalChannelNumber())
                {
                    chl = lanChls[i];
                    channelType = chl.getChannelType() & 0x3f;
                    syncTxPeriod = isCurrent ? chl.getCurrentXferClock() : chl.getDefaultXferClock();
                    break;
                }
            }
        }
        if ((channelType == FIBER) || (channelType == SATA) ||
            (channelType == SAS))
        {
            if (syncTxPeriod == 0x00)
            {
                if (isCurrent)
                {
                    ret = "";
                }
                else
                {
                    ret = "Auto";
                }
            }
            else if (syncTxPeriod == 0x60)
            {
                ret = "330 Mbps";
            }
            else if (syncTxPeriod == 0x48)
            {
                ret = "440 Mbps";
            }
            else if (syncTxPeriod == 0x30)
            {
                ret = "660 Mbps";
            }
            else if (syncTxPeriod == 0x20)
            {
                ret = "1 Gbps";
            }
            else if (syncTxPeriod == 0x18)
            {
                ret = "1.33 Gbps";
            }
            else if (syncTxPeriod == 0x15)
            {
                ret = "1.5 Gbps";
            }
            else if (syncTxPeriod == 0x10)
            {
                ret = "2.0 Gbps";
            }
            else if (syncTxPeriod == 0x0a)
            {
                ret = "3.0 Gbps";
            }
            else if (syncTxPeriod == 0x08)
            {
                ret = "4.0 Gbps";
            }
            else if (syncTxPeriod == 0x05)
            {
                ret = "6.0 Gbps";
            }
            else if (syncTxPeriod == 0x04)
            {
                ret = "8.0 Gbps";
            }
            else if (syncTxPeriod == 0x03)
            {
                ret = "12.0 Gbps";
            }
            else if (syncTxPeriod == 0x02)
            {
                ret = "16.0 Gbps";
            }
            else
            {
                    // Unlisted codes are converted with integer division, so 0x40 gives 32000 / 64
                    // = 500 Mbps.
                    ret = (32000/syncTxPeriod) + " Mbps";
            }
        }

        else if (channelType == InfiniBand)
        {
            if (syncTxPeriod == 0x00)
            {
                if (isCurrent)
                {
                    ret = "";
                }
                else
                {
                    ret = "Auto";
                }
            }
            else if (syncTxPeriod == 0x32)
            {
                ret = "10.0 Gbps";
            }
            else if (syncTxPeriod == 0x19)
            {
                ret = "20.0 Gbps";
            }
            else if (syncTxPeriod == 0x0c)
            {
                ret = "40.0 Gbps";
            }
            else if (syncTxPeriod == 0x08)
            {
                ret = "56.0 Gbps";
            }
            else if (syncTxPeriod == 0x05)
            {
                ret = "100.0 Gbps";
            }
            else
            {
                    // Same integer fallback as the Fibre table; for example, 0x40 gives 500 Mbps.
                    ret = (32000/syncTxPeriod) + " Mbps";
            }
        }

        else if (channelType == PCIE)
        {
            if (syncTxPeriod == 0x00)
            {
                    ret = "";
            }
            else
            {
                    // PCI-E stores the rate itself, so a code of 8 prints as "8 Gbps".
                    ret = syncTxPeriod + " Gbps";
            }
        }

        else if (channelType == PATA)
        {
            if (syncTxPeriod == 0x00)
            {
                if (isCurrent)
                {
                    ret = "";
                }
                else
                {
                    ret = "Auto";
                }
            }
            else if (syncTxPeriod == 0x60)
            {
                ret = "33 MHz";
            }
            else if (syncTxPeriod == 0x48)
            {
                ret = "44 MHz";
            }
            else if (syncTxPeriod == 0x30)
            {
                ret = "66 MHz";
            }
            else if (syncTxPeriod == 0x20)
            {
                ret = "100 MHz";
            }
            else if (syncTxPeriod == 0x18)
            {
                ret = "133 MHz";
            }
            else if (syncTxPeriod == 0x15)
            {
                ret = "150 MHz";
            }
            else
            {
                    // The PATA fallback uses 3200, so 0x40 gives 50 MHz.
                    ret = (3200/syncTxPeriod) + " MHz";
            }
        }
        else if (chl.getChannelType() == Network && (chl.getDriveHostMode() == HOST ||  chl.getChlRealType() == FCoE_LAN))
        {
            // Applies to records whose unmasked type is Network, in host mode or acting as
            // FCoE_LAN. The current value comes from the negotiated speed code via
            // getCurrentNetXferSpeed. The default has no stored value and is forced to 0, which
            // prints "Auto". Codes missing from this table leave "".
            if (isCurrent)
            {
                    syncTxPeriod = chl.getCurrentNetXferSpeed();
            }
            else
            {
                    syncTxPeriod = 0;
            }

            if (syncTxPeriod == 0x00)
            {
                if (isCurrent)
                {
                    ret = "";
                }
                else
                {
                    ret = "Auto";
                }
            }
            else if (syncTxPeriod == 0x01)
            {
                ret = "Link detected - currently negotiating";
            }
            else if (syncTxPeriod == 0x02)
            {
                ret = "Negotiated to 10Mbps, Half Duplex";
            }
            else if (syncTxPeriod == 0x03)
            {
                ret = "Negotiated to 100Mbps, Half Duplex";
            }
            else if (syncTxPeriod == 0x04)
            {
                ret = "Negotiated to 1Gbps, Half Duplex";
            }
            else if (syncTxPeriod == 0x08)
            {
                ret = "Negotiated to 10Mbps, Full Duplex";
            }
            else if (syncTxPeriod == 0x09)
            {
                ret = "Negotiated to 100Mbps, Full Duplex";
            }
            else if (syncTxPeriod == 0x0a)
            {
                ret = "Negotiated to 1Gbps, Full Duplex";
            }
            else if (syncTxPeriod == 0x0b)
            {
                ret = "Negotiated to 10Gbps, Full Duplex";
            }
            else if (syncTxPeriod == 0x0c)
            {
                ret = "Negotiated to 25Gbps, Full Duplex";
            }
            else if (syncTxPeriod == 0x0d)
            {
                ret = "Negotiated to 40Gbps, Full Duplex";
            }
            else if (syncTxPeriod == 0x0e)
            {
                ret = "Negotiated to 50Gbps, Full Duplex";
            }
            else if (syncTxPeriod == 0x0f)
            {
                ret = "Negotiated to 100Gbps, Full Duplex";
            }
            else if (syncTxPeriod == 0xff)
            {
                ret = "Link detected but negotiation failed";
            }
        }

        else if (syncTxPeriod == 0x00) {
            // Every type not handled above uses this SCSI period table, where a zero current value
            // means asynchronous transfer.
            if (isCurrent) {
                ret = "Async";
            } else {
                ret = "Auto";
            }
        } else if (syncTxPeriod == 0x64) {
            ret = "2.5 MHz";

        } else if (syncTxPeriod == 0x57) {
            ret = "2.8 MHz";

        } else if (syncTxPeriod == 0x4b) {
            ret = "3.3 MHz";

        } else if (syncTxPeriod == 0x3e) {
            ret = "4.0 MHz";

        } else if (syncTxPeriod == 0x32) {
            ret = "5.0 MHz";

        } else if (syncTxPeriod == 0x2b) {
            ret = "5.8 MHz";

        } else if (syncTxPeriod == 0x25) {
            ret = "6.7 MHz";

        } else if (syncTxPeriod == 0x1f) {
            ret = "8.0 MHz";

        } else if (syncTxPeriod == 0x19) {
            ret = "10.0 MHz";

        } else if (syncTxPeriod == 0x12) {
            ret = "13.8 MHz";

        } else if (syncTxPeriod == 0x0f) {
            ret = "16.6 MHz";

        } else if (syncTxPeriod == 0x0c) {
            ret = "20 MHz";

        } else if (syncTxPeriod == 0x0b) {
            ret = "33 MHz";

        } else if (syncTxPeriod == 0x0a) {
            ret = "40 MHz";

        } else if (syncTxPeriod == 0x09) {
            ret = "80 MHz";

        } else if (syncTxPeriod == 0x08) {
            ret = "160 MHz";

        } else if (syncTxPeriod == 0x07) {
            ret = "320 MHz";

        } else {
                // Unlisted codes use 250 divided by the period with integer division, so 0x05
                // gives 50 MHz.
                ret = (250/syncTxPeriod) + " MHz";
        }

        return ret;
    }


    public String getTransferWidthString()
    {
        // The sync string is computed first because several branches return "" when the current
        // rate string is empty. It calls getChlRealType, so the device's data manager must be
        // available here.
        String sync = getSyncTransferClockString();
        int width = getCurrentXferWidth();
        String ret = "";

        int channelType = getChannelType() & 0x3f;
        if (channelType == SCSI)
        {
            if (width == 0)
            {
                ret = "Narrow";
            }
            else
            {
                ret = "Wide";
            }
        }
        else if (channelType == FIBER)
        {
            if (sync.equals(""))
            {
                ret = "";
            }
            else
            {
                ret = "Serial";
            }
        }
        else if (channelType == Network)
        {
            boolean bHost = false;
            // Host is assumed when the 0x40 bit is clear and the drive/host mode value is nonzero;
            // for example, type 0x11 with mode 0x01 gives "iSCSI", and mode 0x00 gives "Network
            // I/O".
            bHost = (((getChannelType() & 0x40) > 0) || (getDriveHostMode() == 0) ? false:true);
            if (bHost)
            {
                    ret = "iSCSI";
            }
            else
            {
                    ret = "Network I/O";
            }
        }
        else if (channelType == PATA)
        {
            if (sync.equals(""))
            {
                ret = "";
            }
            else
            {
                ret = "PATA";
            }
        }
        else if (channelType == SATA)
        {
            if (sync.equals(""))
            {
                ret = "";
            }
            else
            {
                ret = "SATA";
            }
        }
        else if (channelType == SAS)
        {
            if (sync.equals(""))
            {
                ret = "";
            }
            else
            {
                ret = "SAS";
            }
        }
        else if (channelType == 6)
        {
            // 6 is the InfiniBand type code.
            if (sync.equals(""))
            {
                ret = "";
            }
            else
            {
                ret = "InfiniBand";
            }
        }

        else if (channelType == PCIE)
        {
            if (sync.equals(""))
            {
                ret = "";
            }
            else
            {
                ret = "PCI-E";
            }
        }
        return ret;
    }
    public void setTempWwn(int wwnIdx)
    {
        tempWwnIdx = wwnIdx;
    }
    public int getTempWwn()
    {
        return tempWwnIdx;
    }

    public void sethostboardattributeList(channelInterfaceChipAttributeList value){
        attributeList = value;
    }
    public channelInterfaceChipAttributeList gethostboardattributeList(){
        return attributeList;
    }

    /**
     * When doReset is false, the method looks at each JBOD unit in device.SAFTEDevices and at
     * every disk whose SCSI ID equals the unit's deviceID. For each row of that disk's alternate
     * path table it records {unit serial, logical channel from column 1, enclosure ID}, and the
     * list is stored under the device ID after each unit. When doReset is true, the stored list is
     * emptied in place and its key is kept. The shared static map is returned in both cases.
     */
    public HashMap DeviceAllJBODMap(Device device,Boolean doReset)
    {
        ArrayList<SAFTEUnit> units = new ArrayList<SAFTEUnit>(device.SAFTEDevices.keySet());

        if (doReset == false)
        {
            for (SAFTEUnit unit : units)
            {
                if (unit.isJBOD() == false) {
                    continue;
                }

                ArrayList<Disk> disks = device.dataManager.getEIObjects(11);
                ArrayList<String[]> DeviceJBODs = new ArrayList<String[]>();
                for  (Disk disk : disks) {
                    if ((disk.getScsiID() == unit.deviceID)) {

                        int[][] sesLogicalChl = disk.getAltPathLogicalChlNo();
                        String ConJBODEnclosureID = String.valueOf(unit.enclosureID);
                        String[] JBODInfor;

                        for (int channelNum = 0; channelNum < sesLogicalChl.length; channelNum++)
                        {
                            JBODInfor = new String[3];
                            String sesLogicalChl_channelNum = String.valueOf(sesLogicalChl[channelNum][1]);
                            JBODInfor[0] = new String(unit.SN);
                            JBODInfor[1] = new String(String.valueOf(sesLogicalChl[channelNum][1]));
                            JBODInfor[2] = new String(ConJBODEnclosureID);
                            String AllJBODSN = null;
                            String AllJBODChannel = null;
                            String AllJBODEnclosureID = null;

                            // Once the device has a stored list, a triple is appended only if no
                            // row has the same serial, channel and enclosure. While no list is
                            // stored, triples go into a fresh list without this check.
                            if (JBODMap.containsKey(device.deviceID))
                            {
                                DeviceJBODs = JBODMap.get(device.deviceID);
                                boolean isExist = false;

                                for (int j = 0 ; j < DeviceJBODs.size(); j++)
                                {
                                    AllJBODSN = DeviceJBODs.get(j)[0];
                                    AllJBODChannel = DeviceJBODs.get(j)[1];
                                    AllJBODEnclosureID = DeviceJBODs.get(j)[2];
                                    if (unit.SN.equals(AllJBODSN) && String.valueOf(sesLogicalChl[channelNum][1]).equals(AllJBODChannel) && ConJBODEnclosureID.equals(AllJBODEnclosureID))
                                    {
                                        isExist = true;
                                    }
                                }
                                if (isExist == false) {
                                    DeviceJBODs.add(JBODInfor);
                                }
                            }
                            else
                            {
                                DeviceJBODs.add(JBODInfor);
                            }
                        }
                    }
                }
                JBODMap.put(device.deviceID, DeviceJBODs);
            }
        }
        else
        {
            // clear() empties the stored list object itself, so every holder of that list sees it
            // empty; a device without a stored list is left untouched.
            ArrayList<Vector> ResetDeviceJBODs = new ArrayList<Vector>();
            if (JBODMap.containsKey(device.deviceID))
            {
                ResetDeviceJBODs = JBODMap.get(device.deviceID);
                ResetDeviceJBODs.clear();
            }
        }
        return JBODMap;
    }

    /**
     * Reports the rows recorded in JBODMap whose serial is not among the currently known JBODs,
     * which are read from element 6 of each Vector in the data manager's JBOD list. If no JBODs
     * are currently known, every recorded row is reported. Each row is returned as a Vector of its
     * three strings. The device ID comes from the first channel in the list, so the device must
     * have at least one channel.
     */
    public ArrayList getDisconnectJBOD(Device device)
    {
        ArrayList<Channel> channels = (ArrayList<Channel>)device.dataManager.getEIObjects(10);
        ArrayList<Vector> DisconnectJBODs = new ArrayList<Vector>();
        Channel ch = channels.get(0);
        int deviceID = ch.device.deviceID;

        if (JBODMap.containsKey(deviceID))
        {
            ArrayList currJbods = ch.device.dataManager.getEIObjects(DataManager.JBOD);
            ArrayList allJbods = JBODMap.get(deviceID);
            for(int i =0 ; i<allJbods.size(); i ++)
            {
                boolean isExist = false;
                String allJbodSN = ((String[])allJbods.get(i))[0];
                if (currJbods.size()!=0)
                {
                    for(int j =0; j< currJbods.size();j++)
                    {
                        String currJbodSN = (String)((Vector)currJbods.get(j)).get(6);
                        if (allJbodSN.equals(currJbodSN)){
                            isExist = true;
                        }
                    }
                    if (isExist == false)
                    {
                        DisconnectJBODs.add(new Vector(Arrays.asList((String[])allJbods.get(i))));
                    }
                }
                else
                {
                    DisconnectJBODs.add(new Vector(Arrays.asList((String[])allJbods.get(i))));
                }

            }
        }
        return DisconnectJBODs;
    }

    public void setChMaxSpeed(String speed)
    {
        chMaxSpeed = speed;
    }

    public String getChMaxSpeed()
    {
        return chMaxSpeed;
    }

    /**
     * Works on the ch and dev arguments rather than on this instance. Network and FCoE host
     * channels are swapped for the LAN record with the same physical number, since that record
     * holds the speed field the static decoder reads.
     */
    public String getChannelMaxSpeed(Device dev, Channel ch) {

        String speed = "";
        Channel chl = ch;
        int channelType = ch.getChannelType() & 0x3f;

        if (channelType == Network || ch.getChlRealType() == FCoE_HOST) {

            Channel[] lanChls = dev.getNetworkChannel();
            for (int i = 0; i < lanChls.length; i++)
            {

                if (ch.getPhysicalChannelNumber() == lanChls[i].getPhysicalChannelNumber())
                {
                    chl = lanChls[i];
                    break;
                }
            }
        }

        speed = getMaxTransferClockString(chl);

        return speed;
    }

    /**
     * Network channels decode the SupportedTransferSpeed bit field, and each test maxClk >> k == 1
     * is true only when bit k is the highest set bit. For example, 0x1C has bits 2, 3 and 4 set,
     * and the first test to hold is >> 4, giving "25.0 Gbps". Other types use the minimum period
     * code, the fastest rate. Unknown codes give "16.6 MHz" for SCSI-style types and "--"
     * elsewhere.
     */
    public static String getMaxTransferClockString(Channel channel) {
        String ret = "--";
        int channelType = channel.getChannelType() & 0x3f;
        int maxClk = 0;
        if (channelType == Network)
            maxClk = channel.getSupportTransferSpeed();
        else
            maxClk = channel.getMinXferClock();

        if (channelType == SCSI || (channelType - 0x40) == SCSI || channelType == iSCSI) {
            if (maxClk == 12)
                ret = "20 MHz";
            else if (maxClk == 11)
                ret = "33 MHz";
            else if (maxClk == 10)
                ret = "40 MHz";
            else if (maxClk == 9)
                ret = "80 MHz";
            else if (maxClk == 8)
                ret = "160 MHz";
            else if (maxClk == 7)
                ret = "320 MHz";
            else
                ret = "16.6 MHz";
        }
        else if (channelType == FIBER || (channelType - 0x40) == FIBER) {
            if (maxClk == 0x20)
                ret = "1 Gbps";
            else if (maxClk == 0x10)
                ret = "2.0 Gbps";
            else if (maxClk == 0x08)
                ret = "4.0 Gbps";
            else if (maxClk == 0x04)
                ret = "8.0 Gbps";
            else if (maxClk == 0x02)
                ret = "16.0 Gbps";
        }
        else if (channelType == PATA) {
            ret = "133 MHz";
        }
        else if (channelType == SATA) {
            if (maxClk == 10)
                ret = "3.0 Gbps";
            else if (maxClk == 8)
                ret = "4.0 Gbps";
            else
                ret = "1.5 Gbps";
        }
        else if (channelType == SAS) {
            if (maxClk == 10)
                ret = "3.0 Gbps";
            else if (maxClk == 5)
                ret = "6.0 Gbps";
            else if (maxClk == 3)
                ret = "12.0 Gbps";
            else if (maxClk == 21)
                ret = "1.5 Gbps";
            else
                ret = "--";
        }
        else if (channelType == InfiniBand) {
            if (maxClk == 0x32)
                ret = "10.0 Gbps";
            else if (maxClk == 0x19)
                ret = "20.0 Gbps";
            else if (maxClk == 0x0c)
                ret = "40.0 Gbps";
            else if (maxClk == 0x08)
                ret = "56.0 Gbps";
            else if (maxClk == 0x05)
                ret = "100.0 Gbps";
            else
                ret = "--";
        }
        else if (channelType == PCIE) {
            if (maxClk == 0x0)
                ret = "10.0 Gbps";
            else
                ret = maxClk + " Gbps";
        }
        else if (channelType == Network) {
            if (maxClk >> 7 == 1)
                ret = "100.0 Gbps";
            else if (maxClk >> 6 == 1)
                ret = "50.0 Gbps";
            else if (maxClk >> 5 == 1)
                ret = "40.0 Gbps";
            else if (maxClk >> 4 == 1)
                ret = "25.0 Gbps";
            else if (maxClk >> 3 == 1)
                ret = "10.0 Gbps";
            else if (maxClk >> 2 == 1)
                ret = "1.0 Gbps";
            else if (maxClk >> 1 == 1)
                ret = "100.0 Mbps";
            else if (maxClk == 1)
                ret = "1.0 Mbps";
        }

        return ret;
    }

    public boolean isInternalChannel()
    {
        // Firmware flagged supportGS111iFW identifies internal channels by the INTERNAL type code;
        // otherwise physical channels 28 and 29 are internal.
        if (device.supportGS111iFW)
        {
            if ((getChannelType()& 0x3f) == INTERNAL)
                return true;
        }
        else if ((getPhysicalChannelNumber() == Internal28) || (getPhysicalChannelNumber() == Internal29))
        {
            return true;
        }
        return false;
    }

    /**
     * In drive mode, the method gathers the disks of JBOD units that match a unit by SCSI ID and
     * physical channel. For each alternate path of those disks that points at this logical
     * channel, the link is up when the path status is 0 and a current clock string exists. The
     * first "Link Up" is returned at once, otherwise the last status computed. Host channels, and
     * drive channels with no such path, fall through to the test at the end.
     */
    public String statusWithHealthCheck(){

        String str="";
        String status = "";
        ArrayList<Disk> sesList = new ArrayList<Disk>();

        if (getDriveHostMode() == DRIVE){
            ArrayList<SAFTEUnit> units = new ArrayList<SAFTEUnit>(device.SAFTEDevices.keySet());
            for ( SAFTEUnit unit : units) {
                if (unit.isJBOD() == false) {
                    continue;
                }

                ArrayList<Disk> disks = device.dataManager.getEIObjects(11);

                for  (Disk disk : disks) {
                    if ((getDriveHostMode() == DRIVE) &&
                        (disk.getScsiID() == unit.deviceID) &&
                        (disk.getPhysicalChannelNumber() == unit.channelNum))
                    {
                        sesList.add(disk);
                    }
                }
            }
        }

        if (sesList.size() > 0 && getDriveHostMode() == DRIVE)
        {
            for (int i = 0; i<sesList.size();i++) {
                int[][] sesLogicalChl = sesList.get(i).getAltPathLogicalChlNo();

                for (int j=0;j<sesLogicalChl.length;j++) {
                    if (getLogicalChannelNumber() == sesLogicalChl[j][1])
                    {
                        status = (((sesLogicalChl[j][0]==0) && !(getSyncTransferClockString(true)).equals("")) ? "Link Up" : "Link Down");
                        // "_NotMatch" is added differently per status. "Link Down" gets it unless
                        // the file confirms the same status (result 1). "Link Up" gets it only
                        // when the file holds a different status (result 0), so results 2 and 3
                        // leave it plain. The file is read twice because each condition calls the
                        // comparison again.
                        if (status.equalsIgnoreCase("Link Down") && !(healthCheckCompareToFile(this,status,1)==1))
                        {
                            status += "_NotMatch";
                        }
                        else if ((healthCheckCompareToFile(this,status,1)==0))
                        {
                            status += "_NotMatch";
                        }

                        if (status.contains("Link Up"))
                        {
                            return status; //Still return up if one of SES cables was disconnected.
                        }
                    }
                }
            }
            if (!status.isEmpty())
                return status;
        }

        //Host mode on  or SES cables are all disconnected.
        status = (!(getSyncTransferClockString(true)).equals("") && (sesList.size() != 0 || getDriveHostMode() != DRIVE )) ? "Link Up" : "Link Down";
        if (status.equalsIgnoreCase("Link Down") && !(healthCheckCompareToFile(this,status,1)==1))
        {
            status += "_NotMatch";
        }
        else if ((healthCheckCompareToFile(this,status,1)==0))
        {
            status += "_NotMatch";
        }
        return status;
    }

    /**
     * Reads "dat/healthCheck/" plus the device UID in uppercase hex plus ".txt"; for example, UID
     * 0x1A2B gives "1A2B.txt". Each line is split on ";" with field 0 holding the physical channel
     * number in decimal. A matching line returns 3 for "not_comfirm" (spelled so) or 1 when field
     * index equals compareStr ignoring case. After the scan, a line with an empty first field
     * gives 2, no line for the channel gives 3, and otherwise 0. Any exception, including a
     * missing file, gives 2.
     */
    public int healthCheckCompareToFile(Channel channel, String compareStr, int index){
        String str="";
        boolean isEmpty = false;
        boolean isNotInFile = true;
        FileReader fr = null;

        try {
            String fileName = "dat/healthCheck/" + Integer.toHexString(channel.device.uid).toUpperCase()+".txt";
            fr = new FileReader(fileName);
            BufferedReader br = new BufferedReader(fr);
            while ((str=br.readLine()) != null)
            {
                String healthChecked[] =str.split(";");
                // This check is made on every line, so a blank line anywhere makes the result 2,
                // unless a matching line has already returned 1 or 3.
                if (healthChecked[0].equals(""))
                    isEmpty = true;
                if (healthChecked[0].equals(Integer.toString(channel.getPhysicalChannelNumber()))) {
                    isNotInFile = false;
                    if (healthChecked[index].equals("not_comfirm"))
                    {
                        return 3; //Not comfirm old status, need of confirmation.
                    }
                    else if (healthChecked[index].equalsIgnoreCase(compareStr))
                    {
                        return 1; //same as old status.
                    }
                }
            }
            if (isEmpty)
            {
                return 2; //no expect status in txt file.
            }
            else if (isNotInFile) return 3; //Not in file, need of confirmation.
            fr.close();
            return 0; //not same with old status.
        }
        catch (Exception agex2) {
            agex2.printStackTrace();
            return 2; //unexpect error.
        }
        finally {
            if (fr != null) {
                try { fr.close(); } catch (Exception e) {}
            }
        }
    }

    /**
     * Builds the selectable clock labels as a JSON array, using the same strings
     * getSyncTransferClockString produces. maxClk holds the minimum period code, the fastest rate,
     * so a smaller value unlocks more entries; for SCSI-style types, 0x09 adds 20, 33, 40 and 80
     * MHz. Types without a branch, network among them, get an empty array.
     */
    public JSONArray getTransferClockList()
    {
        JSONArray list = new JSONArray();
        int channelType = getChannelType() & 0x3f;
        int maxClk = getMinXferClock();

        if (channelType == SCSI || (channelType - 0x40) == SCSI || channelType == iSCSI) {
            list.put("Async");
            list.put("2.5 MHz");
            list.put("2.8 MHz");
            list.put("3.3 MHz");
            list.put("4.0 MHz");
            list.put("5.0 MHz");
            list.put("5.8 MHz");
            list.put("6.7 MHz");
            list.put("8.0 MHz");
            list.put("10.0 MHz");
            list.put("13.8 MHz");
            list.put("16.6 MHz");

            if (maxClk <= 0x0c)
                list.put("20 MHz");
            if (maxClk <= 0x0b)
                list.put("33 MHz");
            if (maxClk <= 0x0a)
                list.put("40 MHz");
            if (maxClk <= 0x09)
                list.put("80 MHz");
            if (maxClk <= 0x08)
                list.put("160 MHz");
            if (maxClk <= 0x07)
                list.put("320 MHz");
        }
        else if (channelType == FIBER || (channelType - 0x40) == FIBER)
        {
                String[] clockList = new String[]{"1 Gbps", "2.0 Gbps", "4.0 Gbps", "8.0 Gbps", "16.0 Gbps"};
                int[] intClockList = new int[]{0x20, 0x10, 0x08, 0x04, 0x02};
            int maxClkFibre = getMaxXferClock();
            int minClkFibre = getMinXferClock();

            int count = 0;
            // Fibre lists each rate whose code lies between the minimum and maximum period codes.
            // For example, minimum 0x04 and maximum 0x10 allow codes 0x10, 0x08 and 0x04, so the
            // list is "Auto", "2.0 Gbps", "4.0 Gbps", "8.0 Gbps". The count is taken first so that
            // "Auto" can come before the rates.
            for (int i = 0; i < intClockList.length; i++)
            {
                if ((intClockList[i] >= minClkFibre) && (intClockList[i] <= maxClkFibre))
                {
                    count ++;
                }
            }
            //if there is only one selection, don't show "auto".
            if (count > 1)
            {
                list.put("Auto");
            }
            for (int i = 0; i < intClockList.length; i++)
            {
                if ((intClockList[i] >= minClkFibre) && (intClockList[i] <= maxClkFibre))
                {
                    list.put(clockList[i]);
                }
            }
        }
        else if (channelType == PATA) {
            list.put("Auto");
            list.put("33 MHz");
            list.put("44 MHz");
            list.put("66 MHz");
            list.put("100 MHz");
            list.put("133 MHz");
        }
        else if (channelType == SATA) {
            list.put("Auto");
            list.put("330 Mbps");
            list.put("440 Mbps");
            list.put("660 Mbps");
            list.put("1 Gbps");
            list.put("1.33 Gbps");
            list.put("1.5 Gbps");
            // SATA and SAS always offer the slower rates and add faster ones only when the minimum
            // period code reaches each threshold; for SAS, 0x05 adds 3.0 and 6.0 Gbps but not 12.0
            // Gbps.
            if (maxClk <= 0x0a)
                list.put("3.0 Gbps");
            if (maxClk <= 0x08)
                list.put("4.0 Gbps");
        }
        else if (channelType == SAS) {
            list.put("Auto");
            list.put("1.5 Gbps");
            if (maxClk <= 0x0a)
                list.put("3.0 Gbps");
            if (maxClk <= 0x05)
                list.put("6.0 Gbps");
            if (maxClk <= 0x03)
                list.put("12.0 Gbps");
        }
        else if (channelType == InfiniBand) {
            list.put("Auto");
            // InfiniBand offers "Auto" plus only the single rate of its fastest code, with nothing
            // else for unlisted codes.
            if (maxClk == 0x32)
                list.put("10.0 Gbps");
            else if (maxClk == 0x19)
                list.put("20.0 Gbps");
            else if (maxClk == 0x0c)
                list.put("40.0 Gbps");
            else if (maxClk == 0x08)
                list.put("56.0 Gbps");
            else if (maxClk == 0x05)
                list.put("100.0 Gbps");
        }
        else if (channelType == PCIE) {
            // PCI-E gets a blank first entry followed by the fixed "10.0 Gbps", matching the label
            // that getMaxTransferClockString gives a zero PCI-E code.
            list.put("");
            list.put("10.0 Gbps");
        }
        return list;
    }

}
