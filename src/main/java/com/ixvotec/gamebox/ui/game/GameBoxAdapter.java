/*
 * Supplies the tiles of a game grid: one tile per GameModel plus one trailing add tile, with a new
 * view built for every position on each getView call (convertView is not reused). A tile is a
 * TextView with a top compound icon; models of game type 4 are wrapped in a RelativeLayout that
 * can also carry a badge image. Icons come from BitmapLoader and are shown at once when it returns
 * a bitmap, or later through a callback that swaps the drawable. Each tile's ViewHolder is stored
 * as the tag of its label, and one shared touch listener reads it to dim the icon and badge while
 * pressed. The model list can be reordered with moveModel and persisted with saveModels.
 */
package com.ixvotec.gamebox.ui.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.BackgroundThread;
import com.ixvotec.gamebox.base.ui.GameUiUtils;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;
import com.ixvotec.gamebox.cloudconfig.CloudConfig;
import com.ixvotec.gamebox.common_transition.model.GameModel;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import com.ixvotec.gamebox.func.cache.BitmapLoader;

/**
 * 游戏盒游戏区域的Adapter <br/>
 */
public class GameBoxAdapter extends BaseAdapter {

    /**
     * Pixel sizes are computed once from the app context when the class loads. ICON_SIZE is the
     * square bound given to every tile icon, e.g. 50dp at density 2 gives 100px.
     */
    private static int ICON_SIZE = DisplayUtils.dpToPx(GameBoxManager.getAppContext(), 50);

    /**
     * Top padding of every tile; the badge's top padding is derived from it so the badge lines up
     * with the icon.
     */
    private static final int TOP_PADDING = DisplayUtils.dpToPx(GameBoxManager.getAppContext(), 12);

    /**
     * Inset applied on all four sides of the plus layer of the add tile's icon.
     */
    private static final int LAYER_INSET = DisplayUtils.dpToPx(GameBoxManager.getAppContext(), 15);

    private static int DRAWABLE_PADDING = DisplayUtils.dpToPx(GameBoxManager.getAppContext(), 5);

    private static int HORIZONTAL_PADDING = DisplayUtils.dpToPx(GameBoxManager.getAppContext(), 4);

    /**
     * Subtracted from the screen width in createRedPointView to estimate the grid width before
     * dividing it into four columns.
     */
    private static int RESERVED_WIDTH = DisplayUtils.dpToPx(GameBoxManager.getAppContext(), 40);

    private static int SCREEN_WIDTH = DisplayUtils.getScreenWidth(GameBoxManager.getAppContext());

    private Context context = null;
    private List<GameModel> models = new ArrayList<GameModel>();
    /**
     * Fixed ids used to find the label and badge again inside a wrapped tile.
     */
    private static final int TEXT_VIEW_ID = 1000;
    private static final int RED_POINT_VIEW_ID = 1001;
    /**
     * Ensures the load-time end marks in getView are recorded only once per adapter.
     */
    private boolean reportedLayout;

    private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    public GameBoxAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Copies the given entries into the adapter's own list rather than keeping the caller's list;
     * null or empty input leaves only the add tile.
     */
    public void setModels(List<GameModel> models) {
        if (this.models != null) {
            this.models.clear();
        } else {
            this.models = new ArrayList<GameModel>();
        }

        if (models != null && !models.isEmpty()) {
            this.models.addAll(models);
        }

        this.notifyDataSetChanged();
    }

    /**
     * Returns true only when a model was removed; the add tile's position (equal to the model
     * count) is rejected and returns false.
     */
    public boolean removeModel(int position) {
        boolean bret = false;
        if (models != null && position < models.size()) {
            models.remove(position);
            bret = true;
            this.notifyDataSetChanged();
        }
        return bret;
    }

    @Override
    public int getCount() {
        int total = 0;
        if (models != null) {
            total = models.size();
        }
        // One extra slot for the trailing add tile, so an empty or null list still yields a count
        // of 1.
        return total + 1;
    }

    /**
     * True only for the add tile, whose position equals the model count.
     */
    public boolean isLastPosition(final int position) {
        return getCount() - 1 == position;
    }

    /**
     * Removes first and then inserts, so toPosition is an index into the shortened list: moving 0
     * to 2 in [A,B,C] gives [B,C,A]. Out-of-range indexes are ignored, and this method does not
     * call notifyDataSetChanged.
     */
    public void moveModel(int fromPosition, int toPosition) {
        if (models != null && models.size() > toPosition && models.size() > fromPosition) {
            GameModel model = models.remove(fromPosition);
            models.add(toPosition, model);
        }
    }

    /**
     * Persists the current list order, including any moves made with moveModel.
     */
    public void saveModels() {
        GameUiUtils.getInstance().saveGameOrder(models);
    }

    /**
     * Returns the adapter's own list, so changes made through it affect what the adapter shows.
     */
    public List<GameModel> getModels() {
        return models;
    }

    public int getModelCount() {
        return models != null ? models.size() : 0;
    }

    /**
     * Returns null for the add tile's position and for any index outside the list.
     */
    public GameModel getModel(int position) {
        if (models != null && position < models.size() && position >= 0) {
            return models.get(position);
        }

        return null;
    }

    @Override
    public Object getItem(int position) {
        return getModel(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when it is moved or an earlier item is
        // removed.
        return position;
    }

    /**
     * fulfill selects RelativeLayout params centred horizontally, for a label placed inside a
     * wrapped tile; otherwise plain margin params are used. The add tile gets a two-layer icon and
     * fixed text, and a model tile starts with a broken-file placeholder that a loaded bitmap
     * later replaces.
     */
    private TextView createItemTextView(final Context context, final GameModel model, final boolean fulfill, final boolean shouldCreateAdd) {

        ViewGroup.MarginLayoutParams params = null;
        if (!fulfill) {
            params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        }
        TextView view = new TextView(context);
        view.setClickable(true);
        view.setLongClickable(true);
        view.setGravity(Gravity.CENTER);
        view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        view.setSingleLine();
        view.setTextColor(context.getResources().getColor(R.color.game_box_main_text_color));

        Drawable drawable = null;
        int iconWidth = ICON_SIZE;

        if (shouldCreateAdd) {
            Drawable[] layers = new Drawable[2];
            layers[0] = context.getResources().getDrawable(R.drawable.gamebox_tag_feedback_add);
            layers[1] = context.getResources().getDrawable(R.drawable.gamebox_tag_cm_boost_gamebosst_add);
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            drawable = layerDrawable;
            // With a 50dp icon and a 15dp inset on each side, the plus layer fills the central
            // 20dp square.
            layerDrawable.setLayerInset(1, LAYER_INSET, LAYER_INSET, LAYER_INSET, LAYER_INSET);
            view.setText(R.string.gamebox_tag_gamebox_add_btn_text);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.gamebox_tag_broken_file_icon);
            if (model != null) {
                view.setText(model.getTitle());
            }
        }
        // Bounds must be set because setCompoundDrawables draws using the drawable's own bounds
        // rather than its intrinsic size.
        drawable.setBounds(0, 0, iconWidth, iconWidth);

        view.setLayoutParams(params);
        view.setPadding(HORIZONTAL_PADDING, TOP_PADDING, HORIZONTAL_PADDING, 0);
        view.setCompoundDrawablePadding(DRAWABLE_PADDING);
        view.setCompoundDrawables(null, drawable, null, null);
        // The single-argument setTextSize takes scaled pixels, so this is 12sp.
        view.setTextSize(12);

        if (model != null) {
            // Called when an asynchronous load finishes and replaces the placeholder on the view
            // that requested it, at the same ICON_SIZE bounds.
            BitmapLoader.BitmapCallback callback = new BitmapLoader.BitmapCallback() {

                @Override
                public void onLoaded(View view, Bitmap bitmap) {
                    if (view != null && bitmap != null && view instanceof TextView) {
                        BitmapDrawable drawable = new BitmapDrawable(GameBoxAdapter.this.context.getResources(), bitmap);
                        int size = ICON_SIZE;
                        drawable.setBounds(0, 0, size, size);
                        TextView textView = (TextView) view;
                        textView.setCompoundDrawables(null, drawable, null, null);
                    }
                }
            };
            Bitmap bitmap = null;
            // source type 5 loads its icon from a file path, the rest from the installed package
            if (model.getGameType() == 5) {
                bitmap = BitmapLoader.getInstance().loadBitmap(view, model.getEgretGameIcon(), BitmapLoader.TaskType.LOAD_PATH_IMG, callback);
            } else {
                bitmap = BitmapLoader.getInstance().loadBitmap(view, model.getPackageName(), BitmapLoader.TaskType.INSTALLED_APK, callback);
            }
            
            // A bitmap returned directly by loadBitmap is shown at once; a null or recycled one
            // leaves the placeholder until the callback runs.
            if (bitmap != null && !bitmap.isRecycled()) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(this.context.getResources(), bitmap);
                bitmapDrawable.setBounds(0, 0, ICON_SIZE, ICON_SIZE);
                view.setCompoundDrawables(null, bitmapDrawable, null, null);
            } 
        }

        return view;

    }

    /**
     * The add tile and every model whose game type is not 4 become a bare TextView. Otherwise the
     * label is wrapped in a RelativeLayout, and a badge is added only for type 4 when the cloud
     * switch, which defaults to 1, is on. A null model without shouldCreateAdd also takes the
     * wrapped branch, without a badge.
     */
    public View createItemView(final Context context, final GameModel model, final boolean shouldCreateAdd) {
        View itemView = null;

        if (shouldCreateAdd || (model != null && model.getGameType() != 4)) {
            itemView = createItemTextView(context, model, false, shouldCreateAdd);
        } else {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout layout = new RelativeLayout(context);
            itemView = layout;
            layout.setLayoutParams(layoutParams);
            layout.setClickable(true);
            layout.setGravity(Gravity.CENTER);
            layout.setLongClickable(true);

            // fulfill is true so the label is centred inside the RelativeLayout.
            TextView icon = createItemTextView(context, model, true, shouldCreateAdd);
            icon.setId(TEXT_VIEW_ID);
            layout.addView(icon);

            // 对于应用盒子安装的应用展示new的红点
            if (model != null && (model.getGameType() == 4 && CloudConfig.getInt("switch", "gamebox_show_red_point_after_install_game", 1) == 1)) {
                ImageView badge = createRedPointView(icon, context);
                badge.setId(RED_POINT_VIEW_ID);
                // Added after the label, so the badge is drawn over it.
                layout.addView(badge);
            }
        }
        return itemView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = this.context;
        View view = null;
        GameModel model = null;

        // A new holder per call; it records the label, the badge if any, and the model, which is
        // null for the add tile.
        ViewHolder holder = new ViewHolder();

        boolean shouldCreateAdd = isLastPosition(position);

        if (shouldCreateAdd) {
            view = createItemView(context, null, shouldCreateAdd);
        } else {
            model = models.get(position);
            view = createItemView(context, model, shouldCreateAdd);
        }

        holder.model = model;

        view.setTag(holder);

        // A bare tile takes the touch listener itself. In a wrapped tile the label gets the holder
        // as its tag too, because the listener reads the ViewHolder from the touched TextView and
        // uses it to reach the badge.
        if (view instanceof TextView) {
            holder.label = (TextView) view;
            view.setOnTouchListener(touchListener);
        } else {
            holder.label = (TextView) view.findViewById(TEXT_VIEW_ID);
            holder.badge = (ImageView) view.findViewById(RED_POINT_VIEW_ID);
            holder.label.setTag(holder);
            holder.label.setOnTouchListener(touchListener);
        }

        // Fires when the last model tile, not the add tile, is built; with no models, size minus
        // one is -1 and this never matches.
        if (position == models.size() - 1 && !reportedLayout) {
            LoadTimeTracker.getInstance().markEnd("layout");
            LoadTimeTracker.getInstance().markEnd("all");
            reportedLayout = true;
        }
        return view;
    }

    /**
     * Places the badge at the top right of the wrapped tile, with right padding chosen so it sits
     * near the icon's right edge. Worked example: screen 1080px at density 3 gives 1080 - 120 =
     * 960, a quarter is 240, minus the 150px icon bound is 90, halved gives 45px right padding.
     */
    private ImageView createRedPointView(TextView icon, Context context) {
        ImageView badge = new ImageView(context);
        final int width = android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED);
        final int height = android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED);
        icon.measure(width, height);
        RelativeLayout.LayoutParams badgeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        badgeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        badgeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        badge.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int drawableWidth = SCREEN_WIDTH - RESERVED_WIDTH;

        int paddingOfTextRight = (drawableWidth / 4 - icon.getCompoundDrawables()[1].getBounds().right) / 2;
        // For these open-from values the badge uses the red-spot image and both paddings are
        // reduced by HORIZONTAL_PADDING; every other case falls through to the default image
        // below.
        if (context instanceof GameBoxActivity) {
            int activityType = ((GameBoxActivity) context).getOpenFrom();
            if (activityType == 103 || activityType == 29 || activityType == 106
                    || activityType == 107 || activityType == 108) {
                badge.setPadding(0, TOP_PADDING - HORIZONTAL_PADDING, paddingOfTextRight - HORIZONTAL_PADDING, 0);
                badge.setLayoutParams(badgeLayoutParams);
                badge.setImageResource(R.drawable.gamebox_tag_cm_gamebox_redspot);

                return badge;
            }
        }

        badge.setPadding(0, TOP_PADDING, paddingOfTextRight, 0);
        badge.setLayoutParams(badgeLayoutParams);
        badge.setImageResource(R.drawable.gamebox_tag_game_box_new);

        return badge;
    }

    /**
     * Holder stored as the view tag; badge and model stay null when the tile has none.
     */
    public static class ViewHolder {
        public TextView label = null;
        public ImageView badge = null;
        public GameModel model = null;
    }

    /**
     * Dims the icon to alpha 77 of 255 (about 30%) and the badge to 0.3 on press, and restores
     * both to full on release or cancel. Returning false leaves the event to the view and its
     * parent, so clicks and the grid's own touch tracking still run.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v != null && v instanceof TextView) {
                ViewHolder tag = (ViewHolder) v.getTag();
                if (tag != null) {
                    final TextView view = (TextView) v;
                    final ImageView badge = tag.badge;

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (view != null) {
                            Drawable[] drawables = view.getCompoundDrawables();
                            if (drawables[1] != null) {
                                // Its own state, so the other tiles with this drawable keep theirs.
                                drawables[1].mutate().setAlpha(77);
                            }
                        }
                        if (badge != null) {
                            ViewHelper.setAlpha(badge, 0.3f);
                        }

                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {

                        if (view != null) {
                            Drawable[] drawables = view.getCompoundDrawables();
                            if (drawables[1] != null) {
                                drawables[1].setAlpha(255);
                            }
                        }

                        if (badge != null) {
                            ViewHelper.setAlpha(badge, 1);
                        }
                    }
                }
            }
            return false;
        }
    };

    /**
     * Recycling runs on the background thread; once the task has run, bitmapCache is null. An
     * exception from posting the task is only printed.
     */
    protected void releaseBitmaps() {
        try {
            BackgroundThread.getHandler().post(new Runnable() {

                @Override
                public void run() {
                    recycleBitmaps(bitmapCache.values());
                    bitmapCache.clear();
                    bitmapCache = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Skips null and already recycled bitmaps so each bitmap is recycled at most once.
     */
    private void recycleBitmaps(Collection<Bitmap> collection) {
        if (collection != null && !collection.isEmpty()) {
            for (Bitmap bitmap : collection) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
    }

}
