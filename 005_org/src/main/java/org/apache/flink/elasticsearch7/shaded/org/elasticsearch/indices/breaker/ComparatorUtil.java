/*
 * Builds an ordering of SearchShardTask from a strategy name. time-first puts later-started tasks
 * first and breaks ties by smaller used bytes. mem-first orders by ascending used bytes and breaks
 * ties by later start. fair uses the time order when two tasks' used bytes differ by less than
 * ratioBytes, and the memory order otherwise.
 */
package org.apache.flink.elasticsearch7.shaded.org.elasticsearch.indices.breaker;

import java.util.Comparator;

import org.apache.flink.elasticsearch7.shaded.org.elasticsearch.action.search.SearchShardTask;

public class ComparatorUtil {

    public static Comparator<SearchShardTask> getComparator(String strategy,long ratioBytes){
        switch (strategy){
            case "time-first":
                return timeComparator;
            case "mem-first":
                return memComparator;
            case "fair":
                // tasks whose memory use differs by less than ratioBytes are ordered by start time
                return (SearchShardTask o1, SearchShardTask o2) -> {
                    // With ratioBytes 1000, tasks using 5000 and 5600 bytes differ by 600, so
                    // start time decides; at 5000 and 7000, memory decides.
                    long d = o1.getUsedBytes() - o2.getUsedBytes();
                    if(Math.abs(d)<ratioBytes){
                        return timeComparator.compare(o1,o2);
                    }else{
                        return memComparator.compare(o1,o2);
                    }
                };
            // An unknown name yields null, and a null name throws NullPointerException from the
            // string switch.
            default: return null;
        }
    }

    static Comparator<SearchShardTask> timeComparator = (o1, o2) ->{
        // Negating reverses the order, so a task started at 200 sorts before one started at 100.
        int timeCompare = Long.compare(o1.getStartTime(), o2.getStartTime())*-1;
        if(timeCompare == 0){
            return Long.compare(o1.getUsedBytes(),o2.getUsedBytes());
        }else{
            return timeCompare;
        }
    };

    static Comparator<SearchShardTask> memComparator = (o1, o2) ->{
        int memCompare = Long.compare(o1.getUsedBytes(), o2.getUsedBytes());
        if(memCompare == 0){
            return Long.compare(o1.getStartTime(),o2.getStartTime())*-1;
        }else{
            return memCompare;
        }
    };

}
