/*
 * Displays one game's details. onCreate inflates the layout and takes the Game passed under the
 * "game" extra. onResume then copies its id, move time limit, opponent, dates, rating texts,
 * result and player ratings into the views. Android always runs onCreate before onResume, so
 * gameData is set before any field is filled, and every return to the screen refills the views
 * from the same game.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.AppUtils;
import app.core.MoveTimeLimit;

import com.weldania.reversi.core.R;

import app.game.Game;

/**
 * Shows the details of a single game.
 */
public class GameInfoActivity extends BaseActivity {
	
	@Override
	public String getAppTitle() {
		return getString(R.string.game_info);
	}

	@Override
	public boolean showsBackButton() {
		return false;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_data);
		Bundle extras = getIntent().getExtras();
		gameData = (Game) extras.getSerializable("game");
	}

	/**
	 * Adds a plus sign only to positive numbers so rating changes read as deltas: 12 gives "+12",
	 * 0 gives "0", and -7 keeps its own minus as "-7".
	 */
	private String formatSigned(int value) {
		if (value > 0) {
			return "+" + value;
		}
		return "" + value;
	}

	private Game gameData;
	private boolean loaded = false;

	private static int ONE_DAY_MILLIS = 24 * 3600000;

	@Override
	protected void onResume() {
		super.onResume();
		setFieldLong(R.id.game_id, gameData.getId());
		String daysMove = MoveTimeLimit.describe(gameData.getSecPerMove(), this);
		setFieldText(R.id.days_move, daysMove);
		setFieldText(R.id.opp_name, gameData.getOpponentName());
		setFieldText(R.id.countrycode, gameData.getOpponentCountryCode());
		ImageView flagView = (ImageView) findViewById(R.id.flag);

		AppUtils.setFlagImage(this, flagView, gameData.getOpponentCountryCode());
		setFieldText(R.id.last_move, AppUtils.formatDate(gameData
				.getLastMoveTime()));
		setFieldText(R.id.create_date, AppUtils.formatDate(gameData
				.getCreateDate()));
		// Completed games label the date row as the completion date; unfinished games keep the
		// last-move label.
		if (gameData.isComplete()) {
			setFieldText(R.id.last_move_title, getString(R.string.completed_));
		} else {
			setFieldText(R.id.last_move_title, getString(R.string.last_move));
			if (gameData.getMoveCount() == 0) {
				setFieldText(R.id.last_move, "");// don't confuse if no moves
			}
		}
		setFieldText(R.id.txt_rated, AppUtils.getRatedText(gameData.allowsRestart(), this));
		setFieldText(R.id.txt_analyzer, AppUtils.getAnalyzerText(gameData.allowsAbort(), this));
		
		// The result title is shown only for completed games; for any other game the whole result
		// section is hidden.
		if (gameData.isComplete()) {
            TextView title = (TextView) findViewById(R.id.title);
            title.setText(gameData.getResultText());
		} else {
			hideField(R.id.result_section);
		}
		
		ImageView statusImage = (ImageView) findViewById(R.id.status_image);
		// Clearing first matters because onResume runs on every return to the screen, and neither
		// branch below has to set an image.
		statusImage.setImageBitmap(null);
		int statusImageResource = gameData.getResultIcon(this);
		// A value of -1 from getResultIcon means there is no result icon. The arrow then appears
		// only when it is the user's turn; otherwise the image stays empty.
		if (statusImageResource != -1) {
			statusImage.setImageResource(statusImageResource);
		}
		else if (gameData.isMyTurn()) {
			statusImage.setImageResource(R.drawable.ic_arrow_right_black_24dp);
		}

		TextView drawReason = (TextView) findViewById(R.id.drawReason);
		drawReason.setText(gameData.getDrawReasonText());

		TextView white = (TextView) findViewById(R.id.wname);
		white.setText(gameData.getWhiteName());
		TextView black = (TextView) findViewById(R.id.bname);
		black.setText(gameData.getBlackName());
		TextView wRating = (TextView) findViewById(R.id.wrating);
		wRating.setText("" + gameData.getWhiteResultRating());
		TextView bRating = (TextView) findViewById(R.id.brating);
		bRating.setText("" + gameData.getBlackResultRating());
		// The signed rating changes appear only when allowsRestart() is true, the same flag that
		// chose the rated text above; otherwise both change fields show the unrated string.
		if (gameData.allowsRestart()) {
			TextView wRatingChange = (TextView) findViewById(R.id.wrating_change);
			wRatingChange.setText(formatSigned(gameData.getWhiteResultRatingChange()));
			TextView bRatingChange = (TextView) findViewById(R.id.brating_change);
			bRatingChange.setText(formatSigned(gameData.getBlackResultRatingChange()));
		}
		else {
			TextView bRatingChange = (TextView) findViewById(R.id.brating_change);
			bRatingChange.setText(getString(R.string.unrated));
			TextView wRatingChange = (TextView) findViewById(R.id.wrating_change);
			wRatingChange.setText(getString(R.string.unrated));
		}
	}

}
