package jalterix;

/**
 * An interface that provides a standard and unified way to interact with a 
 * debugging parameters and logging facilities.
 * 
 */
public interface DebugAndProp 
{
    /**
     * Returns the value for a configuration key.
     */
    String getProperty(String key);
    
    void writeDebLog(String msg);
    
    void writeDebLog(String msg, Exception e);
}
