/*
 * Loads the native scanner module once the shared native library is initialized, and otherwise
 * only logs. A nonzero native result leaves loaded false, so a later loadModule call tries again.
 */
package com.quanorix.ems2.nativeapi.scanner;

import com.quanorix.ems2.nativeapi.common.NativeInit;

import unnamed.LogFlags;
import unnamed.Logger;

public class ScannerModule{
    
    private static boolean loaded=false;

    public static void loadModule(){
        if(!loaded){
            if(NativeInit.isInitialized()){
                loaded=loadScannerModule()==0;
            }else{
                Logger.log(LogFlags.FLAG_SILENT, ScannerModule.class, "Native library NOT initialized");
            }
        }
    }
    
    private static native int loadScannerModule();

    public static boolean isLoaded(){
        return loaded;
    }
    
}
