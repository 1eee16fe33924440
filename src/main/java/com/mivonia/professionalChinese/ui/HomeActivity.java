/*
 * Hosts one fragment container and a navigation drawer, and swaps screens into container_fragment
 * when the user picks a drawer item, taps the header, arrives by launch or new intent, or presses
 * back. Toolbar state is recomputed from the current fragment's type or the top back-stack entry's
 * name in onAttachFragment, the back-stack listener, onResume and onBackPressed; that state is the
 * title view's clickability, the breadcrumb arrow, the search menu and the lock on the right-hand
 * drawer. Back-stack entry names such as "homeFragment" and "favorites" act as routing keys that
 * onBackPressed reads to decide what to rebuild. Static fields here, and static bundles on the
 * favorites fragment classes, carry state between screens. Two static helpers read text from a
 * file or a stream.
 */
package com.mivonia.professionalChinese.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.CommonWebView;
import com.mivonia.professionalChinese.search.SearchActivity;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;
import com.mivonia.professionalChinese.ui.about.FAQFragment;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Set to the tag of the most recently attached fragment in onAttachFragment, which is null if
	 * that fragment had no tag. It is passed as the "nextFragment" argument when Favorites or
	 * About is rebuilt.
	 */
	public static String nextFragment = "";
	/**
	 * This class never assigns it. On back from a favorites screen it is compared with the size of
	 * that screen's stored list, and a mismatch discards the screen's cached bundle.
	 */
	public static int count;
	private TextView textView;
	private Toolbar toolbar;

	/**
	 * Only a ResourceTableDetail in the container is told to reload its web view. Any exception is
	 * logged rather than rethrown.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			Fragment fCurrentFragment = getFragmentManager().findFragmentById(
					R.id.container_fragment);
			if (fCurrentFragment != null) {
				if (fCurrentFragment instanceof ResourceTableDetail) {
					((ResourceTableDetail) fCurrentFragment).reloadWebview();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * mStore and drawer must be assigned before the listeners below run, because the listeners and
	 * onBackPressed use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		try {
			// The built-in title is hidden and the toolbartext view is used instead. The catch
			// stops a missing action bar from aborting the rest of setup.
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		textView = (TextView) findViewById(R.id.toolbartext);
		textView.setClickable(false);
		mStore = StorageUtil.getInstance(getApplicationContext());
		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer,
				toolbar, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		drawer.setDrawerListener(toggle);
		// Brings the hamburger icon into line with the drawer's current open or closed state.
		toggle.syncState();

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view3);
		navigationView.setNavigationItemSelectedListener(this);
		navigationView.setEnabled(true);
		LayoutInflater inflater = LayoutInflater
				.from(getApplicationContext());
		// With a non-null root, inflate attaches the header to navigationView and returns that
		// root, so navHeader is the NavigationView and findViewById searches inside it.
		View navHeader = inflater.inflate(R.layout.nav_header_main,
				navigationView);

		RelativeLayout imgvHome = (RelativeLayout) navHeader
				.findViewById(R.id.headerRL);
		imgvHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A header tap resets to Home. It empties the back stack, drops the cached
				// favorites bundles so those screens start fresh, and shows HomeFragment with no
				// back-stack entry.
				popAll();
				FavMedicaltopicsFragment.bundle = null;
				FavNewsFragment.bundle = null;
				FavVideosFragment.bundle = null;
				FavResourcesFragment.bundle = null;
				FavoritesFragment.nextBundle = null;
				FavoritesFragment.nextFragment = null;
				HomeFragment homeFragment = new HomeFragment();
				getFragmentManager().beginTransaction()
						.replace(R.id.container_fragment, homeFragment, "HomeFragment")
						.commit();
				if (drawer.isDrawerOpen(Gravity.START)) {
					drawer.closeDrawer(Gravity.START);
				}
			}
		});
		
		// The right-hand drawer starts locked closed. Only the TopicsFragment paths in the
		// back-stack listener and onResume unlock it.
		drawer.setDrawerLockMode(android.support.v4.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);

		try {
			// A launch intent with "NotificationPage" opens SyncNowFragment here first. Because
			// its extras are non-null, the HomeFragment fallback below is then skipped, and a
			// "SearchActivity" extra would replace that screen again.
			onNewIntent(getIntent());
			if (getIntent() != null && getIntent().getExtras() != null) {
				Bundle bundle = getIntent().getExtras();
				// The value is matched ignoring case, and the whole extras bundle becomes the
				// fragment's arguments. An unrecognised value adds no fragment at all.
				if (bundle.containsKey("SearchActivity")) {
					String data = bundle.getString("SearchActivity");
					if (data != null && data.equalsIgnoreCase("topics")) {
						TopicsFragment topicsFragment = new TopicsFragment();
						topicsFragment.setArguments(bundle);
						getFragmentManager()
								.beginTransaction()
								.replace(R.id.container_fragment,
										topicsFragment, "ChapterFragment")
								.commit();
					} else if (data != null
							&& data.equalsIgnoreCase("videos")) {
						VideoPlayFragment videoPlayFragment = new VideoPlayFragment();
						videoPlayFragment.setArguments(bundle);
						getFragmentManager().beginTransaction()
								.replace(R.id.container_fragment, videoPlayFragment)
								.commit();
					} else if (data != null
							&& data.equalsIgnoreCase("calculators")) {
						CalculatorWebViewFragment webviewFragment = new CalculatorWebViewFragment();
						webviewFragment.setArguments(bundle);
						getFragmentManager().beginTransaction()
								.replace(R.id.container_fragment,
										webviewFragment,
										"CalculatorWebViewFragment")
								.commit();
					} else if (data != null
							&& data.equalsIgnoreCase("tables")) {
						ResourceTableDetail tableFragment = new ResourceTableDetail();
						tableFragment.setArguments(bundle);
						getFragmentManager().beginTransaction()
								.replace(R.id.container_fragment, tableFragment)
								.commit();
					} else if (data != null
							&& data.equalsIgnoreCase("figures/images")) {
						ResourceImageDetail fragment = new ResourceImageDetail();
						fragment.setArguments(bundle);
						getFragmentManager().beginTransaction()
								.replace(R.id.container_fragment, fragment)
								.commit();
					}
				}
			} else if (savedInstanceState == null) {
				// HomeFragment is shown only when the launch intent has no extras at all and no
				// fragments are being restored.
				HomeFragment logInFragment = new HomeFragment();
				getFragmentManager().beginTransaction()
						.replace(R.id.container_fragment, logInFragment)
						.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after each back-stack change and restyles the toolbar for whatever fragment now
		// occupies the container.
		getFragmentManager().addOnBackStackChangedListener(
				new FragmentManager.OnBackStackChangedListener() {

					@Override
					public void onBackStackChanged() {
						try {
							Fragment fCurrentFragment = getFragmentManager()
									.findFragmentById(R.id.container_fragment);
							if (fCurrentFragment != null
									&& fCurrentFragment instanceof TopicsFragment) {							
								// For TopicsFragment the title becomes a tappable breadcrumb with
								// an arrow, the search menu is restored, the breadcrumb is rebuilt
								// and the right drawer is unlocked.
								textView.setClickable(true);
								textView.setCompoundDrawablesWithIntrinsicBounds(
										0, 0, R.drawable.breadcrumb_arrow, 0);
								toolbar.getMenu().clear();
								toolbar.inflateMenu(R.menu.menu_search);
								((TopicsFragment) fCurrentFragment)
										.createBreadCrumb();
								drawer.setDrawerLockMode(android.support.v4.widget.DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);								
							} else if (fCurrentFragment != null
									&& fCurrentFragment instanceof HomeFragment) {
								// For HomeFragment only the menu is cleared; the title's
								// clickability and arrow are left as they were.
								toolbar.getMenu().clear();
							} else {
								// For any other fragment the arrow is removed and the right drawer
								// is relocked; the menu keeps whatever onAttachFragment set.
								textView.setClickable(false);
								textView.setCompoundDrawablesWithIntrinsicBounds(
										0, 0, 0, 0);
								drawer.setDrawerLockMode(android.support.v4.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);	
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		
		// Only search1 opens SearchActivity, but every item is reported as handled.
		toolbar.setOnMenuItemClickListener(
				new Toolbar.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if (item.getItemId() == R.id.search1) {
							Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
							startActivity(intent);
							return true;
						}
						return true;
					}
				});
	}


	/**
	 * When true, the next popAll() call pops nothing and resets the flag to false, so the skip
	 * happens only once.
	 */
	public static boolean about_stop;

	/**
	 * Works in two phases. First it restyles the toolbar from the top entry's name; then it either
	 * closes an open drawer or navigates.
	 */
	@Override
	public void onBackPressed() {
		int index = getFragmentManager().getBackStackEntryCount();
		// Stays empty when the back stack is empty, and that case falls through to the final else
		// of the styling chain.
		String fragmentName = "";
		if (index >= 1) {
			FragmentManager.BackStackEntry backEntry = getFragmentManager()
					.getBackStackEntryAt(index - 1);
			fragmentName = backEntry.getName();
		}
		// "homeFragment2" rebuilds Home from scratch: it pops every entry and shows a fresh
		// HomeFragment with no back-stack entry.
		if (fragmentName.equals("homeFragment2")) {
			textView.setText("");
			toolbar.getMenu().clear();
			popAll();
			HomeFragment logInFragment = new HomeFragment();
			getFragmentManager().beginTransaction()
					.replace(R.id.container_fragment, logInFragment).commit();
		}else if (fragmentName.equals("homeFragment")){			
			// Returning to Home only clears the title and menu here; the pop itself happens in the
			// navigation phase below.
			textView.setText("");
			toolbar.getMenu().clear();
		}
		 else if (fragmentName.equals("sectionFragment")) {
			// Each of these named screens gets the search menu back.
			toolbar.getMenu().clear();
			toolbar.inflateMenu(R.menu.menu_search);
		} 
		 else if (fragmentName.equals("chapterFragment")) {
			toolbar.getMenu().clear();
			toolbar.inflateMenu(R.menu.menu_search);
		} 
		 else if (fragmentName.equals("topicFragment")) {
			toolbar.getMenu().clear();
			toolbar.inflateMenu(R.menu.menu_search);
		} else if (fragmentName.equals("favorites")) {
			toolbar.getMenu().clear();
			toolbar.inflateMenu(R.menu.menu_search);
		} else if (fragmentName.equals("favoriteMedicalFragment")) {
			toolbar.getMenu().clear();
			toolbar.inflateMenu(R.menu.menu_search);
		}  
		else if (fragmentName.equals("resourceFragment")
				|| fragmentName.equals("favoriteResourceFragment")) {
			toolbar.getMenu().clear();
			toolbar.inflateMenu(R.menu.menu_search);
		} 
		else if (fragmentName.equals("calculator")) {
			toolbar.getMenu().clear();
			toolbar.inflateMenu(R.menu.menu_search);
		} else if (fragmentName.equals("favoriteCalculatorFragment")) {
			toolbar.getMenu().clear();
			toolbar.inflateMenu(R.menu.menu_search);
		} else if (fragmentName.equals("favoriteResourceFragment")) {
			toolbar.getMenu().clear();
			toolbar.inflateMenu(R.menu.menu_search);
		} else if (fragmentName.equals("favoriteNewsFragment")) {
			toolbar.getMenu().clear();
			toolbar.inflateMenu(R.menu.menu_search);
		}  else if (fragmentName.equals("labValuesFragment") || fragmentName.equals("newsFragment") || 
				fragmentName.equals("resourceCaseStudiesFragment")) {
			toolbar.getMenu().clear();
			toolbar.inflateMenu(R.menu.menu_search);
		} else if (fragmentName.equals("figureResFragment") 
				|| fragmentName.equals("imageResFragment") || fragmentName.equals("resourceQuizFragment")) {
			toolbar.getMenu().clear();
			toolbar.inflateMenu(R.menu.menu_search);
		} else if (fragmentName.equals("tableResFragment") 
				|| fragmentName.equals("imageResFragment") || fragmentName.equals("resourceQuizFragment")){
			toolbar.getMenu().clear();
			toolbar.inflateMenu(R.menu.menu_search);
		} else {
			// An unrecognised or empty name clears the title and arrow and reinflates the search
			// menu.
			textView.setText("");
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			toolbar.getMenu().clear();
			if(!fragmentName.equals("homeFragment")){
				toolbar.inflateMenu(R.menu.menu_search);
			}			
		}

		// An open drawer takes priority. Back then only closes it, after the toolbar changes above
		// have already been applied.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer.isDrawerOpen(Gravity.START)) {
			drawer.closeDrawer(Gravity.START);
		} else if (drawer.isDrawerOpen(Gravity.END)) {
			drawer.closeDrawer(Gravity.END);
		} else {

			Fragment fCurrentFragment = getFragmentManager().findFragmentById(
					R.id.container_fragment);
			// When leaving video playback, the video list's blockLayout is hidden if a
			// VideoFragment instance is registered.
			if (fCurrentFragment instanceof VideoPlayFragment) {
				if (VideoFragment.videoFragm != null) {
					VideoFragment.videoFragm.blockLayout.setVisibility(View.GONE);
				}
			}
			// For example, with count 3 and four stored shortcuts, the nextBundle is discarded.
			// about_stop is cleared first so popAll really pops, and a fresh FavoritesFragment is
			// pushed under "homeFragment".
			if (fragmentName.equals("favorites")) {
				List<String> list = mStore.getListString("medicalTopicName_shortcuts");
				if (count != list.size())
					FavoritesFragment.nextBundle = null;
				HomeActivity.about_stop = false;
				popAll();
				Bundle favBundle = new Bundle();
				favBundle.putString("nextFragment", nextFragment);
				FavoritesFragment ff = new FavoritesFragment();
				ff.setArguments(favBundle);
				getFragmentManager().beginTransaction()
						.replace(R.id.container_fragment, ff, "FavoriteFragment")
						.addToBackStack("homeFragment").commit();
			} else if (fragmentName.equals("favoriteMedicalFragment")) {
				// Both pops and the add are queued in order, so the top two entries go before
				// favMedical is added. It is added on top rather than replacing, under
				// "favorites", so a later back from it takes the favorites path above.
				List<String> list = mStore.getListString("medicalTopicName_fav");
				if (count != list.size())
					FavMedicaltopicsFragment.bundle = null;
				getFragmentManager().popBackStack();
				getFragmentManager().popBackStack();
				FavMedicaltopicsFragment favMedical = new FavMedicaltopicsFragment();

				getFragmentManager().beginTransaction()
						.add(R.id.container_fragment, favMedical, "FavMedicalTopicFragment")
						.addToBackStack("favorites").commit();
			} else if (fragmentName.equals("favoriteResourceFragment")) {
				// The same pattern as the medical-topics case, checked against the stored resource
				// favorites list.
				List<String> list = mStore.getListString("resourceTopicName_fav");
				if (count != list.size())
					FavResourcesFragment.bundle = null;
				getFragmentManager().popBackStack();
				getFragmentManager().popBackStack();
				FavResourcesFragment fragment = new FavResourcesFragment();

				getFragmentManager().beginTransaction()
						.add(R.id.container_fragment, fragment, "FavResourcesFragment")
						.addToBackStack("favorites").commit();
			} else if (fragmentName.equals("favoriteCalculatorFragment")) {
				// The same pattern again, for calculator favorites.
				List<String> list = mStore.getListString("calculatorsTopicName_fav");
				if (count != list.size())
					FavCalculatorsFragment.bundle = null;
				getFragmentManager().popBackStack();
				getFragmentManager().popBackStack();
				FavCalculatorsFragment fragment = new FavCalculatorsFragment();

				getFragmentManager().beginTransaction()
						.add(R.id.container_fragment, fragment, "FavCalculatorsFragment")
						.addToBackStack("favorites").commit();
			} else  if (fragmentName.equals("favoriteVideoFragment")) {
				// The same pattern again, for video favorites.
				List<String> list = mStore.getListString("videosTopicName_fav");
				if (count != list.size())
					FavVideosFragment.bundle = null;
				getFragmentManager().popBackStack();
				getFragmentManager().popBackStack();
				FavVideosFragment fragment = new FavVideosFragment();

				getFragmentManager().beginTransaction()
						.add(R.id.container_fragment, fragment, "FavVideosFragment")
						.addToBackStack("favorites").commit();
			}  else  if (fragmentName.equals("favoriteNewsFragment")) {
				// The same pattern again, for news favorites.
				List<String> list = mStore.getListString("newsTopicName_fav");
				if (count != list.size())
					FavNewsFragment.bundle = null;
				getFragmentManager().popBackStack();
				getFragmentManager().popBackStack();
				FavNewsFragment fragment = new FavNewsFragment();

				getFragmentManager().beginTransaction()
						.add(R.id.container_fragment, fragment, "FavNewsFragment")
						.addToBackStack("favorites").commit();
			}
			else if ("VideoPlayAbout".equals(fragmentName)) {
				((AboutHomeFragment) fCurrentFragment).internalBackpress();
			} else if (fragmentName.equals("AboutHome")) {
				// popAll(n - 1) pops exactly two entries whatever n is. For example, 3 entries
				// leave 1 before the fresh About screen is pushed under "homeFragment".
				if (getFragmentManager().getBackStackEntryCount() > 1)
					popAll(getFragmentManager().getBackStackEntryCount() - 1);
				Bundle bundle = new Bundle();
				bundle.putString("nextFragment", nextFragment);
				AboutHomeFragment aboutFragment = new AboutHomeFragment();
				aboutFragment.setArguments(bundle);
				getFragmentManager().beginTransaction()
						.replace(R.id.container_fragment, aboutFragment,"AboutHomeFragment")
						.addToBackStack("homeFragment").commit();
			}  else if (fCurrentFragment != null && fCurrentFragment instanceof TopicsFragment) {
				((TopicsFragment) fCurrentFragment).internalBackpress();				
			} else if (fCurrentFragment != null && fCurrentFragment instanceof CommonWebView) {
				((CommonWebView) fCurrentFragment).internalBackpress();				
			} else if (getFragmentManager().getBackStackEntryCount() > 0) {
				// The generic case pops one entry and drops the breadcrumb styling, except when
				// the entry being left is topicFragment.
				getFragmentManager().popBackStack();
				if(!fragmentName.equals("topicFragment")){
					textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					textView.setClickable(false);
				}
			} else {
				// With an empty back stack and no special screen showing, the default back
				// behaviour applies.
				super.onBackPressed();
			}
		}
	}

	/**
	 * Pops once for each entry counted at call time. The pops are asynchronous, so the entries are
	 * still present when this method returns.
	 */
	private void popAll() {
		if (about_stop) {
			about_stop = false;
		} else {
			int count = getFragmentManager().getBackStackEntryCount();
			while (count >= 1) {
				getFragmentManager().getBackStackEntryAt(count - 1).getName();
				getFragmentManager().popBackStack();
				count--;
			}
		}
	}

	/**
	 * Pops count - from + 1 entries: with 4 entries and from = 2 it pops three times. If from
	 * exceeds the count, nothing is popped.
	 */
	private void popAll(int from) {
		int count = getFragmentManager().getBackStackEntryCount();
		while (count >= from) {
			getFragmentManager().popBackStack();
			count--;
		}
	}

	private StorageUtil mStore;
	private DrawerLayout drawer;

	/**
	 * Every selection clears the back stack and all cached favorites state, locks the right
	 * drawer, then shows one top-level screen. An unknown id shows nothing new but still clears
	 * the stack and closes the drawer.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("CommitTransaction")
	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();
		popAll();
		FavoritesFragment.nextBundle = null;
		FavCalculatorsFragment.bundle = null;
		FavMedicaltopicsFragment.bundle = null;
		FavVideosFragment.bundle = null;
		FavResourcesFragment.bundle = null;
		FavNewsFragment.bundle = null;
		FavoritesFragment.nextFragment = null;
		drawer.setDrawerLockMode(android.support.v4.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
		// Home replaces the container without a back-stack entry. The other items push under
		// "homeFragment", which onBackPressed recognises.
		if (id == R.id.nav_home) {
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.container_fragment, new HomeFragment(),"HomeFragment")
					.commit();            
		} else if (id == R.id.nav_med_topics) {
			SectionFragment sectionfrag = new SectionFragment();
			getFragmentManager().beginTransaction()
					.replace(R.id.container_fragment, sectionfrag, "SectionFragment").addToBackStack("homeFragment")
					.commit();
		} else if (id == R.id.nav_videos) {
			VideoFragment videoFragm = new VideoFragment();
			getFragmentManager().beginTransaction()
					.replace(R.id.container_fragment, videoFragm, "VideoFragment").addToBackStack("homeFragment")
					.commit();
		}  else if (id == R.id.nav_calculators) {
			CalculatorsFragment frag = new CalculatorsFragment();
			getFragmentManager().beginTransaction()
					.replace(R.id.container_fragment, frag, "CalculatorsFragment").addToBackStack("homeFragment")
					.commit();
		} else if (id == R.id.nav_resources) {
			getFragmentManager()
					.beginTransaction()
					.replace(R.id.container_fragment,
							new ResourceFragment(), "ResourceFragment").addToBackStack("homeFragment")
					.commit();
		} else if (id == R.id.nav_favorites) {
			Bundle favBundle = new Bundle();
			// Opened from the drawer, Favorites gets an empty nextFragment; the back path passes
			// the static field instead.
			favBundle.putString("nextFragment", "");
			FavoritesFragment ff = new FavoritesFragment();
			ff.setArguments(favBundle);
			getFragmentManager().beginTransaction()
					.replace(R.id.container_fragment, ff, "FavoriteFragment")
					.addToBackStack("homeFragment").commit();
		} else if (id == R.id.nav_about) {
			toolbar.getMenu().clear();
			Bundle bundle = new Bundle();
			bundle.putString("nextFragment", nextFragment);
			AboutHomeFragment aboutFragment = new AboutHomeFragment();
			aboutFragment.setArguments(bundle);
			getFragmentManager().beginTransaction()
					.replace(R.id.container_fragment, aboutFragment,"AboutHomeFragment")
					.addToBackStack("homeFragment").commit();
		}else if (id == R.id.nav_aboutFAQ) {
			toolbar.getMenu().clear();
			
			FAQFragment faqFragment = new FAQFragment();
			
			// FAQ and Sync use add rather than replace, so the previous fragment stays in the
			// container beneath them.
			getFragmentManager().beginTransaction().add(R.id.container_fragment, faqFragment,"FAQ")
					.addToBackStack("homeFragment")
					.commit();
		} else if (id == R.id.nav_sync) {						
			toolbar.getMenu().clear();					
			SyncNowFragment syncNow = new SyncNowFragment();
			getFragmentManager().beginTransaction().add(R.id.container_fragment, syncNow,"SyncNow")
					.addToBackStack("homeFragment").commit();
		}

		// The left drawer closes whatever was chosen, and returning true marks the item as
		// selected.
		drawer.closeDrawer(Gravity.START);

		return true;
	}

	/**
	 * Fires for each fragment attached to this activity's manager. It resets the title to plain
	 * and shows the search menu for everything except HomeFragment; the TopicsFragment handling
	 * elsewhere may later restyle it again.
	 */
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		try {
			Fragment fCurrentFragment = fragment;
			nextFragment = fragment.getTag();
			textView.setClickable(false);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			toolbar.getMenu().clear();
			if (!(fCurrentFragment instanceof HomeFragment)) {
				toolbar.inflateMenu(R.menu.menu_search);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reapplies the toolbar and right-drawer state for the current fragment when the activity
	 * comes back to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {			
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);			
			final Fragment fCurrentFragment = getFragmentManager().findFragmentById(
					R.id.container_fragment);			
			if (fCurrentFragment != null
					&& fCurrentFragment instanceof TopicsFragment) {
				textView.setClickable(true);
				textView.setCompoundDrawablesWithIntrinsicBounds(
						0, 0, R.drawable.breadcrumb_arrow, 0);
				drawer.setDrawerLockMode(android.support.v4.widget.DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);			 
				// The TopicsFragment state is applied at once and again 150 ms later on a
				// main-thread Handler. The delayed pass overrides any menu change made in between
				// and then rebuilds the breadcrumb.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						toolbar.getMenu().clear();
						textView.setClickable(true);						
						textView.setCompoundDrawablesWithIntrinsicBounds(0,
								0, R.drawable.breadcrumb_arrow, 0);
						toolbar.inflateMenu(R.menu.menu_search);
						((TopicsFragment) fCurrentFragment)
								.createBreadCrumb();
					}
				}, 150);
				
			} else if (fCurrentFragment != null
					&& fCurrentFragment instanceof HomeFragment) {
				toolbar.getMenu().clear();
			} else {
				// Only these four detail screens get the search menu restored after 150 ms; other
				// fragments keep the menu they already have.
				if (fCurrentFragment instanceof VideoPlayFragment) {					
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							toolbar.getMenu().clear();
							toolbar.inflateMenu(R.menu.menu_search);
						}
					}, 150);
				} else if (fCurrentFragment instanceof CalculatorWebViewFragment) {					
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							toolbar.getMenu().clear();
							toolbar.inflateMenu(R.menu.menu_search);
						}
					}, 150);
				} else if (fCurrentFragment instanceof ResourceTableDetail) {					
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							toolbar.getMenu().clear();
							toolbar.inflateMenu(R.menu.menu_search);
						}
					}, 150);
				} else if (fCurrentFragment instanceof ResourceImageDetail) {					
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							toolbar.getMenu().clear();
							toolbar.inflateMenu(R.menu.menu_search);
						}
					}, 150);
				}
				// Every fragment except TopicsFragment and HomeFragment ends with a plain title
				// and a locked right drawer.
				textView.setClickable(false);
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				drawer.setDrawerLockMode(android.support.v4.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing file throws from the FileReader constructor before the try. Once the reader is
	 * open, finally closes it even if a read fails.
	 */
	public static String readFile(String fileName) throws IOException {
		BufferedReader br = new BufferedReader(new FileReader(fileName));
		try {
			StringBuilder sb = new StringBuilder();
			String line = br.readLine();

			// Each line gets "\n" appended, including the last one, so line endings come out as
			// "\n". A non-empty file therefore always ends with a newline, and an empty file
			// returns "".
			while (line != null) {
				sb.append(line);
				sb.append("\n");
				line = br.readLine();
			}
			return sb.toString();
		} finally {
			br.close();
		}
	}

	/**
	 * Works like readFile but decodes with the platform default charset. Closing the reader also
	 * closes the stream, though only when reading succeeds.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}
		reader.close();
		return sb.toString();
	}
	
	/**
	 * Only the presence of the "NotificationPage" key matters; its value is never read. A match
	 * replaces the container with SyncNowFragment without a back-stack entry, and any other intent
	 * is ignored.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			Bundle newpage = intent.getExtras();
			if (newpage != null) {
				if (newpage.containsKey("NotificationPage")) {
					SyncNowFragment syncNow = new SyncNowFragment();									
					getFragmentManager().beginTransaction()
							.replace(R.id.container_fragment, syncNow).commit();
				}

			}
		}

	}

}
