/*
 * A vertical or horizontal RecyclerView that maps each Item's type to a registered layout and
 * updater, falling back to the default type, with an optional tail-margin row at the end. Items
 * are either set whole or fetched page by page. Scrolling posts checkMore, which asks the
 * DataLoader for the next page once the end is within prefetch. A generation counter drops pages
 * from a replaced source. The selection lives in mSelPos and is copied into each Item when it is
 * bound, and a gesture detector reports taps on blank space or on the tail.
 */
package com.velsadex.slib.list;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView list of typed items. Subclasses register item layouts in init(), which the
 * constructor calls, and bind them in itemViewOnUpdate (default type) or a per-type updater.
 * Items come from setItems/setData, or page by page from setDataCallback. One position at a time
 * is selected; a selection-only rebind passes a cmd, a full bind passes none (cmdNone).
 */
public abstract class SListView extends RecyclerView {
    private static final String TAG = "SListView";
    private static final boolean DEBUG = false;

    /**
     * Sentinel keys in mLayouts and mUpdaters; a subclass type with the same value would share
     * their entry.
     */
    private static final int TYPE_DEFAULT = Integer.MIN_VALUE;
    private static final int TYPE_TAIL = Integer.MIN_VALUE + 1;
    private static final String CMD_SEL = "sel";

    public interface ItemViewUpdater {
        void update(View v, Item item, String cmd);
    }

    public interface ItemClickCallback {
        void onItemClick(int position, Item item);
    }

    public interface ItemLongClickCallback {
        boolean onItemLongClick(int position, Item item);
    }

    public interface ScrollStateCallback {
        void onScrollStateChanged(boolean scrolling);
    }

    /**
     * May be called from any thread; a page delivered off the main thread is posted to it.
     */
    public interface DataCallback {
        void onDataLoad(List<Item> items);
    }

    /**
     * offset is the number of items already held, 0 for a fresh load; count is the page size.
     */
    public interface DataLoader {
        void load(int offset, int count, DataCallback callback);
    }

    /** Sees each page before it is added; a count below the page size ends paging. */
    public interface DataPreloader {
        int preload(List<Item> items);
    }

    /**
     * mSelected is rewritten from the list's selection on every bind and refresh, so a value set
     * elsewhere does not last.
     */
    public static class Item {
        final int mType;
        Object mData;
        boolean mSelected;

        public Item(int type, Object data) {
            mType = type;
            mData = data;
        }

        public Item(Object data) {
            this(TYPE_DEFAULT, data);
        }

        public <T> T getData(Class<T> cls) {
            return cls.isInstance(mData) ? cls.cast(mData) : null;
        }

        public boolean isSelected() {
            return mSelected;
        }

        public boolean typeIs(int type) {
            return mType == type;
        }
    }

    private final SparseIntArray mLayouts = new SparseIntArray();
    private final SparseArray<ItemViewUpdater> mUpdaters = new SparseArray<>();
    private final List<Item> mItems = new ArrayList<>();
    /**
     * One shared Runnable, so onScrolled can cancel a pending check before posting another.
     */
    private final Runnable mCheckMore = this::checkMore;
    private final Adapter<ViewHolder> mAdapter;
    private final GestureDetector mTapDetector;
    private int mSelPos = -1;
    private ItemClickCallback mClickCb;
    private ItemLongClickCallback mLongClickCb;
    private ScrollStateCallback mScrollCb;
    private View.OnClickListener mBlankListener;
    private DataLoader mLoader;
    private DataPreloader mPreloader;
    private int mPageSize;
    private int mPrefetch;
    /**
     * Bumped by setItems and setDataCallback; onPage ignores any page whose captured value
     * differs.
     */
    private int mGen;
    private boolean mLoading;
    private boolean mHasMore;

    public SListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init runs before the layout manager and adapter exist, but after this class's own fields
        // such as mLayouts are set.
        init();
        setLayoutManager(new LinearLayoutManager(context, isVertical() ? VERTICAL : HORIZONTAL, false));
        mAdapter = new Adapter<ViewHolder>() {
            @Override
            public int getItemCount() {
                // One extra row for the tail margin, only when that type is registered.
                return mItems.size() + (mLayouts.indexOfKey(TYPE_TAIL) >= 0 ? 1 : 0);
            }

            @Override
            public int getItemViewType(int position) {
                if (position >= mItems.size()) {
                    return TYPE_TAIL;
                }
                final int type = mItems.get(position).mType;
                // An Item of an unregistered type is shown with the default layout and updater.
                return mLayouts.indexOfKey(type) >= 0 ? type : TYPE_DEFAULT;
            }

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                final View v = LayoutInflater.from(parent.getContext()).inflate(mLayouts.get(viewType), parent, false);
                final ViewHolder h = new ViewHolder(v) {};
                if (viewType != TYPE_TAIL) {
                    // The position is read at tap time, so it follows later inserts; a holder no
                    // longer bound gives -1, which clickAt ignores.
                    v.setOnClickListener(x -> clickAt(h.getBindingAdapterPosition()));
                    v.setOnLongClickListener(x -> longClickAt(h.getBindingAdapterPosition()));
                }
                return h;
            }

            @Override
            public void onBindViewHolder(ViewHolder h, int position) {
                bind(h, position, null);
            }

            @Override
            public void onBindViewHolder(ViewHolder h, int position, List<Object> payloads) {
                // The first payload becomes the cmd: refresh sends "sel", while a notify without a
                // payload gives null for a full bind.
                bind(h, position, payloads.isEmpty() ? null : String.valueOf(payloads.get(0)));
            }
        };
        setAdapter(mAdapter);
        mTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                final View c = findChildViewUnder(e.getX(), e.getY());
                // Fires on a tap outside every child or on the tail row. Returning false leaves
                // the touch to the normal click handling.
                if (mBlankListener != null && (c == null || getChildViewHolder(c).getItemViewType() == TYPE_TAIL)) {
                    mBlankListener.onClick(SListView.this);
                }
                return false;
            }
        });
    }

    /** Registers the item types; runs in the constructor, before subclass field initialisers. */
    protected abstract void init();

    protected boolean isVertical() {
        return true;
    }

    protected abstract void itemViewOnUpdate(View v, Item item, String cmd);

    protected void tailMarginItemViewOnUpdate(View v, Item item) {
    }

    /** Gates selection only: the click is reported either way. */
    protected boolean selectable(int position, Item item) {
        return true;
    }

    protected void setDefaultItemType(int layoutRes) {
        addItemType(TYPE_DEFAULT, layoutRes, this::itemViewOnUpdate);
    }

    protected void setTailMarginItemType(int layoutRes) {
        addItemType(TYPE_TAIL, layoutRes, (v, item, cmd) -> tailMarginItemViewOnUpdate(v, item));
    }

    /** A null updater leaves the type's views unbound. */
    protected void addItemType(int itemType, int layoutRes, ItemViewUpdater updater) {
        mLayouts.put(itemType, layoutRes);
        mUpdaters.put(itemType, updater);
    }

    protected boolean cmdNone(String cmd) {
        return cmd == null || cmd.isEmpty();
    }

    /** Replaces every item and stops paging. */
    public void setItems(List<Item> items) {
        // Dropping the loader and bumping the generation discards any page still arriving from an
        // earlier setDataCallback.
        mLoader = null;
        mGen++;
        mItems.clear();
        addAll(items);
        mSelPos = -1;
        mAdapter.notifyDataSetChanged();
    }

    public void setData(List<?> dataList) {
        final List<Item> items = new ArrayList<>();
        if (dataList != null) {
            for (Object d : dataList) {
                items.add(new Item(d));
            }
        }
        setItems(items);
    }

    /** The position may be loaded later; -1 selects none. */
    public void setSelected(int position) {
        final int old = mSelPos;
        // A position beyond the loaded items is kept and marked once its page is bound. With 20
        // items, setSelected(30) shows after the page at offset 20 brings 20 more.
        mSelPos = position;
        refresh(old);
        refresh(position);
    }

    public void updateItemData(int position, Object data) {
        if (position >= 0 && position < mItems.size()) {
            mItems.get(position).mData = data;
            // No payload is passed, so the updater gets a null cmd and rebinds fully.
            mAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Clears the selection and loads a page from offset 0, which replaces the items on arrival.
     * The next page is asked for when the last visible item is within prefetch of the end.
     */
    public void setDataCallback(int pageSize, int prefetch, DataLoader loader, DataPreloader preloader) {
        log("setDataCallback " + pageSize);
        mPageSize = pageSize;
        mPrefetch = prefetch;
        mLoader = loader;
        mPreloader = preloader;
        // The old generation's pending page will be dropped, and mLoading is reset so the first
        // page can start at once. The current items stay until that page arrives.
        mGen++;
        mLoading = false;
        mHasMore = true;
        mSelPos = -1;
        loadMore(0);
    }

    public void setItemClickCallback(ItemClickCallback cb) {
        mClickCb = cb;
    }

    public void setItemLongClickCallback(ItemLongClickCallback cb) {
        mLongClickCb = cb;
    }

    /** Taps outside any item or on the tail margin. */
    public void setOnBlankClickListener(View.OnClickListener l) {
        mBlankListener = l;
    }

    public void setScrollStateCallback(ScrollStateCallback cb) {
        mScrollCb = cb;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Every touch goes to the tap detector first; the detector never consumes it.
        mTapDetector.onTouchEvent(e);
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (mScrollCb != null) {
            mScrollCb.onScrollStateChanged(state != SCROLL_STATE_IDLE);
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        // Also called after layouts; posted so no page is added during one.
        removeCallbacks(mCheckMore);
        // Removing first collapses a burst of scroll events into a single pending check.
        post(mCheckMore);
    }

    private void bind(ViewHolder h, int position, String cmd) {
        // The tail row has no Item, so its updater gets null.
        final Item item = position < mItems.size() ? mItems.get(position) : null;
        if (item != null) {
            item.mSelected = position == mSelPos;
        }
        final ItemViewUpdater u = mUpdaters.get(h.getItemViewType());
        if (u != null) {
            u.update(h.itemView, item, cmd);
        }
    }

    private void refresh(int position) {
        if (position >= 0 && position < mItems.size()) {
            mItems.get(position).mSelected = position == mSelPos;
            mAdapter.notifyItemChanged(position, CMD_SEL);
        }
    }

    private void clickAt(int position) {
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        final Item item = mItems.get(position);
        if (selectable(position, item)) {
            setSelected(position);
        }
        if (mClickCb != null) {
            mClickCb.onItemClick(position, item);
        }
    }

    private boolean longClickAt(int position) {
        // Without a callback the long press returns false and is not consumed.
        return mLongClickCb != null && position >= 0 && position < mItems.size()
                && mLongClickCb.onItemLongClick(position, mItems.get(position));
    }

    private void addAll(List<Item> items) {
        if (items != null) {
            for (Item item : items) {
                if (item != null) {
                    mItems.add(item);
                }
            }
        }
    }

    private void checkMore() {
        final LayoutManager lm = getLayoutManager();
        if (lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).findLastVisibleItemPosition() >= mItems.size() - mPrefetch) {
            loadMore(mItems.size());
        }
    }

    private void loadMore(int offset) {
        // Only one page loads at a time, and none loads after a short page or once setItems has
        // removed the loader.
        if (mLoader == null || mLoading || !mHasMore) {
            return;
        }
        log("loadMore " + offset);
        mLoading = true;
        // Captured so that onPage can recognise a page from a replaced source.
        final int gen = mGen;
        mLoader.load(offset, mPageSize, items -> {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onPage(gen, offset, items);
            } else {
                post(() -> onPage(gen, offset, items));
            }
        });
    }

    private void onPage(int gen, int offset, List<Item> items) {
        if (gen != mGen) {
            return;
        }
        mLoading = false;
        // The preloader's count decides whether paging continues, not the number of items added. A
        // null page without a preloader gives -1 and stops paging. With page size 20, a count of
        // 20 keeps paging and 12 ends it.
        final int n = mPreloader != null ? mPreloader.preload(items) : (items != null ? items.size() : -1);
        mHasMore = n >= mPageSize;
        // The first page replaces whatever the previous source left; later pages are appended as
        // an inserted range.
        if (offset == 0) {
            mItems.clear();
            addAll(items);
            mAdapter.notifyDataSetChanged();
        } else {
            final int start = mItems.size();
            addAll(items);
            mAdapter.notifyItemRangeInserted(start, mItems.size() - start);
        }
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
