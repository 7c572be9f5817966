/*
 * Runs a swipeable welcome tour and offers sign-in choices. A ViewPager gets its pages from
 * panelLayouts through the inner adapter, and the page listener and next button keep the indicator
 * dots and buttons matched to the current page. Finishing the tour clears the show-welcome setting
 * and opens the main screen. Login and guest-login requests report back to onResponse, which calls
 * callMeIn with request code 1, and onCallback then leaves the flow; createAccount sets a flag
 * that onResume reads on return.
 */
package com.weldania.chesstime.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.AppUtils;
import app.core.ChessClient;
import app.core.PrefsStore;
import app.core.ServerResponse;

import com.weldania.chesstime.ChessTimeMain;
import com.weldania.reversi.core.R;

import app.callback.ResultListener;
import app.callback.RequestTask;
import app.callback.ApiRequest;
import app.callback.GuestLoginRequest;
import app.callback.LoginRequest;

public class WelcomeActivity  extends BaseActivity implements ResultListener
{
	private ViewPager viewPager;
	private WelcomePagerAdapter pagerAdapter;
	private LinearLayout dotsLayout;
	private TextView[] dots;
	private Button skipButton,nextButton;
	/**
	 * Set to 1 when the create-account screen is opened from here; onResume resets it to 0 on the
	 * next return.
	 */
	private int createAccountPending = 0;
	private boolean guestLoginPending = false;
	/**
	 * One layout id per page; its length sets the page count, the number of dots and the last-page
	 * test.
	 */
	private int[] panelLayouts;
	
	ViewPager.OnPageChangeListener pageChangeListener =  new ViewPager.OnPageChangeListener() 
	{
		@Override public void onPageSelected(int position) 
		{
			updateDots(position);
			// The last page hides both buttons; with two panels this is position 1.
			if(position == panelLayouts.length-1)
			{
				nextButton.setText(getString(R.string.start));
				nextButton.setVisibility(View.GONE);
				skipButton.setVisibility(View.GONE);
			}
			else
			{
				nextButton.setVisibility(View.VISIBLE);
				nextButton.setText(getString(R.string.welcome_next));
				skipButton.setVisibility(View.GONE);
			}
		}
		@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		@Override public void onPageScrollStateChanged(int state) {}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		setContentView(R.layout.welcome_page);
		viewPager = findViewById(R.id.view_pager);
		dotsLayout = findViewById(R.id.layoutDots);
		skipButton = findViewById(R.id.btn_skip);
		nextButton = findViewById(R.id.btn_next);
		nextButton.setText(getString(R.string.welcome_next));
		skipButton.setVisibility(View.GONE);
		// Must be assigned before updateDots and the adapter, which both read its length; here
		// pages 0 and 1.
		panelLayouts = new int[] { R.layout.welcome_panel1, R.layout.welcome_panel3 };
		updateDots(0);

		setTransparentStatusBar();

		pagerAdapter = new WelcomePagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(pageChangeListener);

		skipButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override public void onClick(View v) 
			{
				// Jumps straight to the final page, which fires onPageSelected and updates the
				// dots and buttons.
				int current = panelLayouts.length-1;
				viewPager.setCurrentItem(current);
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override public void onClick(View v) 
			{
				// Index of the following page: from page 0 this is 1, below the length of 2, so
				// the pager advances; from page 1 it is 2 and the else branch ends the tour.
				int current = getPageOffset(1);
				if (current < panelLayouts.length) 
				{
					viewPager.setCurrentItem(current);
				} 
				else 
				{
					// The setting is cleared before leaving, and finish removes this screen from
					// the back stack.
					AppUtils.setShowWelcome(false);
					startScreen(ChessTimeMain.class);
					finish();
				}
			}
		});
	}

	private void updateDots(int current) 
	{
		// Rebuilds every dot on each call; current must be between 0 and length-1, or the indexing
		// below throws.
		dots = new TextView[panelLayouts.length];
		dotsLayout.removeAllViews();
		for (int i = 0; i < dots.length; i++)
		{
			dots[i] = new TextView(this);
			dots[i].setText(Html.fromHtml("&#8226;"));
			dots[i].setTextSize(35);
			dots[i].setTextColor(getResources().getColor(R.color.dot_inactive));
			dotsLayout.addView(dots[i]);
		}
		// Guards an empty panel list, where there is no dot to highlight.
		if (dots.length > 0)
			dots[current].setTextColor(getResources().getColor(R.color.dot_active));
	}
	
	private void setTransparentStatusBar() 
	{    
		Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
    }
	
	public class WelcomePagerAdapter extends PagerAdapter 
	{
		private LayoutInflater inflater;
		
		public WelcomePagerAdapter() { }

		@Override
		public Object instantiateItem(ViewGroup container, int position) 
		{
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates without attaching, then adds the view itself and returns it as the page
			// key; isViewFromObject compares that key by identity.
			View view = inflater.inflate(panelLayouts[position], container,false);
			container.addView(view);
			return view;
		}

		@Override
		public int getCount() 
		{
			return panelLayouts.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) 
		{
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) 
		{
			// Reverses instantiateItem by removing the same view that was returned as the key.
			container.removeView((View) object);
		}
	}
	
	private int getPageOffset(int offset) 
	{
		return viewPager.getCurrentItem() + offset;
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// The portrait lock is requested again on every resume.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if(guestLoginPending)
		{
			guestLoginPending = false;
			loginAsGuest(null);
		}
		else if(createAccountPending == 1)
		{
			PrefsStore prefsStore = PrefsStore.getInstance();
			// An empty default means no account was saved while on the create-account screen, so
			// the login screen is not opened.
			String username = prefsStore.getString(WelcomeActivity.this,"username", "");
			if(username.length()==0) 
				createAccountPending = 0;
			else { createAccountPending = 0; doLoginActivity(null); }
		}
	}
	
	@Override
	public void onCallback(Object data, int reqCode) 
	{
		// Request code 1 is the one passed to callMeIn when a login succeeds, so only that path
		// leaves the welcome flow.
		if (reqCode == 1)
		{
	        AppUtils.setShowWelcome(false);
			goHome();
		}
	}
	
	public void createAccount(View v)
	{
		createAccountPending = 1;
		PrefsStore prefsStore = PrefsStore.getInstance();
		String username = prefsStore.getString(WelcomeActivity.this,"username", "");
		startScreen(CreateAccountActivity.class);
	}

	@Override
	public void onResponse(ServerResponse response,ApiRequest request) 
	{
		// Responses are ignored unless the client reports a logged-in session afterwards.
		if(ChessClient.getInstance().isLoggedIn())
		{
			if(request instanceof GuestLoginRequest)
			{
				try
				{
					Bundle data = new Bundle();
				}
				catch (Exception e) { }
				// Request code 1 is the value that onCallback treats as a successful login.
				callMeIn(100, null, 1);
			}
			else if(request instanceof LoginRequest)
			{
				callMeIn(100, null, 1);
			}
		}
	}
	
	public void doLoginActivity(View v)
	{
		startScreen(LoginActivity.class);
	}
	
	public void login(View v)
	{
		String username = getFieldText(R.id.username);
		String password = getFieldText(R.id.password);
		boolean rememberMe = getFieldChecked(R.id.passwordCheckBox1);
		
        // Both fields must be non-empty before any request is built.
        if(username.length()==0||password.length()==0)
        {
			showToast("Please enter a username and password");
        }
        else
        {
        	// The keyboard is hidden only when a view is passed in.
        	if(v!=null) AppUtils.hideKeyboard(v.getContext(), v);
        	LoginRequest loginRequest = new LoginRequest();
        	loginRequest.setPassword(password);
        	loginRequest.setAutoLogin(false);
        	loginRequest.setUsername(username);
			loginRequest.setRemember(rememberMe);
			// This activity is passed as both context and listener, so the result comes back
			// through onResponse.
			RequestTask task = new RequestTask(this,loginRequest,this);
			task.start();
        }
	}
	
	public void loginAsGuest(View v)
	{
		// With no network the method returns without starting any request.
		if(!checkNetwork()) return;

		GuestLoginRequest guestLogin = new GuestLoginRequest();
		RequestTask task = new RequestTask(this,guestLogin,this);
		task.start();
	}
}
