/*
 * Background thread that samples per-channel read and write statistics from one device and keeps a
 * rolling history for each statistic key, which callers copy out through getChannelStatArrayByKey.
 * run ticks about once a second: while the inherited status is STATUS_RUN it samples every channel
 * that passes its filter once more than statisticFrequency milliseconds have passed, appends one
 * rounded value per key and trims each history to MAXQSIZE from the oldest end. A change from
 * STATUS_PAUSE to STATUS_RUN resets the device counters first. When the device's agent is gone or
 * reports IO_DOWN, the loop ends and the thread tears the device down: it clears the RaidCmd
 * session if that session held this device, stops every ScheduleMgr and removes the device from
 * the RaidToolLib pools.
 */
package com.lib.raidcmd.utils;

import jalterix.AgentException;
import jalterix.Device;
import jalterix.EIException;
import jalterix.data.Channel;

import com.lib.raidcmd.RaidCmd;
import com.lib.raidcmd.cmdhandlers.RAIDlib.RaidToolLib;
import com.lib.raidcmd.cmdhandlers.RAIDlib.ScheduleMgr;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.NoSuchElementException;

import tool.IftThread;
import tool.Tool;

public class ChannelStatPoller extends IftThread {
    private HashMap<String, LinkedList<Double>> dataQueue = new HashMap<>();
    /**
     * Keys are a prefix plus the physical channel number, such as "channelr3" for channel 3; each
     * list is oldest first, appended at the tail and trimmed from the head.
     */
    private HashMap<String, LinkedList<Double>> channelStat = new HashMap<>();
    private ArrayList<Integer> channelCanStatNo = new ArrayList<>();
    private HashMap<String, Double> statLastValue = new HashMap<>();
    /**
     * Both timers start at zero, so the first RUN tick samples at once, because the current time
     * minus zero exceeds the interval.
     */
    private long startPoolTime = 0;
    private long startChannelTime = 0;
    private long currentTime = 0;
    private final int MAXQSIZE = 250;
    public FileWriter rRateWriter;
    public FileWriter wRateWriter;
    public FileWriter rLatencyWriter;
    public FileWriter wLatencyWriter;
    private Calendar calendar = Calendar.getInstance();
    StatisticTool statisticTool = null;
    private Device device = null;
    private long statisticFrequency = 20000;
    private RaidCmd raidcmd = null;

    public ChannelStatPoller(RaidCmd raidcmd, Device device, String name) {
        super();
        this.device = device;
        this.raidcmd = raidcmd;
        setName(name);
    }

    public Device getDevice() {
        return device;
    }

    /**
     * The argument is in seconds and the field is in milliseconds, so passing 5 sets 5000.
     */
    public void changeStatisticFrequency(long second) {
        statisticFrequency = second * 1000;
    }

    /**
     * Returns a new list, so later appends do not change what the caller holds. If copying throws,
     * it retries up to five times with 10 ms between tries. It returns null when the key has no
     * list or when all five tries fail.
     */
    public ArrayList<Double> getChannelStatArrayByKey(String statkey) {
        synchronized(channelStat) {
            if (channelStat.get(statkey) != null) {
                int retryCnt = 0;
                while (retryCnt < 5) {
                    try {
                        // Keeps only the newest MAXQSIZE values: a list of 300 gives from 50 and
                        // to 300, which is 250 values, while a list of 40 gives all 40.
                        int from = (channelStat.get(statkey).size() < MAXQSIZE)?
                                0: channelStat.get(statkey).size() - MAXQSIZE;
                        int to = channelStat.get(statkey).size();
                        return new ArrayList<Double>(channelStat.get(statkey).subList(from, to));
                    } catch (Exception e) {
                        retryCnt++;
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e1) {}
                    }
                }           
            }
        }
        return null;
    }
    /**
     * Creates the list on first use of a key, so no key needs to be registered in advance.
     */
    public void setChannelStatLinkedListByKey(String statkey, double value ) {
        if (channelStat.get(statkey) == null ) {
            channelStat.put(statkey, new LinkedList<Double>());
        }
        // Rounds to one decimal place, so 12.34 becomes rint(123.4) / 10 = 12.3, and 0.06 becomes
        // 0.1.
        value = (double) Math.rint(value * 10) / 10;
        channelStat.get(statkey).offerLast(value);
    }
    /**
     * Returns without trimming when size is negative or when either the channelr or the channelw
     * list for this channel does not exist yet.
     */
    public void setChannelStatLinkedListSize(int size, Channel channel) {
        if (size < 0 || (channelStat.get("channelr" + channel.getPhysicalChannelNumber()) == null)|| 
                (channelStat.get("channelw" + channel.getPhysicalChannelNumber()) == null)) {
            return;
        }
        // The channelr length drives the loop, and each pass removes the oldest entry from the
        // channelr and channelw lists together, so both lists stay the same length.
        while (channelStat.get("channelr" + channel.getPhysicalChannelNumber()).size() > size) {
            channelStat.get("channelr" + channel.getPhysicalChannelNumber()).poll();
            channelStat.get("channelw" + channel.getPhysicalChannelNumber()).poll();
            // A primary, secondary or I/O pair is trimmed only when both of its lists exist and
            // its read list is still over size, so that pair also loses one value at a time.
            if (channelStat.get("channelrP" + channel.getPhysicalChannelNumber()) != null &&
                    (channelStat.get("channelwP" + channel.getPhysicalChannelNumber()) != null)&&
                    (channelStat.get("channelrP" + channel.getPhysicalChannelNumber()).size() > size)) {
                channelStat.get("channelrP" + channel.getPhysicalChannelNumber()).poll();
                channelStat.get("channelwP" + channel.getPhysicalChannelNumber()).poll();
            }
            if (channelStat.get("channelrS" + channel.getPhysicalChannelNumber()) != null &&
                    (channelStat.get("channelwS" + channel.getPhysicalChannelNumber()) != null)&&
                    (channelStat.get("channelrS" + channel.getPhysicalChannelNumber()).size() > size)) {
                channelStat.get("channelrS" + channel.getPhysicalChannelNumber()).poll();
                channelStat.get("channelwS" + channel.getPhysicalChannelNumber()).poll();
            }
            if (channelStat.get("channeliorP" + channel.getPhysicalChannelNumber()) != null &&
                    (channelStat.get("channeliowP" + channel.getPhysicalChannelNumber()) != null)&&
                    (channelStat.get("channeliorP" + channel.getPhysicalChannelNumber()).size() > size)) {
                channelStat.get("channeliorP" + channel.getPhysicalChannelNumber()).poll();
                channelStat.get("channeliowP" + channel.getPhysicalChannelNumber()).poll();
            }
            if (channelStat.get("channeliorS" + channel.getPhysicalChannelNumber()) != null &&
                    (channelStat.get("channeliowS" + channel.getPhysicalChannelNumber()) != null)&&
                    (channelStat.get("channeliorS" + channel.getPhysicalChannelNumber()).size() > size)) {
                channelStat.get("channeliorS" + channel.getPhysicalChannelNumber()).poll();
                channelStat.get("channeliowS" + channel.getPhysicalChannelNumber()).poll();
            }
        }
    }
    /**
     * Returns 0 both for an unknown key and for a key whose list is empty.
     */
    public double getLastDataByKey(String statkey) {
        if (dataQueue.get(statkey) != null) {
            try {
                return dataQueue.get(statkey).getLast().doubleValue();
            } catch (NoSuchElementException nsee) {
                return 0;
            }
        }
        return 0d;
    }

    @Override
    public void run() {
        // Redundancy is read once at thread start, and that value decides every later counter
        // reset.
        boolean isRedundant = (device.supportRedundantStatistics()
                && device.isRedundantEnabled());
        int count = 0;
        statisticTool = new StatisticTool(device);
        try {
            while (true) {
                // STOP returns at once and skips the teardown after the loop.
                if (status == STATUS_STOP)
                    return;
                // A missing agent or IO_DOWN breaks out of the loop to the teardown below.
                if(!(device.getAgent() != null && !device.getAgent().IO_DOWN))
                    break;

                if (status == STATUS_RUN) {
                    currentTime = System.currentTimeMillis();
                    
                    if ((currentTime - startPoolTime) > statisticFrequency) {
                        startPoolTime = currentTime;
                        HashMap<Integer, Boolean> fileChannel = new HashMap<Integer,Boolean>();
                        // The result is cast to ArrayList, and a ClassCastException here would end
                        // the thread without the teardown.
                        ArrayList<Channel> channels = (ArrayList<Channel>) device.dataManager.getEIObjects(10);
                        for (Channel channel : channels) {
                            // filter out inactive channel
                            if ((channel.getChannelType() == Channel.Network) && ((channel.getChannelMode() & 0x01) == 0x00) || !channel.isHost()) {
                                // On GS devices a filtered channel is marked as a file channel
                                // only when the masked mode is not exactly 0x0001, it has a
                                // nonzero owner and it is not the management port.
                                if (device.isGS() &&
                                        ((channel.getChannelMode() & 0x0201) != 0x0001) &&
                                        channel.getChannelOwner() != 0 &&
                                        !channel.isManagementPort()) {
                                    fileChannel.put(channel.getPhysicalChannelNumber(), true);
                                }
                                continue;
                            }
                            if (device.isGS() && channel.isInternalChannel()) {
                                continue;
                            }
                        }
                        // get file channel stat
                        if (device.isGS() && fileChannel.size() > 0 &&
                                (currentTime - startChannelTime) > statisticFrequency) {
                            // getAllFileChannelStat runs once per interval, and only when at least
                            // one file channel was marked in this pass.
                            startChannelTime = currentTime;
                            statisticTool.getAllFileChannelStat(raidcmd);
                        }
                        for (Channel channel : channels) {
                            // filter out inactive channel
                            if ((channel.getChannelType() == Channel.Network) && ((channel.getChannelMode() & 0x01) == 0x00) || !channel.isHost())
                                continue;
                            // skip internal channels on GS devices
                            if (device.isGS() &&
                                            channel.isInternalChannel()) {
                                continue;
                            }
                            // rwRate must hold at least eight entries, because indexes 0 to 7 are
                            // read below.
                            double rwRate[];
                            if (fileChannel.get(channel.getPhysicalChannelNumber()) != null) {
                                rwRate = statisticTool.getFileChannelStat(channel);
                            } else {
                                rwRate = statisticTool.getChannelStat(channel);       
                            }
                            //sum primary and secondary
                            setChannelStatLinkedListByKey("channelr" + channel.getPhysicalChannelNumber(), (rwRate[0] + rwRate[2]));
                            // With rwRate[1] = 2.26 and rwRate[3] = 1.0, channelw gets 3.26, which
                            // is stored as 3.3.
                            setChannelStatLinkedListByKey("channelw" + channel.getPhysicalChannelNumber(), (rwRate[1] + rwRate[3]));
                            // add individual primary/secondary data
                            setChannelStatLinkedListByKey("channelrP" + channel.getPhysicalChannelNumber(), rwRate[0]);
                            setChannelStatLinkedListByKey("channelwP" + channel.getPhysicalChannelNumber(), rwRate[1]);
                            setChannelStatLinkedListByKey("channelrS" + channel.getPhysicalChannelNumber(), rwRate[2]);
                            setChannelStatLinkedListByKey("channelwS" + channel.getPhysicalChannelNumber(), rwRate[3]);
                            setChannelStatLinkedListByKey("channeliorP" + channel.getPhysicalChannelNumber(), rwRate[4]);
                            setChannelStatLinkedListByKey("channeliowP" + channel.getPhysicalChannelNumber(), rwRate[5]);
                            setChannelStatLinkedListByKey("channeliorS" + channel.getPhysicalChannelNumber(), rwRate[6]);
                            setChannelStatLinkedListByKey("channeliowS" + channel.getPhysicalChannelNumber(), rwRate[7]);                            
                           
                            // Trimming right after each append keeps every list for this channel
                            // at no more than 250 values.
                            setChannelStatLinkedListSize(MAXQSIZE, channel);
                        }
                    }
                    try {
                        // This sleep sets the tick, so a sample is taken at the first tick after
                        // the interval has passed. An interrupt here is ignored.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {}
                    count++;
                } else if (status == STATUS_PAUSE) {
                    // An interrupt during this sleep leaves run through the outer catch and skips
                    // the teardown.
                    Thread.sleep(1000);
                    // The counters are reset only when the status changed to RUN during the sleep.
                    // The redundant reset runs only if the device reported redundancy at thread
                    // start.
                    if (status == STATUS_RUN) {
                        try {
                            device.setResetStatistics(0, 0xC2, (byte) 0x00);
                        if (isRedundant)
                            device.setResetStatistics(0, 0xC2, (byte) 0x02);
                        } catch (AgentException e) {
                            e.printStackTrace();
                        } catch (EIException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            //stop the thread
            Tool.printDebugMsg("IO_DOWN! close thread StatPoller");
            // Teardown starts by detaching every observer from this device's handler.
            if (RaidToolLib.getDevHandler(device.getUID()) != null)
                RaidToolLib.getDevHandler(device.getUID()).deleteObservers();
            // The RaidCmd session is cleared only when its current device is this thread's device.
            // A poller for another device leaves the session untouched.
            if (device == raidcmd.m_device) {
                raidcmd.m_device = null;
                if (raidcmd.m_agent != null) {
                    //close medium
                    raidcmd.m_agent.close();
                    raidcmd.m_agent = null;
                }
                if (raidcmd.m_statPoller != null) {
                    raidcmd.m_statPoller = null;
                }
                raidcmd.m_agent = null;
                raidcmd.m_strPasswd = "";
            }
            //Clear ScheduleMgr in scheMgrList internal Thread
            if (raidcmd.scheMgrList != null) {
                // Stops every ScheduleMgr in the list, not only the managers tied to this device.
                Map<String, ScheduleMgr> hmap = raidcmd.scheMgrList;
                for(Map.Entry<String, ScheduleMgr> entry : hmap.entrySet()){
                	ScheduleMgr value = (ScheduleMgr)entry.getValue();
                	value.setStop();
                }
            }
            try {
                if (device != null) {
                    // Removes the device, its poller and its handler from the pools before closing
                    // the device. Any exception in this step is ignored.
                    RaidToolLib.removeDeviceInPool(device);
                    RaidToolLib.removeStatPoller(device);
                    RaidToolLib.removeDevHandlerInPool(device.getUID());
                    device.close();
                    // The stored password is removed only if no device with the same UID is left
                    // in the pool.
                    if (RaidToolLib.getDeviceByUID(device.getUID()) == null)
                        RaidToolLib.rmPwd(device.getUID());
                }
            } catch (Exception e) {}
        } catch (InterruptedException e) {
            // Reached only from an interrupted pause sleep, and the thread then ends without the
            // teardown.
            e.printStackTrace();
        }
    }
}
