/*
 * Sends three commands to native code through NativeCommandHandler, each built as an ItemWriter of
 * numbered fields: proxy settings, connection initialization and a timeout. Only initialization
 * reads a reply; the other two ignore both the status and the reply reader. Each public method
 * passes its arguments unchanged to a private builder.
 */
package com.quanorix.nativeapi.ecp;

import com.quanorix.ems2.common.NotObfuscable;
import com.quanorix.nativeapi.framework.NativeCommandHandler;

import unnamed.ItemReader;
import unnamed.ItemWriter;

public class ECPProtocolAPI implements NotObfuscable{

    /**
     * Field ids that key the values in the written and read item sets.
     */
    private static final int HOST_FIELD_ID=0x00;
    private static final int PORT_FIELD_ID=0x01;
    private static final int USER_FIELD_ID=0x02;
    private static final int PASSWORD_FIELD_ID=0x03;
    private static final int TIMEOUT_FIELD_ID=0x04;
    private static final int ADDRESS_FIELD_ID=0x05;    
    private static final int REQUEST_PATH_FIELD_ID=0x06;
    private static final int INITIALIZE_RESULT_FIELD_ID=0x06;    
    
    private static void setProxy(String host,int port,String userName,String password){
        ItemWriter writer=new ItemWriter();
        writer.putString(HOST_FIELD_ID, host);
        writer.putInt(PORT_FIELD_ID, port);
        writer.putString(USER_FIELD_ID, userName);
        writer.putString(PASSWORD_FIELD_ID, password);        
        NativeCommandHandler.executeCommand(0x01f4, writer,new ItemReader());
    }
    
    private static int initializeNative(String address,int port,String requestPath){
        ItemWriter writer=new ItemWriter();
        // The port keeps the proxy port field id.
        writer.putString(ADDRESS_FIELD_ID, address);
        writer.putString(REQUEST_PATH_FIELD_ID, requestPath);
        writer.putInt(PORT_FIELD_ID, port);
        ItemReader reader=new ItemReader();
        // The result is 0 when the command fails and also when the reply lacks the result field,
        // since getInt is given 0 as its default. Callers cannot tell either case apart from a
        // native result of 0.
        return NativeCommandHandler.executeCommand(0x01f5, writer,reader)==0 ? reader.getInt(INITIALIZE_RESULT_FIELD_ID,0) : 0;
    }    
    
    private static void setTimeoutNative(int seconds){        
        ItemWriter writer=new ItemWriter();
        writer.putInt(TIMEOUT_FIELD_ID, seconds);
        // The command status is ignored, so a rejected timeout is not reported.
        NativeCommandHandler.executeCommand(0x01f6, writer,new ItemReader());
    }
    
    public static int initialize(String address,int port,String requestPath){
        return initializeNative(address, port, requestPath);
    }
    
    public static void setupProxy(String host,int port,String userName,String password){
        setProxy(host, port, userName, password);
    }
    
    public static void setTimeout(int seconds){
        setTimeoutNative(seconds);
    }
}
