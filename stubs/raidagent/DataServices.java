/*
 * Stand-in for a RAID controller and its management agent (test use only). This file: the
 * controller's data services behind the object interface (EI get page 1/2 with a request block):
 * pools (SAS) with their media extents, snapshot sets (BAS) and their tables (BAT, which serve as
 * virtual volumes and snapshot images), the attribute store of every object and the global
 * attributes, and the media extent access services. Records are encoded by field name with the
 * product's def files (dsSAS.def, dsSASMediaExtent.def, dsBAS.def, dsBAT.def, mediaExtentId.def).
 * Request block (from EI byte 8): 0-1 interface id, 2-5 parameter length, 6-7 function group,
 * 8 operation, 9 object type, 10-11 sub-operation, 16/24/32 ids, parameters from 40. Reply data:
 * result length (4), then the result.
 */
package raidagent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class DataServices {

	/** Interface id codes the interface listing (id code 0) gives. */
	static final int IF_DATA_SERVICES = 1;
	static final int IF_ME_ACCESS = 2;
	static final String NAME_DATA_SERVICES = jalterix.dataService.dataServiceCode.DataService_Object_Interface_Identifier;
	static final String NAME_ME_ACCESS = jalterix.dataService.dataServiceCode.MediaExtentService_Access_Identifier;

	/** Operations. */
	static final int GET_STATS = 0x15, SET_STATS = 0x16;
	static final int GET_NEXT = 0x01, GET_PARM = 0x11, GET_ATTR = 0x13, SET_ATTR = 0x14, CREATE = 0x21, DELETE = 0x22,
			EXTEND = 0x23, ACTIVE = 0x25, DELETE_MULTIPLE = 0xAA, STATE = 0x34;
	/** Object types. */
	static final int T_GLOBAL = 0, T_SAS = 0x01, T_ME = 0x02, T_BAS = 0x11, T_BAT = 0x12;

	/** Section size code: 2^19 sectors of 512 bytes (256 MB per section). */
	static final int DAS_CODE = 19;
	static final long DAS_MB = 256;
	/** Data block size of a snapshot set (bytes). */
	static final int DATA_BLOCK = 1 << 20;
	/** Status flags: bits 4-5 = 1, mount (create) succeeded; bit 0 clear = online. */
	static final int MOUNTED = 0x10;

	/** Sizes of the LDs and LVs (MB), partition tags and the controller's clock, asked of the controller model. */
	interface Host {
		long sizeMB(int ldlvId);

		/** The tag the partition table gives partition partIdx of the LD/LV. */
		long partTag(int ldlvId, int partIdx);

		long now();

		/**
		 * Statistics of a virtual volume (get, or set with sub the flags); the result block, or
		 * null for a page the controller does not keep.
		 */
		byte[] volumeStatistics(long batUid, boolean set, int sub, byte[] params);
	}

	static class Attr {
		int id;
		String key, value;

		Attr(int id, String key, String value) {
			this.id = id;
			this.key = key;
			this.value = value;
		}
	}

	/** One object: its type, id tuple, record and attributes. */
	static class Obj {
		final int type;
		final long[] ids;
		final byte[] rec;
		final List<Attr> attrs = new ArrayList<Attr>();
		/** Sections (SAS, ME), size in MB (BAT), LD id / partition (ME, BAS) as the object needs. */
		long sections, sizeMB;

		Obj(int type, long[] ids, byte[] rec) {
			this.type = type;
			this.ids = ids;
			this.rec = rec;
		}
	}

	private final Host host;
	private final List<Obj> objs = new ArrayList<Obj>();
	private final List<Attr> global = new ArrayList<Attr>();
	private int attrGen = 1;
	private int nextAttrId = 1;
	/** The last object uid given: the subsystem's unique id in the high half. */
	long nextUid;

	public DataServices(Host host, int subsystemUid) {
		this.host = host;
		this.nextUid = ((long) subsystemUid << 32) | 0x1000;
		String[] keys = jalterix.dataService.dataServiceCode.GlobalAttribute;
		// support level 2, 256 tables per set, 4096 per system and maps, 64 source volumes per pool,
		// the other services supported
		String[] values = {"2", "256", "4096", "4096", "64", "1", "1", "1", "0", "1", "1", "2"};
		for (int i = 0; i < keys.length && i < values.length; i++)
			global.add(new Attr(nextAttrId++, keys[i], values[i]));
	}

	static final DefLayout SAS_DEF = DefLayout.get("dsSAS.def");
	static final DefLayout ME_DEF = DefLayout.get("dsSASMediaExtent.def");
	static final DefLayout BAS_DEF = DefLayout.get("dsBAS.def");
	static final DefLayout BAT_DEF = DefLayout.get("dsBAT.def");
	static final DefLayout MEID_DEF = DefLayout.get("mediaExtentId.def");

	/** Answers one object-interface request (EI command bytes); the EI reply. */
	public synchronized byte[] request(byte[] ipb) {
		if (ipb.length < 48)
			return Controller.status(ipb, Controller.ST_INVALID);
		int idCode = Bytes.getInt(ipb, 8, 2);
		int plen = Bytes.getInt(ipb, 10, 4);
		int group = Bytes.getInt(ipb, 14, 2);
		int op = ipb[16] & 0xFF;
		int type = ipb[17] & 0xFF;
		int sub = Bytes.getInt(ipb, 18, 2);
		long[] ids = {Bytes.getLE(ipb, 24, 8), Bytes.getLE(ipb, 32, 8), Bytes.getLE(ipb, 40, 8)};
		byte[] p = Bytes.copy(ipb, 48, Math.max(0, Math.min(plen, ipb.length - 48)));
		if (RaidAgentStub.TRACE)
			System.err.printf("raidagent: object interface %d group %d op 0x%X type 0x%X sub %d ids %X %X %X%n", idCode, group, op, type, sub, ids[0], ids[1], ids[2]);
		try {
			byte[] r;
			if (idCode == 0 && group == 0 && op == 0)
				r = interfaces();
			else if (idCode == IF_ME_ACCESS)
				r = meAccess(group, op, p);
			else if (idCode != IF_DATA_SERVICES)
				return Controller.status(ipb, Controller.ST_INVALID);
			else
				r = dataService(op, type, sub, ids, p);
			byte[] data = new byte[4 + r.length];
			Bytes.putLE(data, 0, 4, r.length);
			System.arraycopy(r, 0, data, 4, r.length);
			return Controller.eiReply(ipb, Controller.ST_OK, 0, data);
		} catch (Refusal e) {
			return Controller.eiReply(ipb, e.status, 0, new byte[0]);
		}
	}

	/** A request the controller refuses: EI status. */
	static class Refusal extends Exception {
		final int status;

		Refusal(int status) {
			this.status = status;
		}
	}

	private static byte[] interfaces() {
		java.io.ByteArrayOutputStream o = new java.io.ByteArrayOutputStream();
		putInt(o, 2, 2);
		for (Object[] e : new Object[][] {{IF_DATA_SERVICES, NAME_DATA_SERVICES}, {IF_ME_ACCESS, NAME_ME_ACCESS}}) {
			byte[] n = ((String) e[1]).getBytes(StandardCharsets.UTF_8);
			putInt(o, (Integer) e[0], 2);
			putInt(o, n.length, 2);
			o.write(n, 0, n.length);
		}
		return o.toByteArray();
	}

	static void putInt(java.io.ByteArrayOutputStream o, long v, int len) {
		for (int i = 0; i < len; i++)
			o.write((int) (v >> (8 * i)) & 0xFF);
	}

	static void putText(java.io.ByteArrayOutputStream o, String s) {
		byte[] t = s.getBytes(StandardCharsets.UTF_8);
		putInt(o, t.length, 2);
		o.write(t, 0, t.length);
	}

	/**
	 * Media extent access services: the ID list (group 1) names the media extent of every pool
	 * (mediaExtentId.def records), the parameters of other subsystems' media extents (group 2) are
	 * none, host accessibility (group 3) has no entries.
	 */
	private byte[] meAccess(int group, int op, byte[] p) {
		if (group == 1) {
			List<byte[]> recs = new ArrayList<byte[]>();
			for (Obj o : objs) {
				if (o.type != T_ME)
					continue;
				byte[] r = new byte[Math.max(24, MEID_DEF.size())];
				MEID_DEF.put(r, "MediaExtentVolumeID", ME_DEF.getLong(o.rec, "MediaExtentUniqueID"));
				MEID_DEF.put(r, "LogicalDriveOrVolumeID", ME_DEF.getLong(o.rec, "LogicalMediaID") & 0xFFFFFFFFL);
				MEID_DEF.put(r, "PartitionTag", ME_DEF.getLong(o.rec, "LogicalMediaID") >>> 32);
				MEID_DEF.put(r, "SubsystemUniqueID", nextUid >>> 32);
				recs.add(r);
			}
			return records(recs, Math.max(24, MEID_DEF.size()));
		}
		if (group == 3)
			return new byte[2];
		return records(new ArrayList<byte[]>(), 0);
	}

	static byte[] records(List<byte[]> recs, int len) {
		byte[] r = new byte[8 + recs.size() * len];
		Bytes.putLE(r, 0, 4, recs.size());
		Bytes.putLE(r, 4, 4, len);
		for (int i = 0; i < recs.size(); i++)
			System.arraycopy(recs.get(i), 0, r, 8 + i * len, len);
		return r;
	}

	private byte[] dataService(int op, int type, int sub, long[] ids, byte[] p) throws Refusal {
		switch (op) {
			case GET_NEXT:
				return getNext(type, ids, p);
			case GET_PARM:
				return getParm(type, sub, ids);
			case GET_ATTR:
				return getAttr(type, sub, ids, p);
			case SET_ATTR:
				return setAttr(type, ids, p);
			case CREATE:
				return create(type, ids, p);
			case DELETE:
				delete(find(type, ids));
				return new byte[0];
			case EXTEND:
				return extend(type, sub, ids, p);
			case ACTIVE:
				return activate(ids);
			case DELETE_MULTIPLE: {
				int n = Bytes.getInt(p, 0, 4);
				List<Obj> del = new ArrayList<Obj>();
				for (int i = 0; i < n && 4 + i * 24 + 24 <= p.length; i++)
					del.add(find(type, new long[] {Bytes.getLE(p, 4 + i * 24, 8), Bytes.getLE(p, 12 + i * 24, 8), Bytes.getLE(p, 20 + i * 24, 8)}));
				for (Obj o : del)
					delete(o);
				return new byte[0];
			}
			case STATE:
				// store NVRAM, assignment, online: the objects stay as they are
				return new byte[0];
			case GET_STATS:
			case SET_STATS: {
				// statistics of a virtual volume (BAT), kept by the controller's statistics
				if (type != T_BAT)
					throw new Refusal(Controller.ST_INVALID);
				byte[] st = host.volumeStatistics(find(T_BAT, ids).ids[2], op == SET_STATS, sub, p);
				if (st == null)
					throw new Refusal(Controller.ST_INVALID);
				return st;
			}
			default:
				throw new Refusal(Controller.ST_INVALID);
		}
	}

	/* ---------------- objects ---------------- */

	/** The object of the type whose non-zero ids match (0 = any). */
	private Obj lookup(int type, long[] ids) {
		for (Obj o : objs) {
			if (o.type != type)
				continue;
			boolean ok = true;
			for (int i = 0; i < 3; i++)
				if (ids[i] != 0 && ids[i] != o.ids[i])
					ok = false;
			if (ok && (ids[0] != 0 || ids[1] != 0 || ids[2] != 0))
				return o;
		}
		return null;
	}

	private Obj find(int type, long[] ids) throws Refusal {
		Obj o = lookup(type, ids);
		if (o == null)
			throw new Refusal(Controller.ST_NOT_FOUND);
		return o;
	}

	static byte[] tuple(long[] ids) {
		byte[] r = new byte[24];
		for (int i = 0; i < 3; i++)
			Bytes.putLE(r, i * 8, 8, ids[i]);
		return r;
	}

	private byte[] getNext(int type, long[] cursor, byte[] filter) {
		long p1 = filter.length >= 8 ? Bytes.getLE(filter, 0, 8) : 0;
		long p2 = filter.length >= 16 ? Bytes.getLE(filter, 8, 8) : 0;
		boolean start = cursor[0] == 0 && cursor[1] == 0 && cursor[2] == 0;
		boolean passed = start;
		for (Obj o : objs) {
			if (o.type != type)
				continue;
			if (!passed) {
				passed = java.util.Arrays.equals(o.ids, cursor);
				continue;
			}
			if ((p1 == 0 || o.ids[0] == p1) && (p2 == 0 || o.ids[1] == p2))
				return tuple(o.ids);
		}
		return new byte[0];
	}

	private byte[] getParm(int type, int sub, long[] ids) throws Refusal {
		switch (sub) {
			case 0: {
				Obj o = lookup(type, ids);
				if (o == null)
					return new byte[0];
				refresh(o);
				return Bytes.concat(tuple(o.ids), o.rec);
			}
			case 2: {
				// largest new table of a set: the free space of its pool
				Obj bas = find(T_BAS, new long[] {ids[0], ids[1], 0});
				byte[] r = new byte[8];
				Bytes.putLE(r, 0, 8, freeMB(find(T_SAS, new long[] {bas.ids[0], 0, 0})));
				return r;
			}
			case 3: {
				Obj bat = find(T_BAT, ids);
				byte[] r = new byte[8];
				Bytes.putLE(r, 0, 8, bat.sizeMB);
				return r;
			}
			case 4: {
				// the volume's data per media extent: a set's tables lie on the pool's extents in turn
				Obj bas = find(T_BAS, new long[] {ids[0], ids[1], 0});
				List<Obj> mes = under(T_ME, bas.ids[0], 0);
				long left = 0;
				for (Obj t : under(T_BAT, bas.ids[0], bas.ids[1]))
					left += t.sizeMB / DAS_MB;
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
				putInt(out, mes.size(), 4);
				for (Obj me : mes) {
					long n = Math.min(left, me.sections);
					left -= n;
					putInt(out, me.ids[1], 8);
					putInt(out, n, 8);
				}
				return out.toByteArray();
			}
			default:
				throw new Refusal(Controller.ST_INVALID);
		}
	}

	private List<Obj> under(int type, long sas, long second) {
		List<Obj> l = new ArrayList<Obj>();
		for (Obj o : objs)
			if (o.type == type && (sas == 0 || o.ids[0] == sas) && (second == 0 || o.ids[1] == second))
				l.add(o);
		return l;
	}

	/** Sections a pool's tables take (fully provisioned volumes hold their whole size). */
	private long usedSections(Obj sas) {
		long n = 0;
		for (Obj t : under(T_BAT, sas.ids[0], 0))
			n += (t.sizeMB + DAS_MB - 1) / DAS_MB;
		return n;
	}

	private long freeMB(Obj sas) {
		return Math.max(0, sas.sections - usedSections(sas)) * DAS_MB;
	}

	/** Brings the counters of a record up to date with the objects under it. */
	private void refresh(Obj o) {
		if (o.type == T_SAS) {
			long total = 0;
			List<Obj> mes = under(T_ME, o.ids[0], 0);
			for (Obj me : mes)
				total += me.sections;
			o.sections = total;
			SAS_DEF.put(o.rec, "ActualMediaExtentCount", mes.size());
			SAS_DEF.put(o.rec, "TotalNumberOfDataAreaSections", total);
			SAS_DEF.put(o.rec, "NumberOfDataAreaSectionsAlreadyAllocated", usedSections(o));
		} else if (o.type == T_ME) {
			// the pool's allocation lies on its extents in turn
			long used = usedSections(lookup(T_SAS, new long[] {o.ids[0], 0, 0}));
			for (Obj me : under(T_ME, o.ids[0], 0)) {
				long n = Math.min(used, me.sections);
				used -= n;
				if (me == o)
					ME_DEF.put(o.rec, "NumberOfDataAreaSectionsAlreadyAllocated", n);
			}
		} else if (o.type == T_BAS) {
			List<Obj> bats = under(T_BAT, o.ids[0], o.ids[1]);
			long blocks = 0;
			for (Obj t : bats)
				blocks += t.sizeMB;
			BAS_DEF.put(o.rec, "ActualNumberOfBATs", bats.size());
			BAS_DEF.put(o.rec, "TotalNumberOfDataBlocksAllocated", blocks);
		}
	}

	private long uid() {
		return ++nextUid;
	}

	/** Values of a generic parameter block; the text after them is the last element. */
	static Object[] params(byte[] p) {
		int n = p.length >= 4 ? Bytes.getInt(p, 0, 4) : 0;
		long[] v = new long[n];
		for (int i = 0; i < n && 4 + i * 8 + 8 <= p.length; i++)
			v[i] = Bytes.getLE(p, 4 + i * 8, 8);
		int off = 4 + n * 8;
		String text = "";
		if (off + 2 <= p.length) {
			int len = Bytes.getInt(p, off, 2);
			text = new String(p, off + 2, Math.min(len, p.length - off - 2), StandardCharsets.UTF_8);
		}
		return new Object[] {v, text};
	}

	private static long at(long[] v, int i) {
		return i < v.length ? v[i] : 0;
	}

	private byte[] create(int type, long[] ids, byte[] p) throws Refusal {
		Object[] pr = params(p);
		long[] v = (long[]) pr[0];
		String name = (String) pr[1];
		switch (type) {
			case T_SAS: {
				// form 1 {1, type, LD/LV id, partition, offset, section index, size};
				// form 2 {2, LD/LV (0 = LD), LD id, partition, offset, size, partition, section count}
				long ldlv, part, size;
				if (at(v, 0) == 1) {
					ldlv = at(v, 2);
					part = at(v, 3);
					size = at(v, 6);
				} else if (at(v, 0) == 2 && at(v, 1) == 0) {
					ldlv = at(v, 2);
					part = at(v, 3);
					size = at(v, 5);
				} else
					throw new Refusal(Controller.ST_INVALID);
				long have = host.sizeMB((int) ldlv);
				if (have <= 0)
					throw new Refusal(Controller.ST_NOT_FOUND);
				for (Obj me : under(T_ME, 0, 0))
					if ((ME_DEF.getLong(me.rec, "LogicalMediaID") & 0xFFFFFFFFL) == (ldlv & 0xFFFFFFFFL))
						throw new Refusal(Controller.ST_BUSY);
				if (size <= 0 || size > have)
					size = have;
				long sasUid = uid();
				Obj sas = new Obj(T_SAS, new long[] {sasUid, 0, 0}, new byte[SAS_DEF.size()]);
				SAS_DEF.put(sas.rec, "SectionAllocationSystemUniqueID", sasUid);
				SAS_DEF.put(sas.rec, "SASStatusFlags", MOUNTED);
				SAS_DEF.put(sas.rec, "MaximumMediaExtentCount", 128);
				SAS_DEF.put(sas.rec, "DataAreaSectionSize", DAS_CODE);
				SAS_DEF.put(sas.rec, "InodeTableEntrySize", 9);
				SAS_DEF.put(sas.rec, "MaximumSectionCount", 1L << 24);
				objs.add(sas);
				addME(sas, ldlv, host.partTag((int) ldlv, (int) part), size);
				if (name.length() > 0)
					sas.attrs.add(new Attr(nextAttrId++, jalterix.dataService.dataServiceCode.virtualObjAttribute[0], name));
				refresh(sas);
				attrGen++;
				return tuple(sas.ids);
			}
			case T_BAS: {
				// form 1 {1, LD/LV id, partition, data block size index, maximum tables}: on a pool
				Obj sas = find(T_SAS, new long[] {ids[0], 0, 0});
				if (at(v, 0) != 1)
					throw new Refusal(Controller.ST_INVALID);
				long basUid = uid();
				Obj bas = new Obj(T_BAS, new long[] {sas.ids[0], basUid, 0}, new byte[BAS_DEF.size()]);
				BAS_DEF.put(bas.rec, "SectionAllocationSystemUniqueID", sas.ids[0]);
				BAS_DEF.put(bas.rec, "BASStatusFlags", MOUNTED);
				BAS_DEF.put(bas.rec, "BlockAssociationSystemUniqueID", basUid);
				// LD/LV id in bytes 0-3, partition in 4-7; 0 for the set of a virtual volume
				BAS_DEF.put(bas.rec, "AffiliatedLogicalMediaID", (at(v, 1) & 0xFFFFFFFFL) | (at(v, 2) << 32));
				BAS_DEF.put(bas.rec, "DataBlockSize", DATA_BLOCK);
				BAS_DEF.put(bas.rec, "MaximumNumberOfBlockAssociationTables", at(v, 4));
				objs.add(bas);
				attrGen++;
				return tuple(bas.ids);
			}
			case T_BAT: {
				// {mode, size MB (0 = image)} in the set id2
				Obj bas = find(T_BAS, new long[] {ids[0], ids[1], 0});
				Obj sas = find(T_SAS, new long[] {bas.ids[0], 0, 0});
				long size = at(v, 1);
				if (under(T_BAT, bas.ids[0], bas.ids[1]).size() >= Math.max(1, BAS_DEF.getLong(bas.rec, "MaximumNumberOfBlockAssociationTables")))
					throw new Refusal(Controller.ST_BUSY);
				if (size > freeMB(sas))
					throw new Refusal(Controller.ST_INVALID);
				long batUid = uid();
				Obj bat = new Obj(T_BAT, new long[] {bas.ids[0], bas.ids[1], batUid}, new byte[BAT_DEF.size()]);
				bat.sizeMB = size;
				long now = host.now();
				BAT_DEF.put(bat.rec, "SectionAllocationSystemUniqueID", bas.ids[0]);
				BAT_DEF.put(bat.rec, "BlockAssociationSystemUniqueID", bas.ids[1]);
				BAT_DEF.put(bat.rec, "BlockAssociationTableUniqueID", batUid);
				// operation identifier 1 (create), status 1 (completed), 100 percent
				BAT_DEF.put(bat.rec, "OperationStatus", 1 | (1 << 4) | (100 << 8));
				BAT_DEF.put(bat.rec, "IndexOfBATInSetOfBATs", under(T_BAT, bas.ids[0], bas.ids[1]).size());
				BAT_DEF.put(bat.rec, "BATCreationTime", now);
				BAT_DEF.put(bat.rec, "BATLastModificationTime", now);
				BAT_DEF.put(bat.rec, "NumberOfDataBlockEntries", size);
				BAT_DEF.put(bat.rec, "TotalNumberOfDataBlockEntries", size);
				BAT_DEF.put(bat.rec, "TotalVolumeCapacity", size * 2048);
				BAT_DEF.put(bat.rec, "TotalVolumeCapacityAfterOP", size * 2048);
				BAT_DEF.put(bat.rec, "EventStatisticsClockTickPeriod", 1);
				if (name.length() > 0)
					bat.attrs.add(new Attr(nextAttrId++, jalterix.dataService.dataServiceCode.preDefinedObjAttribute[3], name));
				objs.add(bat);
				refresh(bas);
				attrGen++;
				return tuple(bat.ids);
			}
			default:
				throw new Refusal(Controller.ST_INVALID);
		}
	}

	private Obj addME(Obj sas, long ldlv, long partTag, long sizeMB) {
		long meUid = uid();
		Obj me = new Obj(T_ME, new long[] {sas.ids[0], meUid, 0}, new byte[ME_DEF.size()]);
		me.sections = sizeMB / DAS_MB;
		ME_DEF.put(me.rec, "MediaExtentUniqueID", meUid);
		ME_DEF.put(me.rec, "SectionAllocationSystemUniqueID", sas.ids[0]);
		ME_DEF.put(me.rec, "MediaExtentStatusFlags", MOUNTED);
		ME_DEF.put(me.rec, "MediaExtentIndexInSAS", under(T_ME, sas.ids[0], 0).size());
		// LD/LV id in bytes 0-3, the partition's tag in 4-7
		ME_DEF.put(me.rec, "LogicalMediaID", (ldlv & 0xFFFFFFFFL) | (partTag << 32));
		ME_DEF.put(me.rec, "MediaExtentSize", sizeMB * 2048);
		ME_DEF.put(me.rec, "DataAreaSectionSize", DAS_CODE);
		ME_DEF.put(me.rec, "InodeTableEntrySize", 9);
		ME_DEF.put(me.rec, "TotalNumberOfDataAreaSectionsInMediaExtent", me.sections);
		objs.add(me);
		return me;
	}

	private byte[] extend(int type, int sub, long[] ids, byte[] p) throws Refusal {
		long[] v = (long[]) params(p)[0];
		if (type == T_SAS) {
			// {form, owner/type, LD/LV id, partition tag, tier, option, offset, size}
			Obj sas = find(T_SAS, new long[] {ids[0], 0, 0});
			long have = host.sizeMB((int) at(v, 2));
			if (have <= 0)
				throw new Refusal(Controller.ST_NOT_FOUND);
			long size = at(v, 7) <= 0 || at(v, 7) > have ? have : at(v, 7);
			Obj me = addME(sas, at(v, 2), at(v, 3), size);
			refresh(sas);
			return tuple(me.ids);
		}
		if (type == T_BAT) {
			Obj bat = find(T_BAT, ids);
			long grow = at(v, 0) - bat.sizeMB;
			if (grow < 0 || grow > freeMB(find(T_SAS, new long[] {bat.ids[0], 0, 0})))
				throw new Refusal(Controller.ST_INVALID);
			bat.sizeMB = at(v, 0);
			BAT_DEF.put(bat.rec, "TotalVolumeCapacity", bat.sizeMB * 2048);
			BAT_DEF.put(bat.rec, "TotalVolumeCapacityAfterOP", bat.sizeMB * 2048);
			// operation identifier 3 (extend), status 1 (completed), 100 percent
			BAT_DEF.put(bat.rec, "OperationStatus", 3 | (1 << 4) | (100 << 8));
			return new byte[0];
		}
		throw new Refusal(Controller.ST_INVALID);
	}

	/** Takes a set's next table into use: the newest table not yet activated becomes the active one. */
	private byte[] activate(long[] ids) throws Refusal {
		Obj bas = find(T_BAS, new long[] {ids[0], ids[1], 0});
		Obj next = null;
		for (Obj t : under(T_BAT, bas.ids[0], bas.ids[1]))
			if (BAT_DEF.getLong(t.rec, "BATActivationActualTime") == 0)
				next = t;
		if (next == null)
			throw new Refusal(Controller.ST_NOT_FOUND);
		long now = host.now();
		BAT_DEF.put(next.rec, "BATActivationActualTime", now);
		BAT_DEF.put(next.rec, "BATActivationScheduleTime", now);
		BAT_DEF.put(next.rec, "ActivationSequenceNumber", BAS_DEF.getLong(bas.rec, "ActualNumberOfBATs"));
		BAS_DEF.put(bas.rec, "CurrentlyActiveBlockAssociationTableUniqueID", next.ids[2]);
		return tuple(next.ids);
	}

	/** Deletes an object; a pool or set that still holds others is refused. */
	private void delete(Obj o) throws Refusal {
		if (o.type == T_SAS && (!under(T_BAS, o.ids[0], 0).isEmpty()))
			throw new Refusal(Controller.ST_BUSY);
		if (o.type == T_BAS && !under(T_BAT, o.ids[0], o.ids[1]).isEmpty())
			throw new Refusal(Controller.ST_BUSY);
		if (o.type == T_ME && under(T_ME, o.ids[0], 0).size() == 1)
			throw new Refusal(Controller.ST_BUSY);
		objs.remove(o);
		if (o.type == T_SAS)
			objs.removeAll(under(T_ME, o.ids[0], 0));
		if (o.type == T_BAT) {
			Obj bas = lookup(T_BAS, new long[] {o.ids[0], o.ids[1], 0});
			if (bas != null) {
				if (BAS_DEF.getLong(bas.rec, "CurrentlyActiveBlockAssociationTableUniqueID") == o.ids[2])
					BAS_DEF.put(bas.rec, "CurrentlyActiveBlockAssociationTableUniqueID", 0);
				refresh(bas);
			}
		}
		attrGen++;
	}

	/** Whether a table (virtual volume) with this uid exists. */
	public synchronized boolean isVolume(long batUid) {
		return batUid != 0 && lookup(T_BAT, new long[] {0, 0, batUid}) != null;
	}

	/** Size (MB) of a virtual volume, -1 when there is none. */
	public synchronized long volumeMB(long batUid) {
		Obj o = batUid == 0 ? null : lookup(T_BAT, new long[] {0, 0, batUid});
		return o == null ? -1 : o.sizeMB;
	}

	/* ---------------- attributes ---------------- */

	private List<Attr> attrsOf(int type, long[] ids) throws Refusal {
		if (type == T_GLOBAL)
			return global;
		return find(type, ids).attrs;
	}

	private byte[] getAttr(int type, int sub, long[] ids, byte[] p) throws Refusal {
		List<Attr> attrs = attrsOf(type, ids);
		int n = p.length >= 4 ? Bytes.getInt(p, 0, 4) : 0;
		List<String> keys = new ArrayList<String>();
		boolean all = false;
		int off = 4;
		for (int i = 0; i < n && off + 2 <= p.length; i++) {
			int len = Bytes.getInt(p, off, 2);
			String k = new String(p, off + 2, Math.min(len, p.length - off - 2), StandardCharsets.UTF_8);
			off += 2 + len;
			if (k.equals("*"))
				all = true;
			keys.add(k);
		}
		if (RaidAgentStub.TRACE)
			System.err.println("raidagent:   keys " + keys);
		List<Attr> sel = new ArrayList<Attr>();
		for (Attr a : attrs)
			if (all || keys.contains(a.key))
				sel.add(a);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		putInt(out, attrGen, 4);
		putInt(out, sel.size(), 4);
		for (Attr a : sel) {
			putInt(out, a.id, 2);
			putText(out, a.key);
			putText(out, a.value);
		}
		return out.toByteArray();
	}

	/**
	 * Entries {id, key, value}: id 0 with a value adds a value; a value "" removes the value with
	 * that id, or with id 0 the whole key. A generation other than 0 must match the store's.
	 */
	private byte[] setAttr(int type, long[] ids, byte[] p) throws Refusal {
		List<Attr> attrs = attrsOf(type, ids);
		int gen = Bytes.getInt(p, 0, 4);
		if (gen != 0 && gen != attrGen)
			throw new Refusal(Controller.ST_BUSY);
		int n = Bytes.getInt(p, 4, 4);
		int off = 8;
		for (int i = 0; i < n && off + 6 <= p.length; i++) {
			int id = Bytes.getInt(p, off, 2);
			int kl = Bytes.getInt(p, off + 2, 2);
			String key = new String(p, off + 4, kl, StandardCharsets.UTF_8);
			off += 4 + kl;
			int vl = Bytes.getInt(p, off, 2);
			String value = new String(p, off + 2, vl, StandardCharsets.UTF_8);
			off += 2 + vl;
			if (RaidAgentStub.TRACE)
				System.err.println("raidagent:   attribute " + id + " " + key + "=" + value);
			if (value.length() == 0) {
				for (int j = attrs.size() - 1; j >= 0; j--)
					if (attrs.get(j).key.equals(key) && (id == 0 || attrs.get(j).id == id))
						attrs.remove(j);
			} else if (id == 0) {
				attrs.add(new Attr(nextAttrId++, key, value));
			} else {
				for (Attr a : attrs)
					if (a.id == id)
						a.value = value;
			}
		}
		attrGen++;
		return new byte[0];
	}

}
