// Stand-in for the GIF SDK's user account manager.
package com.zalnomex.core.authentication;

public interface UserAccountManager {
}
