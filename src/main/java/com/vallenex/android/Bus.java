package com.vallenex.android;

import android.content.Context;

import com.vallenex.android.utils.async.Pipeline;

import java.util.concurrent.TimeUnit;

/**
 * Auxiliary class aggregates different helper communicator classes
 * that provide various utilities
 */
public class Bus {
	
	private static final int DEFAULT_WORKERS = 3;
	
	/**
	 * HTTP communicator
	 */
    public final AbsUrlCommunicator http;
    
    /**
     * Provide worker pipelines to execute Network/Serial/CPU loads on background
     * asynchronous tasks
     */
    public final Pipeline network, serial, cpu;
    
    public Bus(Context context, int connectionTimeout) {
    	// Pool sizes scale with the core count: on a 4-core device the network pipeline gets 8
    	// workers and the cpu pipeline gets 4.
    	int coreCount = Runtime.getRuntime().availableProcessors();
        http = new AbsUrlCommunicator(context, R.raw.edgekeystore, "EDGE");
        http.setConnectionTimeout(connectionTimeout);
        network = new Pipeline("NET", 
        		new Pipeline.Options()
        			.setPrioritized(true)
        			.setWorkers(coreCount * 2));
        // A single worker runs serial tasks one at a time, in the pipeline's priority order.
        serial = new Pipeline("SERIAL", 
        		new Pipeline.Options()
        			.setPrioritized(true)
        			.setWorkers(1));
        cpu = new Pipeline("CPU", 
        		new Pipeline.Options()
        			.setPrioritized(true)
        			.setWorkers(coreCount));
    }
    
    /**
     * Shuts down the pipelines, waiting up to the given timeout for each
     */
    public void shutdown() {
    	// The pipelines are shut down in sequence, so the worst-case total wait is 5 + 30 + 30 =
    	// 65 seconds.
    	cpu.shutdown(5, TimeUnit.SECONDS);
    	network.shutdown(30, TimeUnit.SECONDS);
    	serial.shutdown(30, TimeUnit.SECONDS);
    }
    
}
