/*
 * Runs a catalog search screen. A tap on the view with id cancel sends the edit box text, with
 * spaces removed, to the search_all API through CustomAsyncTask. The reply is flattened into
 * searchList, which backs the list adapter. onItemClick reads that same searchList by position and
 * opens a detail, player or book contents screen depending on the result's runtime type, so the
 * adapter must always be built from that list. The soft keyboard is raised shortly after creation
 * by a one-shot Timer, and text edits are observed but never start a search.
 */
package com.letv.yiboxuetang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.letv.yiboxuetang.LeXiaoXiaoBanApp;
import com.letv.yiboxuetang.R;
import com.letv.yiboxuetang.adapter.KeyListAdapter2;
import com.letv.yiboxuetang.intface.IAsyncTask;
import com.letv.yiboxuetang.model.BookItem;
import com.letv.yiboxuetang.model.HotSearchKey;
import com.letv.yiboxuetang.model.LeUser;
import com.letv.yiboxuetang.model.SearchAbstract;
import com.letv.yiboxuetang.model.SearchAlbum;
import com.letv.yiboxuetang.model.SearchEpisode;
import com.letv.yiboxuetang.model.SearchResultWrapper;
import com.letv.yiboxuetang.model.SearchXueBanAlbum;
import com.letv.yiboxuetang.model.SearchXueBanBook;
import com.letv.yiboxuetang.model.SubSubCategoryItem;
import com.letv.yiboxuetang.parse.JsonSerializer;
import com.letv.yiboxuetang.util.CustomAsyncTask;
import com.letv.yiboxuetang.util.HttpUtils;
import com.letv.yiboxuetang.util.LeConfig;
import com.letv.yiboxuetang.util.ResponseResult;
import com.letv.yiboxuetang.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.widget.ClearableEditText;

public class SearchActivity2 extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

    /**
     * Passed to KeyListAdapter2 together with each new result list; no method here assigns it
     * again.
     */
    private String key = "";
    @InjectView(click = true, id = R.id.cancel)
    private TextView cancle;

    @InjectView(id = R.id.editbox)
    private ClearableEditText editbox;
    @InjectView(id = R.id.listview)
    private ListView listView;

    private KeyListAdapter2 listAdapter;
    private ArrayList<HotSearchKey> mList;
    private LeUser leUser;
    private ArrayList<String> searchalbumsList = new ArrayList<String>();
    private ArrayList<String> searchxueban_albumssList = new ArrayList<String>();
    private ArrayList<String> searchxueban_booksList = new ArrayList<String>();
    private SearchResultWrapper mSearchResultWrapper;
    /**
     * All results of the last search, in the order albums, episodes, xueban albums, xueban books;
     * positions in onItemClick index into this list.
     */
    private ArrayList<SearchAbstract> searchList = new ArrayList<SearchAbstract>();
    private ArrayList<String> mList1;

    /**
     * The "type" extra of the launching intent, or null when absent; it is forwarded unchanged to
     * ChoiceActivity.
     */
    private String searchType;

    /**
     * Registers this activity as the item listener and text watcher, so both views must already be
     * injected when this runs.
     */
    private void initListener() {
        listView.setOnItemClickListener(this);
        editbox.addTextChangedListener(this);
    }

    /**
     * Creates the list holders and reads the current user from the application and the search type
     * from the launching intent.
     */
    private void initialize() {

        mList = new ArrayList<HotSearchKey>();
        mList1 = new ArrayList<String>();
        leUser = LeXiaoXiaoBanApp.getInstance().getUser_2();

        Intent intent = getIntent();
        if (intent != null) {
            searchType = intent.getStringExtra("type");
        }
    }

    private void keySearch(String s) {
        mList1.clear();
        if (s.length() > 0) {
            mList1.add(s);
        }
        if (mList1.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            listAdapter = new KeyListAdapter2(SearchActivity2.this, searchList, s);
            listView.setAdapter(listAdapter);
        } else {
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a search unless the box is empty or holds only spaces; in that case no loading
     * indicator appears and no request is made.
     */
    private void searchDictionary() {
        if (Tools.isEmpty(editbox.getText().toString().replaceAll(" ", ""))) {
            return;
        }
        showloading("");
        new CustomAsyncTask(SearchActivity2.this, new IAsyncTask() {
            @Override
            public ResponseResult doInbackground(Activity activity) {
                HashMap params = new HashMap();
                params.put("key", "YOUR_API_KEY");
                params.put("cate_type", 1);
                // Spaces are removed before encoding, so typing "a b" queries name=ab; the
                // emptiness check above strips them the same way.
                String url = HttpUtils.HOST_API + "/api/2.0/catalog/search_all?name="
                        + Uri.encode(editbox.getText().toString().replaceAll(" ", ""));
                return HttpUtils.startRequest(url, params, "GET");
            }

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                // A failed or empty reply leaves searchList and the adapter as they were, and the
                // loading indicator is dismissed either way.
                if (result.isSuccess() && Tools.isNotNullStr(result.data)) {
                    mSearchResultWrapper = JsonSerializer.getInstance().deserialize(result.data,
                            SearchResultWrapper.class);
                    if (mSearchResultWrapper != null) {
                        // Old results are cleared only after a reply has parsed; then each
                        // non-empty category is appended in a fixed order.
                        searchList.clear();
                        if (mSearchResultWrapper.albums != null && !mSearchResultWrapper.albums.isEmpty()) {
                            searchList.addAll(mSearchResultWrapper.albums);
                        }
                        if (mSearchResultWrapper.episodes != null && !mSearchResultWrapper.episodes.isEmpty()) {
                            searchList.addAll(mSearchResultWrapper.episodes);
                        }
                        if (mSearchResultWrapper.xueban_albums != null && !mSearchResultWrapper.xueban_albums.isEmpty()) {
                            searchList.addAll(mSearchResultWrapper.xueban_albums);
                        }
                        if (mSearchResultWrapper.xueban_books != null && !mSearchResultWrapper.xueban_books.isEmpty()) {
                            searchList.addAll(mSearchResultWrapper.xueban_books);
                        }

                        // A new adapter is created for every reply instead of updating the
                        // previous one.
                        listAdapter = new KeyListAdapter2(SearchActivity2.this, searchList, key);
                        listView.setAdapter(listAdapter);
                        listAdapter.notifyDataSetChanged();
                    }

                }

                dismissLoading();
            }
        }).execute();

    }

    /**
     * showSoftInput runs on the Timer's own thread 200 ms after this call, not on the main thread,
     * and the timer cancels itself after that single run so its thread ends.
     */
    private void showKeyboard() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editbox.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editbox, 0);
                timer.cancel();
            }
        }, 200);
    }

    /**
     * The TextWatcher callbacks are empty, so typing never triggers a search; only the cancel view
     * does.
     */
    @Override
    public void afterTextChanged(Editable arg0) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The view with id cancel starts the search rather than closing the screen.
            case R.id.cancel:
                searchDictionary();
                break;
            default:
                break;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search2);
        hideTitleView();
        initialize();
        initListener();
        showKeyboard();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (parent.getId()) {
            case R.id.listview:
                SearchAbstract abstractinfo = searchList.get(position);
                if (abstractinfo != null) {
                    if (abstractinfo instanceof SearchAlbum) {
                        // Albums whose catalog contains "cartoon" are blocked with a toast when
                        // LeConfig.marker is 2; the same gate applies to episodes below.
                        if (Tools.isNotEmpty(((SearchAlbum) abstractinfo).catalog)
                                && ((SearchAlbum) abstractinfo).catalog.contains("cartoon")
                                && LeConfig.marker == 2) {
                            toastShow("仅限高配版使用!");
                            return;
                        }
                        intent.setClass(this, StoryDetailActivity.class);
                        intent.putExtra("id", ((SearchAlbum) abstractinfo).id);
                        startActivity(intent);
                    } else if (abstractinfo instanceof SearchEpisode) {
                        SearchEpisode episode = (SearchEpisode) abstractinfo;

                        if (Tools.isNotEmpty(episode.catalog) && episode.catalog.contains("cartoon")
                                && LeConfig.marker == 2) {
                            toastShow("仅限高配版使用!");
                            return;
                        }
                        // An episode result with no inner episodes is ignored; otherwise only the
                        // first inner episode decides which album opens and at which sort
                        // position.
                        if (episode.episodes == null || episode.episodes.isEmpty()) {
                            return;
                        }

                        intent.setClass(this, StoryDetailActivity.class);
                        intent.putExtra("id", episode.episodes.get(0).album_id);
                        intent.putExtra("sort", episode.episodes.get(0).sort);
                        startActivity(intent);

                    } else if (abstractinfo instanceof SearchXueBanAlbum) {

                        int pId = ((SearchXueBanAlbum) abstractinfo).id;

                        // Builds a playlist of every xueban album in searchList, skipping other
                        // result types, and records where the tapped album sits in it. For
                        // example, results [album, xueban id 5, episode, xueban id 9] and a tap on
                        // id 9 give the playlist [5, 9] and id_position 1; if ids repeat, the last
                        // match wins.
                        ArrayList<SubSubCategoryItem> mSubSubCategoryItems = new ArrayList<SubSubCategoryItem>();
                        int position1 = 0;
                        for (int i = 0; i < searchList.size(); i++) {

                            SearchAbstract abstractinfo1 = searchList.get(i);

                            if (abstractinfo1 instanceof SearchXueBanAlbum) {

                                SubSubCategoryItem mSubCategoryItem = new SubSubCategoryItem();
                                mSubCategoryItem.id = ((SearchXueBanAlbum) abstractinfo1).id;

                                if (mSubCategoryItem.id == pId) {
                                    position1 = mSubSubCategoryItems.size();
                                }
                                mSubCategoryItem.img = ((SearchXueBanAlbum) abstractinfo1).img;
                                mSubCategoryItem.name = ((SearchXueBanAlbum) abstractinfo1).name;
                                mSubCategoryItem.p_id = ((SearchXueBanAlbum) abstractinfo1).p_id;
                                mSubCategoryItem.voice = ((SearchXueBanAlbum) abstractinfo1).voice;
                                mSubCategoryItem.enabled = ((SearchXueBanAlbum) abstractinfo1).enabled;

                                mSubSubCategoryItems.add(mSubCategoryItem);

                            }

                        }

                        // The "p_id" extra carries the tapped album's own id, not its p_id field.
                        intent.putExtra("p_id", ((SearchXueBanAlbum) abstractinfo).id);
                        intent.putExtra("listdata", mSubSubCategoryItems);
                        intent.putExtra("id_position", position1);
                        intent.putExtra("hasplayswitch", false);
                        intent.setClass(this, PlayingActivity.class);
                        intent.putExtra("titleflag", ((SearchXueBanAlbum) abstractinfo).name);
                        startActivity(intent);

                    } else if (abstractinfo instanceof SearchXueBanBook) {

                        // Copies the book's fields one by one into a BookItem, which MuLuActivity
                        // receives as the "bookitem" extra.
                        SearchXueBanBook searchXueBanBook = (SearchXueBanBook) abstractinfo;
                        BookItem bookItem = new BookItem();
                        bookItem.name = searchXueBanBook.name;
                        bookItem.id = searchXueBanBook.id;
                        bookItem.bak = searchXueBanBook.bak;
                        bookItem.city_id = searchXueBanBook.city_id;
                        bookItem.citys = searchXueBanBook.citys;
                        bookItem.count = searchXueBanBook.count;
                        bookItem.first = searchXueBanBook.first;
                        bookItem.grade_id = searchXueBanBook.grade_id;
                        bookItem.image = searchXueBanBook.image;
                        bookItem.info = searchXueBanBook.info;
                        bookItem.province_id = searchXueBanBook.province_id;
                        bookItem.publish_id = searchXueBanBook.publish_id;
                        bookItem.start_page = searchXueBanBook.start_page;
                        bookItem.subject_id = searchXueBanBook.subject_id;
                        intent.putExtra("bookitem", bookItem);
                        intent.setClass(this, MuLuActivity.class);
                        startActivity(intent);

                    }

                }

                break;
            // Taps from a view with id gridview open ChoiceActivity with the hot search key at
            // that position in mList, plus the search type.
            case R.id.gridview:
                intent.setClass(this, ChoiceActivity.class);
                bundle.putSerializable("searchkey", mList.get(position));
                intent.putExtra("searchType", searchType);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
