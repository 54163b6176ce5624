package com.ixnovan.app.analytics.session;

import java.security.SecureRandom;

public class Session {
    
    /**
     * Times stay 0 until a caller sets them.
     */
    int sessionStartTime = 0;
    int getSessionEndTime = 0;
    String sessionId = "";
    
    public Session(){
        SecureRandom random = new SecureRandom();
        // nextInt(8) returns 0 to 7, so the id is one digit appended to the empty string.
        sessionId += random.nextInt(8);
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
    
    public void setGetSessionEndTime(int unixTime){
        this.getSessionEndTime = unixTime;
    }
    
    public int getGetSessionEndTime(){
        return this.getSessionEndTime;
    }

}
