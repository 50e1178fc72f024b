/*
 * Shows a paged, three-column staggered grid of stickers for one search category taken from the
 * fragment arguments. onCreateView binds the views, builds the adapter, attaches the scroll
 * listener and starts the first search through an Imoji SDK session. After that, the scroll
 * listener asks for further pages when the last visible row nears the end of the list. The initial
 * load and the paging share the page counter `index` and the `isLoading` guard, and both feed the
 * adapter through `append`, which drops entries whose identifier is already held. When nothing is
 * held after a response, or a request fails, the grid is hidden and the blank view shows a message
 * instead.
 */
package com.gartabex.android.fragment;

import app.accounts.Account;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;
import com.lorlavel.textplus.R;
import com.gartabex.android.util.ImojiUtil;
import com.gartabex.multimedia.ImageLoaderService;
import com.gartabex.util.Logger;

import io.imoji.sdk.ApiTask;
import io.imoji.sdk.ImojiSDK;
import io.imoji.sdk.objects.Imoji;
import io.imoji.sdk.response.ImojisResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ImojiCategoryFragment extends BaseFragment {

	public static final String TAG = "ImojiCategoryFragment";
	private RecyclerView gridview;
	private TextView errorMessageTextView;
	private View blankImojiView;
	private ImojiCategoryAdapter imojiAdapter;
    private String searchCategory;
	/**
	 * Page size passed with every scroll-triggered search; the first search in getGridItemsData
	 * sends no size.
	 */
	private final int NUM_RESULTS = 100;

	/**
	 * Page counter, created at -1 in getGridItemsData and incremented before each paged request,
	 * so the first scroll-triggered request asks for page 0.
	 */
	private AtomicInteger index;

	/**
	 * Allows only one request at a time: the scroll listener claims it with compareAndSet, and the
	 * callbacks clear it. It is created as true, so scrolling cannot start paging before the first
	 * response has arrived.
	 */
	private AtomicBoolean isLoading;

	/**
	 * Holds whichever callback was started most recently; each new request replaces it.
	 */
	private ApiTask.WrappedAsyncTask<ImojisResponse> imojiListCallBack;

	/**
	 * Boxes the per-span positions so that Collections.max can pick the furthest one.
	 */
	private ArrayList<Integer> converArrayToList(int[] lastVisibleItem) {

		ArrayList<Integer> list = new ArrayList<>(lastVisibleItem.length);

		for(int i = 0 ; i < lastVisibleItem.length;i++) {

			list.add(lastVisibleItem[i]);
		}

		return list;
	}

	/**
	 * Formats the positions for debug logging, e.g. {4, 7, 5} becomes "[4 7 5 ]".
	 */
	private String showIntegerArray(int[] lastVisibleItem) {

		StringBuilder integerList = new StringBuilder();
		integerList.append("[");

		for(int i : lastVisibleItem) {

			integerList.append(i);
			integerList.append(" ");
		}
		integerList.append("]");

		return integerList.toString();

	}

	private final RecyclerView.OnScrollListener gridViewScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

			   // Passing null lets the layout manager allocate the array, which holds one
			   // last-visible position per span (three here).
			   int[] lastVisibleItem = ((StaggeredGridLayoutManager) gridview.getLayoutManager()).findLastVisibleItemPositions(null);

			   int totalItemCount = imojiAdapter.getItemCount();

			   Logger.debug(TAG, "lastVisibleItem " + showIntegerArray(lastVisibleItem));

			   // Rows are derived by dividing by the three spans. For example, 30 items give
			   // lastRow 10; if the furthest visible position is 27, currentRowIndex is 9, which
			   // is at least 9, so a load starts.
			   int lastRow = totalItemCount / 3;

			   ArrayList<Integer> lastVisibleItemList = converArrayToList(lastVisibleItem);

			   Integer maxElement = Collections.max(lastVisibleItemList);

			   int currentRowIndex = maxElement / 3;

			   Logger.debug(TAG, "currentRowIndex " + currentRowIndex);

			   Logger.debug(TAG, "lastRow " + lastRow);

			   if (currentRowIndex >= lastRow - 1) {
				   // Only the caller that flips false to true sends a request; other scroll events
				   // are ignored until a callback resets the flag.
				   if (isLoading.compareAndSet(false, true)) {
					   // Load the next page of results
					   if (getActivity() != null) {
						   Logger.debug(TAG, "fetching it ");

						   // Paged searches go through ImojiUtil with the user's settings, account
						   // and user services, unlike the first search. The page index is
						   // incremented as an argument, before the request runs.
						   ImojiUtil.getUserDemographics(getActivity(), gartaBexAPI.getSettingsStore(),((Account) gartaBexAPI.getAccountService()),gartaBexAPI.getUserService()).
								   searchImojis(searchCategory, index.addAndGet(1), NUM_RESULTS).
								   executeAsyncTask(imojiListCallBack = new ApiTask.WrappedAsyncTask<ImojisResponse>() {
									   @Override
									   protected void onPostExecute(ImojisResponse categoriesResponse) {
										   // The view fields are only touched while the fragment
										   // is still attached to an activity.
										   if (getActivity() != null) {
											   Logger.debug(TAG, "onSuccess result " + categoriesResponse);
											   if (categoriesResponse != null && getActivity() != null) {
												   Logger.debug(TAG, "onSuccess result size" + categoriesResponse.getImojis().size());
												   // The response is appended when it holds any entries.
												   // Otherwise the scroll listener is removed and paging
												   // stops for this view.
												   if (!categoriesResponse.getImojis().isEmpty()) {
													   imojiAdapter.append(categoriesResponse.getImojis());
												   }
												   else
													   gridview.removeOnScrollListener(gridViewScrollListener);

												   // The grid or the blank view is toggled by the total
												   // the adapter holds, not by this page alone.
												   if (imojiAdapter.getItemCount() == 0) {
													   gridview.setVisibility(View.GONE);
													   blankImojiView.setVisibility(View.VISIBLE);
													   errorMessageTextView.setText(getString(R.string.imoji_no_results_cut_outs_found_message));

												   } else {
													   gridview.setVisibility(View.VISIBLE);
													   blankImojiView.setVisibility(View.GONE);
												   }
											   }
										   }

										   // The flag is cleared even when the fragment has
										   // detached, so a later attach can page again.
										   isLoading.set(false);
									   }

									   @Override
									   protected void onError(@NonNull Throwable error) {
										   if (getActivity() != null) {
											   getActivity().runOnUiThread(new Runnable() {
												   @Override
												   public void run() {

													   Logger.debug(TAG, "onFailure result " + error);
													   gridview.setVisibility(View.GONE);
													   blankImojiView.setVisibility(View.VISIBLE);
													   errorMessageTextView.setText(getString(R.string.imoji_no_internet_message));

													   isLoading.set(false);
												   }
											   });
										   }
									   }
								   });
						   // Logs the page number that was just requested.
						   Logger.debug(TAG, "index " + index.get());
					   }
				   }
			   }
		}
	};

	/**
	 * The category is stored in the arguments bundle so that getGridItemsData can read it back
	 * when the view is created.
	 */
	public static Fragment getInstance(String catergoryName) {

		ImojiCategoryFragment categoryFragment = new ImojiCategoryFragment();

		Bundle args = new Bundle();

		args.putString(IMOJI_CATEGORY_TAG, catergoryName);

		categoryFragment.setArguments(args);

		return categoryFragment;
	}

	private static final String IMOJI_CATEGORY_TAG = "com.android.gartabex.IMOJI_CATEGORY_TAG";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


		View view = inflater.inflate(R.layout.fragment_imoji_single_category, container,false);

		bindUiElements(view);

		setGridView();

		getGridItemsData();

		return view;
	}

	/**
	 * A non-empty category resets the paging state and starts the first search. An empty or null
	 * category instead removes any child fragment tagged with TAG.
	 */
	private void getGridItemsData() {

        searchCategory  = getArguments().getString(IMOJI_CATEGORY_TAG);

		if(!TextUtils.isEmpty(searchCategory)) {

			index = new AtomicInteger(-1);

			isLoading = new AtomicBoolean(true);

			// The first request calls the SDK session directly, with the category only and no page
			// or size.
			ImojiSDK.getInstance()
					.createSession(getActivity())
					.searchImojis(searchCategory)
					.executeAsyncTask(imojiListCallBack = new ApiTask.WrappedAsyncTask<ImojisResponse>() {
						@Override
						protected void onPostExecute(ImojisResponse categoriesResponse) {
							if (getActivity() != null) {
								Logger.debug(TAG, "onSuccess result " + categoriesResponse);
								if (categoriesResponse != null && getActivity() != null) {
									Logger.debug(TAG, "onSuccess result size" + categoriesResponse.getImojis().size());
									// Appends only when the response has more entries than the
									// adapter already holds. For example, with an empty adapter
									// and 40 results, all 40 are appended; with 0 results, the
									// listener is removed and paging never starts.
									if (categoriesResponse.getImojis().size() > imojiAdapter.getItemCount()) {
										imojiAdapter.append(categoriesResponse.getImojis());
									}
									else
										gridview.removeOnScrollListener(gridViewScrollListener);

									if (imojiAdapter.getItemCount() == 0) {
										gridview.setVisibility(View.GONE);
										blankImojiView.setVisibility(View.VISIBLE);
										errorMessageTextView.setText(getString(R.string.imoji_no_results_cut_outs_found_message));

									} else {
										gridview.setVisibility(View.VISIBLE);
										blankImojiView.setVisibility(View.GONE);
									}
								}
							}

							isLoading.set(false);
						}

						@Override
						protected void onError(@NonNull Throwable error) {


							Logger.debug(TAG, "onFailure result " + error);

							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {

										gridview.setVisibility(View.GONE);
										blankImojiView.setVisibility(View.VISIBLE);
										errorMessageTextView.setText(getString(R.string.imoji_no_internet_message));
										isLoading.set(false);
									}
								});

							}


						}
					});
		}

		else
		{
			Fragment fragment = getChildFragmentManager().findFragmentByTag(ImojiCategoryFragment.TAG);

			if (fragment != null) {
				getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
			}
		}

	}

	/**
	 * The adapter must exist before getGridItemsData runs and before any scroll event, since both
	 * callbacks and the listener read imojiAdapter.
	 */
	private void setGridView() {

		imojiAdapter = new ImojiCategoryAdapter(getActivity(), getActivity().getLayoutInflater(), gartaBexAPI.getImageLoaderService());

		StaggeredGridLayoutManager  staggeredGridLayoutManager =  new  StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);

		gridview.setLayoutManager(staggeredGridLayoutManager);

		gridview.setAdapter(imojiAdapter);

		gridview.addOnScrollListener(gridViewScrollListener);

	}

	private void bindUiElements(View view) {

		gridview = (RecyclerView)view.findViewById(R.id.imoji_gridView);

		blankImojiView = view.findViewById(android.R.id.empty);

		errorMessageTextView = (TextView) view.findViewById(R.id.imoji_error_textview);


	}

	/**
	 * Keeps the stickers in display order in imojiList, and their identifiers in imojiIdList, so
	 * that duplicates can be detected. append keeps the two lists in step.
	 */
	private class ImojiCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private final Context context;
		private List<Imoji> imojiList;

		private final LayoutInflater layoutInflater;

		private final ImageLoaderService imageLoaderService;

		/**
		 * Parallel to imojiList and used only for duplicate checks; contains() scans it linearly.
		 */
		private final ArrayList<String> imojiIdList;

		public ImojiCategoryAdapter(Context context, LayoutInflater layoutInflater, ImageLoaderService imageLoaderService) {

			this.context = context;
			imojiList = new ArrayList<>();
			imojiIdList = new ArrayList<>();
			this.layoutInflater = layoutInflater;
			this.imageLoaderService = imageLoaderService;
		}

		public Imoji getItem(int position)
		{
			return imojiList.get(position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View inflate = layoutInflater.inflate(R.layout.cutouts_grid_item, parent, false);

			return new ImojiViewHolder(inflate);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			Logger.debug(TAG, "onBindViewHolder");

			ImojiViewHolder imojiViewHolder = (ImojiViewHolder) holder;

			// Loads the full-size image with Ion. A tap sends the sticker; a long press saves it
			// as favourite JSON under its identifier and shows a toast.
			final Imoji imoji = getItem(position);

			String imojiUrl = imoji.getStandardFullSizeUri().toString();

			Ion.with(context).load(imojiUrl).intoImageView(imojiViewHolder.categoryImojiImageView);

			imojiViewHolder.categoryImojiFrameLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					ImojiUtil.getImojiAndSendIt(getActivity(), imoji);
				}
			});

			imojiViewHolder.categoryImojiFrameLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					gartaBexAPI.getImojiService().saveFavoriteImoji(imoji.getIdentifier(), new Gson().toJson(imoji));
					Toast.makeText(getActivity(), R.string.favorite_imoji_saved, Toast.LENGTH_SHORT).show();
					return true;
				}
			});
		}

		@Override
		public long getItemId(int id) {
			return -1;
		}

		@Override
		public int getItemCount() {
			return imojiList.size();
		}

		public void setImojiCategoryList(List<Imoji> imojiList) {
			this.imojiList = imojiList;
		}

		/**
		 * Duplicates are dropped both against earlier pages and within the same batch, since each
		 * added identifier is recorded at once. An empty batch still triggers a full redraw
		 * through notifyDataSetChanged.
		 */
		public void append(List<Imoji> result) {

			for(Imoji tempImoji : result) {

				if(!imojiIdList.contains(tempImoji.getIdentifier())) {

					imojiList.add(tempImoji);
					imojiIdList.add(tempImoji.getIdentifier());
				} else
					Logger.debug(TAG, "dropping imoji");
			}

			this.notifyDataSetChanged();
		}

		/**
		 * Caches the image view and its clickable container so that binding does not repeat the
		 * lookups.
		 */
		private class ImojiViewHolder extends  RecyclerView.ViewHolder {

			private ImageView categoryImojiImageView;

			private LinearLayout categoryImojiFrameLayout;

			public ImojiViewHolder(View itemView) {
				super(itemView);

				categoryImojiImageView = (ImageView) itemView.findViewById(R.id.sticker_view);

				categoryImojiFrameLayout = (LinearLayout) itemView.findViewById(R.id.gif_frameLayout);
			}
		}
	}

}
