/*
 * Implements three functional interfaces in one class, with kind choosing the mapping in apply.
 * accept applies the no-balance dialog's window animations to a Window. apply turns a Conversation
 * into its background image URI when kind is 1, and otherwise turns a ContactMethod into a Jid.
 * test passes when the argument, cast to Message, is non-null.
 */
package app.ads;

import android.view.Window;

import app.function.ValueConsumer;
import app.function.ValueMapper;
import app.predicate.ResultPredicate;

import com.gartabex.android.earning.NoBalanceAlertDialogFragment;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.Message;
import com.gartabex.util.JidUtil;

public final class FunctionalAdapter implements ValueConsumer, ValueMapper, ResultPredicate {

    public final int kind;

    public FunctionalAdapter(int i) {
        kind = i;
    }

    @Override
    public final void accept(Object o)
    {
        Window window = (Window)o;

        NoBalanceAlertDialogFragment.applyWindowAnimations(window);
    }

    @Override
    public final Object apply(Object o)
    {
        // Example: INSTANCE has kind 2, so it takes the default branch. A wrong argument type
        // throws ClassCastException.
        switch (kind) {
            default:
                return JidUtil.toJid((ContactMethod)o);

            case 1:
                return((Conversation)o).getBackgroundImageUri();
        }
    }

    @Override
    public final boolean test(Object o)
    {
        // A non-null argument of any other type throws ClassCastException at the cast instead of
        // returning.
        return (Message)o != null;
    }

    /**
     * accept and test ignore kind, so this single instance serves all three interfaces.
     */
    public static final FunctionalAdapter INSTANCE = new FunctionalAdapter(2);
}
