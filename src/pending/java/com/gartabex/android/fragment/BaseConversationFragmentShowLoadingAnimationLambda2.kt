package com.gartabex.android.fragment

import com.gartabex.android.adapter.ConversationAdapter
import ad.a_2
import yc.p_2

class BaseConversationFragmentShowLoadingAnimationLambda2(private val fragment: BaseConversationFragment, private val show: Boolean) : (ConversationAdapter?) -> Unit {
    override fun invoke(it: ConversationAdapter?) {
        // Lambda1 is built from the emitted adapter, not a stored one; the subscription joins the
        // fragment's disposables.
        fragment.addToDisposables(p_2.just(it)
            .observeOn(a_2.a())
            .subscribe(BaseConversationFragmentShowLoadingAnimationLambda1(it, show)::invoke))
    }
}
