/*
 * Binds each GameModel to a row that shows its icon, its title, and either an add button or an
 * added label. Clicking add marks the model added, fills its memory-usage fields from
 * ApkInfoManager, stores it in GameModelCache and reports the action. Only when the cache accepts
 * the model does the row refresh, the optional toast show and the hosting GameAddActivity get
 * markAdded. When the cache rejects it, the added flag is set back to false.
 */
package com.ixvotec.gamebox.ui.game.add;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.cleancloud.CleanEngine;
import com.ixvotec.gamebox.common_transition.model.GameModel;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.func.cache.BitmapLoader;
import com.ixvotec.gamebox.ui.game.GameReporter;
import com.ixvotec.gamebox.util.ApkInfoManager;

import java.util.List;

public class GameAddAdapter extends BaseAdapter {

	private Context context;
	private List<GameModel> games;
	private GameAddActivity activity;
    private boolean showToast = false;
    private int scene;

	public GameAddAdapter(Context context, List<GameModel> games) {
		super();
		this.context = context;
		this.games = games;
		// activity stays null when the context is not a GameAddActivity; successful adds then
		// still refresh the list but skip the toast and markAdded.
		if (context != null && context instanceof GameAddActivity) {
			this.activity = (GameAddActivity) context;
		}
	}

	public void setScene(int scene) {
		this.scene = scene;
	}

    /**
     * Read at click time, not at bind time; GameAddActivity sets it from the new-user preference.
     */
    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }
	@Override
	public int getCount() {
		return games != null ? games.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position past the end or when there is no list, instead of throwing.
		return games != null && position < games.size() ? games.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder = null;
		// ViewHolder pattern: each row is inflated once, and its child views are found once and
		// reused through the tag.
		if (rowView == null) {
			rowView = LayoutInflater.from(context).inflate(
					R.layout.gamebox_tag_kn_game_add_list_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) rowView
					.findViewById(R.id.imageview_icon);
			holder.title = (TextView) rowView.findViewById(R.id.appTitle);
			holder.size = (TextView) rowView.findViewById(R.id.appRameSize);
			holder.addButton = (Button) rowView.findViewById(R.id.addBtn);
			holder.addedText = (TextView) rowView
					.findViewById(R.id.addedTv);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		// With no matching model, the row is returned with no data bound to it.
		if (games == null || position >= games.size()) {
			return rowView;
		}
		final GameModel model = games.get(position);
		if (model == null) {
			return rowView;
		}

		// 加载游戏图标
		if (!TextUtils.isEmpty(model.getPackageName())) {
			BitmapLoader.getInstance().loadImage(holder.icon, model.getPackageName(),
					BitmapLoader.TaskType.INSTALLED_APK);
		} else {
			// Clearing the icon keeps a recycled row from showing the previous game's icon; the
			// title is blanked for the same reason.
			holder.icon.setImageDrawable(null);
		}
		// 设置游戏名称
		if (!TextUtils.isEmpty(model.getTitle())) {
			holder.title.setText(model.getTitle());
		} else {
			holder.title.setText("");
		}

		// 控制游戏大小的显示
		holder.size.setVisibility(View.GONE);

		// Added rows hide and disable the button. Other rows get a fresh listener on every bind,
		// so a recycled button always acts on the current model.
		if (model.isAdded()) {
			holder.addedText.setVisibility(View.VISIBLE);
			holder.addButton.setVisibility(View.GONE);
			holder.addButton.setEnabled(false);
		} else {
			holder.addedText.setVisibility(View.GONE);
			holder.addButton.setVisibility(View.VISIBLE);
			holder.addButton.setEnabled(true);

			holder.addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If the preference reads false, this click counts as the first add and the
					// preference is set to true. The model keeps the value read before the change,
					// so the first add stores false and later adds store true.
					boolean isNewUser = GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).isNewUser();
                    boolean isFirstAdd = !isNewUser;
                    if(isFirstAdd) {
                        GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).setNewUser(true);
                    }
					model.setAdded(true);
					model.setNewUser(isNewUser);
					CleanEngine.MemUsageStats stats = ApkInfoManager.getInstance()
							.getMemUsageStats(model.getPackageName());
					// Without stats, memUsage becomes -1 and checked keeps its previous value.
					if (stats != null) {
						model.setMemUsage(stats.getEstimatedMemUsage());
						model.checked = stats.hasSample;
					} else {
						model.setMemUsage(-1);
					}
					model.setStatus(1);
					boolean result = com.ixvotec.gamebox.func.cache.GameModelCache
							.getInstance().add(model);
					// 汇报点击添加游戏申请
					GameReporter.reportItemOperation(model.getPackageName(), 2, scene);
					if(result) {
						if(activity != null) {
							String textToast = context.getString(R.string.gamebox_tag_gm_add_toast);
							if(!TextUtils.isEmpty(textToast) && showToast) {
							    // The resource format string is filled with the usage ratio times
							    // 100, truncated to an int, and "%" is appended. For example, a
							    // ratio of 0.375 gives 37%.
							    String savingSize = String.format(textToast, (int) (ApkInfoManager
						                .getInstance().getUsageRatio(model.getPackageName()) * 100));
                                Toast.makeText(context,
                                        savingSize + "%", Toast.LENGTH_SHORT)
                                        .show();
							}
							activity.markAdded();
						}
						// The refresh redraws this row with the added label instead of the button.
						notifyDataSetChanged();
					}
					else{
						model.setAdded(false);
					}

				}
			});
		}
		return rowView;
	}

	/**
	 * Replaces the list reference and redraws; GameAddActivity passes its own gameList here.
	 */
	public void setGames(List<GameModel> games) {
		this.games = games;
		notifyDataSetChanged();
	}

	public List<GameModel> getGames() {
		return games;
	}

	static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView size;
		Button addButton;
		TextView addedText;
	}
}
