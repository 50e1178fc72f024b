/*
 * Serves as an Rx Consumer, Function and Predicate at once, with kind choosing the cast and call.
 * apply maps an AppServices object to one of its services, or a UserService to its user. test
 * either asks HomeActivity about a tab index or checks a string for content.
 */
package com.gartabex.android.activity;

import com.gartabex.user.UserService;

import app.services.AppServices;
import functional.ResultPredicate;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

/**
 * One object serves four interfaces. accept ignores kind and always calls refreshUserBalance on a
 * UserService.
 */
public final class FunctionalDispatcher implements ResultPredicate, Function, Predicate, Consumer {
    /**
     * Kind 0: its test defers to HomeActivity.isMoreTab, and its apply falls to the default branch
     * and expects a UserService.
     */
    public static final FunctionalDispatcher INSTANCE_ZERO = new FunctionalDispatcher(0);
    public final int kind;

    public FunctionalDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object obj) {
        ((UserService) obj).refreshUserBalance();
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 1:
                return ((AppServices) obj).getUserService();
            case 2:
                return ((AppServices) obj).getRemoteConfigService();
            // Kind 0 and any kind other than 1 or 2 land here, so the argument must then be a
            // UserService.
            default:
                return ((UserService) obj).getUser();
        }
    }

    @Override
    public final boolean test(Object obj) {
        switch (this.kind) {
            case 0:
                return HomeActivity.isMoreTab((Integer) obj);
            // Every kind other than 0 checks a string, e.g. null and "" fail while " " passes,
            // because it is not empty.
            default:
                String text = (String) obj;
                return text != null && !text.isEmpty();
        }
    }
}
