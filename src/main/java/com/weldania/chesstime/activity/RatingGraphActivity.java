/*
 * Draws a player's rating history as a graph and lets the user page through time ranges.
 * processData takes the server's list of rated games and records the earliest and latest game
 * years, then calls plotRatings. plotRatings filters the games by either a day window (daysToShow)
 * or a single calendar year (selectedYear > 0) and rebuilds the GraphView. The left and right
 * buttons and the options menu only change daysToShow or selectedYear and then replot.
 * currentIndex, prevIndex and nextIndex map that state onto positions in rangeLabels, so those
 * three must stay in step with selectRange and getRangeTitle.
 */
package com.weldania.chesstime.activity;

import app.graph.DataPoint;
import app.graph.GraphView;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import app.core.AppLog;
import app.core.AppUtils;
import app.core.ChessClient;
import app.core.ServerResponse;

import com.weldania.reversi.core.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.callback.ApiRequest;
import app.callback.ResultListener;

public class RatingGraphActivity extends ASyncActivity implements ResultListener, AdapterView.OnItemClickListener {

    /**
     * Number of days back from now that are plotted when not in year mode; 99999 is the "all time"
     * choice in selectRange, currentIndex and the menu.
     */
    private int daysToShow = 99999;
    /**
     * selectedYear > 0 switches every range method into year mode. minYear and maxYear are set by
     * processData from the game timestamps.
     */
    private int selectedYear, minYear, maxYear;

    private List games = null;
    
    private void plotRatings () {
		LinearLayout layout;
		String currentLabel;
		
		// In day mode there are six labels, and their order must match the case numbers in
		// selectRange and the indexes returned by currentIndex.
		rangeLabels = new String[] {
				getString (R.string.rate_graph_all), getString (R.string.rate_graph_year),
				getString (R.string.rate_graph_6m), getString (R.string.rate_graph_3m),
				getString (R.string.rate_graph_1m), getString (R.string.rate_graph_1w)        			
		};
		// In year mode there is one label per year from minYear to maxYear. For example, data
		// spanning three years gives three labels, and index 0 is minYear.
		if (selectedYear > 0) {
			rangeLabels = new String [maxYear - minYear + 1];
			for (int i = 0; i <= maxYear - minYear; i++) {
				rangeLabels [i] = "" + (minYear + i);
			}
		}
		
		if (games == null) {
			games = new ArrayList ();
		}

        // The long constant keeps the product out of int range issues. 99999 * DAY_IN_MILLIS =
        // 8,639,913,600,000 ms, which would overflow an int.
        long dayMillis = daysToShow * DateUtils.DAY_IN_MILLIS;
        long cuttoff = System.currentTimeMillis () - dayMillis;

        AppLog.logWarning ("Plot", "Days To Show: " + daysToShow);
        AppLog.logWarning ("Plot", "Cuttoff: " + new Date (cuttoff));
        AppLog.logWarning ("Plot", "Total points: " + games.size ());

        List data = new ArrayList ();
        // Starts at 1200, but each game overwrites it, filtered out or not. It ends as the rating
        // of the last game in server order, and stays 1200 only when there are no games. It is
        // used as the graph's base value and in the "current" label.
        int current = 1200;
		long latestCurrent = Long.MIN_VALUE;
		
		Calendar cal = Calendar.getInstance ();
		
        // In day mode a game is kept when its last-move time is at or after the cutoff. With
        // daysToShow = 7, the cutoff is now minus 604,800,000 ms.
        for (Object o: games) {
        	Map map = (Map)o;
        	current = AppUtils.getInt (map, "rating");
        	Date stamp = AppUtils.getDate (map, "game.lastMove");
        	
			if (selectedYear > 0) {
				cal.setTime (stamp);
				if (cal.get (Calendar.YEAR) == selectedYear) {
    	    		data.add (new DataPoint (current, stamp));
    	    		if (stamp.getTime () > latestCurrent) {
    	    			latestCurrent = stamp.getTime ();
    	    		}
				}
			} else {
            if (stamp.getTime () >= cuttoff) {
            		data.add (new DataPoint (current, stamp));
	            	if (stamp.getTime () > latestCurrent) {
	            		latestCurrent = stamp.getTime ();
	            	}
	            }
			}
        }
        AppLog.logWarning ("Plot", "Total points render: " + data.size ());

        GraphView chart = new GraphView (this);
        chart.setDataPoints (data);
        chart.setActivity (this);
        chart.setBaseValue (current);

        layout = (LinearLayout)findViewById (R.id.ratearea);
        layout.removeAllViews ();
        layout.addView (chart);

        setActionBarTitle (getRangeTitle ());
        
        currentLabel = getString (R.string.rate_graph_current) + current;
        
        setFieldText (R.id.txtData, currentLabel);
        // The arrow labels name the neighbouring ranges and wrap around. From "1 week" (index 5),
        // the right arrow shows index (5+1)%6 = 0, "all time".
        setFieldText (R.id.left, rangeLabels [prevIndex (rangeLabels.length)]);
        setFieldText (R.id.right, rangeLabels [nextIndex (rangeLabels.length)]);
        // In day mode selectedYear is 0, which differs from any real year, so both arrows stay
        // enabled and wrap. In year mode the arrows stop at the first and last year.
        setFieldEnabled (R.id.right, selectedYear != maxYear);
        setFieldEnabled (R.id.left, selectedYear != minYear);
	}

    /**
     * Applies a rangeLabels index. In year mode it turns the index back into a year. In day mode
     * it maps indexes 0 to 5 onto the day counts, and any other index leaves daysToShow unchanged.
     */
    private void selectRange (int index) {
    		if (selectedYear > 0) {
    			selectedYear = minYear + index;
    			return;
    		}
		switch (index) {
    	case 0: daysToShow = 99999; break;
    	case 1: daysToShow = 365; break;
    	case 2: daysToShow = 182; break;
    	case 3: daysToShow = 90; break;
    	case 4: daysToShow = 30; break;
    	case 5: daysToShow = 7; break;
		}
    }
    
    // Index into rangeLabels for the range currently shown
    private int currentIndex () {
		if (selectedYear > 0) {
			return selectedYear - minYear;
		}
    	if (daysToShow == 365) {
    		return 1;
    	}
    	if (daysToShow == 90) {
    		return 3;
    	}
    	if (daysToShow == 30) {
    		return 4;
    	}
    	if (daysToShow == 7) {
    		return 5;
    	}
    	if (daysToShow == 182) {
    		return 2;
    	}
		return 0;
    }
    
    /**
     * Wraps past the last label back to index 0.
     */
    private int nextIndex (int count) {
		return (currentIndex () + 1) % count;    	
    }

    /**
     * Wraps from index 0 to the last label. With six day ranges, "all time" goes to index 5.
     */
    private int prevIndex (int count) {
		int rv = currentIndex () - 1; 
		if (rv < 0) {
			rv = count - 1;
		}
		return rv;
    }

    private String getRangeTitle () {
    		if (selectedYear > 0) {
    			return "Year: " + selectedYear;
    		}
    	if (daysToShow == 365) {
    		return getString (R.string.rate_graph_year);
    	}
    	if (daysToShow == 90) {
    		return getString (R.string.rate_graph_3m);
    	}
    	if (daysToShow == 30) {
    		return getString (R.string.rate_graph_1m);
    	}
    	if (daysToShow == 182) {
    		return getString (R.string.rate_graph_6m);
    	}
    	if (daysToShow == 7) {
    		return getString (R.string.rate_graph_1w);
    	}
		return getString (R.string.rate_graph_all);
    }
    
    String [] rangeLabels = new String [0];
    
    @Override
    public String getScreenTitle () {
    	return getString (R.string.rate_graph_title);
    }
    
    protected boolean isAutoRefresh() { return false; }

    @Override
	public String getCacheKey () { return "RatingGraph"; }

	@Override
	public void processData (ServerResponse response) {
		AppLog.logWarning ("Plot", "Have data");
		// The whole list is kept in games so that later range changes can replot without fetching
		// again.
		games = response.getList ();

		// The bounds start at the opposite extremes, so the first game's year sets both of them.
		minYear = Integer.MAX_VALUE;
		maxYear = Integer.MIN_VALUE;

		Calendar cal = Calendar.getInstance ();
        for (Object entry: games) {
        	cal.setTime (AppUtils.getDate ((Map)entry, "game.lastMove"));
        	int year = cal.get (Calendar.YEAR);
        	if(year < minYear) {
        		minYear = year;
        	}
        	if(year > maxYear) {
        		maxYear = year;
        	}
        }
		plotRatings ();
	}

    @Override
    public boolean shouldRefresh () { return false; }
    
	@Override
	public ServerResponse createFallbackData () {
		// Fetches the rating history from the server when no cached data is used.
		return (ChessClient.getInstance().sendGetWithRetry ("/jgame/ratingHistory"));
	}

	@Override public void onResponse (ServerResponse res, ApiRequest request) {}
	
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        
        setContentView (R.layout.rating_graph_list);
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        MenuInflater inflater = getMenuInflater ();
        inflater.inflate (R.menu.graph_menu, menu);
        return (true);
    }
    
    @Override
    public void onItemClick (AdapterView parent, View view, int position, long id) {
    }
    
    /**
     * The arrow buttons step to the neighbouring range and redraw.
     */
    public void onLeft (View view) {
    		selectRange (prevIndex (rangeLabels.length));
    		plotRatings ();
    }

    public void onRight (View view) {
		selectRange (nextIndex (rangeLabels.length));
		plotRatings ();
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
			// Clearing selectedYear first makes every menu choice except year1 go back to day
			// mode.
			selectedYear = 0;

        if (item.getItemId () == R.id.threemonth) {
        		daysToShow = 90;
        }
        if (item.getItemId () == R.id.oneweek) {
        		daysToShow = 7;
        }
        if (item.getItemId () == R.id.onemonth) {
        		daysToShow = 30;
        }
        if (item.getItemId () == R.id.sixmonth) {
        		daysToShow = 182;
        }
        if (item.getItemId () == R.id.year) {
        		daysToShow = 365;
        }
        if (item.getItemId () == R.id.all_time) {
        		daysToShow = 99999;
        }
        // The year menu item enters year mode at the most recent year that has games.
        if (item.getItemId () == R.id.year1) {
        		selectedYear = maxYear;
        }
        plotRatings ();

        return (super.onOptionsItemSelected (item));
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
        return (super.onPrepareOptionsMenu (menu));
    }
}
