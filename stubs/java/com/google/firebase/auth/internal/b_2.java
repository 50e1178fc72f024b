// Stand-in for Firebase Auth's internal token provider (R8-renamed).
package com.google.firebase.auth.internal;

public final class b_2 {
}
