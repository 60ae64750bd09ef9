/*
 * Tests whether a database login works for SQL Server, Oracle or MySQL, and reduces the outcome to
 * "error" or "success". setValue fills the fields that run reads to pick a test and its arguments.
 * Each test returns an empty string when it passes, or a message key for the kind of failure. An
 * Oracle cluster test also reads every instance's host and address. It records them in the map and
 * list at indexes 2 and 3 of the agent's temporary settings vector, changing those objects in
 * place.
 */
package com.lib.raidcmd.cmdhandlers.agent;

import jalterix.Agent;
import jalterix.dbflush.DbInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

public class DBFTestConnectJob {
	private JSONObject obj;
	private Agent m_agent;
	String user = "";
	String pass = "";
	String ip = "";
	String port = "";
	String dbname = "";
	String clusterModel = "";
	/**
	 * Passed through as the status of each Oracle node record. The default of "Disable" applies
	 * until setValue replaces it.
	 */
	String enable = "Disable";
	boolean cluster = false;
	/**
	 * Zero registers a cluster for the first time. Any other value replaces the entry already held
	 * for this server.
	 */
	int state = 0;
	String type = "";

	public DBFTestConnectJob(Agent agent, String type) {
		m_agent = agent;
		this.type=type;
	}
	
	public void setValue(String ip, String port, String dbname, String user, String pass, String enable, String clusterModel,
														boolean cluster, int state){
		this.ip = ip;
		this.port = port;
		this.dbname = dbname;
		this.user = user;
		this.pass = pass; 
		this.enable = enable;
		this.clusterModel = clusterModel;
		this.cluster = cluster;
		this.state = state;
	}
	
	/**
	 * Returns only "error" or "success". The specific message key from a test is dropped, and an
	 * exception thrown here ends in "error".
	 */
	public String run() {
		try {
			String ret = "";

			// The type is matched case-insensitively. A type matching none of the three leaves ret
			// empty, so run goes on to report "success".
			if (type.equalsIgnoreCase("SQLServer")) {
				ret = testConnectSQLServer(ip, port, dbname, user, pass);
			} else if (type.equalsIgnoreCase("Oracle")) {
				// The comparison with "dbc" is case-sensitive, and the cluster flag must also be
				// set. Otherwise the Oracle test only opens and closes one connection.
				boolean isDBC = clusterModel.equals("dbc") && cluster;
				m_agent.getTempDBFSettings();
				ret = testConnectOracle(m_agent.getTempDBFSettings(), ip, port, dbname, user, pass, enable, isDBC,state);
			} else if (type.equalsIgnoreCase("MySQL")) {
				ret = testConnectMySQL(ip, port, dbname, user, pass);
			}
			if (ret.length() > 0) {
				return "error";
			}
		} catch (Exception e) {
			return "error";
		}
		try {
			// Only a passing test reaches this one-second pause.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		return "success";
	}	

	@SuppressWarnings({ "finally", "unused" })
	public String testConnectSQLServer(String bservername, String listenPort, String databaseName, String username,
			String password) {
		// Keeps only the text after the last backslash; for example, "srv\db1" becomes "db1".
		if (databaseName.contains("\\")) {
			int index = databaseName.lastIndexOf("\\");
			databaseName = databaseName.substring(index + 1);
		}
	        try {
	            Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");	            
	            String URL = "jdbc:sqlserver://" + bservername + ":" + listenPort.trim() + ";DatabaseName=" + databaseName;
	            String USER = username;
	            String PASSWORD = password;
	            Connection conn = DriverManager.getConnection(URL, USER, PASSWORD);
	            DriverManager.setLoginTimeout(30);
	            conn.close();
	            return "";
	        } catch (Exception e) {
	            // The driver's message is checked in this order, and the first substring found
	            // picks the key. Several different texts share sqlmessage081, and any unmatched
	            // text becomes sqlconnectmessage.
	            if (e.getMessage().contains("invalid username/password")) {
	               return "sqlmessage1";
	            } else if (e.getMessage().contains("Connection refused")) {
	            	return "sqlmessage3";
	            } else if (e.getMessage().contains("UnKnowHostException")) {
	            	return "sqlmessage2";
	            } else if (e.getMessage().contains("The Network Adapter")) {
	            	return "sqlmessage3";
	            } else if (e.getMessage().contains("Connection timed out")) {
	            	return "sqlmessage081";
	            } else if (e.getMessage().contains("Cannot open database")) {
	            	return "sqlmessage082";
	            } else if (e.getMessage().contains("Login failed for user")) {
	            	return "sqlmessage083";
	            }else if (e.getMessage().contains("Address is invalid on local machine")) {
	            	return "sqlmessage081";
	            }else if (e.getMessage().contains("Please verify the connection properties and check")) {
	            	return "sqlmessage081";
	            }
	            else {
	            	return "sqlconnectmessage";
	            }
	        } 
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public String testConnectOracle(Vector cacheVec, String dBservername, String dBListenPort, String databaseName,
			String username, String password, String status, boolean isDBCluster,int state) {
		String ret = "";
		Statement s = null;
		Connection conn = null;
		ResultSet rs = null;
		boolean isRepeat=false;
		List<String> nodeList = new ArrayList<>();
		// Index 2 maps a "host:database" key to that cluster's node records. Index 3 lists node
		// addresses already known. Both are used through casts rather than copies, so every change
		// below is made on the vector's own objects.
		HashMap<String, List<DbInfo>> DBlist = (HashMap<String, List<DbInfo>>) cacheVec.get(2);
		ArrayList<String> dbmodellist = (ArrayList<String>) cacheVec.get(3);
		try {
			Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
			if (isDBCluster) {
				String url = "jdbc:oracle:thin:@(DESCRIPTION=" + "(ADDRESS=(PROTOCOL=TCP)(HOST=" + dBservername
						+ ")(PORT=" + dBListenPort.trim() + "))" + "(CONNECT_DATA=" + "(SERVER=DEDICATED)"
						+ "(SERVICE_NAME=" + databaseName + ")))";
				conn = DriverManager.getConnection(url, username, password);
				DriverManager.setLoginTimeout(30);
			} else {
				conn = DriverManager.getConnection("jdbc:oracle:thin:@" + dBservername + ":" + dBListenPort.trim() + ":"
						+ databaseName, username, password);
				DriverManager.setLoginTimeout(30);
			}
			if (isDBCluster) {
				String sqlStr = "";
				ArrayList<String> ipList = new ArrayList<>();
				if (state == 0) {
					ipList.clear();
					String keyWord=dBservername+":"+databaseName;
					s = conn.createStatement();
					rs = s.executeQuery("SELECT HOST_NAME,INSTANCE_NAME FROM gv$instance");
					if (rs != null) {
						while (rs.next()) {
							// Each node is kept as "host;instance", for example "rac1;orcl1".
							// Index 0 is later resolved to an address, and index 1 becomes the
							// server name.
							nodeList.add(rs.getString(1).trim() + ";" + rs.getString(2).trim());
						}
					}
					for (int i = 0; i < nodeList.size(); i++) {
						// The database server resolves each host name. Addresses are appended in
						// nodeList order, so ipList.get(i) pairs with node i while each query
						// yields one row.
						sqlStr = "SELECT UTL_INADDR.get_host_address('" + nodeList.get(i).split(";")[0] + "') FROM dual";
						rs = s.executeQuery(sqlStr);
						if (rs != null) {
							while (rs.next()) {
								// Stops at the first node address already known and returns
								// "dbclusteralert" before the map changes. The addresses this
								// test added to dbmodellist are taken out again.
								if (dbmodellist.contains(rs.getString(1).trim())) {
									isRepeat=true;
									break;
								}
								ipList.add(rs.getString(1).trim());
								// Addresses are added to the known list only when this key is not
								// yet registered. ipList is filled either way.
								if (!DBlist.containsKey(keyWord)) {
									dbmodellist.add(rs.getString(1).trim());
								}
							}
						}
					}
					if (isRepeat) {
						dbmodellist.removeAll(ipList);
						return "dbclusteralert";
					}
					List<DbInfo> dbList = new ArrayList<>();
					DbInfo db = null;
					for (int i = 0; i < nodeList.size(); i++) {
						db = new DbInfo();
						db.setServername(nodeList.get(i).split(";")[1].trim());
						db.setIp(ipList.get(i));
						db.setPort(dBListenPort);
						db.setUsername(username);
						db.setPassword(password);
						db.setStatus(status);
						dbList.add(db);
					}
					// If the key already exists, its old records stay and the list built here is
					// dropped.
					if (!DBlist.containsKey(keyWord)) {
						DBlist.put(keyWord, dbList);
					}
				} else {
					ipList.clear();
					s = conn.createStatement();
					rs = s.executeQuery("SELECT HOST_NAME,INSTANCE_NAME FROM gv$instance");
					if (rs != null) {
						while (rs.next()) {
							nodeList.add(rs.getString(1).trim() + ";" + rs.getString(2).trim());
						}
					}
					for (int i = 0; i < nodeList.size(); i++) {
						sqlStr = "SELECT UTL_INADDR.get_host_address('" + nodeList.get(i).split(";")[0] + "') FROM dual";
						rs = s.executeQuery(sqlStr);
						if (rs != null) {
							while (rs.next()) {
								ipList.add(rs.getString(1).trim());
							}
						}
					}
					List<DbInfo> dbList = new ArrayList<>();
					DbInfo db = null;
					for (int i = 0; i < nodeList.size(); i++) {
						db = new DbInfo();
						db.setServername(nodeList.get(i).split(";")[1].trim());
						db.setIp(ipList.get(i));
						db.setPort(dBListenPort);
						db.setUsername(username);
						db.setPassword(password);
						db.setStatus(status);
						dbList.add(db);
					}
					String oldKey="";
					// The first key containing the server name as a substring, in HashMap
					// iteration order, is replaced. If none matches, oldKey stays "" and the
					// remove changes nothing. The known-address list is not updated in this
					// branch.
					for (String key : DBlist.keySet()) {
						if (key.contains(dBservername)) {
							oldKey=key;
							break;
						}
					}
					DBlist.remove(oldKey);	
					String newKey=dBservername+":"+databaseName;
					DBlist.put(newKey, dbList);	
				}
			}
		} catch (Exception e) {			
			// Same first-match scheme as SQL Server, but refused connections and network-adapter
			// errors get Oracle-specific keys.
			if (e.getMessage().contains("invalid username/password")) {
				ret = "sqlmessage1";
			} else if (e.getMessage().contains("Connection refused")) {
				ret = "oraclmessage1";
			} else if (e.getMessage().contains("The Network Adapter")) {
				ret = "oraclmessage2";
			} else {
				ret = "sqlconnectmessage";
			}			
		} finally{
			// Closes in reverse order of opening; rs holds only the last query's result set. This
			// also runs when "dbclusteralert" is returned early.
			try {
				if (rs != null) {
					rs.close();
				}
				if (s != null) {
					s.close();
				}
				if (conn != null) {
					conn.close();
				}
			}
			catch (Exception e){
				System.out.println(e.getMessage());
			}
		}
		// Empty only when the connection and any cluster bookkeeping completed without an
		// exception.
		return ret;
	}
		
	 @SuppressWarnings("finally")
	 public String testConnectMySQL(String bservername, String listenPort, String databaseName, String username,
		 String password) {
		 // Same backslash stripping as the SQL Server test.
		 if (databaseName.contains("\\")) {
			 int index = databaseName.lastIndexOf("\\");
			 databaseName = databaseName.substring(index + 1);
			 }
		 try {
			 Class.forName("com.mysql.jdbc.Driver");
			 String URL = "jdbc:mysql://" + bservername + ":" + listenPort.trim() + "/" + databaseName;			 
			 String USER = username;
			 String PASSWORD = password;
			 Connection conn = DriverManager.getConnection(URL, USER, PASSWORD);
			 DriverManager.setLoginTimeout(30);
			 conn.close();
			 return "";
		 } catch (Exception e) {
			 // MySQL failures are not told apart; every exception gives the generic key.
			 return "sqlconnectmessage";
		 }
	 }
}
