/*
 * Holds one analytics session: a random id made on construction, plus start and end times that
 * callers set and read back unchanged.
 */
package com.ixnovan.app.analytics.session;

import java.math.BigInteger;
import java.security.SecureRandom;

public class Session {
    
    /**
     * Times are plain ints and stay 0 until the setters are called; nothing here checks that end
     * follows start.
     */
    int sessionStartTime = 0;
    int sessionEndTime = 0;
    String sessionId = "";
    
    public Session(){
        SecureRandom random = new SecureRandom();
        // 130 random bits written in base 32, so two sessions practically never share an id.
        sessionId += new BigInteger(130, random).toString(32);
    }
    
    public String getSessionId(){
        return this.sessionId;
    }
    
    public void setSessionStartTime(int unixTime){
        this.sessionStartTime = unixTime;
    }
    
    public int getSessionStartTime(){
        return this.sessionStartTime;
    }
    
    public void setSessionEndTime(int unixTime){
        this.sessionEndTime = unixTime;
    }
    
    public int getSessionEndTime(){
        return this.sessionEndTime;
    }

}
