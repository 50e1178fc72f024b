package com.lorlavel.tplib.view.community;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorlavel.textplus.R;
import com.lorlavel.textplus.view.BaseFragment;
import com.lorlavel.tplib.data.ConvoTableCellData;
import com.lorlavel.tplib.model.ConvoTableList;
import com.lorlavel.tplib.model.Group;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.util.ActivityHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The communities the user belongs to; one opens its posts.
 */
public abstract class BaseCommunityListFragment extends BaseFragment {

    private final ArrayList<ConvoTableCellData> cells = new ArrayList<ConvoTableCellData>();

    /** Opens the home screen on its community tab, as the other community screens do. */
    public static Intent getIntent(Context context, boolean goToLatest) {
        return ActivityHelper.getHomeIntent(context, ActivityHelper.HomeTabTag.COMMUNITY_TAB, goToLatest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.community_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** The list keeps no cache of its own: it reads the communities again. */
    public void refreshFromCache() {
        refresh();
    }

    /** Reads the user's communities again and shows them. */
    public void refresh() {
        app.getTextPlusAPI().getMyCommunities(new TextPlusAPI.ListCallback<Group>() {
            @Override
            public void callback(List<Group> communities) {
                View root = getView();
                if (communities == null) {
                    showNetworkErrorAlert();
                } else if (root != null) {
                    cells.clear();
                    for (Group g : communities) {
                        ConvoTableCellData data = ConvoTableCellData.searchCommunityCellWithTitle(g.getHandle(),
                                g.getMemberCount(), g.getPendingCount(), g.getFrom(), g.getPostCount(), g.getMessage(),
                                g.getLastPost(), g.getConvoId(), null);
                        data.setConvoId(g.getConvoId());
                        cells.add(data);
                    }
                    ((ConvoTableList) root.findViewById(R.id.community_list)).updateWithData(cells,
                            new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    ConvoTableCellData data = (ConvoTableCellData) ((ListView) parent).getAdapter().getItem(position);
                                    pushActivity(BaseCommunityPostsFragment.getIntent(getActivity(), data.getTag()));
                                }
                            }, app.getPictureMessageURL());
                }
            }
        });
    }
}
