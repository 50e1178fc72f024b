package support.dialog.base;

import com.gartabex.android.fragment.GartaBexCustomDialogFragment;

/**
 * A dialog a login fragment builds in createDialog for one of its tags: the app's custom dialog,
 * which reports its buttons to the fragment that shows it.
 */
public class BaseDialog extends GartaBexCustomDialogFragment {
}
