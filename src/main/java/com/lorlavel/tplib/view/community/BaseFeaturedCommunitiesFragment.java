/*
 * Shows featured communities on two levels: a category list parsed from an XML feed, and the
 * communities inside a category scraped from that category's page text. Both loads run off the
 * main thread through AsyncLoadList and fill communities, the list the ListView displays.
 * categories keeps a copy of the top level so goBack can restore it, and viewingDetails tells the
 * hosting activity whether Back should do that. Taps require login: a category loads its page,
 * while a community's name is resolved to an id, its details fetched, and its about screen opened.
 */
package com.lorlavel.tplib.view.community;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lorlavel.textplus.R;
import com.lorlavel.tplib.data.ConvoTableCellData;
import com.lorlavel.tplib.model.AsyncLoadList;
import com.lorlavel.tplib.model.ConvoTableList;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.util.Pair;
import com.lorlavel.textplus.view.BaseFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class BaseFeaturedCommunitiesFragment extends BaseFragment
{
    /**
     * True only while a category's communities are displayed; canGoBack reports it to the
     * activity.
     */
    private boolean viewingDetails;
    // The feed is served by the backend the app is set to (the setting "gartabex.backend.url").
    private static final String FEATURED_COMMUNITIES_URL = TextPlusAPI.serverUrl() + "featured-communities/";
    /**
     * Category hrefs from the feed are appended to this with no separator, so each href supplies
     * its own leading path character.
     */
    private static final String FEATURED_COMMUNITIES_BASE_URL = TextPlusAPI.serverUrl() + "featured-communities";
    /**
     * Backing list for whatever the ListView currently shows, replaced on each successful load.
     */
    private ConvoTableList listView;
    private ArrayList<ConvoTableCellData> communities;
    /**
     * Snapshot of the top-level category list, kept so goBack can restore it without refetching.
     */
    private ArrayList<ConvoTableCellData> categories;
    private ProgressBar progressBar;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Created once per fragment instance, so these lists outlive view recreation, while
        // onCreateView reloads the categories each time.
        communities = new ArrayList<ConvoTableCellData>();
        categories = new ArrayList<ConvoTableCellData>();
        viewingDetails = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.featured_communities, container, false);

        listView = (ConvoTableList) root.findViewById(R.id.featured_list);
        progressBar = (ProgressBar)root.findViewById(R.id.featured_list_progress);

        View header = inflater.inflate(R.layout.featured_communities_banner, listView, false);
        // The banner header is not selectable and shifts adapter positions by one, which is why
        // clicks read items through the list's own adapter.
        listView.addHeaderView(header, null, false);

        loadFeaturedCommunities();

        return root;
    }

    public void loadFeaturedCommunities()
    {
        // Views are disabled during the fetch and re-enabled in the listener whatever the outcome.
        setViewsEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        AsyncLoadList<ConvoTableCellData> task = new AsyncLoadList<ConvoTableCellData>(new AsyncLoadList.BackgroundTask<ConvoTableCellData>()
        {
            @Override
            public List<ConvoTableCellData> getList()
            {
                return parseHTML();
            }
        }, new AsyncLoadList.Listener<ConvoTableCellData>()
        {
            @Override
            public void listFetched(List<ConvoTableCellData> result)
            {
                progressBar.setVisibility(View.GONE);
                // A non-empty result replaces both lists; an empty one keeps the current display
                // with no alert; only null, meaning a fetch or parse failure, shows the network
                // error.
                if (result != null && !result.isEmpty())
                {
                    communities.clear();
                    communities.addAll(result);
                    // Passing false keeps the scroll position.
                    updateDisplay(false);
                    categories.clear();
                    categories.addAll(result);
                }
                else if (result == null)
                {
                    showNetworkErrorAlert();
                }
                setViewsEnabled(true);

            }
        });

        task.execute();
    }

    public void loadFeaturedCommunityCategory(final String url, final String title)
    {
        setViewsEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        AsyncLoadList<ConvoTableCellData> task = new AsyncLoadList<ConvoTableCellData>(new AsyncLoadList.BackgroundTask<ConvoTableCellData>()
        {
            @Override
            public List<ConvoTableCellData> getList()
            {
                return parseCategory(url);
            }
        }, new AsyncLoadList.Listener<ConvoTableCellData>()
        {
            @Override
            public void listFetched(List<ConvoTableCellData> result)
            {
                progressBar.setVisibility(View.GONE);
                if (result != null && !result.isEmpty())
                {
                    communities.clear();
                    communities.addAll(result);
                    // The title, a scroll back to the top and the flag that lets Back return to
                    // the category list are set only when the category actually had entries.
                    setTitle(title);
                    updateDisplay(true);
                    viewingDetails = true;
                }
                else if (result == null)
                {
                    showNetworkErrorAlert();
                }
                setViewsEnabled(true);
            }
        });

        task.execute();
    }

    private ArrayList<ConvoTableCellData> parseHTML()
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        ArrayList<ConvoTableCellData> featuredCommData = new ArrayList<ConvoTableCellData>();
        ArrayList<String> titles = new ArrayList<String>();
        ArrayList<String> links = new ArrayList<String>();
        try
        {
            DocumentBuilder db = dbf.newDocumentBuilder();
            // Parsing by URI downloads the feed and builds the DOM in one step; this runs on the
            // background thread of the load task.
            Document dom = db.parse(FEATURED_COMMUNITIES_URL);

            Element docElement = dom.getDocumentElement();

            NodeList list = docElement.getElementsByTagName("cdescription");
            // The first cdescription text takes slot 0 of titles and is not turned into a cell, so
            // category i reads titles[i + 1]. Example: a feed with three li entries gives four
            // titles and three links, and cell 0 pairs titles[1] with links[0].
            titles.add(list.item(0).getFirstChild().getNodeValue());

            NodeList categoryList = docElement.getElementsByTagName("li");
            for(int i = 0; i < categoryList.getLength(); i++)
            {
                Node category = categoryList.item(i);
                // Each li's first child is taken as the anchor whose first child holds the
                // category title and whose href gives the link.
                Node categoryTag = category.getFirstChild();
                titles.add(categoryTag.getFirstChild().getNodeValue());
                links.add(categoryTag.getAttributes().getNamedItem("href").getNodeValue());
            }
            for(int i = 0; i < links.size(); i++)
            {
                ConvoTableCellData commData = ConvoTableCellData.featuredCommunityCategoryCell(titles.get(i + 1), String.format("%1$s%2$s", FEATURED_COMMUNITIES_BASE_URL, links.get(i)));
                featuredCommData.add(commData);
            }

            return featuredCommData;

        }
        catch (ParserConfigurationException e)
        {
            e.printStackTrace();
        }
        catch (SAXException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Reached only after a caught parser or I/O exception; the null makes the listener show
        // the network error alert.
        return null;
    }

    private ArrayList<ConvoTableCellData> parseCategory(String url)
    {
        ArrayList<ConvoTableCellData> featuredCommData = new ArrayList<ConvoTableCellData>();
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        try
        {
            URL categoryURL = new URL(url);
            // The category page is read as plain UTF-8 text rather than parsed, and scraped by
            // string search below.
            reader = new BufferedReader(new InputStreamReader(categoryURL.openStream(), "UTF-8"));

            String line;
            while ((line = reader.readLine()) != null)
            {
                // Lines are trimmed and joined with no separator, so tags split across lines still
                // match the tokens exactly.
                builder.append(line.trim());
            }

            parseCommunityDesription(builder);
            String startToken = "<li><h4>";
            String endToken = "</a></h4>";
            String htmlCommText = builder.toString();
            int index = htmlCommText.indexOf(startToken);
            // Each pass takes the text between the next start token and the following end token,
            // then moves past that start token. Example: '<li><h4><a href="L">Name</a></h4>'
            // yields the entry '<a href="L">Name'.
            while (index != -1)
            {
                String entryText = htmlCommText.substring(index + startToken.length());

                int endIndex = entryText.indexOf(endToken);
                entryText = entryText.substring(0, endIndex);

                htmlCommText = htmlCommText.substring(index + startToken.length());
                index = htmlCommText.indexOf(startToken);
                featuredCommData.add(parseTPLinkAndCommunityName(entryText));
            }
        }
        catch(UnsupportedEncodingException ex)
        {
            ex.printStackTrace();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            // An I/O failure returns null so the listener shows the network error; the finally
            // block still closes the reader.
            return null;
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        return featuredCommData;
    }

    private void parseCommunityDesription(StringBuilder builder)
    {
    }


    private ConvoTableCellData parseTPLinkAndCommunityName(String categoryString)
    {
        //Get tpLink
        int tpLinkStartIndex = categoryString.indexOf("\"");
        int tpLinkEndIndex = categoryString.lastIndexOf("\"");
        // The link is the text between the first and last double quotes, with its first ten
        // characters dropped. Example: '<a href="XXXXXXXXXXabc">My Club' gives "abc".
        String tpLink = categoryString.substring(tpLinkStartIndex + 1, tpLinkEndIndex).substring(10);

        //Get Community Name
        String commName = categoryString.substring(tpLinkEndIndex + 2).trim();

        return ConvoTableCellData.featuredCommunityCell(commName, tpLink);
    }

    private void updateDisplay(boolean resetListPosition)
    {
        updateDisplay(getView(), resetListPosition);
    }

    private void updateDisplay(View root, boolean resetListPosistion)
    {
        // Does nothing once the view is gone, as when a load finishes after the view was
        // destroyed.
        if (root != null)
        {
            // A fresh click listener is bound on every refresh, and it reads the tapped item's
            // type to decide between loading a category and opening a community.
            listView.updateWithData(communities, new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    if (isLoggedIn())
                    {
                        ListView listView = (ListView)parent;

                        // The parent's adapter accounts for the header row, so position maps to
                        // the right item here, whereas indexing communities directly would be off
                        // by one.
                        ConvoTableCellData item = (ConvoTableCellData) listView.getAdapter().getItem(position);

                        switch(item.getType())
                        {
                            case FEATURED_COMMUNITY_CATEGORY:
                                loadFeaturedCommunityCategory(item.getTag(), item.getTitle());
                                break;
                            case FEATURED_COMMUNITY:
                                Toast.makeText(getActivity(), String.format(getResources().getString(R.string.opening), item.getTitle()), Toast.LENGTH_LONG).show();
                                // For a community cell the tag holds the link text scraped from
                                // its page, which is looked up as a community name.
                                searchByName(item.getTag());
                                break;
                        }
                    }
                }
            }, null);

            if (resetListPosistion)
            {
                listView.setSelection(0);
            }
        }
    }

    private boolean isLoggedIn()
    {
        // When the user is logged out, a dialog offers to open settings and false is returned
        // right away, so the tap does nothing further.
        if (app.getUserPrefs().isLoggedIn())
        {
            return true;
        }
        else
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(R.string.community_must_be_logged_in_title);
            alert.setMessage(R.string.community_must_be_logged_in);
            alert.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    pushActivity(app.getSettingsActivityClass());
                }
            });
            alert.setNegativeButton(android.R.string.cancel, null);
            alert.show();
        }
        return false;
    }

    private void searchByName(final String search)
    {
        setViewsEnabled(false);

        // Views stay disabled through both lookups; only a failure here or the details reply
        // re-enables them.
        app.getTextPlusAPI().isRegisteredCommunity(search, new TextPlusAPI.DataCallback<Pair<Boolean, String>>()
        {
            @Override
            public void callback(Pair<Boolean, String> data)
            {
                if (data == null)
                {
                    showNetworkErrorAlert();

                    setViewsEnabled(true);
                }
                else if (data.getFirst() && data.getSecond() != null)
                {
                    String communityId = data.getSecond();

                    searchById(communityId);
                }
                else
                {
                    showAlert(R.string.community_retrieve_not_found_error_title,
                            R.string.community_retrieve_not_found_error, search);

                    setViewsEnabled(true);
                }
            }
        });
    }

    private void searchById(String id)
    {
        app.getTextPlusAPI().getCommunityDetails(id, new TextPlusAPI.DataCallback<TextPlusAPI.CommunityDetails>()
        {
            @Override
            public void callback(TextPlusAPI.CommunityDetails data)
            {
                setViewsEnabled(true);

                if (data == null)
                {
                    showNetworkErrorAlert();
                }
                else if (data.name != null && data.name.length() > 0 && data.name.equals(data.owner))
                {
                    showAlert(R.string.community_retrieve_not_found_error_title,
                            R.string.community_retrieve_not_found_error, data.name);
                }
                else
                {

                    // The reply can arrive after the fragment has detached, when getActivity()
                    // returns null and no intent can be built.
                    if (getActivity() != null){
                    // only do this if the activity exists

                    pushActivity(BaseCommunityAboutFragment.getIntent(
                            getActivity(), data.id, data.name, data.owner, data.ownerRealName,
                            data.numMembers, data.isMember, data.description, data.joinType,
                            data.inviteType, data.rcvNotify, false));
                }}
            }
        });
    }

    protected boolean canGoBack()
    {
        return viewingDetails;
    }

    /**
     * Restores the saved category list, the default title and the top scroll position, and clears
     * the flag so the next Back goes to the activity.
     */
    protected void goBack()
    {
        communities.clear();
        communities.addAll(categories);
        setTitle(R.string.featured_communities_title);
        updateDisplay(true);
        viewingDetails = false;
    }
}
