package app.common.core.push;

/**
 * The app's push side: it holds the notification status that the server's GET_SERVICE_STATUS
 * answer gives (NotificationStatus), which the landing, home and dashboard screens store here
 * after each status check.
 */
public class MyPushFireBaseIDService {

    private static final MyPushFireBaseIDService INSTANCE = new MyPushFireBaseIDService();

    private volatile String notificationStatus = "";

    public static MyPushFireBaseIDService getInstance() {
        return INSTANCE;
    }

    public void setNotificationStatus(String notificationStatus) {
        this.notificationStatus = notificationStatus;
    }
}
