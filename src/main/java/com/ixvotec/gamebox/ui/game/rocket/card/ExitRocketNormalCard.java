/*
 * Builds the standard exit card from one AdData. bindData stores it with a source key and fills
 * the title, message, buttons and optional image. It then increments the push-card count, records
 * the package as shown and queues show reports. styleType 1 shows the ad title above the message
 * and reports action 100; any other value hides the title and reports 101. Confirm opens the ad's
 * click URL through AppDetailNavigator and then notifies animCallback; cancel only notifies
 * animCallback, which must first be set through setBoostCallback.
 */
package com.ixvotec.gamebox.ui.game.rocket.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.BackgroundThread;
import com.ixvotec.gamebox.cloudconfig.CloudConfig;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.ui.game.GameReporter;
import com.ixvotec.gamebox.ui.game.picks.PicksShowFilter;
import com.ixvotec.gamebox.ui.game.rocket.GameBoxBoostResultView;
import com.ixvotec.gamebox.ui.game.utils.GameLaunchUtils;
import com.ixvotec.gamebox.ui.detail.AppDetailNavigator;
import com.ixvotec.gamebox.ui.widget.GameCoornerImageView;

import java.util.List;

public class ExitRocketNormalCard extends BaseCardView implements BaseCardView.CardActionListener {
    private GameCoornerImageView cardImage;
    private com.ixvotec.gamebox.ui.game.data.AdData cardData;
    private Context context;
    private GameBoxBoostResultView.BoostCallback animCallback;
    private TextView messageText;
    private TextView secondaryText;
    private String sourceKey;

    public ExitRocketNormalCard(Context context) {
        super(context);
        initialize();
    }

    public ExitRocketNormalCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        this.context = getContext();

        // The card is its own listener, so BaseCardView's touch handling calls back into onConfirm
        // and onCancel here.
        this.listener = this;
        inflateContent();
    }

    public void bindData(com.ixvotec.gamebox.ui.game.data.AdData data, String sourceKey) {
        this.cardData = data;
        this.sourceKey = sourceKey;
        populateViews();
    }

    public void setBoostCallback(GameBoxBoostResultView.BoostCallback callback) {
        this.animCallback = callback;
    }

    private void populateViews() {
        if (this.cardData != null) {
            // Card text is "message||negative||positive"; fall back to cloud config, then to local resources
            List<String> localList = splitButtonText(this.cardData.getCardText());
            // The title comes from the ad data, not from the split card text. The split text feeds
            // the message below the title and the two buttons.
            this.messageText.setText(this.cardData.getTitle());
            // Unlike the full-screen card, any piece count other than three triggers the fallback,
            // so card text with four pieces is also replaced by the cloud or local text.
            if (localList.size() != 3) {
                String localText = this.getResources().getString(R.string.gamebox_tag_card_message) + "||" + this.getResources().getString(R.string.gamebox_tag_card_left_button_name) + "||" + this.getResources().getString(R.string.gamebox_tag_card_right_button_name);
                String cloudText = CloudConfig.getString("switch", "gamebox_exit_rocket_card_text", localText, true);
                localList = splitButtonText(cloudText);
                // The local text is used only when the cloud value splits into fewer than three
                // pieces and is not already the local text.
                if ((localList.size() < 3) && (!(cloudText.equals(localText)))) {
                    localList = splitButtonText(localText);
                }
            }
            this.secondaryText.setText(localList.get(0));
            setNegativeButtonText(localList.get(1));
            setPositiveButtonText(localList.get(2));
            String picUrl = this.cardData.getImageUrl();
            // An empty or null image URL removes the image from the layout with GONE rather than
            // leaving an empty gap.
            if (TextUtils.isEmpty(picUrl)) {
                this.cardImage.setVisibility(View.GONE);
            } else {
                this.cardImage.setVisibility(View.VISIBLE);
                this.cardImage.loadImage(picUrl, true);
            }

            if (this.cardData.getStyleType() != 1) {
                this.messageText.setVisibility(View.GONE);
            } else {
                this.messageText.setVisibility(View.VISIBLE);
            }

            // Shares the push-card counter with the recent-games card, so both kinds of card add
            // to one total.
            GameBoxPrefs.getInstance(this.context).setPushAppCardCount(1 + GameBoxPrefs.getInstance(this.context).getPushAppCardCount());
            // Records the ad's package in PicksShowFilter as shown once.
            PicksShowFilter.getInstance().recordShown(cardData.getPackageName(), 1);

            BackgroundThread.post(new Runnable() {
                public void run() {
                    if ((cardData == null) || (TextUtils.isEmpty(sourceKey))) {
                        return;
                    }
                    GameReporter.report(100, 18, sourceKey, "");
                    // Uses the same style mapping as the visibility check above: styleType 1 gives
                    // action 100, and for example styleType 2 gives 101.
                    int action = 100;
                    if (cardData.getStyleType() != 1) {
                        action = 101;
                    }
                    GameReporter.reportAdEvent(300, 1, cardData, "0", action, 0, 0, sourceKey);
                    GameLaunchUtils.reportAd(cardData, sourceKey, 50, "g");
                }
            });
        }
    }

    private void inflateContent() {
        LayoutInflater.from(this.context).inflate(R.layout.gamebox_tag_exit_rocket_normal_card, this.cardContainer);
        this.cardImage = ((GameCoornerImageView) this.findViewById(R.id.card_b_image));
        this.messageText = ((TextView) this.findViewById(R.id.card_b_text_top));
        this.secondaryText = ((TextView) this.findViewById(R.id.gamebox_exit_rocket_b_text));
    }

    @Override
    public void onConfirm() {
        // Reads cardData without a null check, so a confirm release requires bindData to have been
        // called with non-null data.
        AppDetailNavigator.openDetail(getContext(), this.cardData.getClickUrl());
        this.animCallback.onJumpUpClicked();
        BackgroundThread.post(new Runnable() {
            public void run() {
                if ((cardData == null) || (TextUtils.isEmpty(sourceKey))) {
                    return;
                }
                int action = 100;
                if (cardData.getStyleType() != 1) {
                    action = 101;
                }
                // Reports the click with the action code chosen from styleType, matching the show
                // report, and passes 60 to reportAd where the show passes 50.
                GameReporter.reportAdEvent(300, 4, cardData, "0", action, 0, 0, sourceKey);
                GameLaunchUtils.reportAd(cardData, sourceKey, 60, "g");
            }
        });
    }

    @Override
    public void onCancel() {
        animCallback.onBoostFinished();
    }

    @Override
    protected void setPositiveButtonText(CharSequence text) {
        this.saveButton.setText(text);
    }

    @Override
    protected void setNegativeButtonText(CharSequence text) {
        this.cancelButton.setText(text);
    }
}
