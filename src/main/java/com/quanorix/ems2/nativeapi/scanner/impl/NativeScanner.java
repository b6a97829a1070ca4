/*
 * Runs one native scan session per open handle. startScan packs the options into an int array and
 * opens the handle, one of the scan methods runs the scan on it, and close releases it. A handle
 * of 0 means no session: close, terminate, suspend, resume and the scan methods throw
 * IllegalStateException in that state, while getThreats and getScanProgress return null. The
 * long-running native scan call is made outside the object lock, so synchronized methods such as
 * terminate, suspend and getThreats can run while it is in progress. Fixed byte and int buffers
 * are reused across calls to receive threat and progress data from native code.
 */
package com.quanorix.ems2.nativeapi.scanner.impl;

import java.util.LinkedList;
import java.util.List;

import unnamed.HashUtils;
import unnamed.LogFlags;
import unnamed.Logger;
import unnamed.ScanOptions;
import unnamed.ScanProgress;
import unnamed.Scanner;
import unnamed.Threat;

public class NativeScanner implements Scanner{ 

    private int scanMode;
    
    /**
     * Native scan handle, where 0 means no session is open; startScan and close switch between the
     * two states.
     */
    private int handle=0;
    private boolean scanning=false;
    private boolean terminated=false;
    private boolean suspended=false;
    
    private ScanProgress progress=new ScanProgress();
    
    /**
     * Output buffers shared by getThreats and getScanProgress and allocated once per instance;
     * both methods are synchronized, so they never fill these buffers at the same time.
     */
    private byte currentObject[];
    private byte threatName[];
    private int threatNameLength[];
    private byte threatPath[];
    private int threatPathLength[];
    private int threatOffset[];


    public NativeScanner(int mode) {
        scanMode=mode;
        currentObject=new byte[4*1024];
        threatName=new byte[256];
        threatNameLength=new int[1];
        threatPath=new byte[4*1024];
        threatPathLength=new int[1];
        threatOffset=new int[1];
    }
    
    @Override
    public synchronized boolean startScan(ScanOptions options) {
        // Each instance holds one handle at a time, so a second startScan before close throws
        // rather than replacing the open handle.
        if(handle!=0){
            throwError("Scan already initialized! It has to be finished at first.");
        }
        
        // Layout read by native code: 0 memory, 1 boot sectors, 2 archives, 3 priority, 4 cleanup,
        // 5 the scan mode given to the constructor, 6 option flags. The boolean slots hold 1 or 0.
        int params[]=new int[7];

        //Reset all
        for(int i=0;i<params.length;++i){
        	params[i]=0;
        }

        if(options.isScanMemory()){
            params[0]=1;
        }
        
        if(options.isScanBootSectors()){
            params[1]=1;
        }
        
        if(options.isScanArchives()){
            params[2]=1;
        }

        params[3]=options.getPriority();

        if(options.isCleanup()){
            params[4]=1;
        }
        
        params[5]=scanMode;
        params[6]=options.getFlags();
        
        handle=openScanHandle(params);
        // openScanHandle returns 0 on failure, which leaves the scanner uninitialized and makes
        // this method return false.
        return handle!=0;
    }
        
    private void throwError(String txt){
        IllegalStateException e=new IllegalStateException(txt);
        Logger.log(LogFlags.FLAG_SILENT, NativeScanner.class, e);
        throw e;
    }
    
    private void throwNotInitialized(){
        throwError("Scan is not initialized!");
    }

    @Override
    public synchronized void close(){
        // The running check comes first, so closing during a scan reports the running scan even
        // though a handle is open. The handle is reset to 0 only after the native close, and only
        // then can startScan open a new one.
        if(isScanning()){
            throwError("Scan is still running!");
        }
        if(handle==0){
            throwNotInitialized();
        }
        closeScanHandle(handle);
        handle=0;
    }
    
    @Override
    public synchronized void terminate(){
        if(handle==0){
            throwNotInitialized();
        }
        // terminated records whether the native call returned 0; each scan method resets it to
        // false when a new scan starts.
        terminated=terminateScan(handle)==0;
    }

    @Override
    public synchronized void suspend(){
        if(handle==0){
            throwNotInitialized();
        }
        
        // The flag is set before the native call and cleared only after resumeScan, and neither
        // method checks the native result, so isSuspended reflects the last request rather than a
        // confirmed state.
        suspended=true;
        suspendScan(handle);

    
    }

    @Override
    public synchronized void resume(){
        if(handle==0){
            throwNotInitialized();
        }
        resumeScan(handle);
        suspended=false;
    }

    @Override
    public void scanPath(String path){
        scanPathWithArgs(path, null, 0, null);
    }

    @Override
    public void scanPathWithArgs(String path1, String args, int params, String path2){
        if(handle==0){
            throwNotInitialized();
        }


        // Checked and set under the lock, as in scanFolder, so this scan cannot overlap another.
        synchronized(this){
            if(scanning){
                throwError("Scan is already running!");
            }
            scanning=true;
            terminated=false;
        }

        // The native scan runs outside the lock; the finally block clears the running flag even if
        // the call throws, so the scanner can start another scan afterwards.
        try{
            scanPath2(handle, path1.getBytes(),args==null ? null : args.getBytes(),
                    params, path2==null ? null : path2.getBytes());
        }finally{
            scanning=false;
        }
    }

    @Override
    public void scanFolder(String rootFolder) {
        Logger.log(LogFlags.FLAG_VERBOSE, NativeScanner.class, "+scanFolder: ", rootFolder);
        if(handle==0){
            throwNotInitialized();
        }
        
        synchronized(this){    
            if(scanning){
                throwError("Scan is already running!");
            }
            scanning=true;
            terminated=false;
        }
        
        try{
            scanPath2(handle, rootFolder.getBytes(), null, 0, null);
        }finally{
            scanning=false;
        }
        Logger.log(LogFlags.FLAG_DEBUG, NativeScanner.class, "-scanFolder: ", rootFolder);
    }
    
    @Override
    public void scanFolders(String roots[]) {
        Logger.log(LogFlags.FLAG_VERBOSE, NativeScanner.class, "+scanFolders()");
        if(handle==0){
            throwNotInitialized();
        }
        synchronized(this){    
            if(scanning){
                throwError("Scan is already running!");
            }
            scanning=true;
            terminated=false;
        }
        try{
            // scanPathArray receives the String array as it is, while the single-path methods
            // convert their strings to bytes first.
            scanPathArray(handle, roots);
        }finally{
            scanning=false;
        }
        Logger.log(LogFlags.FLAG_DEBUG, NativeScanner.class, "-scanFolders()");
    }

    @Override
    public synchronized List<Threat> getThreats() {
        List<Threat> threats=null;
        if(handle!=0){
            // Drains every queued threat; each call overwrites the threat buffers before they are
            // copied into a Threat.
            while(takeNextThreat(handle,threatPath,threatPathLength, threatName, threatNameLength, threatOffset)==0){
                // The list is created only when the first threat arrives, so the result is null,
                // not empty, when nothing is queued or no handle is open.
                if(threats==null){
                    threats=new LinkedList<Threat>();
                }
                threats.add(new Threat(new String(threatName, 0, threatNameLength[0]),
                        new String(threatPath, 0, threatPathLength[0]), threatOffset[0]));
            }
        }
        return threats;
    }
    
    @Override
    public synchronized ScanProgress getScanProgress(){
        ScanProgress scanProgress=null;
        if(handle!=0){
            int buff[]=new int[6];
            if(getCurrentScanProgressStatus(handle, currentObject, buff)==0){
                // buff[0] is the used length of currentObject; the same ScanProgress object is updated
                // in place and returned each time.
                progress.update(buff[5], buff[2], buff[1], buff[4], 
                        new String(currentObject, 0, buff[0]));
                scanProgress=progress;
            }
        }
        // The result is null when no handle is open or when the native status call returns
        // nonzero.
        return scanProgress;
    }

    @Override
    public boolean isScanning(){
        return scanning;
    }
    
    @Override
    public boolean isTerminated(){
        return terminated;
    }

    @Override
    public boolean isSuspended() {
        return suspended;
    }
    
    /**
     * No open handle is needed: the bytes that HashUtils derives from key and iv go straight to
     * the static native setUPHash.
     */
    public static void configureHash(String key,String iv){
        byte hash[]=HashUtils.computeHash(key, iv);
        setUPHash(hash);
    }


    private static native int scanPath2(int handle,byte[] path1, byte[] args, int mode, byte[] path2);
    
    private static native int scanPathArray(int handle,String[] roots);
    
    private static native int openScanHandle(int[] params);
    private static native int closeScanHandle(int handle);
    
    private static native int terminateScan(int handle);
    private static native int suspendScan(int handle);
    private static native int resumeScan(int handle);

    private static native int takeNextThreat(int handle,byte[] path, int[] pathLength, byte[] name, int[] nameLength, int[] offset);
    private static native int getCurrentScanProgressStatus(int handle,byte[] currentObject, int[] info);

    private static native void setUPHash(byte[] hashKey);
    
    public static native void runCloudMaintenance(String sql,String nfType,int nfAction);
}
