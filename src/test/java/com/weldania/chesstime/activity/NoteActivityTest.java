/*
 * Checks that the note kept for game 1001 outlasts its screen. open builds a new NoteActivity from
 * an intent that carries the game and runs it through setup. Each phase destroys its screen before
 * the next open, so the text has to come back from storage and not from the old view. button
 * clicks a child of the bottom panel by index: 0 appends the last move and 1 clears the note.
 */
package com.weldania.chesstime.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.weldania.chesstime.StandIn;
import com.weldania.reversi.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.game.Game;

@RunWith(RobolectricTestRunner.class)
public class NoteActivityTest {

    private Game game;

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.login("alice");
        // The game is loaded after login so that it can travel in the intent as an extra.
        game = StandIn.game(1001);
    }

    private ActivityController<NoteActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteActivity.class).putExtra("game", game);
        // setup() runs create, start and resume, so the returned screen is already showing.
        return Robolectric.buildActivity(NoteActivity.class, intent).setup();
    }

    private static void button(NoteActivity notes, int index) {
        ((ViewGroup) notes.findViewById(R.id.notebottompanel)).getChildAt(index).performClick();
    }

    @Test
    public void aNoteIsKeptInsertsTheLastMoveAndClears() {
        ActivityController<NoteActivity> screen = open();
        NoteActivity notes = screen.get();
        assertEquals(View.VISIBLE, notes.findViewById(R.id.notetitle).getVisibility());
        ((EditText) notes.findViewById(R.id.noteinput)).setText("Plan: attack f7");
        // The first button adds a new line, the last move e7-e5 and ": " to the text already
        // typed.
        button(notes, 0);
        assertEquals("Plan: attack f7\ne7-e5: ", notes.getFieldText(R.id.noteinput));
        screen.pause().stop().destroy();

        // The earlier screen was destroyed, so the text seen here must come from the stored note.
        screen = open();
        notes = screen.get();
        assertEquals("Plan: attack f7\ne7-e5: ", notes.getFieldText(R.id.noteinput));
        button(notes, 1);
        assertEquals("", notes.getFieldText(R.id.noteinput));
        screen.pause().stop().destroy();

        // A third screen opened after the clear is also empty, which shows the clear was stored
        // and not only applied to the field.
        assertEquals("", open().get().getFieldText(R.id.noteinput));
    }
}
