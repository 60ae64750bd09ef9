/*
 * Stand-in for a RAID controller and its management agent (test use only; listens on 127.0.0.1
 * only). This file: the enclosure service of the controller (EI 0x2A logical units, 0x2B device
 * status, 0x2C device configuration, 0x2D device parameter; general target 0x2A a device's FRU ID
 * record): the controller board (a controller peripheral unit with its temperature and voltage
 * sensors and its host boards) and the subsystem's own enclosure (an I2C unit with power
 * supplies, fans, temperature sensors, the service and system fault LEDs, the drive slots and the
 * midplane, which holds the optional product ID).
 */
package raidagent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Enclosure {

	/** Unit type codes (SAFTECode) and device type codes. */
	static final int UNIT_CONTROLLER = 2, UNIT_I2C = 3;
	static final int POWER_SUPPLY = 1, FAN = 2, TEMPERATURE = 3, VOLTAGE = 5, LED = 12, HOST_BOARD = 14, MIDPLANE = 15, SLOT = 17;

	/** Status bits: 0x80 not present, 0x40 off, 0x01 malfunctioning. */
	static final int NOT_PRESENT = 0x80, OFF = 0x40;

	static class Dev {
		int descriptor, type, index;
		String name;
		byte[] ddcio;
		int status;
		/** Reading: RPM, temperature in tenths of kelvin, voltage in mV. */
		long value;
		/** Host board: the physical channels on it (a bitmap, 4 bytes). */
		byte[] channelMap;
		/** Mode parameters written with 0x2C (index -> value). */
		final java.util.Map<Integer, Long> modes = new java.util.HashMap<Integer, Long>();
		byte[] fruId;
		/** Midplane: the optional product ID (parameter 0x11), none at first. */
		byte[] planeId = new byte[0];
	}

	static class Unit {
		int descriptor, type, channel, id, enclosureId, controllerState;
		String vendor, unitId, hwRev, swRev;
		byte[] sn;
		final List<Dev> devs = new ArrayList<Dev>();
	}

	private final List<Unit> units = new ArrayList<Unit>();
	private int nextDescriptor = 0x100;

	/**
	 * slots: {channel, id} of each drive slot of the subsystem's enclosure; hostBoards: the
	 * name and the physical host channels of each host board of the controller.
	 */
	public Enclosure(String model, int[][] slots, String[] boardNames, int[][] boardChannels) {
		Unit board = unit(UNIT_CONTROLLER, 0, 0, 0xFF, "Controller", "1.0", "1.0");
		board.controllerState = 0;
		temperature(board, "CPU Temp Sensor", 55, 5, 90);
		temperature(board, "Board1 Temp Sensor", 42, 5, 80);
		voltage(board, "+3.3V Value", 3300);
		voltage(board, "+12V Value", 12000);
		for (int i = 0; i < boardNames.length; i++) {
			byte[] d = new byte[12];
			Bytes.putLE(d, 4, 4, i);
			Dev hb = add(board, HOST_BOARD, boardNames[i], d, 0, 0);
			hb.channelMap = new byte[4];
			for (int ch : boardChannels[i])
				hb.channelMap[ch / 8] |= (byte) (1 << (ch % 8));
		}

		Unit enc = unit(UNIT_I2C, slots.length > 0 ? slots[0][0] : 0, 0, 0, model, "1.0", "1.0");
		for (int i = 1; i <= 2; i++)
			add(enc, POWER_SUPPLY, "Power Supply " + i, new byte[8], 0, 0);
		for (int i = 1; i <= 4; i++) {
			byte[] d = new byte[16];
			Bytes.putLE(d, 4, 4, 1); // RPM unit
			add(enc, FAN, "Cooling Fan " + i, d, 0, 4800 + 100 * i);
		}
		temperature(enc, "Enclosure Temp Sensor 1", 31, 0, 60);
		temperature(enc, "Enclosure Temp Sensor 2", 33, 0, 60);
		add(enc, LED, "Service LED", new byte[8], OFF, 0);
		add(enc, LED, "System Fault LED", new byte[8], OFF, 0);
		for (int i = 0; i < slots.length; i++) {
			byte[] d = new byte[8];
			Bytes.putLE(d, 4, 2, slots[i][0]);
			Bytes.putLE(d, 6, 2, slots[i][1]);
			add(enc, SLOT, "Slot " + (i + 1), d, 0, 0);
		}
		add(enc, MIDPLANE, "Midplane", new byte[8], 0, 0);
	}

	private Unit unit(int type, int channel, int id, int enclosureId, String unitId, String hw, String sw) {
		Unit u = new Unit();
		u.descriptor = nextDescriptor;
		nextDescriptor += 0x100;
		u.type = type;
		u.channel = channel;
		u.id = id;
		u.enclosureId = enclosureId;
		u.vendor = "STUB";
		u.unitId = unitId;
		u.hwRev = hw;
		u.swRev = sw;
		u.sn = new byte[] {(byte) (0x31 + units.size()), 0x5A, 0x3C, 0x01};
		units.add(u);
		return u;
	}

	private Dev add(Unit u, int type, String name, byte[] ddcio, int status, long value) {
		Dev d = new Dev();
		d.descriptor = u.descriptor + u.devs.size() + 1;
		d.type = type;
		d.index = (int) u.devs.stream().filter(x -> x.type == type).count();
		d.name = name;
		d.ddcio = ddcio;
		d.status = status;
		d.value = value;
		u.devs.add(d);
		return d;
	}

	/** A temperature sensor: unit 100 (tenths of kelvin); thresholds low/high (max, min, default, current). */
	private void temperature(Unit u, String name, int celsius, int low, int high) {
		byte[] d = new byte[44];
		Bytes.putLE(d, 4, 4, 100);
		int[] th = {low + 10, low - 10, low, low, high + 10, high - 10, high, high};
		for (int i = 0; i < 8; i++)
			Bytes.putLE(d, 12 + i * 4, 4, (th[i] + 273) * 10);
		add(u, TEMPERATURE, name, d, 0, (celsius + 273) * 10);
	}

	/** A voltage sensor: unit 1 (mV); thresholds -10 % / +10 % of the nominal value. */
	private void voltage(Unit u, String name, int mV) {
		byte[] d = new byte[48];
		Bytes.putLE(d, 4, 4, 1);
		int[] th = {mV * 95 / 100, mV * 85 / 100, mV * 90 / 100, mV * 90 / 100,
			mV * 115 / 100, mV * 105 / 100, mV * 110 / 100, mV * 110 / 100};
		for (int i = 0; i < 8; i++)
			Bytes.putLE(d, 16 + i * 4, 4, th[i]);
		add(u, VOLTAGE, name, d, 0, mV);
	}

	/* ------------------------------------------------------------------ */
	/* blocks                                                              */
	/* ------------------------------------------------------------------ */

	/** A raw record: a fixed head, then blocks of an 8-byte header, a 2-byte length and the data. */
	private static byte[] record(int headSize, int[] offsetFields, byte[][] blocks) {
		int size = headSize;
		for (byte[] b : blocks)
			size += 10 + b.length + (b.length & 1);
		byte[] r = new byte[size];
		int off = headSize;
		for (int i = 0; i < blocks.length; i++) {
			Bytes.putLE(r, offsetFields[i], 2, off);
			Bytes.putLE(r, off + 8, 2, blocks[i].length);
			System.arraycopy(blocks[i], 0, r, off + 10, blocks[i].length);
			off += 10 + blocks[i].length + (blocks[i].length & 1);
		}
		return r;
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
	}

	/** Unit block (SAFTEUnit): capabilities 24, attributes 26, offsets 42..52 of the type, vendor, ID, HW, SW and SN blocks. */
	private static byte[] unitRecord(Unit u) {
		byte[] type = new byte[10];
		type[1] = 1;
		Bytes.putLE(type, 2, 2, u.type);
		if (u.type == UNIT_CONTROLLER) {
			type[4] = (byte) u.controllerState;
		} else {
			type[4] = (byte) u.channel;
			type[6] = (byte) u.id;
			type[8] = (byte) u.enclosureId;
			type[9] = 1;
		}
		byte[] r = record(54, new int[] {42, 44, 46, 48, 50, 52},
			new byte[][] {type, text(u.vendor), text(u.unitId), text(u.hwRev), text(u.swRev), u.sn});
		return r;
	}

	/**
	 * Device block (SAFTEDevice): type 22, capabilities 28, attributes 30, index 32, offsets 40
	 * (DDCIO) and 42 (name). A host board's channel bitmap is a third block; its DDCIO 8-9 holds
	 * the bitmap's offset in the block less 8 and 10-11 its length (HostBoard, firmware 3.85 on).
	 */
	private static byte[] devRecord(Dev d) {
		byte[] r;
		if (d.channelMap != null) {
			r = record(44, new int[] {40, 42, 36}, new byte[][] {d.ddcio, text(d.name), d.channelMap});
			int ddcio = Bytes.getInt(r, 40, 2) + 10;
			Bytes.putLE(r, ddcio + 8, 2, Bytes.getInt(r, 36, 2) + 10 - 8);
			Bytes.putLE(r, ddcio + 10, 2, d.channelMap.length);
			// byte 36 only carried the block position while laying it out
			Bytes.putLE(r, 36, 2, 0);
		} else {
			r = record(44, new int[] {40, 42}, new byte[][] {d.ddcio, text(d.name)});
		}
		Bytes.putLE(r, 22, 2, d.type);
		Bytes.putLE(r, 28, 2, d.type == LED ? 1 : 0);
		Bytes.putLE(r, 32, 2, d.index);
		return r;
	}

	/* ------------------------------------------------------------------ */
	/* EI commands                                                         */
	/* ------------------------------------------------------------------ */

	/** 0x2A: unit count (2), 2 reserved, then per unit descriptor, length, device count, block and its devices. */
	public synchronized byte[] logicalUnits() {
		java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
		byte[] head = new byte[4];
		Bytes.putLE(head, 0, 2, units.size());
		o.write(head, 0, 4);
		for (Unit u : units) {
			byte[] raw = unitRecord(u);
			byte[] h = new byte[8];
			Bytes.putLE(h, 0, 4, u.descriptor);
			Bytes.putLE(h, 4, 2, raw.length);
			Bytes.putLE(h, 6, 2, u.devs.size());
			o.write(h, 0, 8);
			o.write(raw, 0, raw.length);
			for (Dev d : u.devs) {
				byte[] dr = devRecord(d);
				byte[] dh = new byte[8];
				Bytes.putLE(dh, 0, 4, d.descriptor);
				Bytes.putLE(dh, 4, 2, dr.length);
				o.write(dh, 0, 8);
				o.write(dr, 0, dr.length);
			}
		}
		return o.toByteArray();
	}

	private Dev dev(int descriptor) {
		for (Unit u : units)
			for (Dev d : u.devs)
				if (d.descriptor == descriptor)
					return d;
		return null;
	}

	/** Threshold i of a sensor (0-3 low: max, min, default, current; 4-7 high): from DDCIO byte 12 (temperature) or 16 (voltage). */
	private static long threshold(Dev d, int i) {
		return Bytes.getLE(d.ddcio, (d.type == TEMPERATURE ? 12 : 16) + i * 4, 4);
	}

	/** Sets the current low (3) or high (7) threshold, which must lie in the range the sensor allows. */
	private static boolean setThreshold(Dev d, int i, long value) {
		if (value > threshold(d, i - 3) || value < threshold(d, i - 2))
			return false;
		Bytes.putLE(d.ddcio, (d.type == TEMPERATURE ? 12 : 16) + i * 4, 4, value);
		return true;
	}

	/** 0x2B: status data of a device: status at 28, the reading (4) at 32; null = no such device. */
	public synchronized byte[] status(int descriptor) {
		Dev d = dev(descriptor);
		if (d == null)
			return null;
		byte[] r = new byte[36];
		r[28] = (byte) d.status;
		// a sensor's range state (bits 1-3): 2 below its current low threshold, 3 above its high one
		if (d.type == TEMPERATURE || d.type == VOLTAGE)
			r[28] |= (byte) ((d.value < threshold(d, 3) ? 2 : d.value > threshold(d, 7) ? 3 : 0) << 1);
		if (d.type == HOST_BOARD)
			r[29] = (byte) d.index; // the board index is the second status byte
		Bytes.putLE(r, 32, 4, d.value);
		return r;
	}

	/** Parameter index of the midplane's optional product ID. */
	static final int PLANE_ID = 0x11;

	/**
	 * 0x2D: one data parameter of a device (4-7 descriptor, 10-11 index): 0-3 its length, then the
	 * bytes; null when the device has no such parameter (only the midplane has the product ID).
	 */
	public synchronized byte[] parameter(byte[] ipb) {
		Dev d = dev(Bytes.getInt(ipb, 4, 4));
		if (d == null || Bytes.getInt(ipb, 10, 2) != PLANE_ID || d.type != MIDPLANE)
			return null;
		byte[] r = new byte[4 + d.planeId.length];
		Bytes.putLE(r, 0, 4, d.planeId.length);
		System.arraycopy(d.planeId, 0, r, 4, d.planeId.length);
		return r;
	}

	/**
	 * General target 0x2A, get device configuration with a length (12-15, most bytes to send) and
	 * an offset (16-19) for device descriptor 8-11: the FRU ID record written with 0x2C. Reply data:
	 * 16-19 total length, 20-23 length sent, the record from 28. null: no such device, no record
	 * stored, or another form of the command (OEM data, byte 7 0x80; whole configuration, no length).
	 */
	public synchronized byte[] fruId(byte[] ipb) {
		if (ipb.length < 20 || ipb[7] != 0)
			return null;
		Dev d = dev(Bytes.getInt(ipb, 8, 4));
		if (d == null || d.fruId == null)
			return null;
		int offset = Math.min(Math.max(0, Bytes.getInt(ipb, 16, 4)), d.fruId.length);
		int n = Math.min(Math.max(0, Bytes.getInt(ipb, 12, 4)), d.fruId.length - offset);
		byte[] r = new byte[28 + n];
		Bytes.putLE(r, 16, 4, d.fruId.length);
		Bytes.putLE(r, 20, 4, n);
		System.arraycopy(d.fruId, offset, r, 28, n);
		return r;
	}

	/**
	 * 0x2C: 4-7 descriptor, 8 type, 10-11 parameter index, 12-15 mask, 16-19 value or data length,
	 * data from 20. A temperature or voltage sensor's parameters 1 and 2 are its current low and
	 * high thresholds (in the sensor's unit); on the other devices index 1 is the mode parameter,
	 * whose bits 0x40 switch the device off (an LED on/off). Index 0x10 with data is the FRU ID,
	 * 0x11 the midplane's product ID. Returns false for an unknown device or a product ID for
	 * another device.
	 */
	public synchronized boolean configure(byte[] ipb) {
		int descriptor = Bytes.getInt(ipb, 4, 4);
		Dev d = dev(descriptor);
		if (d == null) {
			for (Unit u : units)
				if (u.descriptor == descriptor)
					return true;
			return false;
		}
		int index = Bytes.getInt(ipb, 10, 2);
		long mask = Bytes.getLE(ipb, 12, 4);
		long value = Bytes.getLE(ipb, 16, 4);
		if (index == 0x10 && ipb.length > 20) {
			d.fruId = Bytes.copy(ipb, 20, (int) value);
			return true;
		}
		if (index == PLANE_ID && ipb.length > 20) {
			if (d.type != MIDPLANE)
				return false;
			d.planeId = Bytes.copy(ipb, 20, (int) value);
			return true;
		}
		if ((d.type == TEMPERATURE || d.type == VOLTAGE) && (index == 1 || index == 2))
			return setThreshold(d, index == 1 ? 3 : 7, (value & mask) | (threshold(d, index == 1 ? 3 : 7) & ~mask));
		long old = d.modes.getOrDefault(index, 0L);
		d.modes.put(index, (old & ~mask) | (value & mask));
		if (index == 1)
			d.status = (int) ((d.status & ~mask) | (value & mask));
		return true;
	}

}
