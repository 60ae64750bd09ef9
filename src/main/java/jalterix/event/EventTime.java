/*
 * Holds an event's date and time together with its identifying and source attributes as public
 * fields; toString prints only the severity and the date and time.
 */
package jalterix.event;

public class EventTime {

    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;

    public int id;
    public int serial;
    public int proMaj;
    public int proMin;
    public int state;
    public int severity;
    public int source;
    public int version;
    public long controllerIndex;
    public int userType;
    public int support;
    public int topology;
    public String ip;
    public int identify;
    
    @Override
    public String toString() {
        return "(severity:" + this.severity+",year:" + this.year + ",month:" + this.month + ",day:" + this.day + ",hour:" + this.hour + ",minute:" + this.minute + ",second:" + this.second+")";
    }
}
