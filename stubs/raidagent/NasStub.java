/*
 * Stand-in for the file service (NAS side) of a RAID controller (test use only; listens on
 * 127.0.0.1 only, port 6100). Request frame: AF FA 00 00 | id (4) | total length (4, 16 + text) |
 * 0 (4) | UTF-8 command text. Reply: the same header with the id and the total length, then
 * "<text>\r\n{JSON of controller A}\r\n{JSON of controller B}\r\n", each
 * {"cliCode":[{"Return":"0x0000"}],"returnCode":[{"code":"<key>","Params":[...]}],"data":[{...}]}.
 *
 * The modelled subsystem has one controller (slot A); controller B answers 0x000f (cannot serve).
 * The answers come from a small state (shares, folders, pools, DNS servers, host name, network
 * interfaces, services, quotas, ACLs, background jobs and the settings of the other commands)
 * that the set commands change and the get commands return. "uniserver start" opens its file
 * transfer server (NasFileServer).
 */
package raidagent;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NasStub {

	/** Return codes of the file service. */
	static final int RET_OK = 0x0000;
	static final int RET_BAD_COMMAND = 0x0006;
	static final int RET_BAD_PARAMETER = 0x0005;
	static final int RET_MISSING = 0x0003;
	static final int RET_NOT_FOUND = 0x000b;
	static final int RET_EXISTS = 0x0001;
	static final int RET_NOT_SERVED = 0x000f;
	static final int RET_JOB = 0x0010;

	static final String CLI_VERSION = "2.3.1";

	private final int port;
	private ServerSocket server;
	private final List<Socket> open = new ArrayList<Socket>();

	/** Rows of each topic ("share", "pool", "ifconfig inet" ...). */
	private final Map<String, List<Map<String, Object>>> rows = new LinkedHashMap<String, List<Map<String, Object>>>();
	private final Map<String, String> services = new LinkedHashMap<String, String>();
	private String hostname = "nas-stub";
	private final List<String> dns = new ArrayList<String>();
	/** Background jobs: id -> {percentage, command}, and when each started (ms). */
	private final Map<Integer, Map<String, Object>> jobs = new LinkedHashMap<Integer, Map<String, Object>>();
	private final Map<Integer, Long> jobStarted = new LinkedHashMap<Integer, Long>();
	/** Time a background job takes (ms). */
	static final long JOB_MS = 10000;
	/** Exported pools: name -> the rows the pool held, by topic (its pool row under "pool"). */
	private final Map<String, Map<String, List<Map<String, Object>>>> exported = new LinkedHashMap<String, Map<String, List<Map<String, Object>>>>();
	private int nextJob = 1;
	private int nextId = 1;
	/**
	 * The disks the file service sees: the LUNs of the controller's internal channel that show a
	 * virtual volume, each {disk id, serial (the volume id), size in MB}.
	 */
	java.util.function.Supplier<List<String[]>> disks = () -> new ArrayList<String[]>();

	public NasStub(int port) {
		this.port = port;
		for (String s : new String[] {"cifs", "nfs", "afp", "ftp", "webdav", "ssh", "rsync", "iscsi", "ldap", "ads", "antivirus", "fileexplorer"})
			services.put(s, s.equals("cifs") || s.equals("nfs") ? "online" : "offline");
		dns.add("10.10.0.1");
		topic("ifconfig inet").add(row("interface", "CH0", "address", "10.10.1.1", "netmask", "255.255.255.0", "gateway", "10.10.1.254", "dhcp", "off", "status", "up"));
		topic("ifconfig inet6").add(row("interface", "CH0", "address", "fe80::2d0:23ff:fe5a:3c11", "prefix", "64", "status", "up"));
		topic("dladm").add(row("interface", "CH0", "mtu", "1500", "speed", "10G", "link", "up"));
		topic("sysinfo").add(row("hostname", hostname, "model", "RAIDSTUB NAS", "version", CLI_VERSION));
		topic("system").add(row("timezone", "UTC", "ntp", "off"));
		topic("syslog").add(row("status", "off", "server", ""));
		topic("netnumber").add(row("total", "1", "used", "1"));
		topic("ha").add(row("HADetailStageA", "standalone", "HAStatus", "disabled"));
		topic("sysconfig rah").add(row("read-ahead", "on"));
		topic("sysconfig tcpkeepalive").add(row("tcpkeepalive", "7200"));
		topic("sysconfig pwdpolicy").add(row("minlength", "8", "complexity", "off"));
		topic("nvr").add(row("container_id", "0", "status", "disabled"));
		topic("synccloud").add(row("cloudStatus", "stopped"));
		topic("proxy status").add(row("proxyStatus", "off"));
		topic("proxy config").add(row("diskcache", "0", "memcache", "0"));
	}

	static Map<String, Object> row(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2)
			r.put(kv[i].toString(), kv[i + 1]);
		return r;
	}

	private List<Map<String, Object>> topic(String t) {
		List<Map<String, Object>> l = rows.get(t);
		if (l == null) {
			l = new ArrayList<Map<String, Object>>();
			rows.put(t, l);
		}
		return l;
	}

	/* ------------------------------------------------------------------ */
	/* server                                                              */
	/* ------------------------------------------------------------------ */

	public void start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						synchronized (open) {
							open.add(s);
						}
						Thread c = new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						}, "nasstub-conn-" + s.getPort());
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
						if (!server.isClosed())
							System.err.println("nasstub: accept failed: " + e);
					}
				}
			}
		}, "nasstub-accept-" + port);
		t.setDaemon(true);
		t.start();
	}

	public void stop() {
		try {
			if (server != null)
				server.close();
		} catch (IOException e) {
		}
		fileServer.stop();
		synchronized (open) {
			for (Socket s : open) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
			open.clear();
		}
	}

	private void serve(Socket s) {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			while (true) {
				byte[] head = new byte[16];
				int first = in.read();
				if (first < 0)
					break;
				head[0] = (byte) first;
				RaidAgentStub.readFully(in, head, 1, 15);
				int total = Bytes.getInt(head, 8, 4);
				if (total < 16 || total > 16 * 1024 * 1024)
					throw new IOException("bad NAS frame length " + total);
				byte[] text = new byte[total - 16];
				RaidAgentStub.readFully(in, text, 0, text.length);
				byte[] body = answer(new String(text, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
				byte[] rep = new byte[16 + body.length];
				rep[0] = head[0];
				rep[1] = head[1];
				System.arraycopy(head, 4, rep, 4, 4);
				Bytes.putLE(rep, 8, 4, rep.length);
				System.arraycopy(body, 0, rep, 16, body.length);
				out.write(rep);
				out.flush();
			}
		} catch (EOFException | SocketException e) {
			// client went away
		} catch (IOException e) {
			System.err.println("nasstub: connection error: " + e);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
			synchronized (open) {
				open.remove(s);
			}
		}
	}

	/* ------------------------------------------------------------------ */
	/* replies                                                             */
	/* ------------------------------------------------------------------ */

	/** One controller's reply. */
	static class Result {
		int code = RET_OK;
		String key = "";
		List<String> params = new ArrayList<String>();
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

		static Result ok(List<Map<String, Object>> data) {
			Result r = new Result();
			if (data != null)
				r.data.addAll(data);
			return r;
		}

		static Result error(int code, String key, String... params) {
			Result r = new Result();
			r.code = code;
			r.key = key;
			for (String p : params)
				r.params.add(p);
			return r;
		}

		String json() {
			JSONObject o = new JSONObject();
			JSONArray cli = new JSONArray();
			cli.put(new JSONObject().put("Return", String.format("0x%04x", code)));
			o.put("cliCode", cli);
			JSONArray rc = new JSONArray();
			JSONObject k = new JSONObject();
			k.put("code", key);
			k.put("Params", new JSONArray(params));
			rc.put(k);
			o.put("returnCode", rc);
			JSONArray d = new JSONArray();
			if (data.isEmpty())
				d.put(new JSONObject());
			for (Map<String, Object> r : data)
				d.put(new JSONObject(r));
			o.put("data", d);
			return o.toString();
		}
	}

	/**
	 * The reply body for one command text: the text, then controller A's and controller B's
	 * JSON, CRLF separated. A trailing "-z a@N" / "-z b@N" names the controller.
	 */
	public synchronized String answer(String text) {
		List<String> w = split(text);
		int target = -1;
		if (w.size() >= 2 && w.get(w.size() - 2).equals("-z")) {
			String z = w.get(w.size() - 1).toLowerCase();
			target = z.startsWith("b") ? 1 : 0;
			w = new ArrayList<String>(w.subList(0, w.size() - 2));
		}
		if (!w.isEmpty() && w.get(0).equalsIgnoreCase("help"))
			return text + "\r\n" + help(w) + "\r\n\r\n";
		String a, b;
		Result notServed = Result.error(RET_NOT_SERVED, "NAS_NOT_SERVED");
		if (target == 1) {
			a = notServed.json();
			b = notServed.json();
		} else {
			a = run(w).json();
			b = notServed.json();
		}
		return text + "\r\n" + a + "\r\n" + b + "\r\n";
	}

	static final String[] COMMANDS = {"acl", "antivirus", "bgjob", "bwlist", "cliver", "disk", "dladm", "dns", "explorer", "folder", "fquota", "ha", "hostchk", "hostname", "ifconfig", "ipblock", "netnumber", "nvr", "oss", "pagelist", "passwd", "pool", "proxy", "pwrsche", "recycle_bin", "refreshdu", "replicate", "route", "schedule", "scheduleRR", "service", "servicesswitch", "share", "synccloud", "sysconfig", "sysinfo", "syslog", "system", "trunk"};

	/** The help text (plain text, no JSON): the commands, or the one asked for. */
	static String help(List<String> w) {
		StringBuilder sb = new StringBuilder();
		for (String c : COMMANDS)
			if (w.size() < 2 || c.equalsIgnoreCase(w.get(1)))
				sb.append(sb.length() > 0 ? "\r\n" : "").append("  ").append(c).append(" ...");
		if (sb.length() == 0)
			return "Unknown command: " + w.get(1);
		return "Commands:\r\n" + sb;
	}

	/** Splits like CommandHandler.cmdSplit: blanks separate, double quotes group. */
	static List<String> split(String s) {
		List<String> rc = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		boolean q = false, has = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length() && s.charAt(i + 1) == '"') {
				cur.append('"');
				has = true;
				i++;
			} else if (c == '"') {
				q = !q;
				has = true;
			} else if (Character.isWhitespace(c) && !q) {
				if (has)
					rc.add(cur.toString());
				cur.setLength(0);
				has = false;
			} else {
				cur.append(c);
				has = true;
			}
		}
		if (has)
			rc.add(cur.toString());
		return rc;
	}

	/** Parsed arguments: key=value and -k value options, and the positional words. */
	static class Args {
		Map<String, Object> opts = new LinkedHashMap<String, Object>();
		List<String> pos = new ArrayList<String>();

		Args(List<String> w, int from) {
			for (int i = from; i < w.size(); i++) {
				String t = w.get(i);
				int eq = t.indexOf('=');
				if (t.startsWith("-") && t.length() > 1 && !Character.isDigit(t.charAt(1))) {
					String k = t.replaceFirst("^-+", "");
					if (k.equals("p") && i + 1 < w.size() && w.get(i + 1).indexOf('=') > 0) {
						// -p <property>=<value> (dladm set) sets that property
						String v = w.get(++i);
						opts.put(v.substring(0, v.indexOf('=')), v.substring(v.indexOf('=') + 1));
					} else if (i + 1 < w.size() && !w.get(i + 1).startsWith("-")) {
						opts.put(k, w.get(++i));
					} else {
						opts.put(k, "true");
					}
				} else if (eq > 0) {
					opts.put(t.substring(0, eq), t.substring(eq + 1));
				} else {
					pos.add(t);
				}
			}
		}

		String opt(String... names) {
			for (String n : names)
				if (opts.containsKey(n))
					return opts.get(n).toString();
			return null;
		}
	}

	static final String[] GET_VERBS = {"status", "show", "list", "get", "info", "num", "query", "ls", "display"};
	/** Verbs that read when nothing follows them and set otherwise. */
	static final String[] BARE_GET_VERBS = {"config", "keylist", "keynum", "view", "options", "whitelist", "pua", "filetype", "update", "log", "quarantine"};
	static final String[] ADD_VERBS = {"add", "create", "new", "addhost", "addsubnet", "addiprange", "addcountry", "addfail", "acladd", "mkdir", "import", "keygen"};
	static final String[] DEL_VERBS = {"delete", "del", "remove", "destroy", "rm", "acldel", "export", "keydel"};

	/**
	 * Actions on what they name: restore, scanstart and update run as a background job; clear and
	 * recover work on the recycle bin's contents, of which the stand-in holds none; priv_set keeps
	 * the privilege of a user or group per path (as acl does).
	 */
	static final String[] ACTION_VERBS = {"restore", "scanstart", "update", "clear", "recover", "priv_set"};
	static final String[] JOB_VERBS = {"restore", "scanstart", "update"};

	/** The status that each of these verbs sets. */
	static final Map<String, String> STATUS = Map.of("start", "running", "execute", "running", "stop", "stopped", "enable", "enabled", "disable", "disabled");

	static boolean in(String s, String[] set) {
		for (String x : set)
			if (x.equalsIgnoreCase(s))
				return true;
		return false;
	}

	/** Key field that names a row of a topic. */
	static String keyField(String topic) {
		switch (topic) {
			case "share":
			case "folder":
				return "directory";
			case "pool":
			case "replicate":
			case "schedule":
			case "antivirus schedule":
				return "name";
			case "ifconfig inet":
			case "ifconfig inet6":
			case "dladm":
				return "interface";
			case "ipblock":
				return "ip";
			case "bwlist":
				return "UID";
			case "route":
				return "destination";
			case "nvr":
				return "container_id";
			default:
				return "id";
		}
	}

	private Result run(List<String> w) {
		if (w.isEmpty())
			return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "command");
		String cmd = w.get(0).toLowerCase();
		switch (cmd) {
			case "cliver":
				return Result.ok(list(row("version", CLI_VERSION)));
			case "hostname":
				return hostnameCmd(w);
			case "hostchk":
				if (w.size() < 3 || !w.get(1).equalsIgnoreCase("name"))
					return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "name <host name>");
				return Result.ok(list(row("hostname", w.get(2), "available", w.get(2).equalsIgnoreCase(hostname) ? "no" : "yes")));
			case "dns":
				return dnsCmd(w);
			case "service":
			case "servicesswitch":
				return serviceCmd(w);
			case "bgjob":
				return bgjobCmd(w);
			case "pool":
				return poolCmd(w);
			case "share":
				return shareCmd(w);
			case "bwlist":
				if (w.size() > 2 && w.get(1).equalsIgnoreCase("add"))
					return bwlistAdd(w);
				// fall through
			case "ipblock":
				// bwlist|ipblock options, status: their settings, kept apart from the entries (list, num)
				if (w.size() > 1 && w.get(1).matches("(?i)options|status"))
					return generic(cmd + " options", w, 1);
				return generic(cmd, w, 1);
			case "synccloud":
				if (w.size() > 1 && w.get(1).equals("usr"))
					return synccloudUsr(w);
				// synccloud start|stop: what synccloud status reports; tasklist: the sync tasks (the
				// stand-in makes none)
				if (w.size() == 2 && w.get(1).matches("start|stop")) {
					topic("synccloud").get(0).put("cloudStatus", w.get(1).equals("start") ? "running" : "stopped");
					return Result.ok(null);
				}
				if (w.size() == 2 && w.get(1).equals("tasklist"))
					return Result.ok(topic("synccloud tasklist"));
				return generic(cmd, w, 1);
			case "nvr":
				// nvr enable|disable: the NVR status; nvr config [k=v ...]: its settings
				if (w.size() > 1 && w.get(1).matches("enable|disable")) {
					topic("nvr").get(0).put("status", w.get(1) + "d");
					if (w.size() == 2)
						return Result.ok(null);
				}
				return settings("nvr", w, 2);
			case "syslog":
				// syslog status, options [k=v ...], act <value>: the settings row; syslog view: the log,
				// of which the stand-in keeps none
				if (w.size() > 1 && w.get(1).equals("view"))
					return Result.ok(topic("syslog view"));
				return settings("syslog", w, 2);
			case "proxy":
				// proxy switch <slot> on|off: what proxy status reports
				if (w.size() > 1 && w.get(1).matches("(?i)switch|status"))
					return settings("proxy status", w, 2);
				return proxyCmd(w);
			case "dladm":
				// dladm setall -p <property>=<value>: every interface
				if (w.size() > 1 && w.get(1).equals("setall")) {
					for (Map<String, Object> r : topic("dladm"))
						r.putAll(new Args(w, 2).opts);
					return Result.ok(null);
				}
				return generic(cmd, w, 1);
			case "passwd":
				return passwdCmd(w);
			case "antivirus":
				// antivirus status, antivirus service enable|disable|status: the antivirus of the service list
				if (w.size() == 2 && w.get(1).equals("status"))
					return serviceCmd(java.util.Arrays.asList("service", "status", "antivirus"));
				if (w.size() > 2 && w.get(1).equalsIgnoreCase("service"))
					return serviceCmd(java.util.Arrays.asList("service", w.get(2).toLowerCase(), "antivirus"));
				// antivirus quarantine <slot>: the quarantined files (the stand-in has no files, so none is
				// ever quarantined); -d|-r <file>: deletes or restores a file of the quarantine
				if (w.size() > 1 && w.get(1).equalsIgnoreCase("quarantine") && new Args(w, 2).opt("d", "r") == null)
					return Result.ok(topic("antivirus quarantine"));
				if (w.size() > 1 && w.get(1).equalsIgnoreCase("quarantine"))
					return generic("antivirus quarantine", java.util.Arrays.asList("quarantine", "delete", new Args(w, 2).opt("d", "r")), 1);
				// antivirus log <slot>: that controller's log, as antivirus log reads it
				if (w.size() == 3 && w.get(1).equalsIgnoreCase("log") && w.get(2).matches("(?i)slot[ab]"))
					return Result.ok(topic("antivirus log"));
				// each other word keeps its own settings; antivirus schedule <verb> -n <name>: the schedules
				if (w.size() > 1)
					return generic("antivirus " + w.get(1).toLowerCase(), w, w.get(1).equalsIgnoreCase("schedule") ? 2 : 1);
				return generic(cmd, w, 1);
			case "explorer":
				// explorer app start|stop|status [slot]: the file explorer of the service list
				if (w.size() > 2 && w.get(1).equalsIgnoreCase("app"))
					return serviceCmd(java.util.Arrays.asList("service", w.get(2).toLowerCase(), "fileexplorer"));
				return generic(cmd, w, 1);
			case "ifconfig":
				if (w.size() < 2)
					return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "inet|inet6");
				if (w.size() > 2 && !w.get(2).equalsIgnoreCase("show"))
					return ifconfigSet(w.get(0) + " " + w.get(1).toLowerCase(), w);
				return generic(w.get(0) + " " + w.get(1).toLowerCase(), w, 2);
			case "sysconfig":
				if (w.size() < 2)
					return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "rah|tcpkeepalive|pwdpolicy");
				return settings("sysconfig " + w.get(1).toLowerCase(), w, 2);
			case "sysinfo":
				if (w.size() < 2)
					return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "network|cpu|memory");
				return sysinfoCmd(w.get(1).toLowerCase());
			case "system":
				if (w.size() < 2 || !w.get(1).equalsIgnoreCase("iostat"))
					return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "iostat");
				List<Map<String, Object>> io = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> p : topic("pool"))
					io.add(row("name", p.get("name"), "read_ops", "0", "write_ops", "0", "read_bw", "0", "write_bw", "0"));
				return Result.ok(io);
			case "pagelist":
				return pagelistCmd(w);
			case "folder":
				return folderCmd(w);
			case "disk":
				return diskCmd(w);
			case "uniserver":
				return uniserverCmd(w);
			case "acl":
				return aclCmd(w);
			case "fquota":
				return fquotaCmd(w);
			case "trunk":
				return trunkCmd(w);
			default:
				return generic(cmd, w, 1);
		}
	}

	/** The file transfer server ("uniserver start" / "kill"). */
	final NasFileServer fileServer = new NasFileServer(this::snapshot);

	/** uniserver start|kill <slot>: opens the file transfer server (data: its port) or closes it. */
	private Result uniserverCmd(List<String> w) {
		String verb = w.size() > 1 ? w.get(1).toLowerCase() : "";
		if (verb.equals("start")) {
			try {
				return Result.ok(list(row("port", fileServer.start())));
			} catch (IOException e) {
				return Result.error(RET_NOT_SERVED, "NAS_NOT_SERVED");
			}
		}
		if (verb.equals("kill"))
			return fileServer.stop() ? Result.ok(null) : Result.error(RET_NOT_FOUND, "NAS_NOT_EXIST", "uniserver");
		return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "start|kill");
	}

	/** The file service's system log (the agent hands it out as its file NAS_SLOG). */
	byte[] systemLog() throws IOException {
		return NasFileServer.content("SLOG", snapshot());
	}

	/** The state of every topic, the services, the host name and the DNS servers. */
	synchronized JSONObject snapshot() {
		JSONObject o = new JSONObject();
		for (Map.Entry<String, List<Map<String, Object>>> e : rows.entrySet())
			o.put(e.getKey(), new JSONArray(e.getValue()));
		o.put("service", new JSONObject(services));
		o.put("hostname", hostname);
		o.put("dns", new JSONArray(dns));
		return o;
	}

	/**
	 * A settings topic with one row: bare, it is read; otherwise its options (k=v, -k v) are set and
	 * a plain value sets the row's first field (e.g. "sysconfig rah 512").
	 */
	private Result settings(String topic, List<String> w, int from) {
		List<Map<String, Object>> l = topic(topic);
		if (l.isEmpty())
			return Result.error(RET_BAD_COMMAND, "NAS_UNKNOWN_CMD", topic);
		Args a = new Args(w, from);
		a.pos.removeIf(p -> p.equalsIgnoreCase("slotA") || p.equalsIgnoreCase("slotB"));
		if (a.opts.isEmpty() && a.pos.isEmpty())
			return Result.ok(l);
		Map<String, Object> r = l.get(0);
		for (Map.Entry<String, Object> e : a.opts.entrySet()) {
			if (!r.containsKey(e.getKey()))
				return Result.error(RET_BAD_PARAMETER, "NAS_INVALID_PARAM", e.getKey());
			r.put(e.getKey(), e.getValue());
		}
		if (!a.pos.isEmpty())
			r.put(r.keySet().iterator().next(), a.pos.get(0));
		return Result.ok(null);
	}

	/** The operating system of this machine, whose readings sysinfo cpu and memory give. */
	private final com.sun.management.OperatingSystemMXBean os = (com.sun.management.OperatingSystemMXBean) java.lang.management.ManagementFactory.getOperatingSystemMXBean();

	/** sysinfo network|cpu|memory: per interface counters from the interface table, or this machine's load. */
	private Result sysinfoCmd(String what) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		if (what.equals("network")) {
			for (Map<String, Object> i : topic("ifconfig inet"))
				out.add(row("Interface", i.get("interface"), "address", i.get("address"), "status", i.get("status"), "rx_bytes", "0", "tx_bytes", "0"));
		} else if (what.equals("cpu")) {
			out.add(row("cpus", String.valueOf(os.getAvailableProcessors()), "usage", Math.round(Math.max(0, os.getCpuLoad()) * 100) + "%"));
		} else if (what.equals("memory")) {
			long total = os.getTotalMemorySize() >> 20, free = os.getFreeMemorySize() >> 20;
			out.add(row("total", total + "MB", "used", (total - free) + "MB", "free", free + "MB"));
		} else {
			return Result.error(RET_BAD_PARAMETER, "NAS_INVALID_PARAM", what);
		}
		return Result.ok(out);
	}

	/**
	 * folder create <pool> <name>: a folder on a pool; folder options <pool> <name> -c <sub> makes a
	 * sub folder, -x <sub> k=v sets a sub folder's options, k=v alone the folder's.
	 */
	private Result folderCmd(List<String> w) {
		String verb = w.size() > 1 ? w.get(1).toLowerCase() : "";
		if (w.size() < 4)
			return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "pool name");
		String pool = w.get(2);
		if (find(topic("pool"), "name", pool) == null)
			return Result.error(RET_NOT_FOUND, "NAS_NOT_EXIST", pool);
		List<Map<String, Object>> folders = topic("folder");
		String path = "/" + pool + "/" + w.get(3);
		Map<String, Object> f = find(folders, "directory", path);
		Args a = new Args(w, 4);
		if (verb.equals("create")) {
			if (f != null)
				return Result.error(RET_EXISTS, "NAS_ALREADY_EXIST", path);
			if (!w.get(3).matches("[A-Za-z0-9_.-]+"))
				return Result.error(RET_BAD_PARAMETER, "NAS_INVALID_NAME", w.get(3));
			folders.add(row("directory", path, "pool", pool, "description", ""));
			return Result.ok(null);
		}
		if (!verb.equals("options"))
			return Result.error(RET_BAD_COMMAND, "NAS_UNKNOWN_CMD", verb);
		if (f == null)
			return Result.error(RET_NOT_FOUND, "NAS_NOT_EXIST", path);
		String sub = a.opt("c");
		if (sub != null) {
			String subPath = path + "/" + sub;
			if (find(folders, "directory", subPath) != null)
				return Result.error(RET_EXISTS, "NAS_ALREADY_EXIST", subPath);
			folders.add(row("directory", subPath, "pool", pool, "description", ""));
			return Result.ok(null);
		}
		String target = path;
		if (a.opt("x") != null) {
			target = path + "/" + a.opt("x");
			f = find(folders, "directory", target);
			if (f == null)
				return Result.error(RET_NOT_FOUND, "NAS_NOT_EXIST", target);
		}
		a.opts.remove("x");
		if (a.opts.isEmpty())
			return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "option=value");
		f.putAll(a.opts);
		return Result.ok(null);
	}

	/**
	 * pagelist folder: the folders on the pools; pagelist folder <path> ...: the folders under path;
	 * pagelist share ...: the shared folders; other kinds (user, group ...): that topic's rows.
	 */
	private Result pagelistCmd(List<String> w) {
		if (w.size() < 2)
			return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "folder|share|user|group");
		String kind = w.get(1).toLowerCase();
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		if (kind.equals("folder")) {
			String parent = w.size() > 2 ? w.get(2) : null;
			for (Map<String, Object> f : topic("folder")) {
				String d = f.get("directory").toString();
				if (parent == null && d.split("/").length == 3)
					out.add(f);
				else if (parent != null && d.startsWith(parent + "/") && d.indexOf('/', parent.length() + 1) < 0)
					out.add(row("path", d, "name", d.substring(parent.length() + 1), "description", f.get("description")));
			}
			if (parent != null && out.isEmpty() && find(topic("folder"), "directory", parent) == null)
				return Result.error(RET_NOT_FOUND, "NAS_NOT_EXIST", parent);
			return Result.ok(out);
		}
		if (kind.equals("share"))
			return Result.ok(topic("share"));
		return Result.ok(topic(kind));
	}

	static List<Map<String, Object>> list(Map<String, Object> r) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		l.add(r);
		return l;
	}

	private Result hostnameCmd(List<String> w) {
		List<String> a = new ArrayList<String>();
		for (int i = 1; i < w.size(); i++)
			if (!w.get(i).equalsIgnoreCase("slotA") && !w.get(i).equalsIgnoreCase("slotB"))
				a.add(w.get(i));
		if (a.isEmpty())
			return Result.ok(list(row("hostname", hostname)));
		String n = a.get(0);
		if (!n.matches("[A-Za-z0-9][A-Za-z0-9-]{0,62}"))
			return Result.error(RET_BAD_PARAMETER, "NAS_INVALID_NAME", n);
		hostname = n;
		topic("sysinfo").get(0).put("hostname", n);
		return Result.ok(null);
	}

	private Result dnsCmd(List<String> w) {
		String verb = w.size() > 1 ? w.get(1).toLowerCase() : "show";
		if (verb.equals("show")) {
			return Result.ok(list(row("dns", new JSONArray(dns))));
		}
		if (w.size() < 3)
			return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "ip");
		String ip = w.get(2);
		if (verb.equals("add")) {
			if (!ip.matches("((25[0-5]|2[0-4][0-9]|1?[0-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1?[0-9]?[0-9])") && !ip.matches("[0-9a-fA-F:]*:[0-9a-fA-F:]+"))
				return Result.error(RET_BAD_PARAMETER, "NAS_INVALID_IP", ip);
			if (dns.contains(ip))
				return Result.error(RET_EXISTS, "NAS_ALREADY_EXIST", ip);
			dns.add(ip);
			return Result.ok(null);
		}
		if (verb.equals("delete")) {
			if (!dns.remove(ip))
				return Result.error(RET_NOT_FOUND, "NAS_NOT_EXIST", ip);
			return Result.ok(null);
		}
		return Result.error(RET_BAD_COMMAND, "NAS_UNKNOWN_CMD", verb);
	}

	private Result serviceCmd(List<String> w) {
		String verb = w.size() > 1 ? w.get(1).toLowerCase() : "status";
		Args a = new Args(w, 2);
		if (verb.equals("status")) {
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			if (a.pos.isEmpty()) {
				r.putAll(services);
			} else {
				for (String s : a.pos) {
					if (!services.containsKey(s.toLowerCase()))
						return Result.error(RET_NOT_FOUND, "NAS_NOT_EXIST", s);
					r.put(s.toLowerCase(), services.get(s.toLowerCase()));
				}
			}
			return Result.ok(list(r));
		}
		if (a.pos.isEmpty())
			return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "service");
		if (verb.equals("options")) {
			// options <service> [k=v ...]: that service's settings
			String k = a.pos.get(0).toLowerCase();
			return services.containsKey(k) ? generic("service options " + k, w, 3) : Result.error(RET_NOT_FOUND, "NAS_NOT_EXIST", a.pos.get(0));
		}
		for (String s : a.pos) {
			String k = s.toLowerCase();
			if (!services.containsKey(k))
				return Result.error(RET_NOT_FOUND, "NAS_NOT_EXIST", s);
			if (verb.equals("start") || verb.equals("restart") || verb.equals("on") || verb.equals("enable"))
				services.put(k, "online");
			else if (verb.equals("stop") || verb.equals("off") || verb.equals("disable"))
				services.put(k, "offline");
			else
				return Result.error(RET_BAD_COMMAND, "NAS_UNKNOWN_CMD", verb);
		}
		return Result.ok(null);
	}

	/** Starts a background job; its progress grows with the time since it started (done after JOB_MS). */
	private Result startJob(String what) {
		int id = nextJob++;
		jobs.put(id, row("jobID", String.valueOf(id), "command", what, "percentage", "0", "status", "running"));
		jobStarted.put(id, System.currentTimeMillis());
		Result r = Result.ok(list(row("jobID", String.valueOf(id))));
		r.code = RET_JOB;
		r.key = "NAS_BGJOB_STARTED";
		r.params.add(String.valueOf(id));
		return r;
	}

	private Result bgjobCmd(List<String> w) {
		String verb = w.size() > 1 ? w.get(1).toLowerCase() : "status";
		Args a = new Args(w, 2);
		String id = a.opt("i", "id");
		if (id == null && !a.pos.isEmpty())
			id = a.pos.get(0);
		if (verb.equals("status")) {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map.Entry<Integer, Map<String, Object>> e : jobs.entrySet()) {
				if (id != null && !String.valueOf(e.getKey()).equals(id))
					continue;
				Map<String, Object> j = e.getValue();
				long p = Math.min(100, (System.currentTimeMillis() - jobStarted.get(e.getKey())) * 100 / JOB_MS);
				j.put("percentage", String.valueOf(p));
				j.put("status", p >= 100 ? "done" : "running");
				out.add(new LinkedHashMap<String, Object>(j));
			}
			if (id != null && out.isEmpty())
				return Result.error(RET_NOT_FOUND, "NAS_BGJOB_NOT_EXIST", id);
			return Result.ok(out);
		}
		if (verb.equals("delete")) {
			if (id == null)
				return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "-i");
			try {
				if (jobs.remove(Integer.parseInt(id)) == null)
					return Result.error(RET_NOT_FOUND, "NAS_BGJOB_NOT_EXIST", id);
				jobStarted.remove(Integer.parseInt(id));
			} catch (NumberFormatException e) {
				return Result.error(RET_BAD_PARAMETER, "NAS_INVALID_PARAM", id);
			}
			return Result.ok(null);
		}
		return Result.error(RET_BAD_COMMAND, "NAS_UNKNOWN_CMD", verb);
	}

	private Result poolCmd(List<String> w) {
		String verb = w.size() > 1 ? w.get(1).toLowerCase() : "status";
		Args a = new Args(w, 2);
		List<Map<String, Object>> pools = topic("pool");
		if (verb.equals("status"))
			return Result.ok(pools);
		String name = a.opt("n", "name", "pool");
		if (name == null) {
			for (String p : a.pos)
				if (!p.equalsIgnoreCase("slotA") && !p.equalsIgnoreCase("slotB"))
					name = p;
		}
		if (name == null)
			return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "pool");
		Map<String, Object> found = find(pools, "name", name);
		if (verb.equals("create") || verb.equals("import")) {
			if (found != null)
				return Result.error(RET_EXISTS, "NAS_ALREADY_EXIST", name);
			if (verb.equals("import")) {
				// an exported pool comes back with what it held
				Map<String, List<Map<String, Object>>> held = exported.remove(name);
				if (held == null)
					return Result.error(RET_NOT_FOUND, "NAS_NOT_EXIST", name);
				for (Map.Entry<String, List<Map<String, Object>>> e : held.entrySet())
					topic(e.getKey()).addAll(e.getValue());
				return Result.ok(null);
			}
			Map<String, Object> r = row("name", name, "status", "online", "mountpoint", "/" + name);
			for (Map.Entry<String, Object> e : a.opts.entrySet())
				if (!r.containsKey(e.getKey()))
					r.put(e.getKey(), e.getValue());
			pools.add(r);
			return startJob("pool create " + name);
		}
		if (verb.equals("destroy") || verb.equals("export")) {
			if (found == null)
				return Result.error(RET_NOT_FOUND, "NAS_NOT_EXIST", name);
			pools.remove(found);
			Map<String, List<Map<String, Object>>> held = new LinkedHashMap<String, List<Map<String, Object>>>();
			held.put("pool", list(found));
			for (String t : new String[] {"share", "folder", "acl", "fquota"}) {
				held.put(t, new ArrayList<Map<String, Object>>());
				for (Iterator<Map<String, Object>> i = topic(t).iterator(); i.hasNext();) {
					Map<String, Object> x = i.next();
					String on = String.valueOf(x.get(keyField(t)));
					if (on.equals(name) || on.equals("/" + name) || on.startsWith("/" + name + "/")) {
						i.remove();
						held.get(t).add(x);
					}
				}
			}
			// export keeps what the pool held for its import; destroy drops it
			if (verb.equals("export"))
				exported.put(name, held);
			return Result.ok(null);
		}
		return Result.error(RET_BAD_COMMAND, "NAS_UNKNOWN_CMD", verb);
	}

	/**
	 * disk scan: the LUNs mapped to the file service are taken in (the disk list follows the maps);
	 * disk show [-f | <disk id>]: the disks with the volume id as serial and the pool on each; disk
	 * expand <disk id>: the disk takes its volume's size (which disk show already gives).
	 */
	private Result diskCmd(List<String> w) {
		String verb = w.size() > 1 ? w.get(1).toLowerCase() : "show";
		if (verb.equals("scan"))
			return Result.ok(null);
		if (!verb.equals("show") && !verb.equals("expand"))
			return Result.error(RET_BAD_COMMAND, "NAS_UNKNOWN_CMD", verb);
		String only = w.size() > 2 && !w.get(2).equalsIgnoreCase("-f") ? w.get(2) : null;
		if (verb.equals("expand") && only == null)
			return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "disk");
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (String[] d : disks.get()) {
			if (only != null && !only.equalsIgnoreCase(d[0]))
				continue;
			Map<String, Object> p = find(topic("pool"), "d", d[0]);
			out.add(row("diskID", d[0], "serial", d[1], "size", d[2] + "MB", "pool", p == null ? "" : p.get("name"), "status", p == null ? "unused" : "online"));
		}
		if (only != null && out.isEmpty())
			return Result.error(RET_NOT_FOUND, "NAS_NOT_EXIST", only);
		return Result.ok(verb.equals("expand") ? null : out);
	}

	/**
	 * share status: the shared folders; share [options] <path> k=v ...: sets the folder's share
	 * settings (the folder row is made when missing; every service set to off removes it).
	 */
	private Result shareCmd(List<String> w) {
		String verb = w.size() > 1 ? w.get(1) : "status";
		List<Map<String, Object>> shares = topic("share");
		if (verb.equalsIgnoreCase("status")) {
			Args a = new Args(w, 2);
			if (a.pos.isEmpty())
				return Result.ok(shares);
			Map<String, Object> r = find(shares, "directory", a.pos.get(0));
			return r == null ? Result.error(RET_NOT_FOUND, "NAS_NOT_EXIST", a.pos.get(0)) : Result.ok(list(r));
		}
		int from = verb.equalsIgnoreCase("options") ? 2 : 1;
		if (w.size() <= from)
			return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "path");
		String path = w.get(from);
		if (!path.startsWith("/") || path.split("/").length < 3)
			return Result.error(RET_BAD_PARAMETER, "NAS_INVALID_PATH", path);
		String pool = path.split("/")[1];
		if (find(topic("pool"), "name", pool) == null)
			return Result.error(RET_NOT_FOUND, "NAS_NOT_EXIST", pool);
		Args a = new Args(w, from + 1);
		Map<String, Object> r = find(shares, "directory", path);
		if (r == null) {
			if (a.opts.isEmpty())
				return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "option=value");
			r = row("directory", path);
			shares.add(r);
		}
		r.putAll(a.opts);
		boolean any = false;
		for (Map.Entry<String, Object> e : r.entrySet())
			if (!e.getKey().equals("directory") && !"off".equalsIgnoreCase(e.getValue().toString()))
				any = true;
		if (!any)
			shares.remove(r);
		return Result.ok(null);
	}

	/**
	 * bwlist add host|subnet|iprange|country k=v ...: an entry of that kind under a new UID; the
	 * same entry a second time is refused.
	 */
	private Result bwlistAdd(List<String> w) {
		List<Map<String, Object>> l = topic("bwlist");
		Map<String, Object> r = row("type", w.get(2).toLowerCase());
		r.putAll(new Args(w, 3).opts);
		for (Map<String, Object> x : l) {
			Map<String, Object> same = new LinkedHashMap<String, Object>(x);
			same.remove("UID");
			if (same.equals(r))
				return Result.error(RET_EXISTS, "NAS_ALREADY_EXIST", String.join(" ", w.subList(2, w.size())));
		}
		Map<String, Object> e = row("UID", String.valueOf(nextId++));
		e.putAll(r);
		l.add(e);
		return Result.ok(null);
	}

	/** synccloud usr -u <user>: the user the cloud sync runs as; synccloud usr: that user. */
	private Result synccloudUsr(List<String> w) {
		List<Map<String, Object>> l = topic("synccloud usr");
		if (w.size() == 2)
			return Result.ok(l);
		String user = new Args(w, 2).opt("u");
		if (user == null)
			return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "-u");
		l.clear();
		l.add(row("user", user));
		return Result.ok(null);
	}

	/**
	 * ifconfig inet|inet6 <interface> static <address> [netmask|prefix <n>] [gateway <address>], or
	 * <interface> dhcp: the interface's address (the interface named in any case, e.g. ch0).
	 */
	private Result ifconfigSet(String topic, List<String> w) {
		Map<String, Object> r = null;
		for (Map<String, Object> x : topic(topic))
			if (x.get("interface").toString().equalsIgnoreCase(w.get(2)))
				r = x;
		if (r == null)
			return Result.error(RET_NOT_FOUND, "NAS_NOT_EXIST", w.get(2));
		boolean dhcp = w.size() == 4 && w.get(3).equalsIgnoreCase("dhcp");
		if (!dhcp && (w.size() < 5 || !w.get(3).equalsIgnoreCase("static")))
			return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "static <address>|dhcp");
		r.put("dhcp", dhcp ? "on" : "off");
		for (int i = 3; i + 1 < w.size(); i += 2)
			r.put(i == 3 ? "address" : w.get(i).toLowerCase(), w.get(i + 1));
		return Result.ok(null);
	}

	/**
	 * passwd <user> <old> <new>: old must be the user's password. The stand-in does not know a
	 * user's first password, so it takes the old one given at the user's first change.
	 */
	private Result passwdCmd(List<String> w) {
		if (w.size() < 4)
			return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "user old new");
		Map<String, Object> u = find(topic("passwd"), "user", w.get(1));
		if (u == null)
			topic("passwd").add(u = row("user", w.get(1), "password", w.get(2)));
		if (!u.get("password").equals(w.get(2)))
			return Result.error(RET_BAD_PARAMETER, "NAS_PASSWORD_MISMATCH");
		u.put("password", w.get(3));
		return Result.ok(null);
	}

	/** The entry of a path or pool (id) for a user or group (type) of that name, or null. */
	static Map<String, Object> entry(List<Map<String, Object>> l, String id, String type, String name) {
		for (Map<String, Object> r : l)
			if (id.equals(r.get("id")) && type.equals(r.get("type")) && name.equals(r.get("name")))
				return r;
		return null;
	}

	/** Whether the pool of a pool name or path ("PA", "/PA/docs") exists. */
	private boolean onPool(String target) {
		return find(topic("pool"), "name", target.replaceFirst("^/", "").split("/")[0]) != null;
	}

	/**
	 * acl set <path> user|group=<name>:<permission>: one entry per user and per group of the path
	 * (setting one again changes its permission); acl get <path>: the path's entries; acl delete
	 * <path> user|group=<name>: removes that entry, with none named all of the path's.
	 */
	private Result aclCmd(List<String> w) {
		String verb = w.size() > 1 ? w.get(1).toLowerCase() : "";
		if (w.size() < 3)
			return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "path");
		String path = w.get(2);
		List<Map<String, Object>> l = topic("acl");
		Args a = new Args(w, 3);
		if (verb.equals("get")) {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : l)
				if (path.equals(r.get("id")))
					out.add(r);
			return Result.ok(out);
		}
		if (!verb.equals("set") && !verb.equals("delete"))
			return Result.error(RET_BAD_COMMAND, "NAS_UNKNOWN_CMD", verb);
		if (!onPool(path))
			return Result.error(RET_NOT_FOUND, "NAS_NOT_EXIST", path);
		if (a.opts.isEmpty() && verb.equals("delete"))
			return l.removeIf(r -> path.equals(r.get("id"))) ? Result.ok(null) : Result.error(RET_NOT_FOUND, "NAS_NOT_EXIST", path);
		if (a.opts.isEmpty())
			return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "user|group=<name>:<permission>");
		for (Map.Entry<String, Object> e : a.opts.entrySet()) {
			String[] np = e.getValue().toString().split(":", 2);
			if (!e.getKey().matches("user|group") || (verb.equals("set") && np.length < 2))
				return Result.error(RET_BAD_PARAMETER, "NAS_INVALID_PARAM", e.getKey() + "=" + e.getValue());
			Map<String, Object> r = entry(l, path, e.getKey(), np[0]);
			if (verb.equals("delete") && r == null)
				return Result.error(RET_NOT_FOUND, "NAS_NOT_EXIST", e.getKey() + " " + np[0]);
			if (verb.equals("delete"))
				l.remove(r);
			else if (r == null)
				l.add(row("id", path, "type", e.getKey(), "name", np[0], "permission", np[1]));
			else
				r.put("permission", np[1]);
		}
		return Result.ok(null);
	}

	/**
	 * fquota create <pool|path> [-u <user>|-g <group>] [k=v ...]: the quota of that user or group
	 * (or of all) on the pool or path; fquota delete <pool|path> [-u|-g <name>]: removes it; fquota
	 * status: the quotas.
	 */
	private Result fquotaCmd(List<String> w) {
		String verb = w.size() > 1 ? w.get(1).toLowerCase() : "status";
		List<Map<String, Object>> l = topic("fquota");
		if (verb.equals("status"))
			return Result.ok(l);
		if (w.size() < 3)
			return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "pool|path");
		String on = w.get(2);
		Args a = new Args(w, 3);
		String type = a.opts.containsKey("u") ? "user" : a.opts.containsKey("g") ? "group" : "";
		String name = type.isEmpty() ? "" : a.opts.remove(type.substring(0, 1)).toString();
		Map<String, Object> r = entry(l, on, type, name);
		if (verb.equals("create")) {
			if (!onPool(on))
				return Result.error(RET_NOT_FOUND, "NAS_NOT_EXIST", on);
			if (r != null)
				return Result.error(RET_EXISTS, "NAS_ALREADY_EXIST", on + " " + type + " " + name);
			r = row("id", on, "type", type, "name", name);
			r.putAll(a.opts);
			l.add(r);
			return Result.ok(null);
		}
		if (!verb.equals("delete"))
			return Result.error(RET_BAD_COMMAND, "NAS_UNKNOWN_CMD", verb);
		if (r == null)
			return Result.error(RET_NOT_FOUND, "NAS_NOT_EXIST", on + " " + type + " " + name);
		l.remove(r);
		return Result.ok(null);
	}

	/** trunk add -n <name> <interface>,<interface>...: a trunk of those members; trunk delete -n <name>; trunk show. */
	private Result trunkCmd(List<String> w) {
		String verb = w.size() > 1 ? w.get(1).toLowerCase() : "show";
		List<Map<String, Object>> l = topic("trunk");
		if (verb.equals("show"))
			return Result.ok(l);
		Args a = new Args(w, 2);
		String name = a.opt("n");
		if (name == null)
			return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "-n");
		Map<String, Object> r = find(l, "name", name);
		if (verb.equals("add")) {
			if (r != null)
				return Result.error(RET_EXISTS, "NAS_ALREADY_EXIST", name);
			if (a.pos.isEmpty())
				return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "members");
			a.opts.remove("n");
			r = row("name", name, "members", a.pos.get(0));
			r.putAll(a.opts);
			l.add(r);
			return Result.ok(null);
		}
		if (!verb.equals("delete"))
			return Result.error(RET_BAD_COMMAND, "NAS_UNKNOWN_CMD", verb);
		if (r == null)
			return Result.error(RET_NOT_FOUND, "NAS_NOT_EXIST", name);
		l.remove(r);
		return Result.ok(null);
	}

	/**
	 * proxy diskcache|memcache <size>: the cache sizes; proxy acladd|acledit|acldel -n <name> [k=v
	 * ...]: the access list entries, aclmov -n <name> <place> moves one to that place (from 1);
	 * proxy config: the sizes with the entries.
	 */
	private Result proxyCmd(List<String> w) {
		String verb = w.size() > 1 ? w.get(1).toLowerCase() : "config";
		Map<String, Object> conf = topic("proxy config").get(0);
		List<Map<String, Object>> l = topic("proxy acl");
		Args a = new Args(w, 2);
		if (verb.equals("config")) {
			Map<String, Object> r = new LinkedHashMap<String, Object>(conf);
			r.put("acl", new JSONArray(l));
			return Result.ok(list(r));
		}
		if (verb.matches("diskcache|memcache") && a.pos.isEmpty())
			return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "size");
		if (verb.matches("diskcache|memcache")) {
			conf.put(verb, a.pos.get(0));
			return Result.ok(null);
		}
		if (!verb.matches("acladd|acledit|acldel|aclmov"))
			return Result.error(RET_BAD_COMMAND, "NAS_UNKNOWN_CMD", verb);
		String name = a.opt("n");
		if (name == null)
			return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "-n");
		a.opts.remove("n");
		Map<String, Object> r = find(l, "name", name);
		if (verb.equals("acladd") && r != null)
			return Result.error(RET_EXISTS, "NAS_ALREADY_EXIST", name);
		if (verb.equals("acladd")) {
			r = row("name", name);
			r.putAll(a.opts);
			l.add(r);
			return Result.ok(null);
		}
		if (r == null)
			return Result.error(RET_NOT_FOUND, "NAS_NOT_EXIST", name);
		if (verb.equals("acldel")) {
			l.remove(r);
		} else if (verb.equals("acledit")) {
			if (a.opts.isEmpty())
				return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "option=value");
			r.putAll(a.opts);
		} else {
			int to = a.pos.isEmpty() || !a.pos.get(0).matches("[0-9]+") ? 0 : Integer.parseInt(a.pos.get(0));
			if (to < 1 || to > l.size())
				return Result.error(RET_BAD_PARAMETER, "NAS_INVALID_PARAM", a.pos.isEmpty() ? "place" : a.pos.get(0));
			l.remove(r);
			l.add(to - 1, r);
		}
		return Result.ok(null);
	}

	static Map<String, Object> find(List<Map<String, Object>> l, String key, String value) {
		for (Map<String, Object> r : l)
			if (r.get(key) != null && r.get(key).toString().equals(value))
				return r;
		return null;
	}

	/**
	 * Every other command: a get verb (or none) lists the topic's rows, a count verb (num, keynum)
	 * counts them; an add verb adds a row of its options (-i, the key field, -n where rows have
	 * names, or the first positional word names it); a delete verb removes the row named;
	 * any other verb sets options on the row named (which must exist unless it is a path or a
	 * pool), or on the topic's settings row, the row without the key field, with a value after the
	 * name kept under the verb and start, stop ... setting the status; an action verb acts on the
	 * row, path or pool named (or on all).
	 */
	private Result generic(String topic, List<String> w, int verbAt) {
		String verb = w.size() > verbAt ? w.get(verbAt) : "";
		List<Map<String, Object>> l = topic(topic);
		String key = keyField(topic);
		boolean isVerb = verb.length() > 0 && !verb.startsWith("-") && verb.indexOf('=') < 0 && !verb.startsWith("/");
		Args a = new Args(w, isVerb ? verbAt + 1 : verbAt);
		if (key.equals("name") && a.opts.containsKey("n"))
			a.opts.put(key, a.opts.remove("n"));
		boolean bare = a.opts.isEmpty() && a.pos.isEmpty();
		if (verb.length() == 0 || in(verb, GET_VERBS) || (bare && in(verb, BARE_GET_VERBS)) || (!isVerb && bare)) {
			if (verb.toLowerCase().endsWith("num"))
				return Result.ok(list(row("number", String.valueOf(l.size()))));
			String name = a.opt("i", "id", key);
			if (name == null && !a.pos.isEmpty())
				name = a.pos.get(0);
			if (name != null && !name.equalsIgnoreCase("slotA") && !name.equalsIgnoreCase("slotB")) {
				List<Map<String, Object>> sel = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> r : l)
					if (r.containsValue(name))
						sel.add(r);
				if (!sel.isEmpty() || !l.isEmpty())
					return Result.ok(sel);
			}
			return Result.ok(l);
		}
		String name = a.opt("i", "id", key);
		if (name == null) {
			for (String p : a.pos)
				if (!p.equalsIgnoreCase("slotA") && !p.equalsIgnoreCase("slotB")) {
					name = p;
					break;
				}
		}
		if (!isVerb && name == null && !a.pos.isEmpty())
			name = a.pos.get(0);
		if (in(verb, ADD_VERBS)) {
			if (name != null && findAny(l, key, name) != null)
				return Result.error(RET_EXISTS, "NAS_ALREADY_EXIST", name);
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put(key, name != null ? name : String.valueOf(nextId++));
			// a task (named by -n) has a status from its creation, stopped until started
			if (key.equals("name"))
				r.put("status", "stopped");
			for (Map.Entry<String, Object> e : a.opts.entrySet())
				if (!e.getKey().equals("i"))
					r.put(e.getKey(), e.getValue());
			l.add(r);
			sameFields(l, key);
			return Result.ok(null);
		}
		if (in(verb, DEL_VERBS)) {
			if (name == null)
				return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "name");
			Map<String, Object> r = findAny(l, key, name);
			if (r == null)
				return Result.error(RET_NOT_FOUND, "NAS_NOT_EXIST", name);
			l.remove(r);
			return Result.ok(null);
		}
		boolean action = isVerb && in(verb, ACTION_VERBS);
		if (!isVerb || a.opts.size() > 0 || name != null || action) {
			// a plain value after the name is kept under the verb (replicate timeout -n r1 60), start,
			// stop ... set the status; a verb with nothing to keep misses its option
			String value = null;
			for (String p : a.pos)
				if (value == null && !p.equals(name) && !p.equalsIgnoreCase("slotA") && !p.equalsIgnoreCase("slotB"))
					value = p;
			String status = isVerb ? STATUS.get(verb.toLowerCase()) : null;
			if (!action && isVerb && value == null && status == null && a.opts.keySet().stream().allMatch(k -> k.matches("i|id|" + key)))
				return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "option=value");
			Map<String, Object> r = name == null ? null : findAny(l, key, name);
			for (int i = 0; r == null && name == null && i < l.size(); i++)
				if (!l.get(i).containsKey(key))
					r = l.get(i);
			if (r == null && name != null && !name.startsWith("/") && find(topic("pool"), "name", name) == null)
				return Result.error(RET_NOT_FOUND, "NAS_NOT_EXIST", name);
			if (action && r == null && name != null && !onPool(name))
				return Result.error(RET_NOT_FOUND, "NAS_NOT_EXIST", name);
			if (in(verb, JOB_VERBS))
				return Result.ok(startJob(String.join(" ", w)).data);
			if (verb.equalsIgnoreCase("priv_set")) {
				if (name == null || a.opts.isEmpty())
					return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "path user|group=<name>");
				for (Map.Entry<String, Object> e : a.opts.entrySet()) {
					if (!e.getKey().matches("user|group"))
						return Result.error(RET_BAD_PARAMETER, "NAS_INVALID_PARAM", e.getKey() + "=" + e.getValue());
					if (entry(topic("recycle_bin priv"), name, e.getKey(), e.getValue().toString()) == null)
						topic("recycle_bin priv").add(row("id", name, "type", e.getKey(), "name", e.getValue()));
				}
			}
			if (action)
				return Result.ok(null);
			if (r == null) {
				r = new LinkedHashMap<String, Object>();
				if (name != null)
					r.put(key, name);
				l.add(r);
			}
			if (isVerb && value != null)
				r.put(verb, value);
			if (status != null)
				r.put("status", status);
			for (Map.Entry<String, Object> e : a.opts.entrySet())
				r.put(e.getKey(), e.getValue());
			sameFields(l, key);
			return Result.ok(null);
		}
		return Result.error(RET_MISSING, "NAS_MISSING_PARAM", "option=value");
	}

	/**
	 * Every row of a topic carries the same fields (the listing takes its columns from the first
	 * row): a field that one row has is empty on the others, the key field aside (the settings row
	 * has none).
	 */
	static void sameFields(List<Map<String, Object>> l, String key) {
		java.util.Set<String> fields = new java.util.LinkedHashSet<String>();
		for (Map<String, Object> r : l)
			fields.addAll(r.keySet());
		fields.remove(key);
		for (Map<String, Object> r : l)
			for (String f : fields)
				r.putIfAbsent(f, "");
	}

	static Map<String, Object> findAny(List<Map<String, Object>> l, String key, String name) {
		Map<String, Object> r = find(l, key, name);
		if (r != null)
			return r;
		for (Map<String, Object> x : l)
			if (x.containsValue(name))
				return x;
		return null;
	}
}
