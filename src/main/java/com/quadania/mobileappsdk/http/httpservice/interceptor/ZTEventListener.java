/*
 * Builds a per-call timeline of OkHttp network events as text and makes it readable from
 * elsewhere. FACTORY creates one listener per Call, keyed by System.identityHashCode of that Call
 * and timed from the moment of creation. Every event override formats a label, mostly with the
 * request path, and passes it to recordEventLog, which appends elapsed seconds and the label to
 * the call's StringBuilder and publishes the new text both to CALL_LOG_CACHE under the call's key
 * and to latestCallLog. getCallLog(Call) reads the cache with the same key, and clearCallLog
 * removes the entry, which otherwise stays in the map.
 */
package com.quadania.mobileappsdk.http.httpservice.interceptor;

import android.util.Log;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class ZTEventListener extends EventListener {

    private static final String TAG = "ZTEventListener";

    /**
     * Passes null as url when the request or its URL is missing, so that call's log starts without
     * the URL prefix.
     */
    public final static Factory FACTORY = new Factory() {

        @Override
        public EventListener create(Call call) {
            if (call.request() == null || call.request().url() == null) {
                return new ZTEventListener(null, System.nanoTime(), System.identityHashCode(call));
            }
            return new ZTEventListener(call.request().url(), System.nanoTime(), System.identityHashCode(call));
        }
    };

    /**
     * Taken in the factory when the listener is made, not at callStart, so every elapsed time is
     * measured from listener creation.
     */
    private long callStartNanos; // 起始时间
    /**
     * System.identityHashCode of the Call; getCallLog and clearCallLog compute the same value to
     * find this call's entry.
     */
    private final  int callId;

    /**
     * Grows for the whole call; each event appends to it and the full text is copied out after
     * every append.
     */
    private final StringBuilder callLog;

    /**
     * Last snapshot written by any listener in the process, so with several calls running it may
     * hold another call's log.
     */
    private static volatile String latestCallLog;

    /**
     * Holds the latest snapshot per call key; entries are removed only by clearCallLog.
     */
    private static final ConcurrentHashMap<Integer, String> CALL_LOG_CACHE = new ConcurrentHashMap<>();

    public ZTEventListener(HttpUrl url, long callStartNanos, int callId) {
        this.callStartNanos = callStartNanos;
        this.callId = callId;
        callLog = new StringBuilder();
        // With a null url nothing is cached until the first event is recorded.
        if (url != null){
            try{
                callLog.append(url.toString()).append(" | ");
                latestCallLog = callLog.toString();
                CALL_LOG_CACHE.put(callId,latestCallLog);
            }catch (Throwable ignore){
                Log.e(TAG,"ZTEventListener: exception");
            }
        }

    }

    private void recordEventLog(String eventName){
        try{
            long callTime = System.nanoTime() - this.callStartNanos;
            // Elapsed nanoseconds divided by 1e9 and printed with three decimals; e.g.
            // 1,234,567,890 ns for callStart appends "1.235-callStart | ".
            callLog.append(String.format(Locale.CHINA,"%.3f-%s",callTime/ 1e9d,eventName)).append(" | ");
            latestCallLog = callLog.toString();
            CALL_LOG_CACHE.put(callId,latestCallLog);
        }catch (Throwable ignore){
            // If formatting the time fails, the event is still recorded, with a fixed marker in
            // place of the time.
            try{
                callLog.append(String.format(Locale.CHINA,"%s--%s","callLogTimeEception",eventName)).append(" | ");
                latestCallLog = callLog.toString();
                CALL_LOG_CACHE.put(callId,latestCallLog);
            }catch (Throwable ignore1){

            }
        }
        if(eventName.contains("callEnd")){

        }else if(eventName.contains("callFailed")){

        }
    }

    /**
     * Returns null for a null call, and also when no entry exists for the call's key, such as
     * before any event or after clearCallLog.
     */
    public static String getCallLog(Call call) {
        if (call == null){
            return null;
        }
        return CALL_LOG_CACHE.get(System.identityHashCode(call));
    }
    public static String getCallLog() {
        return latestCallLog;
    }

    public static void clearCallLog(Call call){
        if (call == null){
            return;
        }
        CALL_LOG_CACHE.remove(System.identityHashCode(call));
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        recordEventLog("callStart");
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        recordEventLog("dnsStart -" + call.request().url().encodedPath()+"-"+domainName);
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        try {
            // The try covers building the label, since recordEventLog guards only its own
            // formatting; a failure here prints a stack trace instead of leaving the listener with
            // an exception.
            String dumpIps = inetAddressList.toString();
            recordEventLog("dnsEnd: -" + call.request().url().encodedPath()+"-"+dumpIps);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        try {
            recordEventLog("connectStart-" + call.request().url().encodedPath()+"-"+inetSocketAddress.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        // Labelled secureCount rather than secureConnectStart, so searches of the log must use
        // that text.
        recordEventLog("secureCount-" + call.request().url().encodedPath()+"-");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        recordEventLog("secureConnectEnd-" + call.request().url().encodedPath()+"-");
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        try {
                recordEventLog("connectEnd:-" + call.request().url().encodedPath() + "-" +
                        inetSocketAddress + ",protocol=" + protocol.name());

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        try {
            // Logs the proxy rather than the socket address, followed by the exception message.
            recordEventLog("connectFailed:-" + call.request().url().encodedPath() + "-" +
                    proxy.toString() + ",ioe=" + ioe.getMessage());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        try {
            // connection.socket() is dereferenced, so a failure there is caught below and the
            // event is not recorded.
            recordEventLog("connectionAcquired-" + call.request().url().encodedPath() +
                    "-protocol=" + connection.protocol() +
                    "-route=" + connection.route() +
                    "-" + connection.socket().toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        recordEventLog("connectionReleased-" + call.request().url().encodedPath()+"-");
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        recordEventLog("requestHeaderStart-" + call.request().url().encodedPath()+"-");
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        try {
            recordEventLog("requestHeadersEnd-" + call.request().url().encodedPath()+"-");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        recordEventLog("requestBodyStart-" + call.request().url().encodedPath()+"-");
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        recordEventLog("requestBodyEnd-" + call.request().url().encodedPath()+"-");
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        recordEventLog("responseHeadersStart-" + call.request().url().encodedPath()+"-");
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        recordEventLog("responseHeadersEnd-" + call.request().url().encodedPath()+"-");
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        recordEventLog("responseBodyStart-" + call.request().url().encodedPath()+"-");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        recordEventLog("responseBodyEnd-" + call.request().url().encodedPath()+"-");
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        recordEventLog("callEnd-" + call.request().url().encodedPath()+"-");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        try {
            // ioe.toString() includes the exception class name as well as its message, unlike the
            // connectFailed entry.
            recordEventLog("callFailed:-" + call.request().url().encodedPath() + "-" + ioe.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
