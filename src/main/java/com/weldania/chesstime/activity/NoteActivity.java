/*
 * Per-game note editor. The note stored in NoteStore for the game is loaded into a text field, and
 * when the screen pauses it is written back only if it differs from the text last loaded or
 * cleared. A layout listener compares the root view height with the visible window frame to hide
 * the title and bottom panel while the soft keyboard takes space. onAddMove, onClear and onHelp
 * back the note buttons.
 */
package com.weldania.chesstime.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.ads.AdManager;

import com.weldania.reversi.core.R;

import app.game.Game;

import app.chess.Move;

import storage.NoteStore;

public class NoteActivity extends BaseActivity implements View.OnClickListener {
    private Game game = null;

    /**
     * Text as last loaded or cleared, compared against the field in onPause to decide whether to
     * save; it is kept non-null.
     */
    private String savedNote = "";


    @Override
    public String getAppTitle() {
        // Needs game to be set, which happens in onCreate from the "game" extra.
        return getString(R.string.notes_title) + ": " + game.getOpponentName();
    }

    public boolean usesPolling() {
        return false;
    }

    public boolean usesRefresh() {
        return false;
    }

    public void showNoteTitle(boolean show){
        if (!show) {
            setFieldHidden(R.id.notetitle, true);
        } else {
            setFieldHidden(R.id.notetitle, false);
        }
    }

    public boolean usesOptionsMenu() { return false; }

    @Override
    public void onClick(View v) {
        //we don't need to do anything here
    }

    public void notesTapped(View v){
        // leave blank
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        game = (Game) getIntent().getExtras().getSerializable("game");

        setContentView(R.layout.notes);

        LinearLayout layout = (LinearLayout) findViewById(R.id.note_layout);
        AdManager.getInstance(this).loadBanner(this, layout);

        // keep the soft keyboard hidden when the screen opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        String notesTitle = getString(R.string.local_notes) + ": " + game.getOpponentName();
        setFieldText(R.id.notetitle, notesTitle);
        setFieldOnClick(R.id.notetitle, "notesTapped");
        final NoteStore noteStore = NoteStore.load(this, game.getId());
        setFieldText(R.id.noteinput, noteStore.getText());
        // A null stored text becomes the empty string, so the equals check in onPause has a
        // non-null receiver.
        savedNote = noteStore.getText();
        if (savedNote == null) {
            savedNote = "";
        }

        final View activityRootView = findViewById(R.id.noteinput);

        final NoteActivity activity = this;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        activityRootView.getWindowVisibleDisplayFrame(r);
                        // Example: a 1920 px root with a 1100 px visible frame gives 820, so the
                        // title and bottom panel hide.
                        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
                        // more than 100 pixels of difference means the keyboard is probably open
                        boolean tapToDisplay = heightDiff <= 100;

                        // Hide the bottom panel when the keyboard is shown
                        setFieldHidden(R.id.notebottompanel,
                                !tapToDisplay);

                        activity.showNoteTitle(tapToDisplay);
                    }
                });
        // The title starts visible until the first layout pass decides otherwise.
        showNoteTitle(true);
    }

    @Override
    protected void onPause() {

        // save the note if it changed
        String currentNote = getFieldText(R.id.noteinput);

        // An unchanged note is not rewritten; otherwise the store for this game id is reloaded and
        // given the field's text.
        if (!savedNote.equals(currentNote)) {
            NoteStore ns = NoteStore.load(this, game.getId());
            ns.setText(currentNote);
            try {
                ns.save(this);
                // After a successful save the screen finishes; on failure the error is shown and
                // the screen stays.
                finish();
            } catch (Exception e) {
                showAlertMessage("Error saving note: " + e.getMessage());
            }
        }

        super.onPause();
    }


    public void onAddMove(View v){
        // With no moves there is no notation to insert.
        if(game.getMoves().size() == 0) {
            return;
        }
        Move currentMove = (Move) game.getMoves().get(game.getMoves().size()-1);
        String curInput = getFieldText(R.id.noteinput);
        // Appends a new line with the latest move's notation and a colon, ready for typing.
        setFieldText(R.id.noteinput, curInput + "\n" + currentMove.notation() + ": ");
    }

    public void onClear(View v){
        setFieldText(R.id.noteinput, "");
        // Resetting savedNote keeps an empty field from being saved again on pause, since the
        // stored note is already deleted.
        savedNote = "";
        NoteStore.delete(this, game.getId());
    }

    public void onHelp(View v){
        showAlertMessage(getString(R.string.note_instr));
    }
}
