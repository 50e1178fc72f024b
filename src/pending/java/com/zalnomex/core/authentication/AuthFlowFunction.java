/*
 * Merges three functions whose stored pair and input types depend on kind. Kind 0 authenticates
 * with two strings against the received UserAccountManager. Kind 1 takes an AccountStore, a source
 * and an InAppMessage: it returns the store's default result when the store is disabled, and
 * otherwise builds a layered pipeline that falls back to that default when empty. Any other kind
 * looks up a value in the received ClientSession, filters it, maps it with UserMapper and
 * completes through an AuthStepCallback on the repository.
 */
package com.zalnomex.core.authentication;

import auth.AccountStore;
import auth.AuthRepository;
import auth.ClientSession;
import auth.Preferences;
import auth.SessionStore;
import auth.UserMapper;

import com.zalnomex.common.utils.SchedulerProvider;
import com.zalnomex.core.MultiActionConsumer;
import com.zalnomex.core.TaggedDispatcher;
import com.zalnomex.core.contentmanagement.ContentTaskDispatcher;
import com.zalnomex.core.contentmanagement.DelegatingConsumer;

import content.ContentRequest;

import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.maybe.MaybeSwitchIfEmpty;
import io.reactivex.internal.operators.maybe.m_2;

import logging.AuthLogger;

import app.grpc.InAppMessage;

import yc.k_2;

public final class AuthFlowFunction implements cd.o_2 {
    /**
     * AccountStore, AuthRepository or a String, depending on kind.
     */
    public final Object first;
    /**
     * The source, a ContentRequest or a String, depending on kind.
     */
    public final Object second;
    // Selects which of the merged function bodies runs.
    public final int kind;

    public AuthFlowFunction(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override // cd.o_2
    public final Object apply(Object obj) {
        switch (kind) {
            case 0:
                return UserAccountManagerAsyncWrapper.authenticate((String) this.first, (String) this.second, (UserAccountManager) obj);
            case 1: {
                AccountStore store = (AccountStore) this.first;
                k_2 source = (k_2) this.second;
                InAppMessage message = (InAppMessage) obj;
                k_2 result;
                if (!store.enabledState.isEnabled()) {
                    // Disabled: emit only the default result.
                    AuthLogger.logInfo();
                    result = k_2.h(AccountStore.defaultResult());
                } else {
                    androidx.constraintlayout.core.state.g_2 predicate = androidx.constraintlayout.core.state.g_2.y;
                    // The source is wrapped with a shared predicate instance before the
                    // dispatcher, built from the store and the message, is applied.
                    io.reactivex.internal.operators.maybe.d_2 filtered = new io.reactivex.internal.operators.maybe.d_2<>(source,
                            predicate);
                    ContentTaskDispatcher dispatcher = new ContentTaskDispatcher(store, message, 3);
                    m_2 flattened = new m_2<>(filtered, dispatcher);
                    k_2 fallback = k_2.h(AccountStore.defaultResult());
                    // If nothing passes the predicate and dispatcher steps, the default result is
                    // emitted instead, so the disabled and enabled paths yield the same fallback
                    // value.
                    MaybeSwitchIfEmpty switched = new MaybeSwitchIfEmpty<>(flattened, fallback);
                    MultiActionConsumer successHandler = MultiActionConsumer.successHandler;
                    Functions.o_2 emptyConsumer;
                    // Each following layer wraps the previous one with one more callback:
                    // successHandler innermost, then the store, preferences and session callbacks,
                    // with the same Functions.d instance filling the other slot each time.
                    io.reactivex.internal.operators.maybe.o_2 withSuccess = new io.reactivex.internal.operators.maybe.o_2<>(switched,
                            successHandler, emptyConsumer = Functions.d);
                    DelegatingConsumer storeCallback = new DelegatingConsumer(store, 8);
                    io.reactivex.internal.operators.maybe.o_2 withStore = new io.reactivex.internal.operators.maybe.o_2<>(withSuccess,
                            storeCallback, emptyConsumer);
                    Preferences preferences = store.preferences;
                    AuthStepCallback preferencesCallback = new AuthStepCallback(preferences, 4);
                    io.reactivex.internal.operators.maybe.o_2 withPreferences = new io.reactivex.internal.operators.maybe.o_2<>(withStore,
                            preferencesCallback, emptyConsumer);
                    SessionStore sessionStore = store.sessionStore;
                    TaggedDispatcher sessionCallback = new TaggedDispatcher(sessionStore, 4);
                    io.reactivex.internal.operators.maybe.o_2 withSession = new io.reactivex.internal.operators.maybe.o_2<>(withPreferences,
                            sessionCallback, emptyConsumer);
                    SchedulerProvider errorHandler = SchedulerProvider.errorHandler;
                    // The outermost layer puts Functions.d first and the SchedulerProvider error
                    // handler second, the reverse of the layers before it.
                    result = new io.reactivex.internal.operators.maybe.o_2<>(withSession, emptyConsumer, errorHandler)
                            .i(io.reactivex.internal.operators.maybe.c_2.c);
                }
                return result;
            }
            default: {
                AuthRepository repository = (AuthRepository) this.first;
                ContentRequest request = (ContentRequest) this.second;
                ClientSession session = (ClientSession) obj;
                ClientSession defaultSession = AuthRepository.defaultSession;
                // The value for request.key() falls back to the repository default when absent. If
                // the filter rejects it, switchIfEmpty substitutes the default again, so the
                // mapping step gets a value in both cases.
                return yc.p_2.just(session.getOrDefault(request.key(), repository.defaultValue()))
                        .filter(new com.applovin.exoplayer2.a.t_2(repository, request))
                        .switchIfEmpty(yc.p_2.just(repository.defaultValue())).map(new UserMapper(session, request))
                        .flatMapCompletable(new AuthStepCallback(repository, 2));
            }
        }
    }
}
