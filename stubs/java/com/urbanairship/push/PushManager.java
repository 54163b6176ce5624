/*
 * Stand-in for the Urban Airship push host (not served): holds the push settings an app sets, so
 * that the apps' settings screens and start-up take effect and can be read back. The notification
 * factory is accepted and not kept (nothing reads it).
 */
package com.urbanairship.push;

import com.urbanairship.push.notifications.DefaultNotificationFactory;

public class PushManager {
    private boolean pushEnabled, userNotificationsEnabled, soundEnabled, vibrateEnabled;

    public void setPushEnabled(boolean enabled) { pushEnabled = enabled; }
    public boolean isPushEnabled() { return pushEnabled; }
    public void setUserNotificationsEnabled(boolean enabled) { userNotificationsEnabled = enabled; }
    public boolean getUserNotificationsEnabled() { return userNotificationsEnabled; }
    public void setSoundEnabled(boolean enabled) { soundEnabled = enabled; }
    public boolean isSoundEnabled() { return soundEnabled; }
    public void setVibrateEnabled(boolean enabled) { vibrateEnabled = enabled; }
    public boolean isVibrateEnabled() { return vibrateEnabled; }
    public void setNotificationFactory(DefaultNotificationFactory factory) { }
}
