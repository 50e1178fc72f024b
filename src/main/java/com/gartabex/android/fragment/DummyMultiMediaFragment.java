/*
 * Shows a grid of multimedia items passed in through arguments and reports the id of a tapped item
 * to a listener. onAttach reads the list from the arguments and picks the listener: the host
 * activity if it implements MultiMediaListener, otherwise the parent fragment. onCreateView then
 * inflates the layout, binds the grid and attaches an adapter over the list.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorlavel.textplus.R;
import com.gartabex.android.adapter.MultiMediaGridAdapter;
import com.gartabex.android.view.MultiMediaGridItem;

import java.util.ArrayList;

import listeners.MultiMediaListener;

public class DummyMultiMediaFragment extends BaseFragment {

  private static final String MULTIMEDIA_ITEMS =
      "com.gartabex.android.MULTIMEDIA_ITEMS";
  private ArrayList<MultiMediaGridItem> multiMediaGridItems;
  private GridView gridView;

  private MultiMediaListener parent;

  public static Fragment newInstance(ArrayList<MultiMediaGridItem> multiMediaGridItems) {
    Fragment fragment = new DummyMultiMediaFragment();
    Bundle args = new Bundle();
    // ArrayList is Serializable, so the whole list goes into the argument bundle as one value.
    args.putSerializable(MULTIMEDIA_ITEMS, multiMediaGridItems);
    fragment.setArguments(args);
    return fragment;
  }

  private void setGridView() {
    final MultiMediaGridAdapter adapter = new MultiMediaGridAdapter(getActivity(), multiMediaGridItems);
    gridView.setAdapter(adapter);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MultiMediaGridItem item = (MultiMediaGridItem)adapter.getItem(position);
        // The callback goes to whichever listener onAttach found and passes only the item's id.
        DummyMultiMediaFragment.this.parent.onMultiMediaItemSelected(item.getItemId());
      }
    });
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    final Bundle args = getArguments();
    if (args != null) {
      // Without this key the list stays null, and the adapter is built over null.
      if (args.containsKey(MULTIMEDIA_ITEMS)) {
        multiMediaGridItems = (ArrayList<MultiMediaGridItem>)args.getSerializable(MULTIMEDIA_ITEMS);
      }
    }

    if (activity instanceof MultiMediaListener) {
      parent = (MultiMediaListener)activity;
    } else if (getParentFragment() instanceof MultiMediaListener) {
      parent = (MultiMediaListener)getParentFragment();
    }
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View root = inflater.inflate(R.layout.fragment_dummy_multimedia, container, false);
    bindUiElements(root);

    // gridView must be bound by bindUiElements before setGridView uses it, so the order of these
    // two calls matters.
    setGridView();
    return root;
  }


  private void bindUiElements(final View root) {
    gridView = (GridView)root.findViewById(R.id.multimedia_message_gridView);
  }
}
