/*
 * Builds a full-screen exit card from one AdData. bindData stores the data and a source key, then
 * fills the icon, message and button labels and records a show. Label text comes from the ad's
 * card text, else from the cloud-config key gamebox_exit_rocket_card_text, else from local string
 * resources. Confirm notifies animCallback and opens the ad; cancel ends the boost flow through
 * animCallback. Show and click reports run on BackgroundThread and read the fields when they run.
 */
package com.ixvotec.gamebox.ui.game.rocket.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.BackgroundThread;
import com.ixvotec.gamebox.base.netimageloader.AppIconImageView;
import com.ixvotec.gamebox.base.ui.GameUiUtils;
import com.ixvotec.gamebox.cloudconfig.CloudConfig;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.ui.game.GameReporter;
import com.ixvotec.gamebox.ui.game.data.AdData;
import com.ixvotec.gamebox.ui.game.rocket.GameBoxBoostResultView;
import com.ixvotec.gamebox.ui.game.utils.GameLaunchUtils;

import java.util.List;

/**
 * Full-screen exit card showing a game icon and a message. It acts as its own listener.
 * setBoostCallback must be called before either button is released, because both actions call
 * animCallback.
 */
public class ExitRocketFullScreenCard extends BaseCardView implements BaseCardView.CardActionListener {
    private Context context;
    private AppIconImageView gameIcon;
    private TextView messageText;
    private AdData cardData;
    private String sourceKey;
    private GameBoxBoostResultView.BoostCallback animCallback;

    public ExitRocketFullScreenCard(Context context) {
        super(context);
        initialize();
    }

    public ExitRocketFullScreenCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    protected void setPositiveButtonText(CharSequence text) {
        this.saveButton.setText(text);
    }

    protected void setNegativeButtonText(CharSequence text) {
        this.cancelButton.setText(text);
    }

    private void initialize() {
        this.context = getContext();

        // Assigned after the super constructor has wired the buttons, which works because listener
        // is only read when a button is released.
        this.listener = this;

        inflateContent();
    }

    public void bindData(AdData data, String sourceKey) {
        this.cardData = data;
        this.sourceKey = sourceKey;
        // With null data nothing is shown or counted, and the views keep their layout defaults.
        populateViews();
    }

    public void setBoostCallback(GameBoxBoostResultView.BoostCallback callback) {
        this.animCallback = callback;
    }

    private void populateViews() {
        if (this.cardData != null) {
            this.gameIcon.loadImage(this.cardData.getIconUrl(), true);

            // Card text is "message||negative||positive"; fall back to cloud config, then to local resources
            List<String> localList = splitButtonText(this.cardData.getCardText());
            // Fallback example: card text "Boost done||Later" yields two pieces. The resource
            // strings are then joined as "message||left||right" and passed as the default to
            // CloudConfig, and the cloud value is split instead. If that also yields fewer than
            // three pieces and differs from the local text, the local text is used.
            if (localList.size() < 3) {
                String localText = this.getResources().getString(R.string.gamebox_tag_card_message) + "||" + this.getResources().getString(R.string.gamebox_tag_card_left_button_name) + "||" + this.getResources().getString(R.string.gamebox_tag_card_right_button_name);
                String cloudText = CloudConfig.getString("switch", "gamebox_exit_rocket_card_text", localText, true);
                localList = splitButtonText(cloudText);
                if ((localList.size() < 3) && (!(cloudText.equals(localText)))) {
                    localList = splitButtonText(localText);
                }
            }
            // Pieces beyond the third are ignored. Index 0 is the message, 1 the cancel label and
            // 2 the save label.
            this.messageText.setText(localList.get(0));
            setNegativeButtonText(localList.get(1));
            setPositiveButtonText(localList.get(2));
            // Read-then-write increment of the stored full-screen show count. Each bindData call
            // with non-null data adds one.
            GameBoxPrefs.getInstance(this.context).setFullScreenCardShowCount(1 + GameBoxPrefs.getInstance(this.context).getFullScreenCardShowCount());
            BackgroundThread.post(new Runnable() {
                public void run() {
                    // Fields are read when the task runs, not when it is posted, so a later
                    // bindData changes what is reported. A null card or an empty source key skips
                    // all three reports.
                    if ((cardData == null) || (TextUtils.isEmpty(sourceKey))) {
                        return;
                    }
                    GameReporter.report(100, 20, sourceKey, "");
                    GameReporter.reportAdEvent(400, 1, cardData, "0", 104, 0, 0, sourceKey);
                    GameLaunchUtils.reportAd(cardData, sourceKey, 50, "g");
                }
            });
        }
    }

    private void inflateContent() {
        LayoutInflater.from(this.context).inflate(R.layout.gamebox_tag_exit_rocket_fullscreen_card, this.cardContainer);
        this.gameIcon = ((AppIconImageView) this.findViewById(R.id.gamebox_exit_fullscreen_card_gamecoornerimageview));
        this.messageText = ((TextView) this.findViewById(R.id.gamebox_exit_fullscreen_card_text));
    }

    @Override
    public void onConfirm() {
        // Runs before the ad opens, so the boost callback fires even when cardData is null and
        // nothing opens.
        this.animCallback.onJumpUpClicked();

        if (cardData != null) {
            GameUiUtils.openAd(context, cardData, sourceKey, "g");
        }
        // Click reports pass 60 to reportAd where the show report passes 50, and use the same null
        // and empty-key guard.
        BackgroundThread.post(new Runnable() {
            public void run() {
                if ((cardData == null) || (TextUtils.isEmpty(sourceKey))) {
                    return;
                }
                GameReporter.reportAdEvent(400, 4, cardData, "0", 104, 0, 0, sourceKey);
                GameLaunchUtils.reportAd(cardData, sourceKey, 60, "g");
            }
        });
    }

    @Override
    public void onCancel() {
        animCallback.onBoostFinished();
    }
}
