/*
 * Builds the sticker tray: a pager with one page per sticker pack, a tab strip of pack images, a
 * bottom bar that slides in and out, and a one-time preview notice. While the fragment is resumed
 * it registers a listener on the subscription bus and asks it to refresh. When entitlements
 * arrive, the listener clears the tabs, splits the packs into owned and not-owned sets held in
 * fields, orders the owned set using the user's stored pack details, merges in the promo packs,
 * and rebuilds the tabs and pages. The pager adapter's entitlement list is the shared state that
 * the tabs, pages and tab-tap analytics all index by position.
 */
package com.gartabex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorlavel.textplus.R;
import com.google.android.play.core.assetpacks.h2_2;
import com.google.gson.Gson;
import com.gartabex.android.activity.SettingsActivity;
import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.android.view.BitmapSlidingTabLayout;
import com.gartabex.billing.impl.EntitlementFilter;
import com.gartabex.billing.impl.StickerMapTypeToken;
import com.gartabex.data.MyStickerDetails;
import com.gartabex.network.responses.StickersResponse;
import com.gartabex.network.responses.StickersResponse.StickerEntitlement;
import com.gartabex.network.responses.StickersResponse.StickersEntitlement;
import com.gartabex.util.LogHelper;


import com.gartabex.billing.impl.EntitlementFilter.StickerStoreListener;
import app.session.SessionHolder;
import app.billing.StickerStoreManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import listeners.MediaSelectionListener;
import callbacks.StickerTrayCallbacks;

public class StickerTrayFragment extends BaseFragment implements
        StickerTrayCallbacks {

	/**
	 * Public tag string for identifying this fragment.
	 */
	public static final String TAG = "StickerTrayFragment";
	
	/**
	 * Created in setupViewPager; its entitlements list is replaced or refilled on every
	 * entitlement load.
	 */
	private StickerPagerAdapter pagerAdapter;
    private ViewPager pager;
    private View bottomTabView;
    private View fragmentView;
    /**
     * Relative Y delta from 1 to 0, so the bar starts one of its own heights below its place and
     * slides up into view.
     */
    public Animation showTranslationAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0); 
    /**
     * The reverse of the show animation: it slides from its place down by its own height.
     */
    public Animation hideTranslationAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
    /**
     * The argument true makes the animations in the set share the set's interpolator; the
     * translations are added in initializeSlidingBarAnimation.
     */
    public AnimationSet showSet = new AnimationSet(true);
    public AnimationSet hideSet = new AnimationSet(true);
    private ImageButton stickerStoreButton;
    private BitmapSlidingTabLayout mSlidingTabLayout;
    private View stickerPreviewInfo;
    /**
     * These three sets are rebuilt by filterStickers on each load and read later in the same
     * listener call.
     */
    private StickersResponse.StickersEntitlement allNotOwnedStickerEntitlement;
    private StickersResponse.StickersEntitlement notOwnedWithPromoSlotStickerEntitlement;
    private StickersResponse.StickersEntitlement ownedStickerEntitlement; 
    private Button settingsButton;
    private Button okButton;
    
    /**
     * Looks views up in the given root, so it must run after the layout is inflated; the store
     * button starts hidden.
     */
    private void bindUiElements(View view) {
        stickerStoreButton = (ImageButton) view.findViewById(R.id.sticker_store_imageView);
        stickerStoreButton.setVisibility(View.GONE);
		bottomTabView = view.findViewById(R.id.bottom_bar_view_placeholder);
    }
    
    /**
     * Filters the owned stickers and removes the packs the user disabled.
     * @return the enabled owned stickers in the user's order
     */
    private StickersEntitlement filterOwnedOrderedEnabledStickers(StickersEntitlement ownedStickerEntitlements) {

        // Stays a new, empty holder unless the user has no stored details, in which case the input
        // object itself is returned.
        StickersEntitlement finalOwnedEntitlements = new StickersEntitlement();
    	ConcurrentHashMap<String, ArrayList<MyStickerDetails>> userDetails;
        // The user's per-pack details are kept as one JSON string in the sticker storage of the
        // subscription bus.
        String jsonUserStickerDetails = ((EntitlementFilter) gartaBexAPI.getSubscriptionBus()).stickerStorage.getMyStickerDetails();
        
        // Check if we have user sticker details
        if (jsonUserStickerDetails != null && jsonUserStickerDetails.length() > 0) {
            
            // A type token is needed because Gson cannot see the generic map type at runtime
            // through a plain Class argument.
            Type mapMyStickerDetailsType = new StickerMapTypeToken().type;
            
            Gson sticker = new Gson();
            Map<String, ArrayList<MyStickerDetails>> tempMap = sticker.fromJson(jsonUserStickerDetails, mapMyStickerDetailsType);
            // A copy into a ConcurrentHashMap lets the rest of the method work with one map type
            // whether or not JSON was found.
            userDetails = new ConcurrentHashMap<String, ArrayList<MyStickerDetails>>(tempMap);
            
        } else {
            userDetails = new ConcurrentHashMap<String, ArrayList<MyStickerDetails>>();
        }
        userDetails.toString();
        LogHelper.logDebug();
        
        // An empty map, from missing or empty JSON, falls through to the default ordering in the
        // else branch.
        if (userDetails.size() > 0) {
            
            // Remains an empty array if no packs are owned, so the result then holds zero entries
            // rather than null.
            StickerEntitlement[] entitlementStickers = {};
            
            // Check that some stickers are owned
            if (ownedStickerEntitlements.getStickerEntitlements() != null && ownedStickerEntitlements.getStickerEntitlements().length > 0) {
                
                StickerEntitlement[] stickerStickersArray = ownedStickerEntitlements.getStickerEntitlements();
                
                // Room for every owned pack plus every stored position, so stored indexes and the
                // front-insert shifts both fit; with 2 owned packs and 3 stored entries the size
                // is 5.
                int size = stickerStickersArray.length + userDetails.size();
                entitlementStickers = new StickerEntitlement[size];
                
                StickerEntitlement currentEntitlement = null;
                MyStickerDetails stickerDetails = null;
    
                // First pass: packs the user already has details for are placed at their stored
                // positions, and packs stored as disabled are left out.
                for(StickerEntitlement entitlement : stickerStickersArray) {
                    
                    // Get the sticker entitlement from new sticker list that matches the sticker in the user details list
                    if(userDetails.containsKey(entitlement.getId())) {
                        // Reused across iterations, so it only ever refers to the entitlement
                        // being handled in this pass.
                        currentEntitlement = entitlement;
                        
                        // Get the new sticker details from the sticker entitlement
                        ArrayList<MyStickerDetails> temp = userDetails.get(currentEntitlement.getId());
                        
                        // Check if we have sticker details
                        if(temp != null && temp.size() > 0) {
                            // Only the last entry of each stored list is used for the enabled flag
                            // and position.
                            stickerDetails = temp.get(temp.size() - 1);
                            
                            if(stickerDetails != null) {
                                if (stickerDetails.isEnabled()) {
                                    currentEntitlement.setEnabled(stickerDetails.isEnabled());
                                    // The stored position is below the number of stored entries,
                                    // which the array has room for; two packs with the same
                                    // position leave only the later one.
                                    entitlementStickers[stickerDetails.getPosition()] = currentEntitlement;
                                }
                            }
                        }
                    }
                }
                
                // New stickers start at first position in the list
                // Insert new stickers at first element of the array
                for(StickerEntitlement entitlement : stickerStickersArray) {
                    // Second pass: owned packs with no stored details count as new and go to the
                    // front, but only if already enabled.
                    if(!userDetails.containsKey(entitlement.getId()) && entitlement.isEnabled()) {
                        
                        // Shifts slots 0..size-2 one place right and overwrites the last slot, which
                        // the spare room keeps empty, so each new pack lands at index 0 and later new
                        // packs come before earlier ones. With size 3 and [A, null, null], new pack N
                        // gives [N, A, null].
                        System.arraycopy(entitlementStickers, 0, entitlementStickers, 1, size - 1);
                        // The pack is written after the shift, so slot 0 is the one left free by
                        // the copy.
                        entitlementStickers[0] = entitlement;
                        entitlementStickers[0].setEnabled(entitlement.isEnabled());
                    }
                }
                
                // Drops the unused slots, such as positions no pack claimed, so the result holds
                // only packs; with [N, A, null] the result is [N, A].
                final List<StickerEntitlement> list = new ArrayList<StickerEntitlement>(Arrays.asList(entitlementStickers));
                list.removeAll(Collections.singleton(null));
                entitlementStickers = list.toArray(new StickerEntitlement[list.size()]);
            }
            finalOwnedEntitlements.setStickerEntitlements(entitlementStickers);
        } else { // User does not have any sticker details. So use the owned default stickers.
            // With no stored details, the owned packs keep the order filterStickers produced.
            finalOwnedEntitlements = ownedStickerEntitlements;
        }
        
        if (finalOwnedEntitlements.getStickerEntitlements() != null && finalOwnedEntitlements.getStickerEntitlements().length > 0) {
            final int arrayLength = finalOwnedEntitlements.getStickerEntitlements().length;
            final String tempStickers = Arrays.toString(finalOwnedEntitlements.getStickerEntitlements());
            LogHelper.logDebug();
        }
        
        return finalOwnedEntitlements;
    }

    /**
     * Filters the sticker entitlement into separate entitlements.
     * @param entitlement the loaded sticker entitlements
     */
    private void filterStickers(final StickersEntitlement entitlement) {
    	// Get all the not owned stickers
    	allNotOwnedStickerEntitlement = new StickersEntitlement();
        // Each array starts empty so the matching field gets a zero-length array, not null, when
        // its list has nothing.
        StickerEntitlement[] notOwnedEntitlements = {};
        List<StickerEntitlement> notOwnedList = new ArrayList<StickerEntitlement>();
    	
    	// Get all the not owned stickers that have a promo slot attribute
    	// This is a subset of the above notOwned stickers
    	notOwnedWithPromoSlotStickerEntitlement = new StickersEntitlement();
        StickerEntitlement[] notOwnedWithPromoStickerEntitlements = {};
        List<StickerEntitlement> notOwnedWithPromoSlotList = new ArrayList<StickerEntitlement>();
        
        // Get owned stickers
        ownedStickerEntitlement = new StickersEntitlement();
        StickerEntitlement[] ownedStickerEntitlements = {};
        List<StickerEntitlement> ownedList = new ArrayList<StickerEntitlement>();
        
        // Without an entitlement or a logged-in user, all three result sets end up empty.
        if(entitlement != null && gartaBexAPI.getUserService().isUserLoggedIn()) {
            StickerEntitlement[] allStickerEntitlements = entitlement.getStickerEntitlements();
            List<StickerEntitlement> defaultOwnedList = new ArrayList<StickerEntitlement>();
            String defaultSticker;
        	
            // The owned list keeps the order of the loaded entitlements.
            for(StickerEntitlement currentEntitlement : allStickerEntitlements) {
    			    				    		
    			defaultSticker = currentEntitlement.getCode();
    			// Keeps each pack for which h2_2.g returns true, given the user service's owned
    			// stickers and the pack's code.
    			if (h2_2.g(gartaBexAPI.getUserService().getOwnedStickers(), defaultSticker)) {
    				defaultOwnedList.add(currentEntitlement);
            }
    		}
	
        	// Swaps the local owned list for the one built from the loaded packs.
        	ownedList = defaultOwnedList;	
        }
        
        if(notOwnedList.size() > 0) {
        	notOwnedEntitlements = notOwnedList.toArray(new StickerEntitlement[notOwnedList.size()]);
        	
        	final int arrayLength = notOwnedEntitlements.length;
        	final String tempStickers = Arrays.toString(notOwnedEntitlements);
            LogHelper.logDebug();
		}
        
        if(notOwnedWithPromoSlotList.size() > 0) {
        	notOwnedWithPromoStickerEntitlements = notOwnedWithPromoSlotList.toArray(new StickerEntitlement[notOwnedWithPromoSlotList.size()]);
        	
        	final int arrayLength = notOwnedWithPromoStickerEntitlements.length;
        	final String tempStickers = Arrays.toString(notOwnedWithPromoStickerEntitlements);
            LogHelper.logDebug();
		}
        
        if(ownedList.size() > 0) {
        	ownedStickerEntitlements = ownedList.toArray(new StickerEntitlement[ownedList.size()]);

        	final int arrayLength = ownedStickerEntitlements.length;
        	final String tempStickers = Arrays.toString(ownedStickerEntitlements);
            LogHelper.logDebug();
        }	
        
        // These setters run on every path so that mergeStickerEntitlements and
        // filterOwnedOrderedEnabledStickers can read array lengths without a null check.
        allNotOwnedStickerEntitlement.setStickerEntitlements(notOwnedEntitlements);
        notOwnedWithPromoSlotStickerEntitlement.setStickerEntitlements(notOwnedWithPromoStickerEntitlements);
        ownedStickerEntitlement.setStickerEntitlements(ownedStickerEntitlements);
    }
    
	/**
	 * Both slides last 200 ms; the sets built here are played by showBottomTab and by the
	 * page-change listener.
	 */
	private void initializeSlidingBarAnimation() {
        showTranslationAnimation.setDuration(200);
        showSet.addAnimation(showTranslationAnimation);

        hideTranslationAnimation.setDuration(200);
        hideSet.addAnimation(hideTranslationAnimation);
	}

    @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    	
    	// Inflated without attaching; the returned root is kept in a field so the entitlement
    	// listener can build tabs later.
    	fragmentView = inflater.inflate(R.layout.fragment_sticker_tray_layout, container, false);
        // The pager is created first and kept in a field, because setSlidingTabs attaches it to
        // the tab strip on each load.
        pager = setupViewPager(fragmentView);
        
        bindUiElements(fragmentView);
        initializeSlidingBarAnimation();
        
        // The first-visit flag is set once and not read again here.
        if(gartaBexAPI.getSettingsStore().isVisitingStickerTrayFirstTime() ) {
        	gartaBexAPI.getSettingsStore().markVisitingStickerTray();
        }
        
        stickerPreviewInfo = fragmentView.findViewById(R.id.sticker_preview_info);
        
        settingsButton = (Button) fragmentView.findViewById(R.id.settings_button);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing Settings also counts as seeing the preview notice, so it is marked
                // shown and hidden before the settings screen opens.
                gartaBexAPI.getSettingsStore().markStickerPreviewShown();
                stickerPreviewInfo.setVisibility(View.GONE);
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(intent);
                // The parent is told only if it implements MediaSelectionListener; otherwise the
                // click just opens settings.
                if(getParentFragment() instanceof MediaSelectionListener) {
                    // Inform the parent fragment
                    ((MediaSelectionListener) getParentFragment()).onOptionMenuSelected();
                }
            }
        });  
        
        okButton = (Button) fragmentView.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	         public void onClick(View v) {
	        	// Dismisses the preview notice and records it as shown.
	        	gartaBexAPI.getSettingsStore().markStickerPreviewShown();
	        	stickerPreviewInfo.setVisibility(View.GONE);							
	        }
	   });		
        
       return fragmentView;
    }

    /**
     * Performs the setup for the ViewPager
     * @return this fragment's view pager
     */
    private ViewPager setupViewPager(View startView) {
    	LogHelper.logDebug();
    	
        // The adapter starts with an empty list; pages appear only after setSlidingTabs fills it.
        ViewPager pager = (ViewPager) startView.findViewById(R.id.sticker_viewpager);
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        pagerAdapter = new StickerPagerAdapter(getChildFragmentManager());
        pager.setAdapter(pagerAdapter);
        
        return pager;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Attaching the listener before calling refresh lets a load started by refresh report back
        // to this fragment.
        StickerStoreManager stickerStoreManager = gartaBexAPI.getSubscriptionBus();
        ((EntitlementFilter) stickerStoreManager).listener = stickerStoreListener;
        
        ((EntitlementFilter) gartaBexAPI.getSubscriptionBus()).refresh();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // Clearing the listener stops loads that finish while paused from rebuilding the tabs.
        StickerStoreManager stickerStoreManager = gartaBexAPI.getSubscriptionBus();
        ((EntitlementFilter) stickerStoreManager).listener = null;
    }

    @Override
    public void onStickerSelected(String jid, String stickerUrl, String stickerCode) {

        // The first-sticker flag is set only once, on the first selection.
        if(!(gartaBexAPI.getSettingsStore().hasSentFirstSticker())) {
        	gartaBexAPI.getSettingsStore().markFirstStickerSent();
    	}
        LogHelper.logDebug();
        
        // The selection reaches the parent only if it implements MediaSelectionListener; the
        // analytics event is sent either way.
        if (getParentFragment() instanceof MediaSelectionListener) {
            MediaSelectionListener callback = (MediaSelectionListener) getParentFragment();
            callback.onStickerSelected(jid, stickerUrl, stickerCode);
        }
        
        // The analytics event carries the sticker code under the key "stickerId".
        HashMap<String, String> stickerTap = new HashMap<>();
        stickerTap.put("stickerId", stickerCode);
        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("stickerTap", stickerTap);
    }
    
    @Override
    public void showBottomTab(boolean show) {
        // Does nothing before bindUiElements has run, and animates only on a real visibility
        // change, so repeated calls with the same value are harmless.
        if (bottomTabView != null) {
            if (show) {
                // If bottom tab buttons are not shown, show them
                if(bottomTabView.getVisibility()==View.GONE) {
                    LogHelper.logDebug();
                    bottomTabView.startAnimation(showSet);
                    bottomTabView.setVisibility(View.VISIBLE);
                }
            } else {
                // If bottom tab buttons are showing, hide them
                if(bottomTabView.getVisibility()==View.VISIBLE) {
                    LogHelper.logDebug();
                    bottomTabView.startAnimation(hideSet);
                    bottomTabView.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /**
     * Pager adapter whose page count and page content come from its public entitlements list,
     * which the fragment replaces and refills directly.
     */
    public final class StickerPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Indexed by page position; setSlidingTabs adds only non-null packs, so tab and page
         * positions line up.
         */
        public ArrayList<StickersResponse.StickerEntitlement> entitlements;

        /**
         * Records the fragment last made for each position, or null where the entitlement was
         * null.
         */
        public final SparseArray<Fragment> fragments = new SparseArray<>();
        
        public StickerPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            entitlements = new ArrayList<StickersResponse.StickerEntitlement>();
        }

        @Override
        public int getItemPosition(Object object) {
        	// Returning POSITION_NONE makes the pager drop and recreate every page on
        	// notifyDataSetChanged, so a replaced entitlements list is shown.
        	return POSITION_NONE;
        }
        
        @Override
        public Fragment getItem(int position) {
            // Throws IndexOutOfBoundsException if the position is not below getCount.
            StickersResponse.StickerEntitlement temp = entitlements.get(position);
            Fragment fragment;
            if(temp != null){
                // Each page is built from its pack entitlement through
                // StickersTrayPageFragment.getInstance.
                fragment = StickersTrayPageFragment
                        .getInstance(temp);
                fragments.put(position, fragment);
            }else{
                fragments.put(position,null);
                fragment = null;
            }
            return fragment;
        }
        
        @Override
        public int getCount() {
            return entitlements.size();
        }
    }
    
    /**
     * Returns an instance of this class
     * @return a new StickerTrayFragment
     */
    public static Fragment getInstance() {
        return new StickerTrayFragment();
    }
    
	/**
	 * Empties the pager and the tab content descriptions before a new set of packs is added.
	 */
	private void resetSlidingTabs() {
		
		if (pagerAdapter != null) {
			// A new list is assigned rather than clearing the old one, and notifyDataSetChanged
			// then removes all pages.
			pagerAdapter.entitlements = new ArrayList<StickerEntitlement>();
			pagerAdapter.notifyDataSetChanged();	
		}
		if (mSlidingTabLayout != null) {
			// An IndexOutOfBoundsException from the tab layout is caught and logged instead of
			// stopping the reload.
			try {
	            mSlidingTabLayout.resetContentDescription();
	        } catch (IndexOutOfBoundsException ex) {
	            LogHelper.logError();
	        }
		}		
	}

    /**
     * Sets up the sliding tabs for stickers
     * @param view the fragment's root view
     * @param entitlements the stickers to show as tabs
     */
    private void setSlidingTabs(View view, StickersEntitlement entitlements) {
    	// The tab strip is looked up again on each load and keeps the new reference for
    	// resetSlidingTabs.
    	mSlidingTabLayout = (BitmapSlidingTabLayout) view.findViewById(R.id.sliding_tab_layout);
        mSlidingTabLayout.setCustomTabView(R.layout.tab_stickers_indicator, R.id.tab_imageView);
        mSlidingTabLayout.setDistributeEvenly(false);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.next_plus_accent));
        
        if (entitlements != null && entitlements.getStickerEntitlements() != null) {
        	// Counts only non-null packs, so tab descriptions and adapter positions share the same
        	// index.
        	int contentDescriptionIndex = 0;
            for (StickerEntitlement entitlement : entitlements.getStickerEntitlements()) {
            	
            	if (entitlement != null) {
                	// Each tab's content description is set to the pack's tab image URL.
                	String tabImageUrl = entitlement.getStickerAsset().getStickerInformation().getTabImage();
                	mSlidingTabLayout.setContentDescription(contentDescriptionIndex, tabImageUrl);
                	// Appends to the list emptied by resetSlidingTabs just before this call in the
                	// listener.
                	pagerAdapter.entitlements.add(entitlement);
                	contentDescriptionIndex++;
            	}
            	
            }           	
        }
        
        // Pages are rebuilt before the tab strip is bound to the pager below.
        pagerAdapter.notifyDataSetChanged();	

        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Selecting any page brings the bottom bar back if it was hidden.
                if(bottomTabView.getVisibility()!=View.VISIBLE) {
                    bottomTabView.startAnimation(showSet);
                    bottomTabView.setVisibility(View.VISIBLE);

                }
            }
        });
        
        mSlidingTabLayout.setOnTabItemListener(new BitmapSlidingTabLayout.OnTabItemListener() {
            @Override
            public void OnTabItemClickListener(int position) {
                // Reads the tapped pack from the adapter list, whose positions match the tabs.
                final StickersResponse.StickerEntitlement subEntitlement = pagerAdapter.entitlements.get(position);
                if (subEntitlement == null) {
                    return;
                }
                // The pack is logged as "owned" when h2_2.g returns true for its code against the
                // user's owned stickers, otherwise as "unowned".
                if (!h2_2.g(gartaBexAPI.getUserService().getOwnedStickers(), pagerAdapter.entitlements.get(position).getCode())) {
                    logToolbarStickerPackTapAnalyticEvent(subEntitlement, "unowned");
                } else {
                    logToolbarStickerPackTapAnalyticEvent(subEntitlement, "owned");
                }
            }
        });
        
        // Binding last lets the tab strip read the adapter after it has been filled.
        mSlidingTabLayout.setViewPager(pager);
	}
	
    /**
     * Inserts all the owned stickerEntitlements into the entitlementArray starting at first position in the
     * array.
     */
    private void insertEnabledOwnedStickerEntitlements(StickerEntitlement[] ownedStickerEntitlements, 
			StickerEntitlement[] entitlementArray) {
    	// Fills slots 0 to n-1 in order; the target array must have at least as many slots as
    	// there are owned packs.
    	int position = 0;
    	for (StickerEntitlement ownedSt:ownedStickerEntitlements) {	
    		entitlementArray[position] = ownedSt;	
    		position++;
    	}  	
	}
    
    /**
     * Inserts an unOwnedSticker into the entitlementArray at a specified position
	 */
    private void insertUnOwnedStickerEntitlementAtPosition(int position, StickerEntitlement unOwnedSticker, StickerEntitlement[] entitlementArray) {
    	// An empty slot is filled directly; a taken slot is shifted right.
    	if (entitlementArray[position] == null) {
    		entitlementArray[position] = unOwnedSticker;
    	} else {
	    	// Shifts the slots from the position onward one place right, dropping the last slot;
	    	// with [A, B, null] and X at 1 the result is [A, X, B].
	    	System.arraycopy(entitlementArray, position, entitlementArray, position + 1, entitlementArray.length - (position + 1));
	    	entitlementArray[position] = unOwnedSticker;
    	}	
	}
	
    private void logToolbarStickerPackTapAnalyticEvent(
    		StickerEntitlement stickerEntitlement, String packOwnershipStatus) {
        HashMap<String, String> stickerPackTap = new HashMap<>();
        // The event records the pack id from the sticker information and the given ownership
        // status.
        stickerPackTap.put("packid", stickerEntitlement.getStickerAsset().getStickerInformation().getPackId());
        stickerPackTap.put("status", packOwnershipStatus);
        ((NPAnalyticsWrapperImpl) ((SessionHolder) gartaBexAPI.getSessionHolder()).callback).trackEvent("toolbarStickerPackTapped", stickerPackTap);
    }

    /**
     * Merges the owned entitlements and the not owned entitlements with a promo slot into a single array,
     * placing each not owned sticker at the array position of its promoSlot attribute.
     * @return a StickersEntitlement containing the owned and the not owned stickers
     */
	private StickersEntitlement mergeStickerEntitlements(StickersEntitlement allOwnedEntitlements, StickersEntitlement notOwnedWithPromo) {
		
		// Both inputs are read without null checks; the holders built by filterStickers and
		// filterOwnedOrderedEnabledStickers give arrays here.
		StickerEntitlement[] allOwnedStickerEntitlements = allOwnedEntitlements.getStickerEntitlements();
		StickerEntitlement[] notOwnedStickerEntitlements = notOwnedWithPromo.getStickerEntitlements();
		StickersEntitlement mergedStickerEntitlements = new StickersEntitlement();
        StickerEntitlement[] entitlements = {};

		int numOfOwnedStickers = allOwnedStickerEntitlements.length;
		int numOfNotOwnedStickers = notOwnedStickerEntitlements.length; 
		
		LogHelper.logDebug();
		
        // The four checks below cover every combination of empty and non-empty inputs, and exactly
        // one of them runs.
        if (allOwnedStickerEntitlements.length < 1 && notOwnedStickerEntitlements.length < 1) {  
        	// Set entitlements to be empty
            LogHelper.logDebug();
    		// A zero-length result skips the null removal below.
    		entitlements = new StickerEntitlement[0];
        }	
        if (allOwnedStickerEntitlements.length < 1 && notOwnedStickerEntitlements.length >= 1) {
        	// Set entitlements to the not owned stickers with promo slot
        	LogHelper.logDebug();
        	// With nothing owned, the promo packs keep their given order and their promo slots are
        	// not used.
        	entitlements = new StickerEntitlement[notOwnedStickerEntitlements.length];
            System.arraycopy(notOwnedStickerEntitlements, 0, entitlements, 0, notOwnedStickerEntitlements.length);
        }
        if (allOwnedStickerEntitlements.length >= 1 && notOwnedStickerEntitlements.length < 1) {
        	// Set entitlements to the owned stickers
        	LogHelper.logDebug();
        	// With no promo packs, the owned order from filterOwnedOrderedEnabledStickers is kept.
        	entitlements = new StickerEntitlement[allOwnedStickerEntitlements.length];
            System.arraycopy(allOwnedStickerEntitlements, 0, entitlements, 0, allOwnedStickerEntitlements.length);
        }
        if (allOwnedStickerEntitlements.length >= 1 && notOwnedStickerEntitlements.length >= 1) {
    		// Set all owned and notOwnedWithPromo stickers to the entitlements array
        	LogHelper.logDebug();
        	
        	// The array is sized as the owned count plus the count in the all-not-owned field.
        	entitlements = new StickerEntitlement[allNotOwnedStickerEntitlement.getStickerEntitlements().length + allOwnedStickerEntitlements.length];
        	
        	// Owned packs fill the front slots first, so each promo pack then pushes the owned
        	// packs at and after its slot one place right.
        	insertEnabledOwnedStickerEntitlements(allOwnedStickerEntitlements, entitlements);
    		       		
        	int promoSlot = 0;
        	// Insert all notOwned stickers with promo attribute at specified positions in 
        	// entitlements
    		for (StickerEntitlement newSt:notOwnedStickerEntitlements) {  
    			
    			// The promo slot is used directly as an array index; with owned [A, B] and promo X
    			// at slot 1 the merged result is [A, X, B].
    			promoSlot = newSt.getStickerAsset().getStickerInformation().getPromoSlot();

    			insertUnOwnedStickerEntitlementAtPosition(promoSlot, newSt, entitlements);
    		}
        }
        
        if (entitlements.length >= 1) {
        	// Empty trailing slots left over from the sizing are removed, so the result holds only
        	// packs.
        	final List<StickerEntitlement> list = new ArrayList<StickerEntitlement>(Arrays.asList(entitlements));
            list.removeAll(Collections.singleton(null));            
            entitlements = list.toArray(new StickerEntitlement[list.size()]);
            
            // Log the merged entitlements
            final int arrayLength = entitlements.length;
            final String tempStickers = Arrays.toString(entitlements);
            LogHelper.logDebug();
        }

        mergedStickerEntitlements.setStickerEntitlements(entitlements);
        return mergedStickerEntitlements;        
	}
	
	/**
	 * Kept in a field so onResume and onPause attach and detach the same listener object.
	 */
	private final StickerStoreListener stickerStoreListener = new StickerStoreListener() {

        @Override
        public void onEntitlementsLoaded(StickersResponse.StickersEntitlement stickersEntitlement) {
            // Ignores loads that arrive before the view exists or that carry no entitlements.
            if (fragmentView == null || stickersEntitlement == null) {
                return;
            }
            
            // Clear old stickers from sliding tab layout
            resetSlidingTabs();
            
            // Filter all sticker entitlements for use in sliding tab bar 
        	filterStickers(stickersEntitlement);
        	
            // Must follow filterStickers, which sets the owned field read here.
            StickersEntitlement currentUserStickers = filterOwnedOrderedEnabledStickers(ownedStickerEntitlement);
        	
        	// Must also follow filterStickers, which sets the promo field read here.
        	StickersEntitlement mergedStickers = mergeStickerEntitlements(currentUserStickers, notOwnedWithPromoSlotStickerEntitlement);
        	
        	// Uses the kept root view, because the listener can run outside onCreateView.
        	setSlidingTabs(fragmentView, mergedStickers);
	            
        }
    };
}
