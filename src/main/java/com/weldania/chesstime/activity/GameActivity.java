/*
 * Shows one correspondence chess game, lets the player make and confirm moves, and sends game
 * actions such as resign, draw, cancel, review, favorite, mute, block, report and server-defined
 * actions to the server as RequestTasks. Game data arrives in processData, which builds a new
 * Game, hands it to the board and captured-piece views, updates the text around the board and then
 * runs checkGameState to raise result, draw and review prompts. Most confirmed actions drop the
 * "GameList" cache entry and call reload(false), so the screen fetches fresh state through
 * createFallbackData. A move goes from onMove through an optional promotion dialog and
 * showMoveOptions to submitMove, and the submittingMove flag guards that path. A RefreshThread
 * started in onResume and stopped in onPause updates the remaining-time text once a second.
 */
package com.weldania.chesstime.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppLog;
import app.core.AppUtils;
import app.core.ChessClient;
import app.core.GameActionDef;
import app.core.KeyCache;
import app.core.ServerMessageTranslator;
import app.core.ServerResponse;
import app.core.ServerTimeSync;
import com.weldania.chesstime.GCMReceiver;

import app.callback.ActionRequest;
import app.callback.AcceptMoveRequest;
import app.callback.AddFriendByIdRequest;
import app.callback.ApiRequest;
import app.callback.BlockUserRequest;
import app.callback.CancelGameRequest;
import app.callback.ClaimDrawRequest;
import app.callback.DeclineDrawRequest;
import app.callback.DrawConfirmRequest;
import app.callback.FavoriteGameRequest;
import app.callback.MuteChatRequest;
import app.callback.OfferDrawRequest;
import app.callback.ReportUserRequest;
import app.callback.RequestTask;
import app.callback.ResignRequest;
import app.callback.ResultListener;
import app.callback.ResumeGameRequest;
import app.callback.ReviewDeclineRequest;
import app.callback.ReviewRequest;
import app.callback.SetMoveAllowedDaysRequest;
import app.callback.SwapGameRequest;

import app.ads.AdManager;

import cache.CacheStats;

import app.chess.BoardTheme;
import app.chess.Move;
import app.chess.PlayerColor;
import app.chess.Piece;
import app.chess.Square;

import app.game.Game;

import app.listener.ChatCallback;
import app.listener.ChatViewlet;

import tracking.Tracker;

import com.weldania.chesstime.MainApplication;
import com.weldania.chesstime.board.ChessBoardView;
import com.weldania.chesstime.board.ChessCapPieceView;
import com.weldania.reversi.core.R;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import storage.NoteStore;
import app.info.PlayerInfo;

/**
 * Serves as the board's move listener and the captured-piece view's callback, both set in
 * onCreate. It is also a ResultListener whose own onResponse does nothing, because each request
 * below passes its own listener.
 */
@SuppressLint({"ResourceAsColor", "CutPasteId"})
public class GameActivity extends ASyncActivity implements ResultListener, ChatCallback {
   // The current game, which processData replaces with a new instance rather than changing it. It
   // is volatile so that a write made on one thread is seen by the others.
   private volatile Game game = null;
   // Taken from the intent's game in onCreate and used for the fetch path and for the offline key.
   private long gameId;
   private ChessBoardView boardView;
   private ChessCapPieceView capPieceView;
   private ImageView capPieceImage;
   // Set by showResults and shown as the title of result dialog 1 in onCreateDialog.
   private String resultText = "";
   // Read from the intent's "asView" extra. It hides the opponent menu item and is passed on to
   // GameCompleteActivity.
   private boolean asView = false;
   // The button texts are read from the layout in onCreate, so showMoveOptions can swap them when
   // reverseMovePrompt is on.
   String rejectLabel;
   String acceptLabel;
   // Reloaded from the "reverseMovePrompt" preference each time showMoveOptions runs. When it is
   // true, acceptMove and rejectMove trade actions so that each matches its swapped label.
   boolean reverseMovePrompt = false;
   // Set by showMoveOptions and cleared when the move is rejected or the server answers the
   // submission. While it is true, further board moves are ignored.
   private boolean submittingMove = false;
   // A server-supplied count for the player's color, read from "black.myMoveCount" or
   // "white.myMoveCount". A positive value adds the "* " title prefix.
   private int myMoveCount = 0;
   private ChatViewlet chatController = null;
   // Replaced by startTimeRefresh and cleared by stopRefreshThread, so the activity references at
   // most one refresh thread at a time.
   private GameActivity.RefreshThread refreshThread = null;
   private long lastUpdateTime = 0L;
   // Maps slot index 0 to 9 to the matching game_action menu item id. populateMenuActions rebuilds
   // it.
   private Map actionIds = new HashMap();
   // Maps a menu item id to the server action code shown in that item, so handleServerAction can
   // get from a selected item back to its code.
   private Map serverActions = new HashMap();

   // Asks the player to answer the pending offer described by getPendingOfferDetail. Review only
   // marks the board busy and sends nothing. Yes sends a ReviewRequest and No sends a
   // ReviewDeclineRequest; on success either one drops the cached "GameList" entry and reloads
   // this game through the activity parameter.
   private void showGameOverPrompt(final GameActivity activity) {
      String msg = this.game.getPendingOfferDetail();

      this.showQuestionMessage(msg, this.getString(R.string.review), new android.content.DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // Sends nothing. checkGameState clears the busy flag again on the next processData.
            GameActivity.this.boardView.setBusy(true);
         }
      }, this.getString(R.string.yes), new android.content.DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            ReviewRequest rr = new ReviewRequest(GameActivity.this.game);
            RequestTask ra = new RequestTask(activity, rr, new ResultListener() {
               @Override
               public void onResponse(ServerResponse data, ApiRequest request) {
                  if (data.isOk()) {
                     // Drops the cached game list so it is fetched fresh, then reloads this game's
                     // screen.
                     KeyCache.getInstance().remove("GameList");
                     activity.reload(false);
                  }

               }
            });
            ra.start();
         }
      }, this.getString(R.string.no), new android.content.DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            ReviewDeclineRequest rr = new ReviewDeclineRequest(GameActivity.this.game);
            RequestTask ra = new RequestTask(activity, rr, new ResultListener() {
               @Override
               public void onResponse(ServerResponse data, ApiRequest request) {
                  if (data.isOk()) {
                     KeyCache.getInstance().remove("GameList");
                     activity.reload(false);
                  }

               }
            });
            ra.start();
         }
      });
   }

   // Uses the same three-button prompt for a draw offered by the opponent. Yes does not accept the
   // draw at once but opens confirmDraw for a second confirmation, while No sends a
   // DeclineDrawRequest.
   private void showDrawPrompt(final GameActivity activity) {
      this.showQuestionMessage(this.getString(R.string.draw_prompt), this.getString(R.string.review), new android.content.DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            GameActivity.this.boardView.setBusy(true);
         }
      }, this.getString(R.string.yes), new android.content.DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            GameActivity.this.confirmDraw(activity);
         }
      }, this.getString(R.string.no), new android.content.DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            DeclineDrawRequest rr = new DeclineDrawRequest(GameActivity.this.game);
            RequestTask ra = new RequestTask(activity, rr, new ResultListener() {
               @Override
               public void onResponse(ServerResponse data, ApiRequest request) {
                  if (data.isOk()) {
                     KeyCache.getInstance().remove("GameList");
                     activity.reload(false);
                  }

               }
            });
            ra.start();
         }
      });
   }

   // Picks the chat icon. The "text" variant shows when the game holds more messages than the chat
   // count stored in PlayerInfo and chat is not muted, for example 5 messages against a stored
   // count of 3. Bottom panel 2 holds both chat and captured pieces, so it is shown for unread
   // chat and otherwise hidden only when captured pieces are not shown.
   private void updateChatImage() {
      AppLog.logVerbose("GameActivity", "  chatImage");
      PlayerInfo ps = this.game.getGameInfo(this);
      ImageView iv = (ImageView)this.findViewById(R.id.chatimage);
      // Layouts without a chatimage view skip the icon update but still reach the closing log
      // line.
      if(iv != null) {
         if(this.game.getNumMessages() > ps.getChatCount() && !this.game.isMuted()) {
            iv.setImageResource(AppUtils.pickThemeIcon(this, R.drawable.ic_message_text_white_24dp, R.drawable.ic_message_text_black_24dp));
            this.showField(R.id.game_bottom_panel2);
         } else {
            iv.setImageResource(AppUtils.pickThemeIcon(this, R.drawable.ic_message_white_24dp, R.drawable.ic_message_black_24dp));
            if(!this.isCapturedPiecesShown()) {
               this.hideField(R.id.game_bottom_panel2);
            }
         }
      }

      AppLog.logVerbose("GameActivity", "  chatImage end");
   }

   // Sets the stop flag and drops the reference. The thread is not interrupted or joined, so it
   // exits after its current sleep.
   private void stopRefreshThread() {
      if(this.refreshThread != null) {
         this.refreshThread.setStopped(true);
         this.refreshThread = null;
      }

   }

   // A second confirmation before accepting a draw. Only Yes sends a DrawConfirmRequest.
   private void confirmDraw(final GameActivity activity) {
      this.showQuestionMessage(this.getString(R.string.draw_prompt_confirm), this.getString(R.string.review), new android.content.DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            GameActivity.this.boardView.setBusy(true);
         }
      }, this.getString(R.string.yes), new android.content.DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            DrawConfirmRequest rr = new DrawConfirmRequest(GameActivity.this.game);
            RequestTask ra = new RequestTask(activity, rr, new ResultListener() {
               @Override
               public void onResponse(ServerResponse data, ApiRequest request) {
                  if (data.isOk()) {
                     KeyCache.getInstance().remove("GameList");
                     activity.reload(false);
                  }

               }
            });
            ra.start();
         }
      });
   }

   // Offers queen, rook, knight and bishop in that order, and maps the chosen index to a piece of
   // the player's own color. For example, index 2 while playing black gives BLACK_KNIGHT. The
   // piece goes to showMoveOptions as the promotion, so the move then follows the normal
   // confirm-or-submit path.
   private void showPromotionDialog(final Piece pc, final Square from, final Square to) {
      final String[] items = new String[]{this.getString(R.string.queen), this.getString(R.string.rook), this.getString(R.string.knight), this.getString(R.string.bishop)};
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(this.getString(R.string.promote_pawn_to));
      builder.setItems(items, new android.content.DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int item) {
            AppUtils.logEvent("You promoted to: " + items[item]);
            Piece promotion = null;
            // Any color other than BLACK gets the white pieces.
            if(GameActivity.this.game.getMyColor() == PlayerColor.BLACK) {
               switch(item) {
               case 0:
                  promotion = Piece.BLACK_QUEEN;
                  break;
               case 1:
                  promotion = Piece.BLACK_ROOK;
                  break;
               case 2:
                  promotion = Piece.BLACK_KNIGHT;
                  break;
               case 3:
                  promotion = Piece.BLACK_BISHOP;
               }
            } else {
               switch(item) {
               case 0:
                  promotion = Piece.WHITE_QUEEN;
                  break;
               case 1:
                  promotion = Piece.WHITE_ROOK;
                  break;
               case 2:
                  promotion = Piece.WHITE_KNIGHT;
                  break;
               case 3:
                  promotion = Piece.WHITE_BISHOP;
               }
            }

            GameActivity.this.showMoveOptions(pc, from, to, promotion);
         }
      });
      // styleDialog is applied to the dialog that show returned, after it is already on screen.
      AlertDialog alert = builder.show();
      AppUtils.styleDialog(alert, this);
   }

   // Stars or unstars the game. The add and remove menu items both call this, with true or false.
   private void setFavorite(boolean favorite) {
      FavoriteGameRequest gr = new FavoriteGameRequest(this.game, favorite);
      RequestTask ra = new RequestTask(this, gr, new ResultListener() {
         @Override
         public void onResponse(ServerResponse data, ApiRequest request) {
            // A successful response carries the updated game, so it is applied directly instead
            // of reloading.
            if(data.isOk()) {
               GameActivity.this.processData(data);
            }
         }
      });
      ra.start();
   }

   // Runs after each processData to react to the new state. Order matters here. The result prompt
   // reads isResultShown before it is updated, and the move sound compares the stored last move
   // count before it is overwritten, so moving either setter earlier would suppress them. For
   // example, a stored count of 10 against a game count of 11 plays the capture sound if move 11
   // took a piece, otherwise the move sound, and then stores 11.
   private void checkGameState() {
      // Clears any busy state that a Review button set.
      this.boardView.setBusy(false);
      PlayerInfo ps = this.game.getGameInfo(this);
      if(!ps.isResultShown() && this.game.isComplete()) {
         // showAd is true only when a move count was stored earlier, so a game that was already
         // finished on first open passes false.
         this.showResults(ps.getLastMoveCount() > 0);
      }

      if(this.game.isComplete() && !ps.isRematchHandled()) {
         this.showField(R.id.rematch);
      }

      // Stores the completion state, so the result screen opens once per finished game rather than
      // on every refresh.
      ps.setResultShown(this.game.isComplete());

      if(ps.getLastMoveCount() != this.game.getMoveCount()) {
         Move lastMove = this.game.getMoveAt(this.game.getMoveCount());
         if(lastMove != null && lastMove.getCapturedPiece() != null) {
            AppUtils.playCaptureSound(this);
         } else {
            AppUtils.playMoveSound(this);
         }
      }

      ps.setLastMoveCount(this.game.getMoveCount());

      // A failed save is logged, and the screen carries on with the values in memory.
      try {
         ps.save(this);
      } catch (Exception e) {
         AppUtils.logThrowable("GameAct handelMessage", e);
         e.printStackTrace();
      }

      this.updateChatImage();
      // A pending offer takes priority. Draw handling runs only for an unfinished game without
      // one.
      if(this.game.hasPendingOffer()) {
         this.showGameOverPrompt(this);
      } else if(!this.game.isComplete()) {
         // offerDraw sets drawOffered on success. Once the pending offer no longer belongs to this
         // user, the draw_declined alert is shown once and the flag is cleared and saved.
         if(this.game.getPendingOfferUserId() != ChessClient.getInstance().getUserId() && ps.isDrawOffered()) {
            this.showAlertMessage(this.getString(R.string.draw_declined));
            ps.setDrawOffered(false);

            try {
               ps.save(this);
            } catch (Exception e) {
               AppUtils.logThrowable("GameAct handelMessage2", e);
               e.printStackTrace();
            }
         }

         // A pending offer from another user opens the draw prompt. Ids of zero or below are
         // skipped.
         if(this.game.getPendingOfferUserId() > 0L && this.game.getPendingOfferUserId() != ChessClient.getInstance().getUserId()) {
            this.showDrawPrompt(this);
         }
      }

   }

   // Large screens always report true. Other screens use the "showCapturedPieces" preference,
   // which defaults to true.
   private boolean isCapturedPiecesShown() {
      SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
      boolean showCapturedPieces = settings.getBoolean("showCapturedPieces", true);
      return AppUtils.isLargeScreen(this)?true:showCapturedPieces;
   }

   // Sets the allowed move days for the game. One week, two weeks and one month map to 7, 14 and
   // 31 days; Close leaves days at 0.
   private void showHolidayDialog() {
      final String[] items = new String[]{this.getString(R.string.one_week), this.getString(R.string.two_weeks), this.getString(R.string.one_month), this.getString(R.string.close)};
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(R.string.holiday_msg);
      final GameActivity activity = this;
      builder.setItems(items, new android.content.DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int item) {
            AppUtils.logEvent("You promoted to: " + items[item]);
            int days = 0;
            switch(item) {
            case 0:
               days = 7;
               break;
            case 1:
               days = 14;
               break;
            case 2:
               days = 31;
            case 3:
            }

            // Only a positive day count sends a SetMoveAllowedDaysRequest. On success the cached
            // game list is dropped and the game is reloaded.
            if(days > 0) {
               SetMoveAllowedDaysRequest rr = new SetMoveAllowedDaysRequest(GameActivity.this.game, days);
               RequestTask ra = new RequestTask(activity, rr, new ResultListener() {
                  @Override
                  public void onResponse(ServerResponse data, ApiRequest request) {
                     if(data.isOk()) {
                        KeyCache.getInstance().remove("GameList");
                        activity.reload(false);
                     }

                  }
               });
               ra.start();
            }

         }
      });
      builder.show();
   }

   // Handles a finished game in one of three ways. A guest who won is asked to create an account.
   // A game with a non-zero white result rating opens GameCompleteActivity. Any other finished
   // game shows a plain alert with the result text. Unfinished games do nothing.
   private void showResults(boolean showAd) {
      if(this.game.isComplete()) {
         if(this.game.isWinner() && AppUtils.isGuestLogin()) {
            this.showQuestionMessage(this.getString(R.string.game_over_guest_won) + "\n" + this.getString(R.string.wongamecreateaccount), this.getString(R.string.yes), new android.content.DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  GameActivity.this.startScreen(GuestLoginActivity.class);
               }
            }, this.getString(R.string.no), new android.content.DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  ;
               }
            });
         } else if(this.game.getWhiteResultRating() != 0) {
            this.resultText = this.game.getResultText();
            final GameActivity activity = this;
            // Waits 500 ms on a background thread, then starts the result screen from the UI
            // thread. An interrupted sleep only makes it start sooner.
            Thread t = new Thread(new Runnable() {
               @Override
               public void run() {
                  try {
                     Thread.sleep(500L);
                  } catch (InterruptedException e) {
                     ;
                  }

                  activity.runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        Intent intent = new Intent(activity, GameCompleteActivity.class);
                        // Passes the whole Game as an extra, the same way onCreate reads it back.
                        intent.putExtra("game", GameActivity.this.game);
                        intent.putExtra("asView", GameActivity.this.asView);
                        intent.putExtra("showAd", showAd);
                        startActivityLogged(GameActivity.this, intent);
                     }
                  });
               }
            });
            t.start();
         } else {
            this.showAlertMessage(this.getString(R.string.game_over) + "\n" + this.game.getResultText());
         }

      }
   }

   // Stops any running thread first, so repeated onResume calls leave one thread posting updates.
   // The thread is attached before start because its run method reads the activity.
   private void startTimeRefresh() {
      AppLog.logVerbose("GameActivity", "  startTimeRefresh");
      this.stopRefreshThread();
      this.refreshThread = this.new RefreshThread();
      this.refreshThread.attach(this);
      this.refreshThread.start();
   }

   // Adds "+" only to positive changes: 12 gives "+12", -5 gives "-5" and 0 gives "0".
   private String formatRatingChange(int change) {
      return change > 0?"+" + change:"" + change;
   }

   // Sends a friend request for the opponent's id and ignores the response.
   private void addFriend() {
      AddFriendByIdRequest ra = new AddFriendByIdRequest(this.game.getOpponentId());
      RequestTask task = new RequestTask(this, ra, new ResultListener() {
         @Override
         public void onResponse(ServerResponse serverResponse, ApiRequest request) {
         }
      });
      task.start();

      try {
         Bundle e = new Bundle();
      } catch (Exception e) {
         ;
      }

   }

   // The analyzer opens only for finished games or games that allow aborting; otherwise a toast is
   // shown. Any pending move is discarded first, so the confirm bar and the board selection are
   // reset before leaving.
   private void analyzeGame() {
      if(!this.game.isComplete() && !this.game.allowsAbort()) {
         AppUtils.showToast(this, this.getString(R.string.not_allowed_analyzer));
      } else {
         this._rejectMove(null);
         Intent intent = new Intent(this, AnalyzeGameActivity.class);
         intent.putExtra("game", this.game);
         startActivityLogged(this, intent);
      }
   }

   // Asks before sending a CancelGameRequest, but only for an unfinished game that canCancel
   // allows; otherwise an explanatory alert is shown. After more than one move the prompt is
   // worded as a forced win, matching the "Force Win" title that prepareMenu sets from 2 moves
   // onward.
   private void cancelGame() {
      if(!this.game.isComplete()) {
         if(!this.game.canCancel()) {
            this.showAlertMessage("This game is still in an active state and cannot be cancelled. If three days pass before a player moves, the other player can cancel and gain a win.");
         } else {
            String msg = this.getString(R.string.cancel_against) + " " + this.game.getOpponentName();
            if(this.game.getMoveCount() > 1) {
               msg = "Force win against " + this.game.getOpponentName();
            }

            final GameActivity activity = this;
            this.showQuestionMessageYesNo(msg, new android.content.DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  CancelGameRequest rr = new CancelGameRequest(GameActivity.this.game);
                  RequestTask ra = new RequestTask(activity, rr, new ResultListener() {
                     @Override
                     public void onResponse(ServerResponse data, ApiRequest request) {
                        if(data.isOk()) {
                           KeyCache.getInstance().remove("GameList");
                           activity.reload(false);
                        }

                     }
                  });
                  ra.start();
               }
            }, new android.content.DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  ;
               }
            });
         }
      }
   }

   private void emailGame() {
      AppUtils.emailGame(this, this.game);
   }

   // Dialog id 2 is the report dialog that onCreateDialog builds.
   private void showFlagDialog() {
      this.showDialog(2);
   }

   // Sends a "CHEAT" report directly, without opening the dialog.
   public void dlgFlagCheat(View view) {
      this.sendFlagMessage("CHEAT");
   }

   private void showGameInfo() {
      Intent intent = new Intent(this, GameInfoActivity.class);
      intent.putExtra("game", this.game);
      startActivityLogged(this, intent);
   }

   // Looks up the action code that populateMenuActions stored for this menu item id, then looks up
   // its GameActionDef. It returns false when the id is not a filled server-action slot or the
   // code is unknown, so onOptionsItemSelected falls through to the superclass. It returns true as
   // soon as the confirmation is shown, before the player answers. On Yes, an ActionRequest
   // carries the code with a 0 argument.
   private boolean handleServerAction(int actionId) {
      final String code = (String)this.serverActions.get(Integer.valueOf(actionId));
      if(code == null) {
         return false;
      } else {
         final GameActionDef action = GameActionDef.findByCode(code);
         if(action == null) {
            return false;
         } else {
            final GameActivity activity = this;
            this.showQuestionMessage(action.getRequestDescString(), this.getString(R.string.yes), new android.content.DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  ActionRequest rr = new ActionRequest(GameActivity.this.game, action.getCode(), 0);
                  RequestTask rt = new RequestTask(activity, rr, new ResultListener() {
                     @Override
                     public void onResponse(ServerResponse data, ApiRequest request) {
                        if(data.isOk()) {
                           KeyCache.getInstance().remove("GameList");
                           activity.reload(false);
                        }

                     }
                  });
                  rt.start();
               }
            }, this.getString(R.string.no), new android.content.DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  ;
               }
            });
            return true;
         }
      }
   }

   // Blocks the opponent by id after confirmation. Success only shows an informational alert and
   // does not reload.
   private void blockUser() {
      final GameActivity activity = this;
      String msg = this.getString(R.string.block_user_) + ": " + this.game.getOpponentName() + ". " + this.getString(R.string.block_user_m2);
      this.showQuestionMessageYesNo(msg, new android.content.DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            BlockUserRequest rr = new BlockUserRequest(GameActivity.this.game.getOpponentId());
            RequestTask ra = new RequestTask(activity, rr, new ResultListener() {
               @Override
               public void onResponse(ServerResponse data, ApiRequest request) {
                  if(data.isOk()) {
                     GameActivity.this.showAlertMessage(GameActivity.this.getString(R.string.remove_block_msg));
                  }

               }
            });
            ra.start();
         }
      }, new android.content.DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            ;
         }
      });
   }

   // The prompt wording follows the current state, mute or open chat, but the same MuteChatRequest
   // is sent either way, with no on or off flag of its own. Success reloads the game.
   private void toggleMute() {
      String msg = this.getString(R.string.mute_chat_title_);
      if(this.game.isMutedByMe()) {
         msg = this.getString(R.string.open_chat_title_);
      }

      final GameActivity activity = this;
      this.showQuestionMessageYesNo(msg, new android.content.DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            MuteChatRequest rr = new MuteChatRequest(GameActivity.this.game);
            RequestTask ra = new RequestTask(activity, rr, new ResultListener() {
               @Override
               public void onResponse(ServerResponse data, ApiRequest request) {
                  if(data.isOk()) {
                     KeyCache.getInstance().remove("GameList");
                     activity.reload(false);
                  }

               }
            });
            ra.start();
         }
      }, new android.content.DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            ;
         }
      });
   }

   // Offers a draw after confirmation, for unfinished games only. Success records drawOffered in
   // PlayerInfo instead of reloading, and checkGameState later uses that flag to notice when the
   // offer is gone.
   private void offerDraw() {
      if(!this.game.isComplete()) {
         final GameActivity activity = this;
         String msg = this.getString(R.string.offer_draw_against) + " " + this.game.getOpponentName();
         this.showQuestionMessageYesNo(msg, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               OfferDrawRequest rr = new OfferDrawRequest(GameActivity.this.game);
               RequestTask ra = new RequestTask(activity, rr, new ResultListener() {
                  @Override
                  public void onResponse(ServerResponse data, ApiRequest request) {
                     if(data.isOk()) {
                        PlayerInfo ps = GameActivity.this.game.getGameInfo(activity);
                        ps.setDrawOffered(true);
                        ps.save(activity);
                     }

                  }
               });
               ra.start();
            }
         }, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               ;
            }
         });
      }
   }

   private void showOpponent() {
      Intent intent = new Intent(this, OpponentActivity.class);
      intent.putExtra("opponentId", this.game.getOpponentId());
      startActivityLogged(this, intent);
   }

   // Rebuilds the server-action part of the menu each time the menu is prepared. All ten slot
   // items are hidden first, then filled from getAvailableActions. For example, codes at indexes
   // 0, 1 and 2 where index 1 is unknown show slots 0 and 2 and give a visibleCount of 2.
   private void populateMenuActions(Menu menu) {
      // Both maps are cleared first so that ids left from an earlier game state cannot still
      // trigger an action.
      this.serverActions.clear();
      this.actionIds.clear();
      this.actionIds.put(Integer.valueOf(0), Integer.valueOf(R.id.game_action_0));
      this.actionIds.put(Integer.valueOf(1), Integer.valueOf(R.id.game_action_1));
      this.actionIds.put(Integer.valueOf(2), Integer.valueOf(R.id.game_action_2));
      this.actionIds.put(Integer.valueOf(3), Integer.valueOf(R.id.game_action_3));
      this.actionIds.put(Integer.valueOf(4), Integer.valueOf(R.id.game_action_4));
      this.actionIds.put(Integer.valueOf(5), Integer.valueOf(R.id.game_action_5));
      this.actionIds.put(Integer.valueOf(6), Integer.valueOf(R.id.game_action_6));
      this.actionIds.put(Integer.valueOf(7), Integer.valueOf(R.id.game_action_7));
      this.actionIds.put(Integer.valueOf(8), Integer.valueOf(R.id.game_action_8));
      this.actionIds.put(Integer.valueOf(9), Integer.valueOf(R.id.game_action_9));
      Iterator r = this.actionIds.values().iterator();

      while(r.hasNext()) {
         int i = ((Integer)r.next()).intValue();
         menu.findItem(i).setVisible(false);
      }

      // The strings returned by getAvailableActions are treated as action codes. Code i goes to slot
      // i. Codes past the tenth slot are dropped, and a code that GameActionDef does not know
      // leaves its slot hidden without shifting later codes up.
      String[] codes = this.game.getAvailableActions();
      int visibleCount = 0;

      for(int index = 0; index < codes.length; ++index) {
         if(index < this.actionIds.size()) {
            String s = codes[index];
            Integer v = (Integer)this.actionIds.get(Integer.valueOf(index));
            int id = v.intValue();
            GameActionDef action = GameActionDef.findByCode(s);
            if(action != null) {
               String title = ServerMessageTranslator.translateCode(action, this);
               menu.findItem(id).setTitle(title).setVisible(true);
               // Keyed by the menu item id, which is the same value onOptionsItemSelected
               // receives.
               this.serverActions.put(v, s);
               ++visibleCount;
            }
         }
      }

      // The parent server_actions item appears only when at least one slot was filled.
      menu.findItem(R.id.server_actions).setVisible(visibleCount > 0);
   }

   // Builds the Move, whose promotion is null when there is none, and sends an AcceptMoveRequest
   // from a new thread. The response resets the board selection in every case, applies the
   // returned game on success, and clears submittingMove so another move can start. It then shows
   // an ad if the ad manager allows one.
   private void submitMove(final Piece pc, final Square from, final Square to, final Piece promotion) {
      final GameActivity activity = this;
      (new Thread(new Runnable() {
         @Override
         public void run() {
            Move move = new Move(from, to);
            move.setPromotion(promotion);
            final AcceptMoveRequest rr = new AcceptMoveRequest(GameActivity.this.game, move);
            final RequestTask ra = new RequestTask(activity, rr, new ResultListener() {
               @Override
               public void onResponse(ServerResponse data, ApiRequest request) {
                  GameActivity.this.boardView.reset();
                  if(data.isOk()) {
                     KeyCache.getInstance().remove("GameList");
                     GameActivity.this.submittingMove = false;
                     // On success the returned game is applied through processData directly, with
                     // no reload.
                     activity.processData(data);
                  }

                  GameActivity.this.submittingMove = false;
                  AdManager.getInstance(activity).showAdIfEnabled(activity);
               }
            });
            ra.start();
         }
      })).start();
   }

   // Confirms, then sends a ResignRequest for an unfinished game. Success drops the cached game
   // list and reloads.
   private void resign() {
      if(!this.game.isComplete()) {
         final GameActivity activity = this;
         String msg = this.getString(R.string.resign_against) + " " + this.game.getOpponentName();
         this.showQuestionMessageYesNo(msg, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               ResignRequest rr = new ResignRequest(GameActivity.this.game);
               RequestTask ra = new RequestTask(activity, rr, new ResultListener() {
                  @Override
                  public void onResponse(ServerResponse data, ApiRequest request) {
                     if(data.isOk()) {
                        KeyCache.getInstance().remove("GameList");
                        activity.reload(false);
                     }

                  }
               });
               ra.start();
            }
         }, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               ;
            }
         });
      }
   }

   // Offered only for finished games. After confirmation it sends a ResumeGameRequest and reloads
   // on success.
   private void restartGame() {
      if(this.game.isComplete()) {
         final GameActivity activity = this;
         this.showQuestionMessageYesNo(this.getString(R.string.resume_prompt), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               ResumeGameRequest rr = new ResumeGameRequest(GameActivity.this.game);
               RequestTask ra = new RequestTask(activity, rr, new ResultListener() {
                  @Override
                  public void onResponse(ServerResponse data, ApiRequest request) {
                     if(data.isOk()) {
                        KeyCache.getInstance().remove("GameList");
                        activity.reload(false);
                     }

                  }
               });
               ra.start();
            }
         }, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               ;
            }
         });
      }
   }

   // Sends a SwapGameRequest after confirmation. prepareMenu shows the swap item only before the
   // first move and on the player's turn.
   private void swapSides() {
      final GameActivity activity = this;
      this.showQuestionMessageYesNo("Switch sides?", new android.content.DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            SwapGameRequest rr = new SwapGameRequest(GameActivity.this.game);
            RequestTask ra = new RequestTask(activity, rr, new ResultListener() {
               @Override
               public void onResponse(ServerResponse data, ApiRequest request) {
                  if(data.isOk()) {
                     KeyCache.getInstance().remove("GameList");
                     activity.reload(false);
                  }

               }
            });
            ra.start();
         }
      }, new android.content.DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            ;
         }
      });
   }

   // Wraps startActivity with SafeDK call logging; a null intent is ignored.
   public static void startActivityLogged(BaseActivity activity, Intent intent) {
      Logger.d("SafeDK-Special|SafeDK: Call> Lcom/weldania/chesstime/activity/BaseActivity;->startActivity(Landroid/content/Intent;)V");
      if(intent == null) {
         return;
      }
      activity.startActivity(intent);
   }

   // Refreshes the text fields and images around the board from the current game, then the
   // remaining time.
   private void updateHud() {
      AppLog.logVerbose("GameActivity", "_updateHUD");
      // The claim-draw button shows only while a threefold position exists and the game is still
      // running.
      if(this.game.isThreeFold() && !this.game.isComplete()) {
         this.setFieldHidden(R.id.claimdrawButton, false);
      } else {
         this.setFieldHidden(R.id.claimdrawButton, true);
      }

      // In landscape the opponent's name and rating go into the action bar and the field is
      // blanked. In portrait the bar shows the screen title and the field shows the name.
      if(!this.isPortrait()) {
         this.setActionBarTitle(this.game.getOpponentName() + " (" + this.game.getDisplayRating() + ")");
         this.setFieldText(R.id.opponentname, "");
      } else {
         this.setActionBarTitle(this.getScreenTitle());
         this.setFieldText(R.id.opponentname, this.game.getOpponentName() + " (" + this.game.getDisplayRating() + ")");
      }

      if(this.game.isComplete()) {
         this.setFieldText(R.id.turn_status, this.game.getResultText());
         this.setFieldTextColor(R.id.turn_status, R.attr.waiting);
      } else {
         this.setFieldText(R.id.turn_status, this.game.getTurnMessage());
         if(this.game.isMyTurn()) {
            this.setFieldTextColor(R.id.turn_status, R.attr.waiting);
         } else {
            this.setFieldTextColor(R.id.turn_status, R.attr.waiting);
         }
      }

      if(this.game.isInCheck()) {
         this.setFieldText(R.id.gamestate, this.getString(R.string.check_));
         this.setFieldTextColor(R.id.gamestate, R.attr.waiting);
      } else {
         this.setFieldText(R.id.gamestate, "");
      }

      Move move = this.game.getLastMoveEntry();
      String moveDesc = "";
      Bitmap capturedImage = null;
      if(move != null) {
         // The number shown is one less than the move count. With 5 moves made,
         // formatMoveNumber(4) is placed before the last move's notation.
         moveDesc = AppUtils.formatMoveNumber(this.game.getMoveCount() - 1) + move.notation();
         Piece captured = move.getCapturedPiece();
         if(captured != null) {
            capturedImage = captured.getBitmap();
         }
      }

      this.setFieldText(R.id.lastmovedesc, moveDesc);
      // A null bitmap clears the image when the last move captured nothing.
      this.capPieceImage.setImageBitmap(capturedImage);
      this.capPieceImage.setBackgroundColor(this.getResources().getColor(R.color.capturedPieceBackground));
      // The moves button is enabled only once at least one move exists.
      this.setFieldEnabled(R.id.movesButton, this.game.getMoveCount() > 0);
      this.updateTimeRemaining();
   }

   // Shows blank for a finished game with a positive timeout. Otherwise it formats the time left
   // until getNextMoveDeadline, using the server-synchronized clock and the seconds per move. Any
   // exception is ignored, so a failure here does not escape into the per-second UI callback.
   private void updateTimeRemaining() {
      try {
         if(this.game != null) {
            if(this.game.isComplete() && this.game.getNextMoveTimeout() > 0L) {
               this.setFieldText(R.id.time_remaining, "");
            } else {
               this.setFieldText(R.id.time_remaining, AppUtils.formatTimeRemaining(ServerTimeSync.serverNow(), this.game.getNextMoveDeadline(), this.game.getSecPerMove()));
            }
         }
      } catch (Exception e) {
         ;
      }

   }

   @Override
   public String getTitlePrefix() {
      // A myMoveCount of 2 gives "* "; a count of 0 gives "".
      return this.myMoveCount > 0?"* ":"";
   }

   public boolean isNavigationVisible() {
      return false;
   }

   public boolean isHomeVisible() {
      return false;
   }

   public boolean isMenuVisible() {
      return false;
   }

   @Override
   public boolean isBackEnabled() {
      return true;
   }

   @Override
   public String getScreenTitle() {
      // Falls back to the generic chess title when getOpponentName throws, for example while game
      // is still null.
      try {
         return this.game.getOpponentName();
      } catch (Exception e) {
         return this.getString(R.string.chess_title);
      }
   }

   public int getPromptMoveLayoutId() {
      return R.id.promptMove2;
   }

   // When reverseMovePrompt is on, the button wired to acceptMove shows the reject label, so the
   // action is swapped to match it. For example, with reverseMovePrompt true, okbutton shows
   // rejectLabel and tapping it runs _rejectMove.
   public void acceptMove(View view) {
      if(this.reverseMovePrompt) {
         this._rejectMove(view);
      } else {
         this._acceptMove(view);
      }

   }

   // Mirror of acceptMove: with reverseMovePrompt on, the nobutton carries the accept label and
   // runs _acceptMove.
   public void rejectMove(View view) {
      if(this.reverseMovePrompt) {
         this._acceptMove(view);
      } else {
         this._rejectMove(view);
      }

   }

   // Decided by layout: only a layout that contains the landscapeIndicator view counts as
   // landscape.
   public boolean isPortrait() {
      return null == this.findViewById(R.id.landscapeIndicator);
   }

   // Entry point for a chosen move. The submittingMove check ignores a second move while one is
   // waiting for confirmation or for the server. With the "showTempMove" preference on, which is
   // the default, the move is drawn on the board and a confirm bar appears; with it off, the move
   // is sent at once.
   public void showMoveOptions(Piece pc, Square from, Square to, Piece promotion) {
      if(!this.submittingMove) {
         this.submittingMove = true;
         this.boardView.selectMove(pc, from, to, promotion);
         SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
         boolean showTempMove = settings.getBoolean("showTempMove", true);
         this.reverseMovePrompt = settings.getBoolean("reverseMovePrompt", false);
         if(showTempMove) {
            // The confirmation bar replaces the bottom panel until one of its buttons is pressed.
            this.findViewById(this.getPromptMoveLayoutId()).setVisibility(View.VISIBLE);
            if(this.reverseMovePrompt) {
               this.setFieldText(R.id.okbutton, this.rejectLabel);
               this.setFieldText(R.id.okbutton2, this.rejectLabel);
               this.setFieldText(R.id.nobutton, this.acceptLabel);
               this.setFieldText(R.id.nobutton2, this.acceptLabel);
            } else {
               this.setFieldText(R.id.okbutton, this.acceptLabel);
               this.setFieldText(R.id.okbutton2, this.acceptLabel);
               this.setFieldText(R.id.nobutton, this.rejectLabel);
               this.setFieldText(R.id.nobutton2, this.rejectLabel);
            }

            // Hidden here and shown again by _acceptMove or _rejectMove.
            this.findViewById(R.id.game_bottom_panel).setVisibility(View.GONE);
         } else {
            this.submitMove(pc, from, to, promotion);
         }

      }
   }

   // Runs on the UI thread because it changes views. It hides both prompt bars, restores the
   // bottom panel and submits the move the board holds as pending.
   public void _acceptMove(View view) {
      this.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            GameActivity.this.findViewById(R.id.promptMove).setVisibility(View.GONE);
            GameActivity.this.findViewById(R.id.promptMove2).setVisibility(View.GONE);
            GameActivity.this.findViewById(R.id.game_bottom_panel).setVisibility(View.VISIBLE);
            Piece p = GameActivity.this.boardView.getPendingMove().getPiece();
            // The pending move's piece is passed on as the promotion piece. When it is the same
            // object getMovingPiece returns, null is sent instead, so that move carries no
            // promotion.
            if(p == GameActivity.this.boardView.getMovingPiece()) {
               p = null;
            }

            // The destination comes from the pending move's square on the board, not from the
            // original onMove arguments.
            GameActivity.this.submitMove(GameActivity.this.boardView.getMovingPiece(), GameActivity.this.boardView.getMoveFrom(), GameActivity.this.boardView.getPendingMove().getSquare(), p);
         }
      });
   }

   // Cancels the pending move on the UI thread. It hides both prompt bars, clears submittingMove
   // and resets the board selection. analyzeGame also calls it before leaving.
   public void _rejectMove(View view) {
      this.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            GameActivity.this.findViewById(R.id.promptMove).setVisibility(View.GONE);
            GameActivity.this.findViewById(R.id.promptMove2).setVisibility(View.GONE);
            GameActivity.this.findViewById(R.id.game_bottom_panel).setVisibility(View.VISIBLE);
            GameActivity.this.submittingMove = false;
            GameActivity.this.boardView.reset();
         }
      });
   }

   @Override
   public String getCacheKey() {
      return "ChessGame";
   }

   // Reports the game with the given action code, either "CHAT" or "CHEAT" in this class, and
   // ignores the response.
   public void sendFlagMessage(String action) {
      ReportUserRequest rr = new ReportUserRequest(this.game, action);
      RequestTask ra = new RequestTask(this, rr, new ResultListener() {
         @Override
         public void onResponse(ServerResponse data, ApiRequest request) {
         }
      });
      ra.start();
   }

   // The same path that createFallbackData requests, keyed by gameId.
   @Override
   public String getOfflineKey() {
      return "/jgame/game/" + this.gameId;
   }

   // Applies a game response. It builds a new Game from the response map, shares it with the board
   // and captured-piece views, stores it in CacheStats and updates the stored own rating and move
   // count. It then refreshes the text around the board, redraws and runs checkGameState. Chat
   // messages that createFallbackData chained onto the response go to the inline chat controller
   // when one exists.
   @Override
   public void processData(ServerResponse response) {
      AppLog.logVerbose("GameActivity", "  handleData: " + response.getResult());
      this.game = new Game(response.getMap());
      // Both views get the same new Game instance, so the board and the captured pieces show the
      // same state.
      this.boardView.setGame(this.game);
      this.capPieceView.setGame(this.game);

      // A failed cache store is logged and does not stop the update.
      try {
         CacheStats.storeGame(this.game);
      } catch (Exception e) {
         AppLog.logWarning("gameCache", e.getMessage());
         e.printStackTrace();
      }

      AppUtils.setMyRating(this.game.getMyRating());

      try {
         Bundle e = new Bundle();
         e.putBoolean("localgame", this.game.hasSameCountry());
         e.putBoolean("rated", this.game.allowsRestart());
         e.putInt("time", this.game.getSecPerMove());
      } catch (Exception e) {
         ;
      }

      // If the key is missing or cannot be read, the exception is ignored and myMoveCount keeps
      // its previous value.
      try {
         if(this.game.getMyColor() == PlayerColor.BLACK) {
            this.myMoveCount = AppUtils.getInt(response.getMap(), "black.myMoveCount");
         } else {
            this.myMoveCount = AppUtils.getInt(response.getMap(), "white.myMoveCount");
         }
      } catch (Exception e) {
         ;
      }

      Tracker.trackScreen(this);
      // Copied into a static field on MainApplication.
      MainApplication.myMoveCount = this.myMoveCount;
      this.updateHud();
      this.boardView.invalidate();
      this.capPieceView.invalidate();
      // Runs last, once the views hold the new game; among other things it clears the board's busy
      // flag.
      this.checkGameState();
      if(null != this.chatController) {
         // getChained returns what createFallbackData attached. Null means no chats were fetched.
         ServerResponse chats = response.getChained();
         if(null != chats) {
            this.chatController.onMessagesReceived(chats);
         }
      }

   }

   @Override
   public boolean shouldRefresh() {
      return true;
   }

   @Override
   public void onResponse(final ServerResponse response, ApiRequest request) {
   }

   // Fetches the game from "/jgame/game/<gameId>" with retries. When the fetch succeeds and inline
   // chat is active, the chat messages are also fetched and chained onto the response for
   // processData to pass on.
   @Override
   public ServerResponse createFallbackData() {
      AppLog.logVerbose("GameActivity", "Load data for page");
      ServerResponse response = ChessClient.getInstance().sendGetWithRetry("/jgame/game/" + this.gameId);
      if(response.isOk() && null != this.chatController) {
         response.setChained(this.chatController.requestChats());
      }

      return response;
   }

   // A pending offer opens its prompt first. Otherwise the draw prompt opens.
   @Override
   public void onTapWhileOfferPending() {
      if(this.game.hasPendingOffer()) {
         this.showGameOverPrompt(this);
         return;
      }
      this.showDrawPrompt(this);
   }

   public void dlgClose(View view) {
   }

   // Opens the full chat screen for this game.
   public void doChat(View view) {
      Intent intent = new Intent(this, ChatActivity.class);
      intent.putExtra("game", this.game);
      startActivityLogged(this, intent);
   }

   // Move callback from the board, whose listener onCreate sets to this activity. It runs on the
   // UI thread because it may open a dialog. A pawn landing on row 0 or 7 goes through the
   // promotion dialog first; other moves go straight to showMoveOptions with no promotion.
   @Override
   public void onMove(final Piece pc, final Square from, final Square to) {
      this.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            if(pc == Piece.BLACK_PAWN || pc == Piece.WHITE_PAWN) {
               if(to.row == 0 || to.row == 7) {
                  GameActivity.this.showPromotionDialog(pc, from, to);
                  return;
               }
            }

            GameActivity.this.showMoveOptions(pc, from, to, null);
         }
      });
   }

   // Sets the visibility and titles of the game menu from the current game. Several items are set
   // more than once, and the last setting wins. For example, resign is shown, then hidden for
   // finished games, then hidden again whenever canCancel is true.
   public boolean prepareMenu(Menu menu) {
      this.populateMenuActions(menu);
      // View-only mode hides the opponent item.
      if(this.asView) {
         menu.findItem(R.id.opponent).setVisible(false);
      }

      MenuItem notes = menu.findItem(R.id.notes);
      if(this.game != null && NoteStore.hasNote(this, this.game.getId())) {
         notes.setIcon(R.drawable.ic_note_add_black_24dp);
      } else {
         notes.setIcon(R.drawable.ic_note_add_black_24dp);
      }

      // The cancel item starts visible with its normal title. The canCancel block near the end
      // decides its final visibility and whether its title becomes "Force Win".
      int id = R.id.cancelgame;
      MenuItem item = menu.findItem(id);
      item.setTitle(R.string.cancel_game_title);
      item.setVisible(true);
      menu.findItem(R.id.resign).setVisible(true);
      menu.findItem(R.id.moves).setEnabled(this.game.getMoveCount() > 0);
      MenuItem mute = menu.findItem(R.id.mute);
      if(this.game.isMutedByMe()) {
         mute.setTitle(R.string.open_chat_title);
      } else {
         mute.setTitle(R.string.mute_chat_title);
      }

      MenuItem swap = menu.findItem(R.id.swap);
      // Swapping sides is offered only before the first move and on the player's turn.
      if(this.game.getMoveCount() == 0 && this.game.isMyTurn()) {
         swap.setVisible(true);
      } else {
         swap.setVisible(false);
      }

      MenuItem results = menu.findItem(R.id.showresults);
      if(this.game.isComplete()) {
         results.setVisible(true);
      } else {
         results.setVisible(false);
      }

      // Offering a draw is hidden once a threefold position exists, which is when the claim item
      // is shown instead.
      MenuItem offerDraw = menu.findItem(R.id.offer_draw);
      if(this.game.isComplete()) {
         offerDraw.setVisible(false);
      } else if(this.game.isThreeFold()) {
         offerDraw.setVisible(false);
      } else {
         offerDraw.setVisible(true);
      }

      MenuItem claimDraw = menu.findItem(R.id.claim_draw3);
      claimDraw.setVisible(false);
      if(this.game.isThreeFold() && !this.game.isComplete()) {
         claimDraw.setVisible(true);
      }

      MenuItem resign = menu.findItem(R.id.resign);
      if(this.game.isComplete()) {
         resign.setVisible(false);
      } else {
         resign.setVisible(true);
      }

      MenuItem restart = menu.findItem(R.id.restart);
      // Restart needs both a restartable game and a win by this player. offerResumeOrRematch uses
      // the same test.
      if(this.game.isRestartable() && this.game.isWinner()) {
         restart.setVisible(true);
      } else {
         restart.setVisible(false);
      }

      MenuItem addFavorite = menu.findItem(R.id.addFavorite);
      if(!this.game.isStarredByMe()) {
         addFavorite.setVisible(true);
      } else {
         addFavorite.setVisible(false);
      }

      MenuItem removeFavorite = menu.findItem(R.id.removeFavorite);
      if(this.game.isStarredByMe()) {
         removeFavorite.setVisible(true);
      } else {
         removeFavorite.setVisible(false);
      }

      // Hidden first, then shown only for an unfinished game when it is not the player's turn.
      setMenuVisible(menu, R.id.setMoveDays, false);
      MenuItem rematch = menu.findItem(R.id.rematch);
      if(this.game.isComplete()) {
         rematch.setVisible(true);
      } else {
         rematch.setVisible(false);
      }

      MenuItem email = menu.findItem(R.id.emailgame);
      if(this.game.isComplete()) {
         email.setVisible(true);
      } else {
         email.setVisible(false);
         setMenuVisible(menu, R.id.setMoveDays, !this.game.isMyTurn());
      }

      if(this.game.canCancel()) {
         // Fewer than 2 moves keeps the cancel wording. From 2 moves on, the same item is renamed
         // "Force Win", matching cancelGame's prompt. Resign is hidden in both cases.
         if(this.game.getMoveCount() < 2) {
            menu.findItem(R.id.resign).setVisible(false);
            menu.findItem(id).setVisible(true);
         } else {
            menu.findItem(R.id.resign).setVisible(false);
            item = menu.findItem(id);
            item.setTitle("Force Win");
            item.setVisible(true);
         }
      } else {
         menu.findItem(id).setVisible(false);
      }

      if(ChessBoardView.isBoardRotateEnabled(this)) {
         this.setMenuText(menu, R.id.rotateboard, this.getResources().getString(R.string.rotateboardRevert));
      } else {
         this.setMenuText(menu, R.id.rotateboard, this.getString(R.string.rotateboard));
      }

      // The caller is onPrepareOptionsMenu, which returns false if anything here throws.
      return super.onPrepareOptionsMenu(menu);
   }

   // Records that the rematch question was answered, so checkGameState stops showing the rematch
   // bar, then hides the bar.
   public void noOfferRematch(View view) {
      PlayerInfo ps = this.game.getGameInfo(this);
      ps.setRematchHandled(true);

      try {
         ps.save(this);
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.hideField(R.id.rematch);
   }

   // Marks the rematch as handled, then opens InviteOptionsActivity. It passes the opponent's name
   // and this game's restart, abort and seconds-per-move settings under the short keys shown; the
   // seconds per move are widened to long for "rm".
   public void offerRematch(View view) {
      this.hideField(R.id.rematch);
      PlayerInfo ps = this.game.getGameInfo(this);
      ps.setRematchHandled(true);

      try {
         ps.save(this);
      } catch (Exception e) {
         e.printStackTrace();
      }

      Intent intent = new Intent(this, InviteOptionsActivity.class);
      intent.putExtra("m", 2);
      intent.putExtra("rpn", this.game.getOpponentName());
      intent.putExtra("rr", this.game.allowsRestart());
      intent.putExtra("ra", this.game.allowsAbort());
      intent.putExtra("rm", (long) this.game.getSecPerMove());
      startActivityLogged(this, intent);
   }

   // The winner of a restartable game chooses between resuming it and a new rematch. Anyone else
   // goes straight to offerRematch.
   public void offerResumeOrRematch(View view) {
      this.hideField(R.id.rematch);
      PlayerInfo ps = this.game.getGameInfo(this);
      ps.setRematchHandled(true);

      try {
         ps.save(this);
      } catch (Exception e) {
         e.printStackTrace();
      }

      if(this.game.isRestartable() && this.game.isWinner()) {
         final GameActivity activity = this;
         // The opponent's name fills the format argument of the prompt string.
         this.showQuestionMessage(this.getString(R.string.resume_rematch_prompt, new Object[]{this.game.getOpponentName()}), this.getString(R.string.resume_button), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               ResumeGameRequest rr = new ResumeGameRequest(GameActivity.this.game);
               RequestTask ra = new RequestTask(activity, rr, new ResultListener() {
                  @Override
                  public void onResponse(ServerResponse data, ApiRequest request) {
                     if(data.isOk()) {
                        KeyCache.getInstance().remove("GameList");
                        activity.reload(false);
                        // A toast confirms the resume after the reload starts.
                        AppUtils.showToast(activity, activity.getString(R.string.resume_ok));
                     }

                  }
               });
               ra.start();
            }
         }, this.getString(R.string.rematch_button), new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               GameActivity.this.offerRematch(null);
            }
         });
      } else {
         this.offerRematch(view);
      }

   }

   // Loads piece and board images and takes the Game from the "game" extra. It then inflates the
   // layout, wires the buttons and views, sets up inline chat when available and loads the banner.
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Piece.loadImages(this);
      BoardTheme.refreshBoardImages(this);
      this.game = (Game)this.getIntent().getExtras().getSerializable("game");
      this.gameId = this.game.getId();
      // The game's caches are cleared here and again in each onResume.
      this.game.clearCaches();
      this.asView = this.getIntent().getExtras().getBoolean("asView", false);
      this.setContentView(R.layout.game);
      // Read before any swap, so these hold the layout's own accept and reject texts.
      this.acceptLabel = this.getFieldText(R.id.okbutton);
      this.rejectLabel = this.getFieldText(R.id.nobutton);
      // Each string names a public method of this class that takes a View, so these names and the
      // method names must stay in step.
      this.setFieldOnClick(R.id.claimdrawButton, "doClaimDraw");
      this.setFieldOnClick(R.id.movesButton, "doMoveView");
      this.setFieldOnClick(R.id.chatimage, "doChat");
      this.setFieldOnClick(R.id.okbutton, "acceptMove");
      this.setFieldOnClick(R.id.nobutton, "rejectMove");
      this.setFieldOnClick(R.id.okbutton2, "acceptMove");
      this.setFieldOnClick(R.id.nobutton2, "rejectMove");
      this.setFieldOnClick(R.id.yesRematch, "offerResumeOrRematch");
      this.setFieldOnClick(R.id.noRematch, "noOfferRematch");
      LinearLayout view = (LinearLayout)this.findViewById(R.id.game_layout);
      this.boardView = (ChessBoardView)this.findViewById(R.id.chess_board);
      this.capPieceView = (ChessCapPieceView)this.findViewById(R.id.chess_cap_pieces);
      // Inline chat is created only when it is enabled and the layout has a chat list. Otherwise
      // chatController stays null, and processData and createFallbackData skip chat.
      if(AppUtils.isInlineChatEnabled(this) && null != this.findViewById(R.id.chat_list_layout)) {
         this.chatController = new ChatViewlet();
         this.chatController.bind(this, this.game);
         Button chatSubmit = (Button)this.findViewById(R.id.chatsubmit);
         chatSubmit.requestFocus();
      }

      Display display = this.getWindowManager().getDefaultDisplay();
      int height = display.getHeight();
      int width = display.getWidth();
      AdManager.getInstance(this).loadBanner(this, view);
      this.capPieceImage = (ImageView)this.findViewById(R.id.capPieceImg);
      // From here the board reports moves through onMove, and the captured-piece view calls back
      // into this activity.
      this.boardView.setMoveListener(this);
      this.capPieceView.setCallback(this);
      this.hideField(R.id.rematch);
   }

   // Claims a draw after confirmation, for unfinished games only. The HUD button and the
   // claim_draw3 menu item both call this, and both are shown only for a threefold position.
   public void doClaimDraw(View view) {
      if(!this.game.isComplete()) {
         final GameActivity activity = this;
         String msg = this.getString(R.string.claim_against) + " " + this.game.getOpponentName();
         this.showQuestionMessageYesNo(msg, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               ClaimDrawRequest rr = new ClaimDrawRequest(GameActivity.this.game);
               RequestTask ra = new RequestTask(activity, rr, new ResultListener() {
                  @Override
                  public void onResponse(ServerResponse data, ApiRequest request) {
                     if(data.isOk()) {
                        KeyCache.getInstance().remove("GameList");
                        activity.reload(false);
                     }

                  }
               });
               ra.start();
            }
         }, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               ;
            }
         });
      }
   }

   public void doMoveView(View view) {
      Intent intent = new Intent(this, MoveHistoryBoardActivity.class);
      intent.putExtra("game", this.game);
      startActivityLogged(this, intent);
   }

   public void doOpponentInfo(View view) {
      this.showOpponent();
   }

   // Builds dialog 1, the result summary, or dialog 2, the report dialog. Both need a loaded game
   // with a white result rating of 0 or more; otherwise null is returned and no dialog is shown.
   @Override
   protected Dialog onCreateDialog(int id) {
      switch(id) {
      case 1:
         if(this.game != null && this.game.getWhiteResultRating() >= 0) {
            final Dialog dialog = new Dialog(this);
            // With no window title, the layout's own title view is used.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.game_complete_dialog);
            ((TextView)dialog.findViewById(R.id.title)).setText(this.resultText);
            ImageView statusImage = (ImageView)dialog.findViewById(R.id.status_image);
            statusImage.setImageBitmap(null);
            int resultIcon = this.game.getResultIcon(this);
            // A result icon of -1 means there is none. In that case an arrow is shown only when it
            // is the player's turn.
            if(resultIcon != -1) {
               statusImage.setImageResource(resultIcon);
            } else if(this.game.isMyTurn()) {
               statusImage.setImageResource(R.drawable.ic_arrow_right_black_24dp);
            }

            ((TextView)dialog.findViewById(R.id.drawReason)).setText(this.game.getDrawReasonText());
            ((TextView)dialog.findViewById(R.id.wname)).setText(this.game.getWhiteName());
            ((TextView)dialog.findViewById(R.id.bname)).setText(this.game.getBlackName());
            ((TextView)dialog.findViewById(R.id.wrating)).setText("" + this.game.getWhiteResultRating());
            ((TextView)dialog.findViewById(R.id.brating)).setText("" + this.game.getBlackResultRating());
            // allowsRestart decides between signed rating changes, such as +12 and -12, and the
            // unrated label for both players.
            if(this.game.allowsRestart()) {
               ((TextView)dialog.findViewById(R.id.wrating_change)).setText(this.formatRatingChange(this.game.getWhiteResultRatingChange()));
               ((TextView)dialog.findViewById(R.id.brating_change)).setText(this.formatRatingChange(this.game.getBlackResultRatingChange()));
            } else {
               ((TextView)dialog.findViewById(R.id.brating_change)).setText(this.getString(R.string.unrated));
               ((TextView)dialog.findViewById(R.id.wrating_change)).setText(this.getString(R.string.unrated));
            }

            return dialog;
         }
         break;
      case 2:
         if(this.game != null && this.game.getWhiteResultRating() >= 0) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.flag_game_dialog);
            dialog.setTitle(R.string.flag_game);
            String message = this.getString(R.string.flag_inst);
            TextView messageText = (TextView)dialog.findViewById(R.id.message);
            messageText.setText(message);
            Button chatButton = (Button)dialog.findViewById(R.id.flagchat);
            chatButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  // Each report button sends its own action code and then closes the dialog.
                  GameActivity.this.sendFlagMessage("CHAT");
                  dialog.dismiss();
               }
            });
            Button cheatButton = (Button)dialog.findViewById(R.id.flagcheat);
            cheatButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  GameActivity.this.sendFlagMessage("CHEAT");
                  dialog.dismiss();
               }
            });
            Button closeButton = (Button)dialog.findViewById(R.id.close);
            closeButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  dialog.dismiss();
               }
            });
            return dialog;
         }
      }

      return null;
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      AppLog.logVerbose("GameActivity", "onCreateOptionsMenu -st");
      MenuInflater inflater = this.getMenuInflater();
      inflater.inflate(R.menu.game_menu, menu);
      // On large screens the chat menu item is hidden.
      if(AppUtils.isLargeScreen(this)) {
         setMenuVisible(menu, R.id.chat, false);
      }

      AppLog.logVerbose("GameActivity", "onCreateOptionsMenu - end");
      return true;
   }

   // Dispatches menu items by id to the methods above. Ids not listed here are tried as
   // server-action slots before the superclass handles them.
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if(item.getItemId() == android.R.id.home) {
         this.finish();
         return true;
      } else if(item.getItemId() == R.id.options) {
         this.startScreen(GamePreferenceActivity.class);
         return true;
      } else if(item.getItemId() == R.id.addfriend) {
         this.addFriend();
         return true;
      } else if(item.getItemId() == R.id.rematch) {
         this.offerRematch(null);
         return true;
      } else if(item.getItemId() == R.id.rotateboard) {
         this.boardView.toggleBoardRotation();
         return true;
      } else if(item.getItemId() == R.id.restart) {
         this.restartGame();
         return true;
      } else if(item.getItemId() == R.id.offer_draw) {
         this.offerDraw();
         return true;
      } else if(item.getItemId() == R.id.claim_draw3) {
         this.doClaimDraw(null);
         return true;
      } else if(item.getItemId() == R.id.game_info) {
         this.showGameInfo();
         return true;
      } else if(item.getItemId() == R.id.addignore) {
         this.blockUser();
         return true;
      } else if(item.getItemId() == R.id.emailgame) {
         this.emailGame();
         return true;
      } else if(item.getItemId() == R.id.opponent) {
         this.showOpponent();
         return true;
      } else if(item.getItemId() == R.id.notes) {
         Intent noteIntent = new Intent(this, NoteActivity.class);
         noteIntent.putExtra("game", this.game);
         startActivityLogged(this, noteIntent);
         return true;
      } else if(item.getItemId() == R.id.cancelgame) {
         this.cancelGame();
         return true;
      } else if(item.getItemId() == R.id.analyze) {
         this.analyzeGame();
         return true;
      } else if(item.getItemId() == R.id.mute) {
         this.toggleMute();
         return true;
      } else if(item.getItemId() == R.id.showresults) {
         this.showResults(false);
         return true;
      } else if(item.getItemId() == R.id.swap) {
         this.swapSides();
         return true;
      } else if(item.getItemId() == R.id.setMoveDays) {
         this.showHolidayDialog();
         return true;
      } else if(item.getItemId() == R.id.flagGame) {
         this.showFlagDialog();
         return true;
      } else if(item.getItemId() == R.id.resign) {
         this.resign();
         return true;
      } else if(item.getItemId() == R.id.moves) {
         this.doMoveView(null);
         return true;
      } else if(item.getItemId() == R.id.help) {
         this.startScreen(HelpActivity.class);
         return true;
      } else if(item.getItemId() == R.id.configureBoard) {
         this.startScreen(GameBoardSetupActivity.class);
         return true;
      } else if(item.getItemId() == R.id.addFavorite) {
         this.setFavorite(true);
         return true;
      } else if(item.getItemId() == R.id.removeFavorite) {
         this.setFavorite(false);
         return true;
      } else if(item.getItemId() == R.id.chat) {
         Intent intent = new Intent(this, ChatActivity.class);
         intent.putExtra("game", this.game);
         startActivityLogged(this, intent);
         return true;
      } else {
         // handleServerAction returns false for ids without a stored action code.
         return this.handleServerAction(item.getItemId())?true:super.onOptionsItemSelected(item);
      }
   }

   // Stopping the refresh thread here pairs with startTimeRefresh in onResume, so no time updates
   // are posted while paused.
   @Override
   protected void onPause() {
      super.onPause();
      this.stopRefreshThread();
      this.boardView.invalidate();
   }

   // Any exception while preparing returns false, so the menu is not shown rather than the error
   // propagating.
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      try {
         return this.prepareMenu(menu);
      } catch (Exception e) {
         return false;
      }
   }

   // Refreshes what may have changed while the screen was away: the notification, the
   // captured-piece panel, piece and board images (with a toast for any load error message), the
   // game's caches, the time and the chat icon. It then restarts the per-second refresh and the
   // server time sync.
   @Override
   protected void onResume() {
      AppLog.logVerbose("GameActivity", "  onResume ST");
      super.onResume();
      GCMReceiver.clearNotificationIfEnabled(this);
      boolean showCapturedPieces = this.isCapturedPiecesShown();
      // Only small screens toggle panel 2; on large screens isCapturedPiecesShown is always true.
      if(!AppUtils.isLargeScreen(this)) {
         this.setFieldHidden(R.id.game_bottom_panel2, !showCapturedPieces);
      }

      Piece.loadImages(this);
      if(Piece.errorMessage.length() > 0) {
         AppUtils.showToast(this, Piece.errorMessage);
      }

      BoardTheme.refreshBoardImages(this);
      if(BoardTheme.errorMessage.length() > 0) {
         AppUtils.showToast(this, BoardTheme.errorMessage);
      }

      this.boardView.invalidate();
      this.game.clearCaches();
      this.updateTimeRemaining();
      this.updateChatImage();
      this.startTimeRefresh();
      ServerTimeSync.startSync();
      AppLog.logVerbose("GameActivity", "  onResume END");
   }

   // Refreshes the remaining-time display once a second until stopped.
   private class RefreshThread extends Thread {
      /**
       * False keeps the loop alive and true ends it. It is volatile because the UI thread writes
       * it while this thread reads it.
       */
      private volatile boolean stopped = false;
      /**
       * Set by attach before start. run reads it without a null check.
       */
      private GameActivity activity = null;

      public void setStopped(boolean stopped) {
         this.stopped = stopped;
      }

      /**
       * Must be called before start.
       */
      public void attach(GameActivity activity) {
         this.activity = activity;
      }

      @Override
      public void run() {
         // The loop continues while stopped is false, so setStopped(true) is the stop signal. After
         // a stop, the thread can still finish one 1 s sleep before it exits.
         while(!this.stopped) {
            try {
               Thread.sleep(1000L);
            } catch (InterruptedException e) {
               ;
            }

            // Checked again after the sleep, so a stop issued during the sleep posts no further
            // update.
            if(!this.stopped) {
               this.activity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     RefreshThread.this.activity.updateTimeRemaining();
                  }
               });
            }
         }

      }
   }
}
