/*
 * Describes one scheduled job that is stored on disk and read by clients through Java
 * serialization. It holds the rules that time the job, the source and target addresses with their
 * AuthData, the tape group, the action kind in bu_type with its name=value environment entries,
 * and the run state. Each constructor copies the given rules into its own list, draws a fresh
 * random uid and starts in STS_SCHEDULING. Identity is the uid alone, used by both equals and
 * hashCode, so a deserialized copy matches the live object. toString picks a label from substrings
 * of bu_type.
 */
package ndmp.data;

import java.io.Serializable;
import java.util.ArrayList;

import wellano.ScheduleThread;

import xdr.Data;

/**
 * 排程内容，由多个排程Rule组合而成，每个排程都有一个UID。
 * 排程必须是 Serializable 可序列化的！ 会序列化到disk上，并且客户端也会反序列化。 <br>
 * 反序列化后如果本类字段有增加，原有文件中不会有新字段的值。 <br>
 */
@SuppressWarnings("serial")
public class Schedule implements Serializable {
    /** 备份完成，没有排程，或者排程已经失效 */
    public final static int STS_FINISH = 0;
    /** 等待备份，Schedule创建后初始化为此状态 */
    public final static int STS_SCHEDULING = 1;
    /** 备份执行中 */
    public final static int STS_WORKING = 2;
    /** 备份失败，需要用户干预 */
    public final static int STS_ERROR = 3;
    /** Schedule被禁用，不再执行任何排程 */
    public final static int STS_DISABLE = 4;
    
    /**
     * Raw list. The constructors add the caller's entries with addAll, so later changes to the
     * caller's list do not reach this one, though the entries themselves are shared.
     */
    public ArrayList   rules = new ArrayList();
    public String      sourceIP;
    public String      targetIP;
    /** 如果执行备份，要选哪个磁带组 */
    public String      targetTape;
    
    /** 是否为默认排程 */
    public boolean Default = false;
    /** 0(highest pri)~9(lowest pri) */
    public int priority = 5;
    
    /** 备份动作具体执行哪个：是SPLIT？SYNC？SYNC&SPLIT？ */
    public String      bu_type;
    /** {env1, env2...} env：(name=value):(name=value):... */
    public Data.ndmp_pval[] bu_envs;
    
    public AuthData sourceAuth;
    public AuthData targetAuth;
    
    public ArrayList tasks = new ArrayList();
    
    /** UID随机数，每次创建Schedule都会给个新值 */
    public long uid;
    /** 如果-1，表示本排程没有加入任何一个group，否则为所属的group。*/
    public long group = -1;
    /** 是否需要倒带的flag */
    public boolean rewindTape = false;
    
    /** Schedule运行过程中状态 */
    public int status = STS_FINISH;
    
    /** 执行到哪一个rule了 */
    public int count = 0;
    /** 上次运行的时间戳 */
    public long last_time = 0;
    /** 下次运行的时间戳 */
    public long next_time = 0;
    
    /**
     * The classes a stream of schedules holds (with the JSON form's strings): what reads one from
     * the network sets this filter, so no other class is built from the bytes.
     */
    public static final java.io.ObjectInputFilter SERIAL_FILTER = java.io.ObjectInputFilter.Config.createFilter(
            "ndmp.data.Schedule;ndmp.data.Rule;ndmp.data.AuthData;xdr.Data$ndmp_pval;java.util.ArrayList;java.lang.Object;java.lang.String;!*");
    
    public Schedule(ArrayList     rules,
            String        sourceIP,
            String        targetIP,
            String        targetTape,
            String        bu_type,
            Data.ndmp_pval[]   bu_envs,
            AuthData      sourceAuth,
            AuthData      targetAuth
            ,boolean      rewindTape){
        // addAll throws NullPointerException on a null rules list; the same holds in the other
        // constructor.
        this.rules.addAll(rules);
        this.sourceIP = sourceIP;
        this.targetIP = targetIP;
        this.targetTape  = targetTape;
        this.bu_type = bu_type;
        this.bu_envs = bu_envs;
        this.sourceAuth = sourceAuth;
        this.targetAuth = targetAuth;
        // Math.random() is in [0, 1), so the uid falls in [0, Long.MAX_VALUE). For example, 0.5
        // gives about 4.6e18. This value is the only thing equals uses to tell two schedules
        // apart.
        this.uid = (long)(Math.random()*Long.MAX_VALUE);
        this.rewindTape = rewindTape;
        // A new schedule starts as waiting to run, not at the field default STS_FINISH.
        status = STS_SCHEDULING;
        this.Default = false;
    }
    
    public Schedule(ArrayList     rules,
            String        sourceIP,
            String        targetIP,
            String        targetTape,
            String        bu_type,
            Data.ndmp_pval[]   bu_envs,
            AuthData      sourceAuth,
            AuthData      targetAuth,
            boolean       rewindTape,
            boolean       Default) {
        this.rules.addAll(rules);
        this.sourceIP = sourceIP;
        this.targetIP = targetIP;
        this.targetTape  = targetTape;
        this.bu_type = bu_type;
        this.bu_envs = bu_envs;
        this.sourceAuth = sourceAuth;
        this.targetAuth = targetAuth;
        this.uid = (long)(Math.random()*Long.MAX_VALUE);
        this.rewindTape = rewindTape;
        status = STS_SCHEDULING;
        this.Default = Default;
    }
    
    @Override
    public String toString() {
        // The tests are substring checks taken in order, and the first match wins. Any bu_type
        // containing BAT gets the snapshot label even if it also contains a later key, so a new
        // kind must go above any check whose text it contains. bu_type must not be null.
        // targetAuth must not be null for every branch except media scan, which reads sourceAuth
        // instead.
        if (bu_type.indexOf("BAT") >= 0) { // 放前面
            return "Schedule Snapshot Task: Target IP="+targetIP+
            " bu_type:"+bu_type+" BAS UID:"+targetAuth.pwd+" uid:"+uid+" id:"+targetAuth.id;
        } else if (bu_type.indexOf("SYNC") >= 0
                || bu_type.indexOf("SPLIT") >= 0
                ) {
            return "Schedule Mirror Task: Target IP="+targetIP+
            " bu_type:"+bu_type+" SMP UID:"+targetAuth.pwd+" uid:"+uid+" id:"+targetAuth.id;
        } else if (bu_type.indexOf("SASMIGRATE") >= 0) {
            return "Schedule Migrate Task: Target IP="+targetIP+
            " bu_type:"+bu_type+" SAS UID:"+targetAuth.pwd+" uid:"+uid+" id:"+targetAuth.id;
        } else if (bu_type.indexOf(ScheduleThread.TYPE_SASTIERMIGRATE) >= 0){
            return "Schedule Data Tiered Migrate of SAS Task: Target IP="+targetIP+
            " bu_type:"+bu_type+" SAS UID:"+targetAuth.pwd+" uid:"+uid+" id:"+targetAuth.id;
        } else if (bu_type.indexOf(ScheduleThread.TYPE_BATTIERMIGRATE) >= 0){
            // Shows only the part of targetAuth.pwd before the first plus sign; when there is no
            // plus sign, split returns the whole string.
            return "Schedule Data Tiered Migrate of BAT Task: Target IP="+targetIP+
            " bu_type:"+bu_type+" BAT UID:"+targetAuth.pwd.split("[+]")[0]+" uid:"+uid+" id:"+targetAuth.id;
        } else if (bu_type.indexOf(ScheduleThread.TYPE_MEDIASCAN) >= 0){
            return "Schedule Data Media Scan Task: Target IP="+targetIP+
            " bu_type:"+bu_type+"Media Scan Target Type:"+sourceAuth.id+" Media Scan Target:"+sourceAuth.pwd;
        } else {
            return "Schedule Backup Task: Target IP="+targetIP+" bu_type:"+bu_type+" uid:"+uid+" id:"+targetAuth.id;
        }
    }
    
    @Override
    // 只按uid比较
    public boolean equals(Object o) {
        // Two schedules with the same uid are equal whatever their other fields hold, which lets a
        // deserialized copy find the stored one in a list or set.
        if (o instanceof Schedule) {
            if (((Schedule)o).uid == this.uid) return true;
            else                               return false;
        } else return false;
    }
    
    @Override
    public int hashCode() {  
        // Hashes the uid the same way Long.hashCode does, XORing the high 32 bits with the low 32,
        // which keeps it consistent with equals.
        return new Long(uid).hashCode();  
    }
}
