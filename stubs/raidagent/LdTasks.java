/*
 * Stand-in for a RAID controller and its management agent (test use only). This file: the work
 * the controller does on its logical drives in the background and the state of their member
 * drives. Tasks start with EI 0x37 (expand, add drives, migrate, parity check, rebuild, media scan
 * of a drive) and report their progress with EI 0x39; each runs for TASK_MILLIS and then changes
 * the logical drive as asked (size, RAID level, member drives). Rebuild, parity check, off-line
 * expansion and media scan can be aborted. The member states are those of the agent's logical
 * drive rescue command (0x201): a member can be failed or forced back on-line, which makes the
 * logical drive degraded (or dead) until a rebuild onto a spare ends.
 */
package raidagent;

import java.util.ArrayList;
import java.util.List;

class LdTasks {

	/** How long a task runs (milliseconds). */
	static final long TASK_MILLIS = 5000;
	/** Space every drive keeps for the controller (sectors), as a new logical drive leaves it. */
	static final long RESERVE = 256 * Controller.MB;

	/** Task kinds: the offset of their progress in the completion report (tenths of a percent). */
	static final int REBUILD = 2, EXPAND = 4, ADD = 6, PARITY = 8, MIGRATE = 10, SCAN = 0;

	/** Drive status codes (DriveStatus). */
	static final int D_NEW = 0, D_ONLINE = 1, D_LOCAL_SPARE = 3, D_REBUILDING = 5, D_ADDING = 6,
			D_LEAVING = 7, D_GLOBAL_SPARE = 9, D_FAILED = 255;

	/** Logical drive status codes (LogicalDriveStatus). */
	static final int L_GOOD = 0, L_REBUILDING = 1, L_DEGRADED = 3, L_DEAD = 4;

	static class Task {
		int kind;
		Controller.LD ld;
		/** Media scan: the drive scanned; rebuild: the spare rebuilt onto. */
		Controller.Drive drive;
		long start;
		/** Expand on-line; media scan continuous. */
		boolean online;
		/** Media scan mode (0x11 continuous, 0x12 one pass). */
		int mode;
		/** Media scan: the pass running (1 the first). */
		int pass;
		/** Expand: sectors added on each member; migrate: sectors used on each member after it. */
		long perDrive;
		/** Add: the drives added; migrate: the member drives after it. */
		List<Controller.Drive> drives = new ArrayList<Controller.Drive>();
		int raid, variation, nLevel, stripe;
		/** Rebuild: the spare's status and logical drive id before it, and the failed member. */
		int spareStatus, spareLd;
		Controller.Drive failed;
	}

	/** What the controller does once a logical drive's size has changed (its partition table). */
	interface Resized {
		void resized(Controller.LD l, long oldSectors);
	}

	private final List<Controller.LD> lds;
	private final List<Controller.Drive> drives;
	private final Resized resized;
	final List<Task> running = new ArrayList<Task>();

	LdTasks(List<Controller.LD> lds, List<Controller.Drive> drives, Resized resized) {
		this.lds = lds;
		this.drives = drives;
		this.resized = resized;
	}

	private Controller.LD ld(int id) {
		for (Controller.LD l : lds)
			if (l.id == id)
				return l;
		return null;
	}

	private Controller.Drive drive(int ch, int id, int lun) {
		for (Controller.Drive d : drives)
			if (d.ch == ch && d.id == id && d.lun == lun)
				return d;
		return null;
	}

	private Task task(Controller.LD l) {
		for (Task t : running)
			if (t.ld == l && t.kind != SCAN)
				return t;
		return null;
	}

	static long sectors(Controller.LD l) {
		return l.perDrive * Math.max(0, Controller.dataDrives(l.raid, l.members.size()));
	}

	/** Progress of a task in tenths of a percent. */
	private static int progress(Task t, long now) {
		// Progress here depends only on the time elapsed, so every task ends after TASK_MILLIS
		// whatever the drive sizes. On a real controller, progress follows the data actually
		// processed.
		return (int) Math.min(1000, (now - t.start) * 1000 / TASK_MILLIS);
	}

	/** Members a logical drive of this level can lose and still hold its data. */
	private static int tolerance(int raid) {
		switch (raid) {
			case 3:
			case 4:
			case 5:
			case 6: return 1;
			case 7: return 2;
			default: return 0;
		}
	}

	/** The smallest space (sectors) one of these drives offers a logical drive. */
	private static long room(List<Controller.Drive> l) {
		long min = Long.MAX_VALUE;
		for (Controller.Drive d : l)
			min = Math.min(min, d.sectors - RESERVE);
		return min;
	}

	/* ------------------------------------------------------------------ */
	/* time                                                                */
	/* ------------------------------------------------------------------ */

	/** Ends the tasks whose time is up (a continuous media scan starts its next pass). */
	void tick() {
		long now = System.currentTimeMillis();
		for (Task t : new ArrayList<Task>(running)) {
			if (progress(t, now) < 1000)
				continue;
			if (t.kind == SCAN && t.online) {
				t.start = now;
				t.pass++;
				continue;
			}
			running.remove(t);
			finish(t);
		}
	}

	private void finish(Task t) {
		Controller.LD l = t.ld;
		long old = l == null ? 0 : sectors(l);
		switch (t.kind) {
			case EXPAND:
				l.perDrive += t.perDrive;
				break;
			case ADD:
				for (Controller.Drive d : t.drives)
					d.status = D_ONLINE;
				l.members.addAll(t.drives);
				break;
			case MIGRATE:
				for (Controller.Drive d : l.members) {
					if (!t.drives.contains(d)) {
						d.status = D_NEW;
						d.ldId = 0;
					}
				}
				for (Controller.Drive d : t.drives)
					d.status = D_ONLINE;
				l.members = new ArrayList<Controller.Drive>(t.drives);
				l.raid = t.raid;
				l.variation = t.variation;
				l.nLevel = t.nLevel;
				l.stripe = t.stripe;
				l.perDrive = t.perDrive;
				break;
			case REBUILD:
				l.members.set(l.members.indexOf(t.failed), t.drive);
				t.drive.status = D_ONLINE;
				t.drive.ldId = l.id;
				t.failed.ldId = 0;
				break;
			default:
				// parity check, one media scan pass: nothing changes
				return;
		}
		if (sectors(l) != old)
			resized.resized(l, old);
	}

	/* ------------------------------------------------------------------ */
	/* EI 0x37: start and abort                                            */
	/* ------------------------------------------------------------------ */

	/**
	 * Logical drive operation (0x37): 4-7 logical drive id (0: a drive's media scan), 8 operation.
	 * 0x10 expand (10 on-line flag, 12-15 MB added on each member), 0x11 add drives (10-11 count,
	 * 4 bytes a drive from 12), 0x12 migrate (10-11 count, 12 stripe size index, 16 RAID level,
	 * 17 variation, 18-19 N level, 20-27 MB used on each member, 4 bytes a member drive from 28),
	 * 1 parity check (10 mode), 0 rebuild, 0x80 abort the rebuild or parity check, 0x90 abort
	 * the expansion. A drive's media scan: 8 mode (0x11 continuous, 0x12 one pass, 0x91 abort),
	 * 10 priority, the drive at 12 (minor 3: channel 12, id 14-15, LUN 16; else 12, 13, 14).
	 * Minor 3 packs SCSI id bits 8/9 into bits 7/6 of each drive entry's channel byte.
	 */
	byte[] request(byte[] ipb) {
		if (ipb.length < 12)
			return Controller.status(ipb, Controller.ST_INVALID);
		int minor = ipb[1] & 0xFF;
		int id = Bytes.getInt(ipb, 4, 4);
		int op = ipb[8] & 0xFF;
		if (id == 0)
			return Controller.status(ipb, scan(ipb, minor, op));
		Controller.LD l = ld(id);
		if (l == null)
			return Controller.status(ipb, Controller.ST_NOT_FOUND);
		int st;
		switch (op) {
			case 0x10:
				st = minor == 1 && ipb.length >= 16 ? expand(l, ipb[10] != 0, Bytes.getLE(ipb, 12, 4)) : Controller.ST_INVALID;
				break;
			case 0x11:
				st = minor != 2 ? add(l, ipb, minor == 3) : Controller.ST_INVALID;
				break;
			case 0x12:
				st = minor != 2 && ipb.length >= 28 ? migrate(l, ipb, minor == 3) : Controller.ST_INVALID;
				break;
			case 0x01:
				st = minor == 1 ? parity(l, ipb[10] & 0xFF) : Controller.ST_INVALID;
				break;
			case 0x00:
				st = rebuild(l);
				break;
			case 0x80:
				st = abort(l, REBUILD, PARITY);
				break;
			case 0x90:
				st = abort(l, EXPAND, EXPAND);
				break;
			default:
				st = Controller.ST_INVALID;
		}
		return Controller.status(ipb, st);
	}

	private Task start(int kind, Controller.LD l) {
		Task t = new Task();
		t.kind = kind;
		t.ld = l;
		t.start = System.currentTimeMillis();
		running.add(t);
		return t;
	}

	/** A logical drive that can take a new task: on-line, not degraded, nothing else running on it. */
	private int ready(Controller.LD l) {
		if (task(l) != null)
			return Controller.ST_BUSY;
		if (l.offline || l.lvId != 0 || status(l) != L_GOOD)
			return Controller.ST_INVALID;
		return Controller.ST_OK;
	}

	private int expand(Controller.LD l, boolean online, long mb) {
		int st = ready(l);
		if (st != Controller.ST_OK)
			return st;
		if (mb <= 0 || l.perDrive + mb * Controller.MB > room(l.members))
			return Controller.ST_INVALID;
		Task t = start(EXPAND, l);
		t.online = online;
		t.perDrive = mb * Controller.MB;
		return Controller.ST_OK;
	}

	/** The drives listed from byte off (4 bytes each); null when one is not there or repeated. */
	private List<Controller.Drive> drives(byte[] ipb, int off, int count, boolean form1K) {
		List<Controller.Drive> l = new ArrayList<Controller.Drive>();
		for (int i = 0; i < count; i++) {
			int e = off + i * 4;
			if (e + 4 > ipb.length)
				return null;
			int chByte = ipb[e] & 0xFF;
			Controller.Drive d = form1K
					? drive(chByte & 0x3F, (ipb[e + 1] & 0xFF) | ((chByte & 0x80) << 1) | ((chByte & 0x40) << 3), ipb[e + 2] & 0xFF)
					: drive(chByte, ipb[e + 1] & 0xFF, ipb[e + 2] & 0xFF);
			if (d == null || l.contains(d))
				return null;
			l.add(d);
		}
		return l;
	}

	private int add(Controller.LD l, byte[] ipb, boolean form1K) {
		int st = ready(l);
		if (st != Controller.ST_OK)
			return st;
		int count = Bytes.getInt(ipb, 10, 2);
		List<Controller.Drive> add = drives(ipb, 12, count, form1K);
		if (add == null || count == 0)
			return Controller.ST_INVALID;
		if ((l.raid == 3 && count % 2 != 0) || l.members.size() + count > 128)
			return Controller.ST_INVALID;
		for (Controller.Drive d : add)
			if (d.status != D_NEW || d.sectors - RESERVE < l.perDrive)
				return Controller.ST_INVALID;
		Task t = start(ADD, l);
		t.drives = add;
		for (Controller.Drive d : add) {
			d.status = D_ADDING;
			d.ldId = l.id;
		}
		return Controller.ST_OK;
	}

	private int migrate(Controller.LD l, byte[] ipb, boolean form1K) {
		int st = ready(l);
		if (st != Controller.ST_OK)
			return st;
		int count = Bytes.getInt(ipb, 10, 2);
		int raid = ipb[16] & 0xFF;
		int stripe = Controller.stripeShift(raid, ipb[12] & 0xFF);
		long perDrive = Bytes.getLE(ipb, 20, 8) * Controller.MB;
		List<Controller.Drive> to = drives(ipb, 28, count, form1K);
		// as many drives as the level needs: RAID1 2, RAID3-5 3, RAID6 4
		if (to == null || raid < 2 || raid > 7 || stripe < 0 || count < (raid == 7 ? 4 : raid >= 4 ? 3 : raid == 3 ? 2 : 1))
			return Controller.ST_INVALID;
		for (Controller.Drive d : to)
			if (!(d.status == D_ONLINE && d.ldId == l.id) && d.status != D_NEW)
				return Controller.ST_INVALID;
		// the data must fit: on the drives, and no less than the logical drive holds now
		if (perDrive <= 0 || perDrive > room(to) || perDrive * Controller.dataDrives(raid, count) < sectors(l) - count * Controller.MB)
			return Controller.ST_INVALID;
		Task t = start(MIGRATE, l);
		t.drives = to;
		t.raid = raid;
		t.variation = ipb[17] & 0xFF;
		t.nLevel = Bytes.getInt(ipb, 18, 2);
		t.stripe = stripe;
		t.perDrive = perDrive;
		for (Controller.Drive d : to) {
			if (d.status == D_NEW) {
				d.status = D_ADDING;
				d.ldId = l.id;
			}
		}
		for (Controller.Drive d : l.members)
			if (!to.contains(d))
				d.status = D_LEAVING;
		return Controller.ST_OK;
	}

	/** Parity check (mode 9) or regeneration (mode 8) of a level with redundancy. */
	private int parity(Controller.LD l, int mode) {
		int st = ready(l);
		if (st != Controller.ST_OK)
			return st;
		if (tolerance(l.raid) == 0 || (mode != 8 && mode != 9))
			return Controller.ST_INVALID;
		start(PARITY, l).mode = mode;
		return Controller.ST_OK;
	}

	/** Status the controller answers when a rebuild has neither a spare nor a replacement drive. */
	static final int ST_NO_SPARE = 0xFFFF;

	/** Rebuilds a failed member onto a local spare of the logical drive, or else a global spare. */
	private int rebuild(Controller.LD l) {
		if (task(l) != null)
			return Controller.ST_BUSY;
		Controller.Drive failed = null;
		for (Controller.Drive d : l.members)
			if (d.status == D_FAILED)
				failed = d;
		if (failed == null || l.offline || status(l) == L_DEAD)
			return Controller.ST_INVALID;
		Controller.Drive spare = null;
		for (Controller.Drive d : drives)
			if (d.sectors - RESERVE >= l.perDrive
					&& ((d.status == D_LOCAL_SPARE && d.ldId == l.id) || (spare == null && d.status == D_GLOBAL_SPARE)))
				spare = d;
		if (spare == null)
			return ST_NO_SPARE;
		Task t = start(REBUILD, l);
		t.drive = spare;
		t.failed = failed;
		t.spareStatus = spare.status;
		t.spareLd = spare.ldId;
		spare.status = D_REBUILDING;
		spare.ldId = l.id;
		return Controller.ST_OK;
	}

	/** Aborts the task of one of the two kinds on the logical drive (an expansion only off-line). */
	private int abort(Controller.LD l, int kind1, int kind2) {
		Task t = task(l);
		if (t == null || (t.kind != kind1 && t.kind != kind2) || (t.kind == EXPAND && t.online))
			return Controller.ST_INVALID;
		running.remove(t);
		if (t.kind == REBUILD) {
			t.drive.status = t.spareStatus;
			t.drive.ldId = t.spareLd;
		}
		return Controller.ST_OK;
	}

	private int scan(byte[] ipb, int minor, int op) {
		Controller.Drive d = minor >= 3
				? (ipb.length >= 17 ? drive(ipb[12] & 0xFF, Bytes.getInt(ipb, 14, 2), ipb[16] & 0xFF) : null)
				: (ipb.length >= 15 ? drive(ipb[12] & 0xFF, ipb[13] & 0xFF, ipb[14] & 0xFF) : null);
		if (d == null)
			return Controller.ST_NOT_FOUND;
		Task t = null;
		for (Task s : running)
			if (s.kind == SCAN && s.drive == d)
				t = s;
		if (op == 0x91) {
			if (t == null)
				return Controller.ST_INVALID;
			running.remove(t);
			return Controller.ST_OK;
		}
		if (op != 0x11 && op != 0x12)
			return Controller.ST_INVALID;
		if (t != null)
			return Controller.ST_BUSY;
		if (d.status == D_FAILED)
			return Controller.ST_INVALID;
		t = start(SCAN, null);
		t.drive = d;
		t.mode = op;
		t.pass = 1;
		t.online = op == 0x11;
		return Controller.ST_OK;
	}

	/* ------------------------------------------------------------------ */
	/* EI 0x39: progress                                                   */
	/* ------------------------------------------------------------------ */

	/**
	 * Completion report (0x39). A logical drive (4-7 its id): 2-byte values in tenths of a
	 * percent, 0 initialisation (done at once), 2 rebuild, 4 expansion, 6 adding drives or
	 * migration, 8 parity check, 10 migration. A drive (4-7 zero; minor 2: channel 8, id 10-11,
	 * LUN 12, else 8, 9, 10): 0-1 media scan pass (0 none), 2-3 media scan percentage, 4-5
	 * clone / copy percentage (no clone or copy runs here).
	 */
	byte[] progress(byte[] ipb) {
		long now = System.currentTimeMillis();
		byte[] r = new byte[16];
		int id = Bytes.getInt(ipb, 4, 4);
		if (id == 0) {
			int minor = ipb[1] & 0xFF;
			Controller.Drive d = minor >= 2
					? (ipb.length >= 13 ? drive(ipb[8] & 0xFF, Bytes.getInt(ipb, 10, 2), ipb[12] & 0xFF) : null)
					: (ipb.length >= 11 ? drive(ipb[8] & 0xFF, ipb[9] & 0xFF, ipb[10] & 0xFF) : null);
			if (d == null)
				return Controller.status(ipb, Controller.ST_NOT_FOUND);
			for (Task t : running) {
				if (t.kind == SCAN && t.drive == d) {
					Bytes.putLE(r, 0, 2, t.pass);
					Bytes.putLE(r, 2, 2, progress(t, now) / 10);
				}
			}
			return Controller.eiReply(ipb, Controller.ST_OK, 0, r);
		}
		Controller.LD l = ld(id);
		if (l == null)
			return Controller.status(ipb, Controller.ST_NOT_FOUND);
		Bytes.putLE(r, 0, 2, 1000);
		Task t = task(l);
		if (t != null) {
			Bytes.putLE(r, t.kind, 2, progress(t, now));
			if (t.kind == MIGRATE)
				Bytes.putLE(r, ADD, 2, progress(t, now));
		}
		return Controller.eiReply(ipb, Controller.ST_OK, 0, r);
	}

	/* ------------------------------------------------------------------ */
	/* records                                                             */
	/* ------------------------------------------------------------------ */

	int status(Controller.LD l) {
		Task t = task(l);
		if (t != null && t.kind == REBUILD)
			return L_REBUILDING;
		int failed = 0;
		for (Controller.Drive d : l.members)
			if (d.status == D_FAILED)
				failed++;
		return failed > tolerance(l.raid) ? L_DEAD : failed > 0 ? L_DEGRADED : L_GOOD;
	}

	/**
	 * State bits of a logical drive (LogicalDriveState): 0 parity check (rebuild while the status
	 * is not good), 2-3 expansion (1 off-line, 3 on-line), 4 adding drives, 5 migration.
	 */
	int state(Controller.LD l) {
		Task t = task(l);
		if (t == null)
			return 0;
		switch (t.kind) {
			case PARITY:
			case REBUILD: return 0x01;
			case EXPAND: return t.online ? 0x0C : 0x04;
			case ADD: return 0x10;
			case MIGRATE: return 0x20;
			default: return 0;
		}
	}

	/** Fills the fields of a logical drive record that its members and its task decide. */
	void ldFields(Controller.LD l, DefLayout d, byte[] r) {
		int online = 0, failed = 0;
		for (Controller.Drive m : l.members) {
			if (m.status == D_FAILED)
				failed++;
			else
				online++;
		}
		d.put(r, "LogicalDriveStatus", status(l));
		d.put(r, "LogicalDriveState", state(l));
		d.put(r, "On-LineSCSIDriveCount", online);
		d.put(r, "FailedSCSIDriveCount", failed);
		Task t = task(l);
		if (t == null)
			return;
		if (t.kind == EXPAND)
			d.put(r, "Size-to-beofLogicalDrive", (l.perDrive + t.perDrive) * Controller.dataDrives(l.raid, l.members.size()));
		if (t.kind == ADD)
			d.put(r, "Size-to-beofLogicalDrive", l.perDrive * Controller.dataDrives(l.raid, l.members.size() + t.drives.size()));
		if (t.kind == MIGRATE) {
			d.put(r, "Size-to-beofLogicalDrive", t.perDrive * Controller.dataDrives(t.raid, t.drives.size()));
			d.put(r, "LogicalDriveRAIDLevelAfterMigration", t.raid);
			d.put(r, "RAIDLevelVariationAfterMigration", t.variation);
			d.put(r, "RAIDNLevelAfterMigration", t.nLevel);
			d.put(r, "StripeBlockSizeIndexAfterMigration", t.stripe);
			d.put(r, "TotalMemberDriveCountAfterMigration", t.drives.size());
		}
	}

	/** Drive state bits (DriveState): 0 media scan running. */
	int driveState(Controller.Drive dv) {
		for (Task t : running)
			if (t.kind == SCAN && t.drive == dv)
				return 0x01;
		return 0;
	}

	/** Whether a task holds the logical drive (it cannot be deleted then). */
	boolean busy(Controller.LD l) {
		return task(l) != null;
	}

	/* ------------------------------------------------------------------ */
	/* agent 0x201: logical drive rescue                                   */
	/* ------------------------------------------------------------------ */

	/**
	 * Member states (logical drive rescue): op 1 reads the fail state of member idx (the status
	 * of its drive when it is not on-line, 0 while it is); op 0x102 sets a member's status:
	 * 255 fails it, 1 forces a failed member back on-line. Returns {0, value}, or {-1} for an
	 * operation without a model here and {-2} for a request the controller refuses.
	 */
	int[] rescue(int op, int ldId, int idx, int state) {
		Controller.LD l = ld(ldId);
		if (op != 0x0001 && op != 0x0102)
			return new int[] {-1};
		if (l == null || idx < 0 || idx >= l.members.size())
			return new int[] {-2};
		Controller.Drive d = l.members.get(idx);
		if (op == 0x0001)
			return new int[] {0, d.status == D_ONLINE ? 0 : d.status};
		if (task(l) != null || !((state == D_FAILED && d.status == D_ONLINE) || (state == D_ONLINE && d.status == D_FAILED)))
			return new int[] {-2};
		d.status = state;
		return new int[] {0, 0};
	}
}
