/*
 * Collects one command's result (title, layout type, return code, message keys with their
 * parameters, and either column names with record values or a ready JSON array) through setValues,
 * then renders it on demand. getOutput prints a CRLF list or table followed by the localized
 * result and return-code lines, while getResult prints only the title and records with LF endings.
 * Both hand off to getJSONOutput when the CLI is in JSON mode. Every render first calls
 * resetHiddenItem, which edits the stored item and value lists in place, so data must be set
 * before any output call. The instance is reused, and each setValues call replaces every result
 * field.
 */
package com.lib.raidcmd.cmdhandlers.misc;

import jalterix.QuickFunc;

import com.lib.raidcmd.RaidCmd;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StdOutput {
	
	//Command Output Type
		public static final int TYPE_LIST = 1;
		public static final int TYPE_TABLE = 2;
		
		
	//Command Return Code
		//Generic return code
		public static final int RESULT_DESC_ONLY = -2;
		/**
		 * With RESULT_NON getOutput prints no result or return-code lines; with RESULT_DESC_ONLY
		 * it prints only the resolved description; getResultString maps both to an empty key and
		 * code.
		 */
		public static final int RESULT_NON = -1;
		public static final int RESULT_SUCCESSFUL = 0;
		public static final int RESULT_FAILED = 1;
		public static final int RESULT_INCOMPLETE = 2;
		public static final int RESULT_NO_REQUIRED_PARM = 3;
		public static final int RESULT_UNKNOWN_PARAM = 4;
		public static final int RESULT_INVALID_PARAM = 5;
		public static final int RESULT_UNKNOWN_CMD = 6;
		public static final int RESULT_DEV_NONE = 7;
		public static final int RESULT_DEV_NO_SELECTION = 8;
		public static final int RESULT_DEV_NOT_CONNECTED = 9;
		public static final int RESULT_DEV_AUTH_FAILED = 10;
		public static final int RESULT_NOT_EXIST = 11;
		public static final int RESULT_DEV_NOT_SELECTED = 12;
		public static final int RESULT_DEV_LOCK_FAILED = 13;
		public static final int RESULT_NOT_SUPPORT = 14;
		public static final int RESULT_INVALID_STATUS = 15;	
		public static final int RESULT_IN_PROGRESS = 16;
		public static final int RESULT_USER_ABORTED = 17;	
		public static final int RESULT_FILE_OPEN_FAILED = 18;
		public static final int RESULT_INVALID_TARGET = 19;
		public static final int RESULT_INVALID_CONFIG = 20;	
		public static final int RESULT_FIRMWARE_EXCEPTION = 21;	
		public static final int RESULT_NO_FILE = 22;
		/**
		 * Codes 23 to 31 are not defined; these three map to return codes 0x0020 to 0x0022 in
		 * getResultString.
		 */
		public static final int RESULT_LICENSE_INVALID = 32;
		public static final int RESULT_LICENSE_EXPIRED = 33;
		public static final int RESULT_LICENSE_EXCEEDED = 34;
		
		
		
		public StdOutput(RaidCmd raidcmd){
			this.raidcmd = raidcmd;
		}
		
		RaidCmd raidcmd;
		
		String title;
		/**
		 * A type other than TYPE_LIST or TYPE_TABLE falls to the default branch of the renderers,
		 * so no records are printed.
		 */
		int type = -1;
		int retCode;
		/**
		 * desc holds language keys and params the argument arrays for them, matched by index;
		 * getJSONOutput reads params.get(i) for every desc index, so params needs at least as many
		 * entries as desc.
		 */
		ArrayList<String> desc;
		ArrayList<String[]> params;
		/**
		 * itemList holds column names; each valueList element is one record whose values line up
		 * with itemList by index, and every renderer skips a null record.
		 */
		ArrayList itemList ;
		ArrayList[] valueList;
		
		//for FS command data
		JSONArray fsData = null;
		
		/*
		 * =============================
		 * [Type:  List] 
		 * 	title 
		 * 
		 *  item1: value1
		 *  tiem2: value2
		 *  
		 *  [[-2--No Any Data]]
		 *  
		 *  desc: desc
		 * =============================
		 *  
		 * =============================
		 * [Type:  Table] 
		 * 	title 
		 * 
		 * 	 item1   item2
		 * 	--------------------
		 * 	 value1	 value3    ...
		 *   value2  value4
		 *   
		 *  [[-2--No Any Data]]
		 *   
		 *  desc: desc
		 * =============================
		 */
		public void setValues(String title,int type , int retCode , String desc , String[] param,ArrayList itemList , ArrayList[] valueList){
			// Splits a comma-separated key string into one desc entry per key, each sharing the
			// same param array; "a,b" gives keys a and b, and an empty string still gives one
			// empty key.
			ArrayList<String> descList = new ArrayList();
			ArrayList<String[]> paramList = new ArrayList();
			String[] descs = desc.split("[,]");
		    for (String de : descs){
		    	descList.add(de); paramList.add(param);}
			setValues(title,type,retCode,descList,paramList,itemList,valueList,null);
		}
		
		public void setValues(String title,int type , int retCode , ArrayList<String> desc , ArrayList<String[]> param,ArrayList itemList , ArrayList[] valueList){
			setValues(title,type,retCode,desc,param,itemList,valueList,null);
		}

		/**
		 * For FS commands the item and value lists stay null and getJSONOutput emits fsData as its
		 * data array.
		 */
		public void setValues(String title, int type , int retCode , ArrayList<String> desc , ArrayList<String[]> param , JSONArray fsData){
			setValues(title,type,retCode,desc,param,null,null,fsData);
		}
		
		/**
		 * Stores the caller's references, so resetHiddenItem later edits the caller's own lists.
		 */
		public void setValues(String title,int type , int retCode , ArrayList<String> desc , ArrayList<String[]> param,ArrayList itemList , ArrayList[] valueList, JSONArray data){
			this.title=title;
			this.type =type;
			this.retCode = retCode;
			this.desc = desc;
			this.params = param;
			this.itemList = itemList;
			this.valueList = valueList;
			this.fsData = data;
		}
	
		public String getTitle(){
			return title;
		}
		
		public int getType(){
			return type;
		}
		
		public int getRetCode(){
			return retCode;
		}
		
		/**
		 * Joins the localized text of each key, filled with the matching params entry, using CRLF
		 * between entries; an entry whose lookup or formatting throws adds nothing, but its
		 * separator stays.
		 */
		public String getDesc(){
			String ret = "";
			for(int i =0;i<desc.size();i++)
			{
				if(i>0)
					ret += "\r\n";
				try{ret +=QuickFunc.parseLangParams(raidcmd.getProperty(desc.get(i)), params.get(i));}catch(Exception ex){}
			}
			return ret;
		}
		
		public ArrayList getItemList(){
			return itemList;
		}
		
		public ArrayList[] getValueList(){
			return valueList;
		}
		
		
		
		
		
		/**
		 * These overloads overwrite one stored field and render again; the three-argument form
		 * replaces desc and params with a single key and its arguments.
		 */
		public String getOutput(String title){
			this.title = title;
			return getOutput();
		}

		public String getOutput(int retCode){
			this.retCode = retCode;
			return getOutput();
		}
		
		public String getOutput(int retCode , String desc, String[] param){
			this.retCode = retCode;
			ArrayList<String>keyList = new ArrayList();
			ArrayList<String[]> paramList = new ArrayList();
			keyList.add(desc); paramList.add(param);
			this.desc=keyList;
			this.params=paramList;
			return getOutput();
		}
		
		//Items wrapped in parentheses are hidden unless IDs are printed
		private void resetHiddenItem(){
			if(valueList==null || itemList==null)
				return;
			if(valueList.length==0 || itemList.size()==0)
				return;
			// Walks columns from last to first so removing index i does not shift columns not yet
			// visited; for example, items [Name, (ID), Size] without ID printing become [Name,
			// Size] and each record loses its second value. Because the edit is in place, a later
			// render finds no parenthesized items left.
			for(int i = itemList.size()-1; i>=0; i--){
				String item = (String)itemList.get(i);
				if(item.startsWith("(") && item.endsWith(")")){
					//Check hidden items in item string
					//Remove the field with its values, or strip the parentheses when IDs are printed
					if (!raidcmd.getCLIMode().isPrintId())
					{
						itemList.remove(i);
						for(int j=0;j<valueList.length;j++)
						{
							ArrayList value = valueList[j];
							if ( value != null )
								value.remove(i);
						}
					}
				    else
					{
						itemList.set(i, item.substring(1, item.length()-1));
					}
						
				}
			}
		}
		
		/**
		 * Builds an object with isFSCmd, data, returnCode and, for FS commands only, isSuccess;
		 * data is fsData for FS commands, otherwise one object per non-null record mapping column
		 * name to trimmed value, without the "---" substitution used in text mode. A JSONException
		 * stops filling and the object built so far is returned.
		 */
		public String getJSONOutput(){
			JSONArray result = new JSONArray();
			boolean isSuccess = false;
			//for FS commands
			boolean isFSCommand = (fsData!=null)?true:false;
			
			if(isFSCommand)
				result = fsData;
			else if(valueList!=null && itemList!=null && valueList.length!=0 && itemList.size()!=0){
				for(int i =0;i<valueList.length;i++)
				{
					if(valueList[i]==null)
						continue;
					JSONObject obj = new JSONObject();
					for(int j=0;j<valueList[i].size();j++)
					{
						String val = valueList[i].get(j).toString().trim();
						try{
							obj.put((String)itemList.get(j), (String)val);
						}catch(JSONException ex){}
					}
					result.put(obj);
				}
			}
			
			JSONObject ret = new JSONObject();
			try{
				ret.put("isFSCmd", isFSCommand);
				if(isFSCommand)
					ret.put("data", result);
				else
					ret.put("data", result);
				
				JSONArray codeList = new JSONArray();
				for(int i=0; i<desc.size(); i++)
				{
					JSONObject code = new JSONObject();
					String[] generalResult = getResultString();
					String generalKey = generalResult[0];
					String generalCode = generalResult[1];
					
					// && binds tighter than ||, so an in-progress code sets isSuccess for any
					// command while successful counts only for FS commands; isSuccess is written
					// only for FS commands.
					if( isFSCommand && generalKey.equalsIgnoreCase("general_output_successful")
									|| generalKey.equalsIgnoreCase("general_output_op_in_progress") )
					{
						isSuccess = true;
					}
					
					String msg = desc.get(i);
					String errorcode = "";
					// An empty key stands for the generic result; for an FS command with a nonzero
					// code such as 0x0005 the message becomes 0xFFF00005.
					if ("".equals(msg))
					{
						msg = generalKey;
						errorcode = raidcmd.getErrorCodeProperty(generalKey);
						if (isFSCommand && !generalCode.equals("0x0000"))
						{
							msg =  generalCode.substring(0, 2)+"FFF0"+generalCode.substring(2);
						}
					}
					else if (isFSCommand)
					{
						// For FS commands a non-empty desc entry is used as the code itself.
						errorcode = msg;
					}
					else
					{
						errorcode = raidcmd.getErrorCodeProperty(msg);
						// When the lookup yields an empty string the code falls back to the
						// general code plus ffff, e.g. RESULT_INVALID_PARAM gives 0x0005ffff.
						if ("".equals(errorcode))
						{
							errorcode = generalCode+"ffff";
						}
					}
					code.put("message", msg);
					code.put("code", errorcode);
					// A null params entry becomes an empty JSON array.
					JSONArray param = (params.get(i)==null)?new JSONArray():new JSONArray(Arrays.asList(params.get(i)));
					code.put("params", param);
					codeList.put(code);
				}
				
				if(isFSCommand)
				{
					ret.put("isSuccess", isSuccess);
				}
				
				ret.put("returnCode", (Object)codeList);
			}catch(JSONException ex){}
			
			return ret.toString();
		}
		
		/**
		 * title must be non-null, with an empty string meaning no title; in JSON mode the title
		 * appended here is discarded and only the JSON string is returned.
		 */
		public String getOutput(){
			StringBuffer out = new StringBuffer();
			
			//Print Title
			out.append(title.length()!=0?title+"\r\n":"");
			
			// Hidden columns are resolved before both JSON and text rendering, since both read
			// itemList by index.
			resetHiddenItem();
			
			if(raidcmd.getCLIMode().isJSONMode())
				return getJSONOutput();
			
			// Null lists and empty lists both skip the records and the blank line that follows
			// them.
			if(valueList==null || itemList==null)	//don't print any list or table
				;
			else if(valueList.length==0 || itemList.size()==0)	//[[-2--No Any Data]]
				;
			else
			{
				switch(type){

				case TYPE_LIST:
					
					//print records
					for(int i =0;i<valueList.length;i++)
					{
						if(valueList[i]==null)
							continue;
						for(int j=0;j<valueList[i].size();j++){
							// Empty or "--" values print as "---"; a blank line follows every
							// record index except the last.
							String val = (valueList[i].get(j).toString().equals("") || valueList[i].get(j).toString().equals("--"))?"---": valueList[i].get(j).toString();
							val = val.trim();	//trim
							out.append(getBlockByCnt(1) + itemList.get(j) + ": " + val + "\r\n");
						}
						if(i!=valueList.length-1) out.append("\r\n");
					}
					break;
				case TYPE_TABLE:
					//print Col
					out.append(getBlockByCnt(1));	//padding in col view
					int totalLineLen = 0;
					for(int i=0;i<itemList.size();i++){
						// Each column is its widest entry plus two spaces; e.g. header "ID" over
						// values "0" and "12" has width 2, so "ID" gets 2 spaces and "0" gets 3.
						out.append(itemList.get(i) + getBlockByCnt(getColBlockSizeByValue(itemList.get(i).toString(),i)>=0?2:getMaxColLengthByIndex(i)-itemList.get(i).toString().length()+2));
						// The dash line spans every column width plus two, not counting the
						// one-space lead.
						totalLineLen+=getMaxColLengthByIndex(i)+2;
					}
					out.append(((itemList.size()>0)?"\r\n":""));
					//print line
					out.append(getLineByCnt(totalLineLen));
					out.append("\r\n");
					
					//print record
					for(int i =0;i<valueList.length;i++)
					{
						if(valueList[i]==null)
							continue;
						for(int j=0;j<valueList[i].size();j++){
							String val = (valueList[i].get(j).toString().equals("") || valueList[i].get(j).toString().equals("--"))?"---": valueList[i].get(j).toString();
							val = val.trim();
							if(j==0)
								out.append(getBlockByCnt(1));
							// Cells use the same padding rule as the header so columns align.
							out.append(val+getBlockByCnt(getColBlockSizeByValue(val,j)>=0?2:getMaxColLengthByIndex(j)-val.toString().length()+2));
						}
						out.append("\r\n");
					}
					break;
				default:
					break;
				}
			
				// Blank line separating records from the result lines.
				out.append("\r\n");
			}
			
			//Print Desc or List
			if(retCode==RESULT_DESC_ONLY)
				out.append(getDesc());
			else if(retCode!=RESULT_NON)
			{
				// Prints the localized CLI label, the localized result text and, when present, ":
				// " plus the description, then a second line with the return code such as 0x0000.
				out.append(raidcmd.getProperty("general_output_cli")+ ": "
						+ raidcmd.getProperty(getResultString()[0])+ ((getDesc().length()!=0)?(": "+getDesc()):"")+ "\r\n");
				// Codes missing from getResultString print the text "null" here.
				out.append(raidcmd.getProperty("general_output_return")+ ": "+ getResultString()[1]);
			}

			return out.toString();
		}
		
		//Print result for string
		public String getResult(){
			// Uses the same record layout as getOutput but with LF endings, and prints neither
			// description nor return code; with no empty-list check, a table with zero records
			// still prints its header and dash line.
			String out = "";
			//Print Title
			out+=(title.length()!=0)?(title+"\n"):"";
			
			
			resetHiddenItem();
			
			if(raidcmd.getCLIMode().isJSONMode())
				return getJSONOutput();
			
			if(valueList==null || itemList==null)	//don't print any list or table
					;
			else
			{
			switch(type){

			case TYPE_LIST:
				
				//print records
				for(int i =0;i<valueList.length;i++)
				{
					if(valueList[i]==null)
						continue;
					for(int j=0;j<valueList[i].size();j++){
						String val = (valueList[i].get(j).toString().equals("") || valueList[i].get(j).toString().equals("--"))?"---": valueList[i].get(j).toString();
						val = val.trim();	//trim
						out += getBlockByCnt(1) + itemList.get(j) + ": " + val + "\n";
					}
					if(i!=valueList.length-1) out+="\n";
				}
				break;
			case TYPE_TABLE:
				//print Col
				out+=getBlockByCnt(1);	//padding in col view
				int totalLineLen = 0;
				for(int i=0;i<itemList.size();i++){
					out+=itemList.get(i) + getBlockByCnt(getColBlockSizeByValue(itemList.get(i).toString(),i)>=0?2:getMaxColLengthByIndex(i)-itemList.get(i).toString().length()+2);
					totalLineLen+=getMaxColLengthByIndex(i)+2;
				}
				out+="\n";
				//print line
				out+=getLineByCnt(totalLineLen);
				out+="\n";
				
				//print record
				for(int i =0;i<valueList.length;i++)
				{
					if(valueList[i]==null)
						continue;
					for(int j=0;j<valueList[i].size();j++){
						String val = (valueList[i].get(j).toString().equals("") || valueList[i].get(j).toString().equals("--"))?"---": valueList[i].get(j).toString();
						val = val.trim();
						if(j==0)
							out+=(getBlockByCnt(1));
						out+=val+getBlockByCnt(getColBlockSizeByValue(val,j)>=0?2:getMaxColLengthByIndex(j)-val.toString().length()+2);
					}
					out+="\n";
				}
				break;
			default:
				break;
			}
			}

			return out;
		}
		
		/**
		 * Negative when value is shorter than the column's widest entry; callers then pad by the
		 * shortfall plus two, otherwise by two.
		 */
		private int getColBlockSizeByValue(String value , int index){
			int max = getMaxColLengthByIndex(index);
			return (value.length()-max);
		}
		
		private int getMaxColLengthByIndex(int index){
			// Widest entry of the column across non-null records and the header; every non-null
			// record must have a value at this index.
			int tmp = 0;
			for(int i =0;i<valueList.length;i++)
			{
				if(valueList[i]==null)
					continue;
				if(valueList[i].get(index).toString().length()>tmp)
					tmp = valueList[i].get(index).toString().length();
			}

			if(itemList.get(index).toString().length()>tmp)
				tmp = itemList.get(index).toString().length();
			return tmp;
		}
		
		private String getBlockByCnt(int cnt){
			String ret = "";
			for(int i=0;i<cnt;i++)
				ret+=" ";
			return ret;
		}
		
		private String getLineByCnt(int cnt){
			String ret = "";
			for(int i=0;i<cnt;i++)
				ret+="-";
			return ret;
		}
		
		//Returns the language key and the return code string for retCode
		private String[] getResultString(){
			// Return codes without a case, such as 23 to 31, leave both entries null.
			String ret[] = new String[2];
			switch(retCode){
			case RESULT_DESC_ONLY: ret[0]="";ret[1]=""; break;
			case RESULT_NON: ret[0]=""; ret[1]=""; break;
			case RESULT_SUCCESSFUL: ret[0]="general_output_successful";ret[1]="0x0000"; break;
			case RESULT_FAILED: ret[0]="general_output_failed";ret[1]="0x0001"; break;
			case RESULT_INCOMPLETE: ret[0]="general_output_incomplete_cmd";ret[1]="0x0002"; break;
			case RESULT_NO_REQUIRED_PARM: ret[0]="general_output_no_req_param";ret[1]="0x0003"; break;
			case RESULT_UNKNOWN_PARAM: ret[0]="general_output_unknow_param";ret[1]="0x0004"; break;
			case RESULT_INVALID_PARAM: ret[0]="general_output_invalid_param";ret[1]="0x0005"; break;
			case RESULT_UNKNOWN_CMD: ret[0]="general_output_unknown_cmd";ret[1]="0x0006"; break;
			case RESULT_DEV_NONE: ret[0]="general_output_no_dev";ret[1]="0x0007"; break;
			case RESULT_DEV_NO_SELECTION: ret[0]="command_connect_no_array";ret[1]="0x0008"; break;
			case RESULT_DEV_NOT_CONNECTED: ret[0]="general_output_not_connected";ret[1]="0x0009"; break;
			case RESULT_DEV_AUTH_FAILED: ret[0]="general_output_auth_failed";ret[1]="0x000a"; break;
			case RESULT_NOT_EXIST: ret[0]="general_output_not_exist";ret[1]="0x000b"; break;
			case RESULT_DEV_NOT_SELECTED: ret[0]="general_no_selected_dev";ret[1]="0x000c"; break;
			case RESULT_DEV_LOCK_FAILED: ret[0]="general_output_lock_dev_failed";ret[1]="0x000d"; break;
			case RESULT_NOT_SUPPORT: ret[0]="general_output_sys_not_support";ret[1]="0x000e"; break;
			case RESULT_INVALID_STATUS: ret[0]="general_output_invalid_status";ret[1]="0x000f"; break;
			case RESULT_IN_PROGRESS: ret[0]="general_output_op_in_progress";ret[1]="0x0010"; break;
			case RESULT_USER_ABORTED: ret[0]="general_output_user_aborted";ret[1]="0x0011"; break;
			case RESULT_FILE_OPEN_FAILED: ret[0]="general_output_open_file_failed";ret[1]="0x0012"; break;
			case RESULT_INVALID_TARGET: ret[0]="general_output_invalid_target";ret[1]="0x0013"; break;
			case RESULT_INVALID_CONFIG: ret[0]="general_output_invalid_config";ret[1]="0x0014"; break;
			case RESULT_FIRMWARE_EXCEPTION: ret[0]="general_output_firmware_exception";ret[1]="0x0015"; break;
			case RESULT_NO_FILE: ret[0]="general_output_no_file";ret[1]="0x0016"; break;
			case RESULT_LICENSE_INVALID: ret[0]="general_output_license_invalid";ret[1]="0x0020"; break;
			case RESULT_LICENSE_EXPIRED: ret[0]="general_output_license_expired";ret[1]="0x0021"; break;
			case RESULT_LICENSE_EXCEEDED: ret[0]="general_output_license_exceeded";ret[1]="0x0022"; break;
			default: break;
			}
			
			return ret;
		}

		public JSONArray getJSONfsData() {
			return fsData;
		}
}
