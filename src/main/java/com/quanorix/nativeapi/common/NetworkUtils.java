/*
 * Checks a server certificate chain that arrives as one length-prefixed byte array. It decodes the
 * X.509 certificates, matches the first one against the host name, and then asks the platform's
 * default X509 trust manager to validate the whole chain. Host matching prefers DNS subject
 * alternative names and falls back to subject CN values, with single-label wildcards. A registered
 * static listener is told about trust failures, while other errors are only logged; every failure
 * path returns false.
 */
package com.quanorix.nativeapi.common;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import unnamed.CertificateCallback;
import unnamed.Keep;
import unnamed.LogFlags;
import unnamed.Logger;
import unnamed.PreservedForRelease;

@Keep
@PreservedForRelease
public class NetworkUtils {

    /**
     * Shared by all calls and set through setListener. When it is null, certificate failures are
     * not reported to anyone.
     */
    private static CertificateCallback listener = null;
    
    /**
     * Verifies a certificate chain against the server's domain name and the
     * default trust manager. The certificates are serialized in binary format.
     *
     * @param bytes Serialized certificates
     * @param hostName Server's domain name
     * @return true if verification was successful, otherwise false
     */
    @Keep
    @PreservedForRelease
    public static boolean verifyCertChainWithServerDomainName(byte[] bytes, String hostName) {
        List<X509Certificate> chain=deserializeCertificateChain(bytes);
        // An empty chain, as undecodable bytes produce, or a first certificate that does not match
        // the host skips the trust check and returns false.
        if(chain.size()>=1 && matchesHostName(chain.get(0), hostName)){
            try {
                // Get the default Trust Manager
                KeyStore ks=KeyStore.getInstance(KeyStore.getDefaultType());
                ks.load(null);
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory
                        .getDefaultAlgorithm());
                // Initializing with a null KeyStore makes the factory use the platform's default
                // trust anchors.
                factory.init((KeyStore) null);
                X509TrustManager defaultTrustManager = null;
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        defaultTrustManager = (X509TrustManager) tm;
                        break;
                    }
                }
                X509Certificate[] certs=new X509Certificate[chain.size()];
                chain.toArray(certs);
                // The whole chain is validated, leaf first; the authType string is handed
                // unchanged to the trust manager.
                defaultTrustManager.checkServerTrusted(certs,"ECDHE_RSA");
                return true;
            } catch (CertificateException ex) {
                if(null!=listener){
                    listener.onCertificateFailure(hostName, ex,chain);
                }
            }catch(Throwable t){
                Logger.logException(LogFlags.FLAG_INFO, "verifyCertChainWithServerDomainName() ",t);
            }
        }                
        return false;
    }
        
    // DNS subject alternative names take precedence; the subject CN is used only when there are none
    private static boolean matchesHostName(X509Certificate cert, String hostName){
        String host=hostName.toLowerCase(Locale.US);
        boolean hasDnsName=false;
        try{
            Collection<List<?>> altNames=cert.getSubjectAlternativeNames();
            if(altNames!=null){
                for(List<?> altName : altNames){
                    // Each entry is a list of a type and a value. Type 2 is dNSName, and only
                    // string values count.
                    if(altName.size()>=2 && Integer.valueOf(2).equals(altName.get(0)) && altName.get(1) instanceof String){
                        hasDnsName=true;
                        if(matchesPattern((String)altName.get(1), host)){
                            return true;
                        }
                    }
                }
            }
        }catch(CertificateParsingException e){
            Logger.logException(LogFlags.FLAG_INFO, "matchesHostName() ",e);
            return false;
        }
        if(!hasDnsName){
            // The RFC 2253 name is split on commas not preceded by a backslash, so an escaped
            // comma inside a value stays in one part; the CN= prefix is matched without regard to
            // case.
            for(String rdn : cert.getSubjectX500Principal().getName(X500Principal.RFC2253).split("(?<!\\\\),")){
                if(rdn.regionMatches(true, 0, "CN=", 0, 3) && matchesPattern(rdn.substring(3), host)){
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matchesPattern(String pattern, String host){
        String p=pattern.toLowerCase(Locale.US);
        if(p.startsWith("*.")){
            int dot=host.indexOf('.');
            // The wildcard must be followed by at least two labels and covers exactly the host's
            // first label. For example, *.host.test matches a.host.test, since both tails are
            // .host.test, but not a.b.host.test; *.test is rejected because it has no dot after
            // position 2.
            return p.indexOf('.', 2)>0 && dot>0 && host.substring(dot).equals(p.substring(1));
        }
        return p.equals(host);
    }

    // Each certificate is prefixed by its length as a little-endian int
    private static List<X509Certificate> deserializeCertificateChain(byte[] bytes){
        List<X509Certificate> certificates=new LinkedList<X509Certificate>();
        try{
            CertificateFactory factory=CertificateFactory.getInstance("X.509");
            ByteArrayInputStream stream;
            int certPosition=0,nextCertPosition=0,certificateLength=readIntAt(bytes, 0);
            // The loop stops at a zero or negative length, or when readIntAt finds fewer than four
            // bytes left. For [L1][cert1][L2][cert2], cert1 is read from offset 4, L2 from offset
            // 4+L1, and cert2 right after it.
            while(certificateLength>0 && certificateLength+certPosition<bytes.length){
                certPosition+=4;
            
                stream=new ByteArrayInputStream(bytes, certPosition, certificateLength);
                certificates.add((X509Certificate)factory.generateCertificate(stream));
                
                nextCertPosition=certPosition+certificateLength;
                certPosition+=certificateLength;                
                
                certificateLength=readIntAt(bytes, nextCertPosition);
            }
        }catch(Throwable t){
            // A parse error ends decoding, but the certificates decoded before it are still
            // returned.
            Logger.logException(LogFlags.FLAG_INFO, "deserializeCertificateChain() ",t);
        }
        return certificates;
    }
    
    private static int readIntAt(byte[] bytes,int position){
         ByteBuffer buffer = ByteBuffer.wrap(bytes);
         buffer.order(ByteOrder.LITTLE_ENDIAN);
         // Returns 0 instead of reading past the end, and the caller treats 0 as the end of the
         // chain.
         return bytes.length-4>=position ? buffer.getInt(position) : 0;
    }
    
    public static void setListener(CertificateCallback listener){
        NetworkUtils.listener=listener;
    }
}
