// Stand-in for the Linphone VoIP engine (org.linphone legacy Java API): only the members the app calls.
// It contacts nothing; see LinphoneCoreImpl for how calls move through their states.
package org.linphone.core;

public interface LinphoneCallParams {
    void addCustomHeader(String name, String value);

    String getCustomHeader(String name);

    void setVideoEnabled(boolean enabled);

    void setAudioDirection(LinphoneCore.MediaDirection direction);
}
