/*
 * Holds one timing rule of a schedule as a plain serializable value: a TYPE_* kind, a PERIOD_*
 * repeat unit, an interval window, a point in time in milliseconds and how many snapshots to keep.
 * Both constructors assign every field, and the shorter one fixes inc at 1. The shared
 * SimpleDateFormat patterns and the WEEK_DAY names are for showing rules as text. equals treats
 * two rules as the same when every field except inc matches.
 */
package ndmp.data;

import java.io.Serializable;
import java.text.SimpleDateFormat;

/**
 * 快照的排程规则，属于排程Schedule中的一条具体规则。<br>
 * 会序列化到disk上，尽量不要改变本类的属性结构，否则需要处理反序列化的变化。
 */
@SuppressWarnings("serial")
public class Rule implements Serializable {
    /** 一次性运行 */
    public static final int TYPE_ONCE    = 0;
    /** 间隔固定时间运行 */
    public static final int TYPE_INTERVAL= 1;
    /** 重复周期性运行 */
    public static final int TYPE_REPEAT  = 2;
    /** 固定次数 */
    public static final int TYPE_COUNT   = 3;
    /** 指定时间结束 */
    public static final int TYPE_EXPIRE  = 4;
    
    /** 每分钟一次 */
    public static final int PERIOD_MINUTELY   = 0;
    /** 小时重复，*/
    public static final int PERIOD_HOURLY     = 1; 
    /** 每天重复*/
    public static final int PERIOD_DAILY      = 2; 
    /** 每周重复*/
    public static final int PERIOD_WEEKLY     = 3; 
    /** 每月重复*/
    public static final int PERIOD_MONTHLY    = 4;
    
    /**
     * Year, abbreviated month name and two-digit day, in the default locale. FORMAT_TIME2 adds the
     * AM/PM marker and a 12-hour hh:mm time, which FORMAT_HOUR gives on its own.
     */
    public static final SimpleDateFormat FORMAT_TIME  = new SimpleDateFormat("yyyy MMM dd");
    public static final SimpleDateFormat FORMAT_TIME2 = new SimpleDateFormat("yyyy MMM dd a hh:mm");
    public static final SimpleDateFormat FORMAT_MONTH = new SimpleDateFormat("MMM");
    public static final SimpleDateFormat FORMAT_DAY  = new SimpleDateFormat("dd");
    public static final SimpleDateFormat FORMAT_WEEK = new SimpleDateFormat("EEE");
    public static final SimpleDateFormat FORMAT_HOUR = new SimpleDateFormat("a hh:mm");
    
    /**
     * Ordered from Sunday at index 0, so a java.util.Calendar DAY_OF_WEEK value minus 1 picks its
     * name, because Calendar.SUNDAY is 1.
     */
    public static final String WEEK_DAY[] =  {
        "Sunday",
        "Monday",
        "Tuesday",
        "Wednesday",
        "Thursday",
        "Friday",
        "Saturday"
    };
    
    /** 要显示的Rule名称 */
    public String  name;
    /** 类型:<br>
     *  ONCE: <br>
     *  INTERVAL:   <br>
     *  REPEAT:每天12:00 <br>
     *  COUNT:快照相应份数 <br>
     *  EXPIRE:指定时间戳失效 */
    public int     type;
    /** 周期：PERIOD_MINUTELY ~ PERIOD_MONTHLY */
    public int     period;
    /** 间隔周期每次运行时间 */
    public int     every_time;
    /** 每天在这个间隔时间（含）后正式开始运行 */
    public long    interval_from_time;
    /** 每天在这个间隔时间（含）前结束运行 */
    public long    interval_to_time;
    
    /** 什么时间执行：=== 单位：毫秒，不是小时 ===<br>
     *  如果周期执行，则是某个周期的某个时间点<br>
     */
    public long    on_time;
    
    /**  Snapshot to be kept in maximum*/
    public int inc = 1;
    
    /**
     * Leaves inc at 1 and otherwise sets the same fields as the eight-argument constructor.
     */
    public Rule(String  name,
            int     type,
            int     period,
            int     every_time,
            long    interval_from_time,
            long    interval_to_time,
            long on_time
            ) {
        this.name = name;
        this.type = type;
        this.period = period;
        this.every_time = every_time;
        this.interval_from_time = interval_from_time;
        this.interval_to_time   = interval_to_time;
        this.on_time = on_time;
        this.inc = 1;
    }
    
    /**
     * Takes inc, the number of snapshots to keep, as given, with no range check.
     */
    public Rule(String  name,
            int     type,
            int     period,
            int     every_time,
            long    interval_from_time,
            long    interval_to_time,
            long on_time,
            int   inc
            ) {
        this.name = name;
        this.type = type;
        this.period = period;
        this.every_time = every_time;
        this.interval_from_time = interval_from_time;
        this.interval_to_time   = interval_to_time;
        this.on_time = on_time;
        this.inc = inc;
    }
    
    @Override
    public String toString() {
        return name;
    }
    
    /**
     * Compares name with String.equals, so a rule with a null name throws NullPointerException
     * here. inc is left out, so two rules that differ only in how many snapshots they keep are
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Rule) {
            Rule o = (Rule)obj;
            return this.name.equals(o.name) &&
            this.type == o.type &&
            this.period == o.period &&
            this.every_time == o.every_time &&
            this.interval_from_time == o.interval_from_time &&
            this.interval_to_time == o.interval_to_time &&
            this.on_time == o.on_time;
        }
        return false;
    }
}
