/*
 * Shows a paged list of jokes fetched from Bmob, limited to visible jokes whose image flag matches
 * a fragment argument. loadData checks the network and queries one page of 20, newest update
 * first. Results pass through TranslateDataTask, which calls translate on each joke off the main
 * thread. initData then appends them to the adapter and decides whether more pages exist.
 * Scrolling to the footer while idle requests the next page, guarded by mLoading and mAlsoHasData.
 * Taps open a reader, long presses offer copy or share, and tapping a picture opens a preview.
 */
package net.cybelia.star.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.cybelia.star.R;
import net.cybelia.star.activity.BaseActivity;
import net.cybelia.star.activity.PreviewImageActivity;
import net.cybelia.star.activity.ReadJokeActivity;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.bmob.Joke;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.ClipboardUtils;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;

public class JokeFragment extends BaseFragment implements AbsListView.OnScrollListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private TextView mTextHint;
    private ListView mListData;
    private View mFooter;
    private View mProgress;
    private DataAdapter mAdapter;

    /**
     * Zero-based page index; page n skips n*20 rows. It is stepped back after a failed query so
     * the next scroll asks for the same page again.
     */
    private int mPage = 0;
    /**
     * Becomes false once a page comes back with fewer than 20 jokes or none, which stops
     * scroll-triggered loads until refreshData resets it.
     */
    private boolean mAlsoHasData = true;
    /**
     * True from the start of a query until its failure branch or initData runs, so a second idle
     * scroll at the bottom cannot start an overlapping load.
     */
    private boolean mLoading = false;
    /**
     * Not changed anywhere in this class, so every fetched joke is translated.
     */
    private boolean mTranslate = true;
    private boolean mWithImage = false;

    public JokeFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        // Base context of the host, reused after the view is built for network checks,
        // translation, clipboard and image loading.
        mContext = getActivity().getBaseContext();

        Bundle arguments = getArguments();
        if(arguments != null){
            mWithImage = arguments.getBoolean("extra_with_image",false);
        }

        View view = inflater.inflate(R.layout.fragment_jokes,container,false);

        mTextHint = (TextView) view.findViewById(R.id.textHint);
        mListData = (ListView) view.findViewById(R.id.listData);

        // The progress layout becomes a list footer; its inner footer view is what gets shown or
        // hidden to signal loading.
        mProgress = inflater.inflate(R.layout.footer_progress_color,mListData,false);
        mFooter = mProgress.findViewById(R.id.footer);
        mListData.setOnItemClickListener(this);
        mListData.setOnItemLongClickListener(this);
        mListData.setOnScrollListener(this);
        mAdapter = new DataAdapter();
        // The footer is added before setAdapter, which older platform versions require. It counts
        // as a list row, so view.getCount() in the scroll handler includes it.
        mListData.addFooterView(mProgress);
        mListData.setAdapter(mAdapter);

        // The first page is requested as soon as the view exists.
        loadData();

        return view;
    }

    /**
     * Stores the image flag under the same key onCreateView reads; like any setArguments call it
     * must happen before the fragment is added.
     */
    public void setArguments(boolean withImage){
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_with_image",withImage);
        setArguments(bundle);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts over from page 0. Shown jokes are cleared first so initData appends to an empty list,
     * then the first page is reloaded.
     */
    public void refreshData(){
        mPage = 0;
        mAlsoHasData = true;
        if(mAdapter != null){
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
        loadData();
    }

    private void loadData(){
        // When offline, no query is sent, and the no-network hint appears only if nothing is
        // listed yet, so earlier pages stay visible.
        if(NetworkUtils.isConnected(mContext)){
            mTextHint.setVisibility(View.GONE);
            mFooter.setVisibility(View.VISIBLE);
            mLoading = true;
            loadDataFromBmob(mPage);
        }else{
            if(mAdapter == null || mAdapter.getCount() == 0){
                mTextHint.setText(R.string.no_network);
                mTextHint.setVisibility(View.VISIBLE);
            }
            else{
                mTextHint.setVisibility(View.GONE);
            }

            mFooter.setVisibility(View.GONE);
        }
    }

    /**
     * page is captured by the callback so a failure only rewinds mPage if no other request has
     * moved it since. Example: page 3 skips 60 with limit 20; on error mPage goes back to 2. For
     * page 0 it becomes -1, and the next scroll increments it back to 0.
     */
    private void loadDataFromBmob(final int page){
        BmobQuery<Joke> query = new BmobQuery<Joke>();
        query.addWhereEqualTo("visibility",true);
        query.addWhereEqualTo("withImage",mWithImage);
        query.order("-updatedAt");
        query.setLimit(20);
        query.setSkip(page*20);
        query.findObjects(new FindListener<Joke>() {
            @Override
            public void done(List<Joke> list, BmobException e) {
                if(e != null){
                    mLoading = false;
                    if(mPage == page){
                        mPage = page - 1;
                    }
                    mFooter.setVisibility(View.GONE);
                    // The error text replaces the list only when nothing has loaded yet; with rows
                    // showing, a failure just hides the footer.
                    if(mAdapter.getCount() == 0){
                        mTextHint.setText(e.getMessage());
                        mTextHint.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                // Success goes through translation before reaching the adapter, so rows are added
                // on the main thread in onPostExecute.
                translateData(list);
            }
        });
    }

    private void translateData(List<Joke> list){
        new TranslateDataTask(list).execute();
    }

    /**
     * Runs on the main thread after translation. A full page of 20 means more may follow, while
     * fewer or none marks the end. Example: 20 jokes keep paging on; 7 jokes are added and the
     * footer is hidden for good.
     */
    private void initData(List<Joke> list){
        mLoading = false;
        if(!NormalUtils.isEmpty(list)){
            mAdapter.addAll(list);
            mAdapter.notifyDataSetChanged();

            if(list.size() < 20){
                mAlsoHasData = false;
            }else{
                mAlsoHasData = true;
            }
        }
        else{
            mAlsoHasData = false;
        }

        if(!mAlsoHasData){
            if(mListData != null){
                mFooter.setVisibility(View.GONE);
            }
        }

        // The no-data hint depends on the whole adapter, not just this page, so an empty later
        // page leaves earlier jokes showing.
        if(mAdapter == null || mAdapter.getCount() == 0){
            mTextHint.setVisibility(View.VISIBLE);
            mTextHint.setText(R.string.no_data);
        }
        else{
            mTextHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only when scrolling stops with the last row, the footer, in view.
        // The page advances only when online. Offline, loadData just updates the hint, so the same
        // page is tried next time.
        if(scrollState == SCROLL_STATE_IDLE &&
                view.getLastVisiblePosition() == view.getCount() - 1&&mAlsoHasData&&!mLoading){
            if(NetworkUtils.isConnected(mContext)){
                ++mPage;
            }
            loadData();
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    /**
     * Calls translate on each non-null joke in the background, then hands the same list to
     * initData on the main thread.
     */
    private class TranslateDataTask extends AbstractAsyncTask<Void,Void>{
        private List<Joke> mAllData;

        public TranslateDataTask(List<Joke> data){
            mAllData = data;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if(!NormalUtils.isEmpty(mAllData)){
                for(Joke data : mAllData){
                    if(data != null && mTranslate){
                        data.translate(mContext);
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v){
            super.onPostExecute(v);
            initData(mAllData);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
        if(mAdapter != null){
            // Tapping the footer gives a position one past the last joke; get returns null there
            // and nothing opens.
            Joke data = mAdapter.get(position);
            if(data != null){
                ReadJokeActivity.open(getActivity(),data);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if(mAdapter != null){
            final Joke data = mAdapter.get(position);
            if(data != null){
                // Option 0 copies the content, followed by a space and the image address when the
                // joke has an image. Option 1 shares through the host only when it is a
                // BaseActivity. Returning true consumes the long press.
                new AlertDialog.Builder(getActivity())
                        .setDialogItems(R.array.joke_options, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if(which == 0){
                                    String content = data.getContent();
                                    // StringBuffer throws on a null string, so null content is
                                    // swapped for an empty one.
                                    StringBuffer jokeBuffer = new StringBuffer(content == null ? "" : content);
                                    String image = data.getImage();
                                    if(data.getWithImage() && !TextUtils.isEmpty(image)){
                                        jokeBuffer.append(" ");
                                        jokeBuffer.append(image);
                                    }

                                    String value = jokeBuffer.toString();
                                    ClipboardUtils.copy(mContext,value);
                                    toast(R.string.copy_success);
                                }
                                else if(1 == which){
                                    FragmentActivity activity = getActivity();
                                    if(activity != null && activity instanceof BaseActivity){
                                        ((BaseActivity)activity).shareJoke(data);
                                    }else {
                                        toast(R.string.share_failure);
                                    }
                                }
                            }
                        })
                        .show();
                return true;
            }
        }
        return false;
    }

    private class DataAdapter extends BaseAdapter{
        private List<Joke> mAllData = new ArrayList<>();

        public DataAdapter(){

        }

        public void addAll(List<Joke> data){
            if(mAllData == null){
                mAllData = new ArrayList<>();
            }

            if(data != null){
                mAllData.addAll(data);
            }
        }

        public void clear(){
            mAllData.clear();
        }

        /**
         * Bounds-checked lookup: any position outside the list, including the footer row, gives
         * null instead of throwing.
         */
        public Joke get(int position){
            if(mAllData != null && position >= 0 && position < mAllData.size()){
                return mAllData.get(position);
            }

            return null;
        }

        @Override
        public int getCount() {
            if(mAllData != null){
                return mAllData.size();
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            if(mAllData == null || position < 0 || position >= mAllData.size()){
                return null;
            }

            return mAllData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // Rows are recycled. A new row is inflated and its views cached in a ViewHolder tag
            // only when there is no convertView to reuse.
            if(convertView == null){
                convertView = mLayoutInflater.inflate(R.layout.joke_item,parent,false);
                holder = new ViewHolder();
                holder.imageJoke = (ImageView) convertView.findViewById(R.id.imageJoke);
                holder.textContent = (TextView) convertView.findViewById(R.id.textContent);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            Joke data = get(position);
            if(data != null){
                String content = data.getContent();
                String image = data.getImage();
                if(!TextUtils.isEmpty(content)){
                    // Content is rendered as HTML, so markup in a joke shows formatted; empty
                    // content shows the not-available text instead.
                    holder.textContent.setText(Html.fromHtml(content));
                }
                else {
                    holder.textContent.setText(R.string.not_available);
                }

                if(!TextUtils.isEmpty(image)){
                    // When NormalUtils.displayImage returns false, the address is set to null
                    // before it reaches the image loader and the preview click handler.
                    if(!NormalUtils.displayImage(mContext)){
                        image = null;
                    }

                    // A case-insensitive .gif suffix picks the animated loader. For example,
                    // photo.GIF goes to displayAsGif and photo.jpg goes to display.
                    if(!TextUtils.isEmpty(image) && image.toLowerCase(Locale.CHINESE).endsWith(".gif")){
                        GlideDisplayUtils.displayAsGif(mContext,holder.imageJoke,image);
                    }
                    else{
                        GlideDisplayUtils.display(mContext,holder.imageJoke,image);
                    }
                    holder.imageJoke.setVisibility(View.VISIBLE);
                    final String finalImageUrl = image;
                    // The listener is set again on every bind, so a recycled row never previews
                    // the previous joke's picture.
                    holder.imageJoke.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PreviewImageActivity.open(getActivity(),finalImageUrl);
                        }
                    });
                }
                else{
                    // Hiding the view matters here because a recycled row may have shown an image
                    // before.
                    holder.imageJoke.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        private class ViewHolder{
            private ImageView imageJoke;
            private TextView textContent;
        }
    }
}
