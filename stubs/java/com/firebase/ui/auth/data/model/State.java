// Stand-in for FirebaseUI Auth's operation state (com.firebase.ui.auth.data.model.State).
package com.firebase.ui.auth.data.model;

public enum State {
    SUCCESS, FAILURE, LOADING
}
