package jalterix.data;

/**
 * One SCSI ID that a host channel presents, on the primary (AID) or secondary (BID) controller.
 */
public class SCSIID {
	public int channel;
	public int scsiid;

	public SCSIID(int logicalChannelNumber, int scsiid) {
		// channel holds the logical channel number given to the constructor.
		this.channel = logicalChannelNumber;
		this.scsiid = scsiid;
	}
}
