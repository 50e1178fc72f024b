/*
 * Shared functions that map an error result, extract a user id from UserInfo, or test a retrofit
 * Response for success, depending on kind.
 */
package com.zalnomex.core.authentication;

import com.zalnomex.core.gfycatapi.pojo.UserInfo;

import retrofit2.Response;

public final class AuthResultMapper implements cd.o_2 {
    public static final AuthResultMapper errorResultMapper = new AuthResultMapper(0);
    public static final AuthResultMapper userIdExtractor = new AuthResultMapper(1);
    public static final AuthResultMapper responseSuccessCheck = new AuthResultMapper(2);

    public final int kind;

    public AuthResultMapper(int kind) {
        this.kind = kind;
    }

    @Override // cd.o_2
    public final Object apply(Object obj) {
        String userId;
        // Kind 1 leaves the switch with the id and returns it after the switch. The other kinds
        // return inside it, with every kind above 1 treated as the Response check.
        switch (kind) {
            case 0:
                return UserAccountManagerImpl.mapErrorResult((Throwable) obj);
            case 1:
                userId = ((UserInfo) obj).getUserid();
                break;
            default:
                return Boolean.valueOf(((Response) obj).isSuccessful());
        }
        return userId;
    }
}
