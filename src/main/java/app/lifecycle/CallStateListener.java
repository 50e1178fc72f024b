package app.lifecycle;

/**
 * A secondary listener of the conversation controller (the notifications): told when the app
 * resumes and when a session starts or ends.
 */
public interface CallStateListener {

    void onResume();

    void onSessionStart();

    void onSessionEnd();
}
