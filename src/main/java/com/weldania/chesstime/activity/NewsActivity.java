/*
 * Loads the news through ASyncActivity with no cache key, so it fetches again on every resume.
 * processData turns each item into a text-and-date row for a SimpleAdapter and raises the stored
 * newsLastId to the largest id seen.
 */
package com.weldania.chesstime.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import app.core.AppUtils;
import app.core.ChessClient;
import app.core.ServerResponse;

import com.weldania.reversi.core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the server's news messages in the order the server sends them, and remembers the highest
 * id shown (preference "newsLastId") so AppUtils.hasNews stays false until a newer one arrives.
 */
public class NewsActivity extends ASyncActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news);
        ListView list = (ListView) findViewById(R.id.newsList);
        // The noNews view shows in place of the list while the list has no rows, including before
        // the first reply.
        list.setEmptyView(findViewById(R.id.noNews));
    }

    @Override
    public String getScreenTitle() {
        return getString(R.string.opt_news_title);
    }

    @Override
    public ServerResponse createFallbackData() {
        return ChessClient.getInstance().sendGetWithRetry("/juser/news");
    }

    @Override
    public void processData(ServerResponse response) {
        // Starting from the stored id means the value never goes down; for example, a stored 12
        // with items 9 and 11 stays 12.
        long lastId = PreferenceManager.getDefaultSharedPreferences(this).getLong("newsLastId", 0);
        List rows = new ArrayList();
        for (Object item : response.getList()) {
            Map news = (Map) item;
            Map row = new HashMap();
            row.put("text", AppUtils.getString(news, "text"));
            row.put("date", AppUtils.formatDate(AppUtils.getDate(news, "createDate")));
            rows.add(row);
            lastId = Math.max(lastId, AppUtils.getLong(news, "id"));
        }
        ListView list = (ListView) findViewById(R.id.newsList);
        list.setAdapter(new SimpleAdapter(this, rows, R.layout.news_row,
                new String[] {"text", "date"}, new int[] {R.id.newsText, R.id.newsDate}));
        // Written once after the loop, even for an empty reply, which stores the same value again.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("newsLastId", lastId).apply();
    }
}
