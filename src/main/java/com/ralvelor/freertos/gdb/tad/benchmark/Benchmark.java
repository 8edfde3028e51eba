/*
 * Measures named intervals in milliseconds through one static map: start stores the current time
 * under an id, and stopAndLog logs the elapsed time and removes the id, doing nothing for an id
 * that was never started.
 */
package com.ralvelor.freertos.gdb.tad.benchmark;

import com.ralvelor.freertos.gdb.tad.logger.Logger;
import com.ralvelor.freertos.gdb.tad.strings.Texts;

import java.util.HashMap;
import java.util.Map;

public class Benchmark {

	private static Map<String, Long> timeMap = new HashMap<>();
	
	public static void start(String id) {
		timeMap.put(id, System.currentTimeMillis());
		
		Logger.info(String.format(Texts.get("Info.Benchmark.Start"), id));
	}
	
	public static void stopAndLog(String id) {
		long measuredTime;
		
		if (timeMap.containsKey(id)) {
			measuredTime = System.currentTimeMillis() - timeMap.get(id);
			
			// An elapsed time under 2 ms is logged with the cache message instead of the normal
			// end message.
			Logger.info(String.format(
					(measuredTime < 2 ? 
							Texts.get("Info.Benchmark.EndCache") : 
							Texts.get("Info.Benchmark.End")), id, measuredTime));
			
			timeMap.remove(id);	
		}
	}
	
}
