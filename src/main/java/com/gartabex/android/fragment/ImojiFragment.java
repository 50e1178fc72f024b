/*
 * Shows the featured ("trending") stickers in a three-column grid. onCreateView binds the views,
 * creates a TrendingImojiAdapter and starts the fetch. The featured list is fetched synchronously
 * on a task handed to gartaBexAPI.execute. The response, or null after an exception, is posted to
 * the main thread through uiHandle wrapped in PosExecuteRunnable. onPostExecute then either fills
 * the adapter and marks it as trending or shows the blank view with a message. onBackPressed
 * reloads the trending list when the adapter is showing something else.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlavel.textplus.R;
import com.gartabex.android.adapter.TrendingImojiAdapter;
import com.gartabex.android.interfaces.FindGifInterface;
import com.gartabex.util.Logger;

import io.imoji.sdk.ImojiSDK;
import io.imoji.sdk.objects.Imoji;
import io.imoji.sdk.response.ImojisResponse;

import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Fragment to display the Imojis
 *
 */
public class ImojiFragment extends BaseFragment {

	public static final String TAG = ImojiFragment.class.getSimpleName();
	private TrendingImojiAdapter imojiAdapter;
	private FindGifInterface parent;
	private List<Imoji> listOfEmojis;
	private String searchString;

	private View blankImojiView;
	private TextView errorMessageTextView;
	private RecyclerView gridview;

	/**
	 * Bound to the main looper so that results from the background fetch update views on the UI
	 * thread.
	 */
	private Handler uiHandle = new Handler(Looper.getMainLooper());

	public ImojiFragment() {
	}

	public static Fragment getInstance() {
		return new ImojiFragment();
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_imoji, container, false);

		bindUiElements(view);

		setGridView();

		return view;
	}

    private void setGridView() {

        imojiAdapter = new TrendingImojiAdapter(getActivity(), getActivity().getLayoutInflater(), gartaBexAPI, gartaBexAPI.getImageLoaderService());

        gridview.setLayoutManager(new GridLayoutManager(getActivity(),3));

        gridview.setAdapter(imojiAdapter);

        getTrendingImojis();

    }

	private void bindUiElements(View view) {

		gridview = (RecyclerView)view.findViewById(R.id.imoji_gridView);

		blankImojiView = view.findViewById(android.R.id.empty);

		errorMessageTextView = (TextView) view.findViewById(R.id.imoji_error_textview);
	}


	/**
	 * Returns true only when the back press was used to reload trending stickers: the adapter
	 * exists, holds items and is not already showing the trending list.
	 */
	public boolean onBackPressed() {

		boolean isCalled = false;

		if (imojiAdapter != null) {

			if (!imojiAdapter.isTrendingImoji() && imojiAdapter.getItemCount() != 0) {

				getTrendingImojis();

				isCalled = true;
			}
		}

		return isCalled;
	}

	/**
	 * Display trending list of Imojis
	 */
	private void getTrendingImojis() {

		if(getActivity() != null ) {

			gartaBexAPI.execute(new Runnable() {
				@Override
				public void run() {
					// Stays null if executeImmediately throws, and onPostExecute then shows the
					// no-internet message.
					ImojisResponse imojisResponse = null;
					try {
						imojisResponse = ImojiSDK.getInstance().createSession(getActivity()).getFeaturedImojis().executeImmediately();

					} catch (ExecutionException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					uiHandle.post(new PosExecuteRunnable(imojisResponse));
				}
			});

		}

	}

	/**
	 * Runs on the main thread through PosExecuteRunnable. The activity check skips all view
	 * updates if the fragment detached while the fetch was running. The adapter receives the list
	 * and the trending flag before it is told to redraw.
	 */
	protected void onPostExecute(ImojisResponse imojisResponse) {
		if (getActivity() != null) {

			if(null != imojisResponse) {

				Logger.debug(TAG, "getTrendingImojis() Result " + imojisResponse.getImojis() + "  " + (imojiAdapter != null));

				listOfEmojis = imojisResponse.getImojis();

				if (!imojisResponse.getImojis().isEmpty()) {

					Logger.debug(TAG, "getTrendingImojis() Result " + imojisResponse.getImojis() + "  " + (imojiAdapter != null));

					if (imojisResponse.getImojis().isEmpty()) {
						gridview.setVisibility(View.GONE);
						blankImojiView.setVisibility(View.VISIBLE);
						errorMessageTextView.setText(getString(R.string.imoji_no_trending_cut_outs_found_message));
					} else {
						gridview.setVisibility(View.VISIBLE);
						blankImojiView.setVisibility(View.GONE);
						if (imojiAdapter != null) {
							imojiAdapter.setImojiList(imojisResponse.getImojis());
							imojiAdapter.setTrendingImoji(true);
							imojiAdapter.notifyDataSetChanged();
						}
					}
				} else {
					Logger.debug(TAG, "getTrendingImojis() onFailure: ");
					gridview.setVisibility(View.GONE);
					blankImojiView.setVisibility(View.VISIBLE);
					errorMessageTextView.setText(getString(R.string.imoji_no_internet_message));
				}
			}

			else
			{
				gridview.setVisibility(View.GONE);
				blankImojiView.setVisibility(View.VISIBLE);
				errorMessageTextView.setText(getString(R.string.imoji_no_internet_message));
			}
		}
	}

	/**
	 * Carries the fetched response, possibly null, from the background task to onPostExecute on
	 * the main thread.
	 */
	private class PosExecuteRunnable implements Runnable {

		private final ImojisResponse imojisResponse;

		public PosExecuteRunnable(ImojisResponse imojisResponse) {

			this.imojisResponse = imojisResponse;
		}

		@Override
		public void run() {

			onPostExecute(imojisResponse);

		}
	}

}
