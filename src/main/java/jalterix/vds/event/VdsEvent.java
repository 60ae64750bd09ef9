package jalterix.vds.event;

import jalterix.event.EventTime;
import tool.Tool;

/**
 * One event record read over a VDS connection (Agent.getVdsEvent). A VDS connection has no device
 * behind it, so the record is kept raw with its header decoded: state, severity, protocol version,
 * controller index, source, time and event ID, as in the controller event header.
 */
public class VdsEvent {

	public long index;
	public int evtType;
	public EventTime evtTime = new EventTime();
	byte[] source;

	public VdsEvent(byte[] source, long index) {
		this.index = index;
		// Copied, so later changes to the caller's array do not reach this event. The record must
		// hold at least 33 bytes.
		this.source = source.clone();
		evtTime.state = Tool.getInt(source, 0, 1);
		evtTime.severity = Tool.getInt(source, 1, 1);
		evtTime.proMaj = Tool.getInt(source, 2, 1);
		evtTime.proMin = Tool.getInt(source, 3, 1);
		// Bytes 8-11, 14-15, 23 and 28-31 of the header are not read.
		evtTime.controllerIndex = Tool.getLong(source, 4, 4);
		evtTime.source = Tool.getInt(source, 12, 2);
		evtTime.year = Tool.getInt(source, 16, 2);
		evtTime.month = Tool.getInt(source, 18, 1);
		evtTime.day = Tool.getInt(source, 19, 1);
		evtTime.hour = Tool.getInt(source, 20, 1);
		evtTime.minute = Tool.getInt(source, 21, 1);
		evtTime.second = Tool.getInt(source, 22, 1);
		evtTime.id = Tool.getInt(source, 24, 4);
		// the event type is the first byte after the 32-byte header
		evtType = Tool.getInt(source, 32, 1);
	}

	public static VdsEvent getEvent(byte[] source, long index) {
		return new VdsEvent(source, index);
	}

	public byte[] getEventSource() {
		// Returns a copy, so callers cannot change the stored record.
		return source.clone();
	}

	public String toString() {
		return "VDS event " + index + " " + evtTime;
	}
}
